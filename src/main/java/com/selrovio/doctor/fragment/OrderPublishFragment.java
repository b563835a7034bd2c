/*
 * Shows one medicine from an order, with its photo and name, and records the user's rating of it.
 * The medicine and its appraisal entry are picked by the bundled position, and the rating, chosen
 * stock phrases and typed comment are all written into that appraisal entry. onCreate reads the
 * order and index from the arguments and presets the rating to "1". onViewCreated binds the views
 * and installs the listeners. Each rating button swaps the phrase array and its matching id array,
 * and clears any item ids already saved. The public getItemIds turns the checked grid cells into a
 * comma-joined id string on demand.
 */
package com.selrovio.doctor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selrovio.doctor.R;
import com.selrovio.doctor.entity.Order;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.widget.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;

public class OrderPublishFragment extends Fragment{

	/**
	 * Set in onCreate from getActivity(); getItemIds does nothing while it is still null.
	 */
	private Context mContext;
	private ImageView photoCi;
	private TextView nameTv;
	private RadioButton veryGoodRbtn;
	private RadioButton goodRbtn;
	private RadioButton notGoodRbtn;
	private EditText inputEt;
	/**
	 * Index into both order.getMedichine() and order.getAppraise(), so both lists must hold an
	 * entry at this index.
	 */
	private int position = 0;

	private Order order;
	/**
	 * setRadioStatus walks this list to give the buttons radio-group behaviour by hand.
	 */
	private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
	private MyGridView commonWordsGv;
	/**
	 * The single backing list the adapters are built on; it is cleared and refilled in place when
	 * the rating changes.
	 */
	private ArrayList<String> commonWords = new ArrayList<String>();
	private ArrayAdapter commonWordsAdapter;
	private String appResult = "1";//1:很好；2：一般；3：不好；
	private String itemID = "";
	/**
	 * Must always point at the id array that matches commonWordsArrays, so getItemIds maps cell i
	 * to the id of the word shown in cell i.
	 */
	private int commonWordsArrayId = R.array.proCommonWordsArrayIds1;
	private int commonWordsArrays= R.array.proCommonWordsArrays1;

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		photoCi = (ImageView) view.findViewById(R.id.photoCi);
		nameTv = (TextView) view.findViewById(R.id.nameTv);
		veryGoodRbtn = (RadioButton) view.findViewById(R.id.veryGoodRbtn);
		goodRbtn = (RadioButton) view.findViewById(R.id.goodRbtn);
		notGoodRbtn = (RadioButton) view.findViewById(R.id.notGoogRbtn);
		commonWordsGv = (MyGridView)view.findViewById(R.id.commonWordGv);
		inputEt = (EditText)view.findViewById(R.id.inputEt);
		
		radioButtons.add(veryGoodRbtn);
		radioButtons.add(goodRbtn);
		radioButtons.add(notGoodRbtn);
		
		// 加载图片
		CommonUtils.displayNetworkImage(order.getMedichine().get(position).getPhotoUrl(), photoCi);
		nameTv.setText(order.getMedichine().get(position).getMedicineName());
		
		// Fills the word list only the first time. Later the list is rebuilt by the rating
		// listeners, so it reflects the last chosen rating rather than rating "1". A view made
		// again for this page gets the kept adapter.
		if(commonWordsAdapter == null){
			commonWords.clear();
			commonWords.addAll(Arrays.asList(mContext.getResources().getStringArray(commonWordsArrays)));
			commonWordsAdapter = new ArrayAdapter<String>(mContext, R.layout.common_words_gv_item, R.id.wordTv, commonWords);
		}
		commonWordsGv.setAdapter(commonWordsAdapter);
		
		commonWordsGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
			}
			
		});
		
		//非常满意
		veryGoodRbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The listener also fires on uncheck, including the unchecks made by
				// setRadioStatus, so only the checked case acts.
				if(isChecked){
					setRadioStatus(R.id.veryGoodRbtn);
					appResult = "1";
					// Saved ids belonged to the previous phrase array, so they are reset before
					// the array changes.
					order.getAppraise().get(position).setItemID("");
					commonWordsArrays = R.array.proCommonWordsArrays1;
					commonWordsArrayId = R.array.proCommonWordsArrayIds1;
					commonWords.clear();
					commonWords.addAll(Arrays.asList(mContext.getResources().getStringArray(commonWordsArrays)));
					commonWordsAdapter = new ArrayAdapter<String>(mContext, R.layout.common_words_gv_item, R.id.wordTv, commonWords);
					commonWordsGv.setAdapter(commonWordsAdapter);
					// The new rating is stored at once, so the appraisal matches the selected
					// button without a separate save step.
					order.getAppraise().get(position).setAppResult(appResult);
				}
			}
		});
		
		//一般
		goodRbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					setRadioStatus(R.id.goodRbtn);
					appResult = "2";
					order.getAppraise().get(position).setItemID("");
					commonWordsArrays = R.array.proCommonWordsArrays2;
					commonWordsArrayId = R.array.proCommonWordsArrayIds2;
					commonWords.clear();
					commonWords.addAll(Arrays.asList(mContext.getResources().getStringArray(commonWordsArrays)));
					commonWordsAdapter = new ArrayAdapter<String>(mContext, R.layout.common_words_gv_item, R.id.wordTv, commonWords);
					commonWordsGv.setAdapter(commonWordsAdapter);
					order.getAppraise().get(position).setAppResult(appResult);
				}
			}
		});
		
		//很差
		notGoodRbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					setRadioStatus(R.id.notGoogRbtn);
					appResult = "3";
					order.getAppraise().get(position).setItemID("");
					commonWordsArrays = R.array.proCommonWordsArrays3;
					commonWordsArrayId = R.array.proCommonWordsArrayIds3;
					commonWords.clear();
					commonWords.addAll(Arrays.asList(mContext.getResources().getStringArray(commonWordsArrays)));
					commonWordsAdapter = new ArrayAdapter<String>(mContext, R.layout.common_words_gv_item, R.id.wordTv, commonWords);
					commonWordsGv.setAdapter(commonWordsAdapter);
					order.getAppraise().get(position).setAppResult(appResult);
				}
			}
		});
		
		inputEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The whole current text replaces the stored content after every edit, so an
				// emptied box stores an empty string.
				order.getAppraise().get(position).setAppContent(s.toString());
			}
		});
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the layout's root layout parameters are not applied
		// from the container.
		return LayoutInflater.from(getActivity()).inflate(R.layout.order_publish_comment_fragment, null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);
		mContext = getActivity();
		Bundle bundle = getArguments();
		// The arguments must carry a Serializable "order" and an int "position"; without the
		// bundle, getArguments() returns null and this line throws.
		order = (Order) bundle.getSerializable("order");
		position = bundle.getInt("position");
		// Matches the initial appResult and the first phrase array, so an untouched page already
		// counts as rating "1".
		order.getAppraise().get(position).setAppResult("1");
	}
	
	/***
	 * 设置单选按钮的选中状态和文字颜色
	 * @param id
	 */
	private void setRadioStatus(int id){
		// For id goodRbtn, veryGood and notGood are unchecked and grayed, and good gets the header
		// color without a setChecked call.
		for(int i=0;i<radioButtons.size();i++){
			if(radioButtons.get(i).getId() == id){
				radioButtons.get(i).setTextColor(mContext.getResources().getColor(R.color.head_bg_color));
			}else{
				radioButtons.get(i).setChecked(false);
				radioButtons.get(i).setTextColor(mContext.getResources().getColor(R.color.hint_text_color));
			}
		}
	}
	
	/**
	 * 获取选中常用语的Id并保存到评价中
	 */
	public void getItemIds(){
		if(mContext!=null){
			// ids[i] pairs with grid cell i, so the id array and word array for each rating must
			// have the same order and length. Only laid-out cells are read; a page not laid out
			// yet has none.
			int [] ids = mContext.getResources().getIntArray(commonWordsArrayId);
			final StringBuilder sb = new StringBuilder();  
			for(int i=0;i<commonWordsGv.getChildCount();i++){
				 // The cast requires each grid cell's root view to be a CheckBox, or it throws
				 // ClassCastException.
				 if(((CheckBox) commonWordsGv.getChildAt(i)).isChecked()){
					 // With ids {5,7,9} and cells 0 and 2 checked, sb becomes "5,9,".
					 sb.append(""+ids[i]+",");
				 }
			}
			Log.e("getItemIds", sb.toString());
			// The trailing comma is cut, so "5,9," is stored as "5,9", and no checked cells store
			// "".
			order.getAppraise().get(position).setItemID(sb.toString().length()>0?sb.toString().substring(0, sb.toString().length()-1):"");
		}
	}
	
	class ViewHolder {
		GridView gridView;
	}
}
