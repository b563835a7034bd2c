/*
 * Lays out a consultation chat list. Each message's sender is compared with the stored chatQQ
 * account: the user's own messages get the right-side layout and all others the left-side one.
 * Message text goes through SmileUtils into a spannable. Avatars come from photoUrl for others and
 * from the cached BaseApplication.userPhoto for the user.
 */
package com.selrovio.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovio.doctor.R;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.entity.TextImg;
import com.selrovio.doctor.michat.chat.utils.SmileUtils;
import com.selrovio.doctor.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 图文咨询对话Adapter: 患者(自己)的消息在右,医生的消息在左
 */
public class TextImgAdpter extends BaseAdapter {

	private Context mContext;
	private ArrayList<TextImg> textImgs;
	// 医生头像
	private String photoUrl;

	public TextImgAdpter(Context mContext, ArrayList<TextImg> textImgs, String photoUrl) {
		this.mContext = mContext;
		this.textImgs = textImgs;
		this.photoUrl = photoUrl;
	}

	@Override
	public int getCount() {
		return textImgs.size();
	}

	@Override
	public TextImg getItem(int position) {
		return textImgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextImg model = getItem(position);
		// 发送者是自己的环信账号即为患者消息
		String myQQ = BaseApplication.mSpf.getString("chatQQ", "");
		// An empty stored account makes every message count as not mine, so all of them appear on
		// the left.
		boolean isMine = !TextUtils.isEmpty(myQQ) && myQQ.equals(model.getFromQQ());
		// Rows are inflated fresh each time because consecutive rows can need different layouts.
		convertView = LayoutInflater.from(mContext).inflate(
				isMine ? R.layout.text_img_list_right : R.layout.text_img_list_left, null);
		ImageView photoIv = (ImageView) convertView.findViewById(R.id.photoIv);
		TextView msgTv = (TextView) convertView.findViewById(R.id.msgTv);
		msgTv.setText(SmileUtils.getSmiledText(mContext, TextUtils.isEmpty(model.getMsg()) ? "" : model.getMsg()),
				TextView.BufferType.SPANNABLE);
		if (!isMine) {
			CommonUtils.displayNetworkImage(photoUrl, photoIv);
		} else if (BaseApplication.userPhoto != null) {
			photoIv.setImageBitmap(BaseApplication.userPhoto);
		}
		return convertView;
	}
}
