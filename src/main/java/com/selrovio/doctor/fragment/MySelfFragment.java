/*
 * Shows the signed-in user's photo, name and telephone, and routes taps on its rows to other
 * screens. onViewCreated finds the views and wires eight rows to onClick. onResume refills the
 * user fields from BaseApplication each time the fragment resumes. onClick opens the order list
 * for one of four statuses, or the address, cart, tips or settings screen.
 */
package com.selrovio.doctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrovio.doctor.R;
import com.selrovio.doctor.activity.AddressManagerActivity;
import com.selrovio.doctor.activity.OrderListActivity;
import com.selrovio.doctor.activity.ShopCartActivity;
import com.selrovio.doctor.activity.SystemSettingActivity;
import com.selrovio.doctor.activity.TipsActivity;
import com.selrovio.doctor.adapter.OrderAdapter;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.widget.circleimage.CircularImage;

/**
 * 我的: 用户信息、订单、地址、购物车、意见反馈、设置
 */
public class MySelfFragment extends Fragment implements View.OnClickListener {

	private CircularImage photoIv;
	private TextView nameTv;
	private TextView phoneTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_myself, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		CommonUtils.initTitle(getActivity(), view, false, false, false, false, "我的", "", "", -1);
		photoIv = (CircularImage) view.findViewById(R.id.photoIv);
		nameTv = (TextView) view.findViewById(R.id.nameTv);
		phoneTv = (TextView) view.findViewById(R.id.phoneTv);
		// Every id here must exist in the layout, because the findViewById result is used without
		// a null check. Each id also needs a case in onClick, or its tap does nothing.
		int[] ids = { R.id.payRl, R.id.sendRl, R.id.receiveRl, R.id.commentRl, R.id.addressRl, R.id.cartRl,
				R.id.tipsRl, R.id.settingRl };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		// Runs on every resume, so changes made on other screens show up. BaseApplication.user
		// must be non-null here.
		super.onResume();
		// 登录用户的头像(没有时显示默认图片)和用户名
		photoIv.setImageUrl(BaseApplication.user.getPhotoUrl());
		nameTv.setText(BaseApplication.user.getUserName());
		// The telephone comes from stored preferences, not from the user object, and is blank when
		// no value is stored.
		phoneTv.setText(BaseApplication.mSpf.getString("user_telephone", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The four order rows differ only in title and status.
		case R.id.payRl:
			openOrders("待付款订单", OrderAdapter.ORDER_STATUS_UNPAY);
			break;
		case R.id.sendRl:
			openOrders("待发货订单", OrderAdapter.ORDER_STATUS_UNDELIVER);
			break;
		case R.id.receiveRl:
			openOrders("待收货订单", OrderAdapter.ORDER_STATUS_UNRECEIVE);
			break;
		case R.id.commentRl:
			openOrders("待评价订单", OrderAdapter.ORDER_STATUS_UNCOMMENT);
			break;
		case R.id.addressRl:
			startActivity(new Intent(getActivity(), AddressManagerActivity.class));
			break;
		case R.id.cartRl:
			startActivity(new Intent(getActivity(), ShopCartActivity.class));
			break;
		case R.id.tipsRl:
			startActivity(new Intent(getActivity(), TipsActivity.class));
			break;
		case R.id.settingRl:
			startActivity(new Intent(getActivity(), SystemSettingActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Starts OrderListActivity with the heading text and an OrderAdapter status constant; for
	 * example, the to-pay row passes ORDER_STATUS_UNPAY.
	 */
	private void openOrders(String title, int status) {
		Intent intent = new Intent(getActivity(), OrderListActivity.class);
		intent.putExtra(OrderListActivity.EXTRA_TITLE, title);
		intent.putExtra(OrderListActivity.EXTRA_STATUS, status);
		startActivity(intent);
	}
}
