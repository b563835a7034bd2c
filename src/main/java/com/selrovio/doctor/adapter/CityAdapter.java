/*
 * Builds a city picker list whose row layout is chosen per City entry. The names "search",
 * "location" and "hotcity" get special rows, entries with a null id are letter headers, and the
 * rest are selectable cities. Picking the current location, a hot city or a list row stores the
 * name under "currentCity" through BaseApplication.editor, returns it as the "city" extra with
 * RESULT_OK and finishes the hosting Activity. Search runs on a background thread and reports the
 * matched index to the supplied Handler. The context must be an Activity.
 */
package com.selrovio.doctor.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovio.doctor.R;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.entity.City;
import com.selrovio.doctor.widget.MyGridView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description 城市选择适配器
 */
public class CityAdapter extends BaseAdapter {
    /**
     * Loaded once from a resource array; the grid shows it and click positions index into it.
     */
    String[] hotCities;
    private Context mContext;
    private ArrayList<City> cityArrayList;
    /**
     * Receives search results as message what 2 with the index in arg1.
     */
    private Handler mHandler;
    private ProgressDialog progressDialog;

    public CityAdapter(Context context, ArrayList<City> cityArrayList, Handler mHandler) {
        this.mContext = context;
        this.cityArrayList = cityArrayList;
        hotCities = mContext.getResources().getStringArray(R.array.hotcitiesArray);
        this.mHandler = mHandler;

    }

    @Override
    public int getCount() {
        return cityArrayList.size();
    }

    @Override
    public City getItem(int position) {
        return cityArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        City model = cityArrayList.get(position);
        View view;
        // Each entry's name must be non-null, since it is compared against the special row names.
        if (model.getName().equals("search")) {// 搜索输入框
            view = LayoutInflater.from(mContext).inflate(R.layout.choose_city_item_search, null);
            final EditText search_et = (EditText) view.findViewById(R.id.search_et);
            LinearLayout search_ll = (LinearLayout) view.findViewById(R.id.search_ll);
            search_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String keyWords = search_et.getText().toString().trim();// 拿到搜索框输入内容
                    // Accepts only characters in the CJK range U+4E00 to U+9FA5, that is Chinese
                    // text.
                    String reg_charset = "^[\\u4e00-\\u9fa5]*$";

                    Pattern p = Pattern.compile(reg_charset);
                    Matcher m = p.matcher(keyWords);

                    // Blank input, or input with any character outside that range such as Latin
                    // letters or digits, is refused with a toast.
                    if (TextUtils.isEmpty(keyWords) || !m.matches()) {
                        Toast.makeText(mContext, "不支持输入内容的查询!", Toast.LENGTH_LONG).show();
                    } else {
                        search_et.clearFocus();// 搜索框失去焦点
                        // The flag decides whether entries are matched by exact pinyin or by name.
                        findIndexOfKeyWords(keyWords, isEnglish(keyWords));
                    }
                }
            });
        } else if (model.getName().equals("location")) {// 当前位置
            view = LayoutInflater.from(mContext).inflate(R.layout.choose_city_line_location, null);
            TextView addressTv = (TextView) view.findViewById(R.id.addressTv);
            // Every "市" is removed from the application's city, so "杭州市" shows and returns as
            // "杭州".
            final String city = ((BaseApplication) ((Activity) mContext).getApplication()).city.replace("市", "");// 剔除掉"市"字
            addressTv.setText(city);
            addressTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // commit writes the choice synchronously before the activity finishes.
                    BaseApplication.editor.putString("currentCity", city).commit();
                    intent.putExtra("city", city);
                    ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                    ((Activity) mContext).finish();
                }
            });
        } else if (model.getName().equals("hotcity")) {// 热门城市
            view = LayoutInflater.from(mContext).inflate(R.layout.choose_city_item_hotcity, null);
            MyGridView hotCityGv = (MyGridView) view.findViewById(R.id.hotCityGv);
            // Binds hotCities to the itemTv view of each grid cell.
            ArrayAdapter<String> hotCitiesAdapter = new ArrayAdapter<String>(mContext, R.layout.hotcity_text_item, R.id.itemTv, hotCities);
            hotCityGv.setAdapter(hotCitiesAdapter);
            // A transparent selector hides the grid's press highlight.
            hotCityGv.setSelector(new ColorDrawable(Color.TRANSPARENT));
            hotCityGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    BaseApplication.editor.putString("currentCity", hotCities[position]).commit();
                    intent.putExtra("city", hotCities[position]);
                    ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                    ((Activity) mContext).finish();
                }
            });
        } else {
            // A null id marks a letter header, which gets no click listener.
            if (cityArrayList.get(position).getId() == null) {// 字母
                view = LayoutInflater.from(mContext).inflate(R.layout.letter_text_item, null);
                TextView itemTv = (TextView) view.findViewById(R.id.itemTv);
                itemTv.setText(cityArrayList.get(position).getName());
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.city_listview_item, null);
                TextView cityTv = (TextView) view.findViewById(R.id.main_listview_item_city_tv);
                cityTv.setText(cityArrayList.get(position).getName());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        BaseApplication.editor.putString("currentCity", cityArrayList.get(position).getName()).commit();
                        intent.putExtra("city", cityArrayList.get(position).getName());
                        ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                        ((Activity) mContext).finish();
                    }
                });
            }
        }
        return view;
    }

    /**
     * True when the string has only ASCII letters.
     */
    public boolean isEnglish(String charaString) {
        return charaString.matches("^[a-zA-Z]*");

    }

    /**
     * Scans every entry and keeps the last match, so matches at 5 and 12 give 12; when nothing
     * matches the index stays 0.
     */
    private void findIndexOfKeyWords(final String keyWords, final boolean isEnglish) {
        // A cancelable progress dialog that the worker thread dismisses after posting the result.
        progressDialog = ProgressDialog.show(mContext, "", "正在拼命搜索...", false, true);
        new Thread() {
            @Override
            public void run() {
                int index = 0;
                for (int i = 0; i < cityArrayList.size(); i++) {

                    if (isEnglish) {
                        if (cityArrayList.get(i).getPinyin().equals(keyWords)) {
                            index = i;
                        }
                    } else {
                        // Matches either way round, so the keyword "杭州市" finds the name "杭州"
                        // because it contains it.
                        if (cityArrayList.get(i).getName().contains(keyWords) || keyWords.contains(cityArrayList.get(i).getName())) {
                            index = i;
                        }
                    }
                }
                // what 2, arg1 the found index, arg2 -1.
                mHandler.sendMessage(mHandler.obtainMessage(2, index, -1));
                progressDialog.dismiss();
            }

        }.start();
    }
}
