/*
 * Lets the user type a keyword, fetches matching medicine keywords into a list and opens
 * SearchProductResultActivity with the queryID of a tapped item. Search history is kept in shared
 * preferences under "keywords" as ";"-separated "queryID,word" entries, newest first. saveKeyWord
 * writes it for each tapped result, dropping the oldest entry when 20 are stored, and
 * refreshSearchKeyWord reads it into the history grid. onResume brings back the history grid and
 * hides the result list, so entries saved before opening a result appear on return.
 */
package com.selrovio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.google.gson.reflect.TypeToken;
import com.selrovio.doctor.R;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.entity.KeyWord;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchPageActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private LinearLayout backIv;
	private LinearLayout search_ll;
	private EditText searchEt;
	private ListView keywordLv;

	private ArrayAdapter<String> keyAdapter;
	private ArrayAdapter<String> searchKeyAdapter;
	/**
	 * Each search replaces this list. keyWordString is rebuilt from the whole list, so a
	 * keywordLv position indexes keyWords directly.
	 */
	private ArrayList<KeyWord> keyWords = new ArrayList<KeyWord>();
	/**搜索历史关键字集合*/
	private ArrayList<KeyWord> searchKeyWords = new ArrayList<KeyWord>();
	/**关键字数组*/
	private String[] keyWordString;
	/**搜索历史关键字数组*/
	private String[] searchKeyWordString;
	private RelativeLayout searchWordRl;
	private GridView searchWordsGv;
	Result result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_page);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after each return from a result screen, so the screen always comes back to the
		// history view.
		searchWordRl.setVisibility(View.VISIBLE);
		keywordLv.setVisibility(View.GONE);
		refreshSearchKeyWord();
	}

	private void initViews() {
		backIv = findLinearLayoutById(R.id.backIv);
		searchEt = findEditTextById(R.id.search_et);
		keywordLv = findListViewById(R.id.keywordLv);
		search_ll = findLinearLayoutById(R.id.search_ll);
		searchWordRl = findRelativeLayoutById(R.id.searchWordRl);
		searchWordsGv = (GridView) findViewById(R.id.searchWordsGv);
		
		// Called here and again in the first onResume, so history is read twice on launch.
		refreshSearchKeyWord();
		
		backIv.setOnClickListener(this);
		search_ll.setOnClickListener(this);
		keywordLv.setOnItemClickListener(this);
		// searchKeyWordString is built in the same order as searchKeyWords, so a grid position
		// indexes the list; history taps are not saved again.
		searchWordsGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, SearchProductResultActivity.class);
				intent.putExtra("queryID", searchKeyWords.get(position).getQueryID());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;
			
		case R.id.search_ll:
			getMedichinesList();
			break;
		default:
			break;
		}
	}

	private void getMedichinesList(){
		// TextUtils.isEmpty rejects only an empty string, so a keyword of spaces is still sent.
		final String keyword = searchEt.getText().toString();
		
		if(TextUtils.isEmpty(keyword))
			Toast.makeText(mContext, "关键字不能为空!", Toast.LENGTH_LONG).show();
		else{
			CustomDialogUtil.showDialog(mContext);
			new Thread(){
				@Override
				public void run() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("keyword", keyword);
					
					final String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_QUERYMEDICINEKEYWORD, params);
					
					// An empty response or a non-zero code leaves the current list as it was; only
					// the dialog is closed.
					if(!TextUtils.isEmpty(respond)){
						result = JSONUtils.fromJson(respond, Result.class);
						if (result != null && result.getCode() == 0) {
							final ArrayList<KeyWord> data = result.getData(new TypeToken<ArrayList<KeyWord>>(){});
							
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Replaced here on the UI thread, so a tap never reads a list changed under it.
									keyWords.clear();
									keyWords.addAll(data);
									getStringsFromList();
									
									keyAdapter = new ArrayAdapter<String>(mContext, R.layout.keyword_list_item, R.id.wordTv, keyWordString);
									
									keywordLv.setAdapter(keyAdapter);
									keywordLv.setVisibility(View.VISIBLE);
									searchWordRl.setVisibility(View.GONE);
								}
							});
						}
					}
					
					
					CustomDialogUtil.dismissDialog();
				}
			}.start();
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Saved before the result screen starts; a word already stored is not added again.
		saveKeyWord(keyWords.get(position));
		Intent intent = new Intent(mContext, SearchProductResultActivity.class);
		intent.putExtra("queryID", keyWords.get(position).getQueryID());
		startActivity(intent);
	}
	
	private void getStringsFromList(){
		keyWordString = new String[keyWords.size()];
		for (int i = 0; i < keyWords.size(); i++) {
			keyWordString[i] = keyWords.get(i).getWord();
		}
	}
	
	private void refreshSearchKeyWord(){
		// Each entry is split at its first comma into the text before it and the text after it,
		// matching the "queryID,word" layout saveKeyWord writes. Example: an entry with queryID 12
		// and word "aspirin" is stored as "12,aspirin". An empty preference leaves the grid
		// unchanged.
		String spfStrings = BaseApplication.mSpf.getString("keywords", "");
		
		if(!TextUtils.isEmpty(spfStrings)){
			String[] searchStrings = spfStrings.split(";");
			searchKeyWords.clear();
			for (int i = 0; i < searchStrings.length; i++) {
				String searchString = searchStrings[i];
				KeyWord keyword = new KeyWord(searchString.substring(0, searchString.indexOf(",")), searchString.substring(searchString.indexOf(",") + 1));
				searchKeyWords.add(keyword);
			}
			searchKeyWordString = new String[searchKeyWords.size()];
			for (int j = 0; j < searchKeyWords.size(); j++) {
				searchKeyWordString[j] = searchKeyWords.get(j).getWord();
			}
			
			searchKeyAdapter = new ArrayAdapter<String>(mContext, R.layout.search_words_gv_item, R.id.wordTv, searchKeyWordString);
			searchWordsGv.setAdapter(searchKeyAdapter);
		}
	}		
	
	private void saveKeyWord(KeyWord keyword){
		// An empty preference splits into one empty string, whose word part is empty and matches
		// no real keyword.
		String[] searchStrings = BaseApplication.mSpf.getString("keywords", "").split(";");
		/**判断是否存在相同的关键字*/
		for (int i = 0; i < searchStrings.length; i++) {
			// Only the word after the first comma is compared, so the same word under another
			// queryID is still treated as stored.
			if(keyword.getWord().equals(searchStrings[i].substring(searchStrings[i].indexOf(",") + 1, searchStrings[i].length())))
				return ;
		}
		// With exactly 20 stored entries, the last (oldest) stored entry is left out, so the count stays
		// at 20 after the new one is put in front.
		if(searchStrings.length == 20){
			BaseApplication.editor.putString("keywords", keyword.getQueryID() + "," + keyword.getWord() + ";" + getStringFromStrings(searchStrings, 0, searchStrings.length - 1)).commit();
		}else{
				BaseApplication.editor.putString("keywords", keyword.getQueryID() + "," + keyword.getWord() + ";" + getStringFromStrings(searchStrings, 0, searchStrings.length)).commit();
		}
	}
	
	/**
	 * Appends entries whose index lies in [start, end), each followed by ";". Example: start 0 and
	 * end 19 on 20 entries keeps indices 0 to 18.
	 */
	private String getStringFromStrings(String[] searchStrings, int start, int end){
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < searchStrings.length; i++) {
			if( i >= start && i < end){
				sb.append(searchStrings[i] + ";");
			}
		}
		return sb.toString();
	}

}
