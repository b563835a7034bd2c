/*
 * Creates a shipping address, or replaces one when started with an "address" extra; in that case
 * the form is prefilled and the title reads as editing. The region field is filled from a province
 * and city picker. Saving validates the four fields, joins region and detail into one address
 * string and posts it on a worker thread. On a success code, an edited address's old record is
 * then deleted by id and the screen finishes. A failure code shows a toast, and an empty response
 * only closes the loading dialog.
 */
package com.selrovio.doctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.selrovio.doctor.R;
import com.selrovio.doctor.entity.Address;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;
import com.selrovio.doctor.widget.SelectDateDialog.ChangeAddressDialog;

import java.util.HashMap;

/**
 * 新建地址
 *
 */
public class CreateAddressActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText nameEt, phoneEt, detailsAddressEt;
	private TextView addressTv;
	private Button saveBtn;
	
	private Address address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the screen is opened to create. It decides the title, the prefill and whether
		// the old record is deleted after saving.
		address = (Address) getIntent().getSerializableExtra("address");
		setContentView(R.layout.activity_create_address);
		initViews();
	}
	
	private void initViews() {
	    CommonUtils.initTitle(this, true, false, false, address == null?"新建收货地址":"编辑收货地址", "", -1);
	    nameEt = findEditTextById(R.id.nameEt);
	    phoneEt = findEditTextById(R.id.phoneEt);
	    addressTv = findTextViewById(R.id.addressTv);
	    detailsAddressEt = findEditTextById(R.id.detailsAddressEt);
	    saveBtn = findButtonById(R.id.saveBtn);
	    
	    if (address != null) {
	        nameEt.setText(address.getName());
	        phoneEt.setText(address.getTelephone());
	        // The stored address goes into the region field, and the detail field is left empty; it
	        // may stay empty while the region field still holds the stored address.
	        addressTv.setText(address.getAddress());
	    }
	    
	    addressTv.setOnClickListener(this);
	    saveBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addressTv:
			ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(mContext);
			mChangeAddressDialog.setAddress("广东", "广州");
			mChangeAddressDialog.show();
            // Set after show(), which works because the callback fires only on a later pick in the
            // dialog.
            mChangeAddressDialog.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {
				
				@Override
				public void onClick(String province, String city) {
					// Joined with no separator, so 广东 and 广州 give 广东广州.
					addressTv.setText(province+city);
				}
			});
		    break;
		case R.id.saveBtn:
			// This local shadows the field, which is reached below as this.address.
			String address = addressTv.getText().toString();
			String name = nameEt.getText().toString();
			String phone = phoneEt.getText().toString();
			String detailsAddress = detailsAddressEt.getText().toString();
			
			// Checked in order name, region, phone, detail; the first empty field shows its toast
			// and stops the save.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(mContext, "收货人姓名不能为空！", Toast.LENGTH_LONG).show();
				break;
			} else if (TextUtils.isEmpty(address)) {
				Toast.makeText(mContext, "收货地址不能为空！", Toast.LENGTH_LONG).show();
				break;
			} else if (TextUtils.isEmpty(phone)) {
				Toast.makeText(mContext, "联系电话不能为空！", Toast.LENGTH_LONG).show();
				break;
			} else if (TextUtils.isEmpty(detailsAddress) && (this.address == null || !address.equals(this.address.getAddress()))) {
				Toast.makeText(mContext, "详细地址不能为空！", Toast.LENGTH_LONG).show();
				break;
			}
			
			// Plain concatenation, so when editing, any detail typed is appended after the full
			// stored address still in the region field.
			Address address1 = new Address(name, phone, address+detailsAddress);
			// The new-address request is sent whether or not the screen was opened with an
			// address; an edited address is then deleted, so the new one takes its place.
			newShoppingAddress(address1);
			break;
		}
	}
	
	/**
	 * 新建收货地址（保存）
	 */
	private void newShoppingAddress(final Address address){
		CustomDialogUtil.showDialog(mContext);
		new Thread(){
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("name", address.getName());
				params.put("telephone", address.getTelephone());
				params.put("address", address.getAddress());
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_NEWSHOPPINGADDRESS, params);
				if (!TextUtils.isEmpty(respond)) {
					Result result = JSONUtils.fromJson(respond, Result.class);
					if(result != null && result.getCode() == 0) {
						// The old record is deleted only after the new one is saved, so a failed
						// save leaves it in place. The delete's response is not checked before
						// finishing.
						if (CreateAddressActivity.this.address != null) {
							HashMap<String, Object> old = new HashMap<String, Object>();
							// The id is sent as a string.
							old.put("id", "" + CreateAddressActivity.this.address.getId());
							HttpUtils.jsonStrRequest(UrlConstants.URL_DELSHOPPINGADDRESS, old);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, "保存失败!", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
				// Reached after success, failure and empty responses alike.
				CustomDialogUtil.dismissDialog();
			};
		}.start();
	}
	
}
