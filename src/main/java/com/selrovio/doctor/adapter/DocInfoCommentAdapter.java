/*
 * Shows a list of comments, one row per MeComment, with its creation time, phone and text.
 * getCount and getItem read straight from the list passed to the constructor, and getView builds
 * each row from that entry.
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

/**
 * 描述：评论适配器
 */
public class DocInfoCommentAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MeComment> comments;

	public DocInfoCommentAdapter(Context context,ArrayList<MeComment> list) {
		this.mContext = context;
		this.comments = list;
	}

	public int getCount() {
		return comments.size();
	}

	public MeComment getItem(int position) {
		return comments.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A fresh row is inflated for each call, ignoring convertView. Any field that is null or empty
	 * is shown as blank text.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		MeComment model = getItem(position);
		convertView = LayoutInflater.from(mContext).inflate(R.layout.comments_list_item,null);

		TextView createTimeTv = (TextView) convertView.findViewById(R.id.createTimeTv);   
		TextView appContentTv = (TextView) convertView.findViewById(R.id.appContentTv);
		TextView telephoneTv = (TextView) convertView.findViewById(R.id.telephoneTv);

		createTimeTv.setText(TextUtils.isEmpty(model.getCreateTime()) ? "" : model.getCreateTime());
		telephoneTv.setText(TextUtils.isEmpty(model.getTelephone())?"":model.getTelephone());
		appContentTv.setText(TextUtils.isEmpty(model.getAppContent())?"":model.getAppContent());

		return convertView;
	}
}
