/*
 * Builds the consultation home tab. It resolves the current city, from saved preferences first and
 * then the application's value, and shows it in the title bar. It also builds an auto-scrolling
 * two-page ad pager with dot indicators and wires the entry tiles. It fetches recommended doctors
 * on a background thread and fills the grid with them on the UI thread. Clicks open the scanner,
 * the city chooser, the department search or a doctor's details. A picked city comes back through
 * onActivityResult under request code 10.
 */
package com.selrovio.doctor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.google.gson.reflect.TypeToken;
import com.selrovio.doctor.R;
import com.selrovio.doctor.activity.ChooseCityActivity;
import com.selrovio.doctor.activity.DocInfoActivity;
import com.selrovio.doctor.activity.SearchDoctorActivity;
import com.selrovio.doctor.adapter.AdViewPagerAdapter;
import com.selrovio.doctor.adapter.RecommendDocGridAdapter;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.entity.Doctor;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;
import com.selrovio.doctor.widget.AdScrollViewPager;
import com.selrovio.doctor.widget.MyGridView;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PhysicianFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * This same list instance is handed to the grid adapter, so grid position i always shows
     * doctors.get(i), which onItemClick relies on.
     */
    private ArrayList<Doctor> doctors = new ArrayList<Doctor>();
    private String city = "";

    private TextView leftMenuTv;
    private RelativeLayout rl_allDepartment_out;
    private RelativeLayout rl_rheumatology_out;
    private MyGridView gv_recommend;
    private RecommendDocGridAdapter recommendDocGridAdapter;
    private TextView refreshRecommendTv;
    /**
     * Written from the loader thread and read only within it.
     */
    private Result result;

    // 广告栏
    private ArrayList<View> pageViews;
    private AdScrollViewPager adGuidePages;
    private ImageView imageView;
    /**
     * One indicator dot per ad page, kept in page order so onPageSelected can index it by page
     * position.
     */
    private ImageView[] imageViews;
    private ViewGroup viewGroup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_physician_visits, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 获取城市的缓存
        city = BaseApplication.mSpf.getString("currentCity", "");
        if (TextUtils.isEmpty(city)) {
            city = ((BaseApplication) getActivity().getApplication()).city;
        }

        // 初始化标题
        CommonUtils.initTitle(getActivity(), view, false, false, true, true, "问诊", "", city, R.drawable.icon_scan_code);

        // 设置广告栏
        setAd(view);

        // 初始化控件
        rl_allDepartment_out = (RelativeLayout) view.findViewById(R.id.rl_allDepartment_out);
        rl_rheumatology_out = (RelativeLayout) view.findViewById(R.id.rl_rheumatology_out);
        gv_recommend = (MyGridView) view.findViewById(R.id.gv_recommend);
        leftMenuTv = (TextView) view.findViewById(R.id.leftMenuTv);

        recommendDocGridAdapter = new RecommendDocGridAdapter(getActivity(), doctors);
        gv_recommend.setAdapter(recommendDocGridAdapter);

        gv_recommend.setOnItemClickListener(this);
        rl_allDepartment_out.setOnClickListener(this);
        rl_rheumatology_out.setOnClickListener(this);

        view.findViewById(R.id.leftMenuRl).setOnClickListener(this);
        view.findViewById(R.id.menuLl).setOnClickListener(this);

        // Runs each time the view is created, so returning to the tab fetches the list again.
        loadDocData();
    }

    private void setAd(View view) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        pageViews = new ArrayList<View>();
        pageViews.add(inflater.inflate(R.layout.ad_guide_view_item01, null));
        pageViews.add(inflater.inflate(R.layout.ad_guide_view_item02, null));
        // Sized from pageViews so the dot count always equals the page count.
        imageViews = new ImageView[pageViews.size()];
        viewGroup = (ViewGroup) view.findViewById(R.id.viewGroup);
        adGuidePages = (AdScrollViewPager) view.findViewById(R.id.adGuidePages);
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(getActivity());
            // Sizes and margins here are raw pixels, not density-scaled.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
            lp.setMargins(20, 0, 0, 0);
            imageView.setLayoutParams(lp);
            imageView.setPadding(20, 0, 20, 0);
            imageViews[i] = imageView;
            // Page 0 shows first, so its dot starts focused.
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.ad_page_indicator_focused);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.ad_page_indicator);
            }
            viewGroup.addView(imageViews[i]);
        }
        // 设置适配器
        adGuidePages.setAdapter(new AdViewPagerAdapter(pageViews));
        // 设置ViewPager当前页的listener
        adGuidePages.setOnPageChangeListener(new GuidePageChangeListener());
        // 启动广告栏的定时器
        adGuidePages.startAd(200, 4000);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.menuLl: // 扫描二维码加号的点击事件
                intent = new Intent(getActivity(), CaptureActivity.class);
                startActivity(intent);
                break;
            case R.id.leftMenuRl: // 切换城市
                // An empty application city is treated as a failed location lookup, and a toast is
                // shown instead of the chooser.
                if (!TextUtils.isEmpty(((BaseApplication) getActivity().getApplication()).city)) {
                    intent = new Intent(getActivity(), ChooseCityActivity.class);
                    // Request code 10 is the one onActivityResult matches to read the chosen city.
                    startActivityForResult(intent, 10);
                } else {
                    Toast.makeText(getActivity(), "定位失败！请稍后再试！", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rl_allDepartment_out: // 全部科室入口点击事件
                intent = new Intent(getActivity(), SearchDoctorActivity.class);
                intent.putExtra("page", SearchDoctorActivity.PAGE_ALL);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_rheumatology_out: // 风湿免疫入口点击事件
                intent = new Intent(getActivity(), SearchDoctorActivity.class);
                intent.putExtra("page", SearchDoctorActivity.PAGE_RHEUMATOLOGY);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.gv_recommend: // 查看医生详情
                Intent intent = new Intent(getActivity(), DocInfoActivity.class);
                // The Doctor is put into the intent as an extra, so it must be Serializable or
                // Parcelable for putExtra to accept it.
                intent.putExtra("doctor", doctors.get(position));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // Canceled results are ignored; on RESULT_OK, data is read without a null check and must
        // carry a "city" extra.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10: // 城市切换的结果
                    // Only the title label changes; the city field and the saved preference keep
                    // their old values.
                    leftMenuTv.setText(data.getStringExtra("city"));
                    break;

                default:
                    break;
            }
        }
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // position must be below imageViews.length, so the adapter's page count has to equal the
            // number of dots.
            for (int i = 0; i < imageViews.length; i++) {
                // For position 1 of 2, dot 1 is focused and dot 0 is reset, so exactly one dot is
                // ever focused.
                imageViews[position].setBackgroundResource(R.drawable.ad_page_indicator_focused);

                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.ad_page_indicator);
                }
            }

        }
    }

    private void loadDocData() {
        // Left empty, so the request sends no parameters.
        final HashMap<String, Object> paramMap = new HashMap<String, Object>();
        // Kept here because getActivity() is null once the user has left the screen.
        final Activity activity = getActivity();
        CustomDialogUtil.showDialog(getActivity());
        new Thread() {
            public void run() {
                String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_GETRECOMMENDDOCTOR, paramMap);
                // A failed request or unparsable reply gives a null result or a nonzero code, and
                // the grid then keeps its current list.
                result = JSONUtils.fromJson(respond, Result.class);
                if (result != null && result.getCode() == 0) {
                    final ArrayList<Doctor> data = result.getData(new TypeToken<ArrayList<Doctor>>() {
                    });
                    // The list is refilled and the adapter notified on the UI thread because the
                    // grid may only be refreshed there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doctors.clear();
                            doctors.addAll(data);
                            recommendDocGridAdapter.notifyDataSetChanged();
                        }
                    });
                }
                // The dialog is dismissed on success and on failure, and from the worker thread
                // rather than the UI thread.
                CustomDialogUtil.dismissDialog();
            }
        }.start();
    }
}
