/*
 * Shows a list of text-and-image records, each row with its first message rendered with smileys,
 * its creation time and a comment label. getView inflates a new row each time and ignores
 * convertView. The label is shown only for records whose status is 3.
 */
package com.selrovio.doctor.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovio.doctor.R;
import com.selrovio.doctor.entity.TextImgRecord;
import com.selrovio.doctor.michat.chat.utils.SmileUtils;

import java.util.ArrayList;

/**
 * @描述: 图文记录Adapter
 */
public class TextImgListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<TextImgRecord> textImgRecords;

	public TextImgListAdapter(Context mContext, ArrayList<TextImgRecord> textImgRecords) {
		this.mContext = mContext;
		this.textImgRecords = textImgRecords;
	}

	@Override
	public int getCount() {
		return textImgRecords.size();
	}

	@Override
	public TextImgRecord getItem(int position) {
		return textImgRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem reads the list directly, so the list must not be null.
		TextImgRecord model = getItem(position);
		convertView = LayoutInflater.from(mContext).inflate(R.layout.text_img_list_item, null);
		TextView recordTv = (TextView) convertView.findViewById(R.id.recordTv);// 内容
		TextView recordTimeTv = (TextView) convertView.findViewById(R.id.recordTimeTv);
		LinearLayout commentLableRl = (LinearLayout) convertView.findViewById(R.id.commentLableRl);
		// SmileUtils.getSmiledText turns the first record into a Spannable, and an empty record
		// becomes an empty string first.
		Spannable span = SmileUtils.getSmiledText(mContext, TextUtils.isEmpty(model.getFirstRecord()) ? "" : model.getFirstRecord());
		// SPANNABLE keeps the text's spans so the smiley images can show.
		recordTv.setText(span, TextView.BufferType.SPANNABLE);
		recordTimeTv.setText(TextUtils.isEmpty(model.getCreateTime()) ? "" : model.getCreateTime());
		// Because every row is freshly inflated, the label only needs to be made visible here and
		// never hidden for other statuses.
		if (model.getStatus() == 3) {// 显示评价
			commentLableRl.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
