/*
 * Lists product or doctor comments, one row per MeComment, showing the phone, time, text, a star
 * rating and a grid of preset tag phrases. The constructor picks which three tag-phrase arrays to
 * load from resources according to pageType. getView then turns each comment's comma-separated
 * item IDs into phrases from those arrays. The list passed in is held by reference, so the
 * caller's later changes show after notifyDataSetChanged.
 */
package com.selrovio.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selrovio.doctor.R;
import com.selrovio.doctor.activity.ProCommentsActiity;
import com.selrovio.doctor.entity.MeComment;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<MeComment> comments;
	private String[] commonWordsArrays1;
	private String[] commonWordsArrays2;
	private String[] commonWordsArrays3;
	private String[] commonWordsArrayIds1;
	private String[] commonWordsArrayIds2;
	private String[] commonWordsArrayIds3;
	private int pageType = 0;
	private int commentType = 1;
	 public  static final int COMMENT_TYPE_GOOD   = 1;
	 public  static final int COMMENT_TYPE_COMMON = 2; 
	 public  static final int COMMENT_TYPE_BAD    = 3;
    String[] itemStrings;
	
	public CommentAdapter(Context mContext,ArrayList<MeComment> comments,int pageType) {
		this.mContext = mContext;
		this.comments = comments;
		this.pageType = pageType;
		// PAGE_TYPE_PRO loads the pro* arrays; any other pageType falls back to the plain arrays.
		if(this.pageType == ProCommentsActiity.PAGE_TYPE_PRO){
			this.commonWordsArrays1 = mContext.getResources().getStringArray(R.array.proCommonWordsArrays1);
			this.commonWordsArrays2 = mContext.getResources().getStringArray(R.array.proCommonWordsArrays2);
			this.commonWordsArrays3 = mContext.getResources().getStringArray(R.array.proCommonWordsArrays3);
			this.commonWordsArrayIds1 = mContext.getResources().getStringArray(R.array.proCommonWordsArrayIds1);
			this.commonWordsArrayIds2 = mContext.getResources().getStringArray(R.array.proCommonWordsArrayIds2);
			this.commonWordsArrayIds3 = mContext.getResources().getStringArray(R.array.proCommonWordsArrayIds3);
		} else {
			this.commonWordsArrays1 = mContext.getResources().getStringArray(R.array.commonWordsArrays1);
			this.commonWordsArrays2 = mContext.getResources().getStringArray(R.array.commonWordsArrays2);
			this.commonWordsArrays3 = mContext.getResources().getStringArray(R.array.commonWordsArrays3);
			this.commonWordsArrayIds1 = mContext.getResources().getStringArray(R.array.commonWordsArrayIds1);
			this.commonWordsArrayIds2 = mContext.getResources().getStringArray(R.array.commonWordsArrayIds2);
			this.commonWordsArrayIds3 = mContext.getResources().getStringArray(R.array.commonWordsArrayIds3);
		}
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public MeComment getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MeComment model = getItem(position);
		// A new row is inflated on every call rather than reusing convertView, so nothing from a
		// previous comment stays on the row, including the tag grid.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.pro_comment_list_item, null);
		
		TextView telephoneTv = (TextView) convertView.findViewById(R.id.telephoneTv);
		TextView createTimeTv = (TextView) convertView.findViewById(R.id.createTimeTv);
		TextView appContentTv = (TextView) convertView.findViewById(R.id.appContentTv);
		GridView commonwordGv = (GridView) convertView.findViewById(R.id.commonwordGv);
		RatingBar ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
		
		telephoneTv.setText(TextUtils.isEmpty(model.getTelephone()) ? "" : model.getTelephone());
		createTimeTv.setText(TextUtils.isEmpty(model.getCreateTime()) ? "" : model.getCreateTime());
		// An empty or null comment text is replaced by a fixed default phrase rather than left
		// blank.
		appContentTv.setText(TextUtils.isEmpty(model.getAppContent()) ? "很好" : model.getAppContent());
		
		// An appResult of "1" shows five stars, "2" shows four, and any other value shows one.
		if(model.getAppResult().equals("1")){
			ratingBar.setRating(5);
		} else if(model.getAppResult().equals("2")){
			ratingBar.setRating(4);
		} else {
			ratingBar.setRating(1);
		}
		
		// Each non-empty piece of the ID list must parse as an integer, and its range picks both
		// the array and the offset. IDs below 10 index the first array at ID-1, IDs 11 to 19 index
		// the second at ID-11, and the rest index the third at ID-21. For example, "3,15,23" gives
		// commonWordsArrays1[2], commonWordsArrays2[4] and commonWordsArrays3[2].
		if(!TextUtils.isEmpty(model.getItemID())){
			String[] items = model.getItemID().split(",");
			String[] commonWords = new String[items.length];
			for(int i = 0;i<items.length;i++){
				// An empty piece, as in "3,,15", leaves a null slot in commonWords at that index.
				if(!TextUtils.isEmpty(items[i])){
					if(Integer.parseInt(items[i]) < 10){
						commonWords[i] = commonWordsArrays1[Integer.parseInt(items[i])-1];
					} else if(Integer.parseInt(items[i]) > 10 && Integer.parseInt(items[i]) < 20){
						commonWords[i] = commonWordsArrays2[Integer.parseInt(items[i])-11];
					} else {
						commonWords[i] = commonWordsArrays3[Integer.parseInt(items[i])-21];
					}
				}
			}
			ArrayAdapter<String> adapter=new ArrayAdapter<String>(mContext, R.layout.common_words_gv_item, R.id.wordTv, commonWords);
		    commonwordGv.setAdapter(adapter);
		    // Disabling the grid and removing its focus keeps the tag grid from taking taps or
		    // focus inside the list row.
		    commonwordGv.setEnabled(false);
		    commonwordGv.setFocusable(false);
		}
		
		return convertView;
	}

}
