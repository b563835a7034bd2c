/*
 * Shows comments in a simple list, one row per MeComment, with creation time, phone and comment
 * text. It uses the same comments_list_item layout as DocInfoCommentAdapter. Rows are inflated
 * anew on each getView call and read straight from the list passed in.
 */
package com.selrovio.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrovio.doctor.R;
import com.selrovio.doctor.entity.MeComment;

import java.util.ArrayList;

public class ProCommentAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<MeComment> meComments;
	
	public ProCommentAdapter(Context mContext,ArrayList<MeComment> meComments) {
		this.mContext = mContext;
		this.meComments = meComments;
	}

	@Override
	public int getCount() {
		return meComments.size();
	}

	@Override
	public MeComment getItem(int position) {
		return meComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MeComment model = getItem(position);
		convertView = LayoutInflater.from(mContext).inflate(R.layout.comments_list_item, null);
		
		TextView createTimeTv = (TextView) convertView.findViewById(R.id.createTimeTv);
		TextView appContentTv = (TextView) convertView.findViewById(R.id.appContentTv);
		TextView telephoneTv = (TextView) convertView.findViewById(R.id.telephoneTv);
	
		// Each field that is null or empty is shown as blank text rather than a default.
		createTimeTv.setText(TextUtils.isEmpty(model.getCreateTime()) ? "" : model.getCreateTime());
		telephoneTv.setText(TextUtils.isEmpty(model.getTelephone())?"":model.getTelephone());
		appContentTv.setText(TextUtils.isEmpty(model.getAppContent())?"":model.getAppContent());
		
		return convertView;
	}
	
	

}
