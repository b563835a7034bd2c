/*
 * Binds shipping addresses to list rows that have edit and delete icons. Edit opens
 * CreateAddressActivity with the Address passed as a Serializable extra. Delete shows a
 * confirmation dialog. Confirming posts the address id on a background thread, and on success
 * removes the entry and refreshes the list on the UI thread. The context must be an Activity,
 * because the success path casts it to call runOnUiThread.
 */
package com.selrovio.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.dialog.CustomDialogUtil;
import com.selrovio.doctor.R;
import com.selrovio.doctor.activity.CreateAddressActivity;
import com.selrovio.doctor.entity.Address;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.ProgressDialogUtils;
import com.selrovio.doctor.utils.UrlConstants;
import com.selrovio.doctor.widget.niftymodaldialogeffects.lib.Effectstype;
import com.selrovio.doctor.widget.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地址管理适配器
 */
public class AddressAdapter extends BaseAdapter {
	private ArrayList<Address> listData = null;
	private Context context;
	/**
	 * Holds the most recently shown dialog so its button callbacks can dismiss it.
	 */
	NiftyDialogBuilder dialogBuilder;

	public AddressAdapter(Context context, ArrayList<Address> listData) {
		this.context = context;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Address getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id; getView does not use it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Address model = getItem(position);
		ViewHolder holder = null;
		// The holder is created once per inflated row and reused when the row is recycled.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.address_list_item, null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.telephoneTv = (TextView) convertView
					.findViewById(R.id.telephoneTv);
			holder.addressTv = (TextView) convertView
					.findViewById(R.id.addressTv);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			holder.edit = (ImageView) convertView.findViewById(R.id.edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Null or empty fields are shown as blank text.
		holder.nameTv.setText(TextUtils.isEmpty(model.getName()) ? "" : model
				.getName());
		holder.telephoneTv.setText(TextUtils.isEmpty(model.getTelephone()) ? ""
				: model.getTelephone());
		holder.addressTv
				.setText(TextUtils.isEmpty(model.getAddress()) ? "" : model
						.getAddress());

		// Listeners are reset on every bind so a recycled row acts on its current position.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogBuilder = ProgressDialogUtils.showDialog(context,
						Effectstype.Shaking, "删除", "确定要删除吗?", "删除", "取消",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								delShoppingAddress(position);
								dialogBuilder.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
							}
						});
				dialogBuilder.show();
			}

		});
		holder.edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						CreateAddressActivity.class);
				// The cast throws ClassCastException unless Address implements Serializable.
				intent.putExtra("address", (Serializable) listData.get(position));
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * 删除
	 * 
	 * @param position
	 */
	private void delShoppingAddress(final int position) {
		CustomDialogUtil.showDialog(context);
		new Thread() {
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// Reads the id on the worker thread at the position captured when delete was
				// tapped.
				params.put("id", "" + listData.get(position).getId());
				String respond = HttpUtils.jsonStrRequest(
						UrlConstants.URL_DELSHOPPINGADDRESS, params);
				if (!TextUtils.isEmpty(respond)) {
					Result result = JSONUtils.fromJson(respond, Result.class);
					if (result != null && result.getCode() == 0) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Removal is by position, so later entries shift up by one.
								listData.remove(position);
								notifyDataSetChanged();
							}
						});
					}
				}
				// Runs whether or not the delete succeeded.
				CustomDialogUtil.dismissDialog();
			};
		}.start();
	}

	/**
	 * Caches the row's child views so they are looked up once per inflated row.
	 */
	class ViewHolder {
		TextView nameTv;
		TextView telephoneTv;
		TextView addressTv;
		ImageView delete;
		ImageView edit;

	}
}
