/*
 * Shows a delivery tracking list, one row per Express entry with its status text and time. getView
 * inflates a new row on every call and ignores convertView. The row at position 0 keeps the
 * layout's default icon and colors, and every later row is switched to the finished icon, gray
 * text and finished line.
 */
package com.selrovio.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovio.doctor.R;
import com.selrovio.doctor.entity.ExpressData;

import java.util.ArrayList;

public class TrackAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ExpressData.Express> data;

	public TrackAdapter(Context context, ArrayList<ExpressData.Express> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// The list must not be null, since its size is read directly.
		return data.size();
	}

	@Override
	public ExpressData.Express getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExpressData.Express model = getItem(position);
		// Inflating every time means position 0 always starts from the layout's default style, so
		// its look never needs resetting.
		convertView = LayoutInflater.from(context).inflate(R.layout.track_list_item, null);
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.backgroundLl);
		ImageView iconIv = (ImageView) convertView.findViewById(R.id.iconIv);
		ImageView lineIv = (ImageView) convertView.findViewById(R.id.lineIv);
		TextView statusTv = (TextView) convertView.findViewById(R.id.statusTv);
		TextView timeTv = (TextView) convertView.findViewById(R.id.timeTv);
		// 除最新一条外，其余记录显示为已完成样式
		if (position != 0) {
			iconIv.setImageResource(R.drawable.icon_track_finish);
			statusTv.setTextColor(context.getResources().getColor(R.color.doc_details_gray));
			timeTv.setTextColor(context.getResources().getColor(R.color.doc_details_gray));
			lineIv.setImageResource(R.drawable.icon_track_finishline);
		}
		// The status text comes from the entry's getContext value, not from the Android context.
		statusTv.setText(model.getContext());
		timeTv.setText(model.getTime());
		return convertView;
	}

}
