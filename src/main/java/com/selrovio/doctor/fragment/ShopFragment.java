/*
 * Runs the shop screen: a left list of module names and a grid of types for the chosen module.
 * After the view is created, loadKind fetches the modules on a worker thread, fills
 * medicineModules and leftKindArray in the same order, highlights row 0 and calls
 * loadMedichineType for the first module. Tapping a left row empties the grid and loads that
 * module's types. Tapping a grid cell opens SearchProductActivity with that type's id, and the
 * search icon opens it with no extras. Worker threads never touch the lists or adapters
 * themselves; they hand results to the UI thread with runOnUiThread.
 */
package com.selrovio.doctor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.google.gson.reflect.TypeToken;
import com.selrovio.doctor.R;
import com.selrovio.doctor.activity.SearchProductActivity;
import com.selrovio.doctor.adapter.ProductGridAdapter;
import com.selrovio.doctor.entity.MedichineType;
import com.selrovio.doctor.entity.MedicineModule;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener{

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_shop, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		CommonUtils.initTitle(getActivity(), view, false, false, true, false, "商城", "", "", R.drawable.icon_head_search);
		leftKindLv = (ListView)view.findViewById(R.id.leftKindLv);
		productGv = (GridView)view.findViewById(R.id.productGv);
		
		// The grid adapter holds the medichineTypes list itself, so a later clear or addAll
		// followed by notifyDataSetChanged refreshes the grid without a new adapter.
		productGridAdapter = new ProductGridAdapter(getActivity(), medichineTypes);
		
		// Each row is inflated from product_left_kind_item, and its text goes into kindTv, the
		// view that resetItemSelectStatus later recolours.
		leftKindAdapter = new ArrayAdapter<String>(getActivity(), R.layout.product_left_kind_item, R.id.kindTv, leftKindArray);
		
		productGv.setAdapter(productGridAdapter);
		leftKindLv.setAdapter(leftKindAdapter);
		
		// The fragment listens for both the list and the grid, and onItemClick tells them apart by
		// the parent's id.
		leftKindLv.setOnItemClickListener(this);
		
		view.findViewById(R.id.menuIv).setOnClickListener(this);
		
		productGv.setOnItemClickListener(this);
		// Called last because its UI-thread callback notifies both adapters, which must already be
		// set.
		loadKind();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posted so it runs after the list has laid out its rows; before layout getChildCount is 0
		// and nothing would be recoloured.
		leftKindLv.post(new Runnable() {   
            @Override
            public void run() {
            	resetItemSelectStatus(index, leftKindLv);
            }
        });
	}

	/**
	 * Highlights one row and greys the rest. Position is an adapter position, so the first visible
	 * position is added to each child index before they are compared.
	 */
	private void resetItemSelectStatus(int position, AdapterView<?> parent) {
		// Only rows on screen are children here. For example, with first visible position 3, child
		// 2 is adapter position 5.
		for(int i = 0; i < parent.getChildCount(); i++){
			View view = parent.getChildAt(i);
			TextView kindTv = (TextView)view.findViewById(R.id.kindTv);
			View divider = view.findViewById(R.id.diver);
			if(i + parent.getFirstVisiblePosition() == position){
				kindTv.setTextColor(getResources().getColor(R.color.head_bg_color));
				view.setBackgroundColor(getResources().getColor(R.color.white));
				divider.setVisibility(View.GONE);
			}else{
				view.setBackgroundColor(getResources().getColor(R.color.main_bg_gray));
				kindTv.setTextColor(getResources().getColor(R.color.main_black));
				divider.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Left list of module names, backed by leftKindArray.
	 */
	private ListView leftKindLv;
	private GridView productGv;
	private ProductGridAdapter productGridAdapter;
	private ArrayAdapter<String> leftKindAdapter;
	/**
	 * Types of the selected module, shared with productGridAdapter.
	 */
	private ArrayList<MedichineType> medichineTypes = new ArrayList<MedichineType>();
	/**
	 * Module names, kept in the same order as medicineModules so a list position also indexes a
	 * module.
	 */
	private ArrayList<String> leftKindArray = new ArrayList<String>();
	/**
	 * Modules as fetched, where entry i matches left row i.
	 */
	private ArrayList<MedicineModule> medicineModules = new ArrayList<MedicineModule>();
	/**
	 * Last tapped left row, read by onResume to restore the highlight; starts at 0.
	 */
	private int index = 0;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.leftKindLv:
			index = position;
			resetItemSelectStatus(position, parent);
			// The grid is emptied at once so the old module's types are not shown while the new
			// ones load.
			medichineTypes.clear();
			productGridAdapter.notifyDataSetChanged();
			// The position is valid for medicineModules because leftKindArray was built from it in
			// the same order.
			loadMedichineType("" + medicineModules.get(position).getId());
			break;
		case R.id.productGv:
			Intent intent = new Intent(getActivity(), SearchProductActivity.class);
			// The type id is sent as a String extra under "typeId".
			intent.putExtra("typeId", "" + medichineTypes.get(position).getId());
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuIv:
			Intent intent = new Intent(getActivity(), SearchProductActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	private void loadKind() {
		// Kept here because getActivity() is null once the user has left the screen.
		final Activity activity = getActivity();
		// The request runs on a new thread to keep network work off the UI thread.
		new Thread(){
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_GETMEDICINEMODULE, params);
				// An empty response, an unparsable one or a non-zero code ends the thread with no
				// message to the user.
				if(!TextUtils.isEmpty(respond)){
					Result result = JSONUtils.fromJson(respond, Result.class);
					if(result != null && result.getCode() != null && result.getCode() == 0){
						final ArrayList<MedicineModule> data = result.getData(new TypeToken<ArrayList<MedicineModule>>(){});
						if(data.size() > 0){
							// The lists and the adapter must be changed on the UI thread, where
							// the adapters read them.
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Both lists are replaced whole, so a repeat load does not add
									// duplicate rows.
									medicineModules.clear();
									medicineModules.addAll(data);
									leftKindArray.clear();
									for (int i = 0; i < medicineModules.size(); i++) {
										leftKindArray.add(medicineModules.get(i).getModuleName());
									}
									leftKindAdapter.notifyDataSetChanged();
									
									// Posted so row 0 exists before it is highlighted; it then
									// loads the types of the first module.
									leftKindLv.post(new Runnable() {   
							            @Override
							            public void run() {
							            	resetItemSelectStatus(0, leftKindLv);
							            	loadMedichineType("" + medicineModules.get(0).getId());
							            }
							        });
								}
							});
						}else{
							// An empty module list gives a long toast instead, and the lists stay
							// unchanged.
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(activity, "没有获取到药品分类！", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}
			};
		}.start();
	}
	
	/**
	 * Shows the progress dialog, then fetches the types of moduleID on a worker thread. The dialog
	 * is dismissed at the end of the request, whatever its response.
	 */
	private void loadMedichineType(final String moduleID) {
		// Kept here because getActivity() is null once the user has left the screen.
		final Activity activity = getActivity();
		// The dialog is shown on the calling thread before the worker starts.
		CustomDialogUtil.showDialog(getActivity());
		new Thread(){
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// The module id is the only request parameter.
				params.put("moduleID", moduleID);
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_GETMEDICINETYPE, params);
				if(!TextUtils.isEmpty(respond)){
					Result result = JSONUtils.fromJson(respond, Result.class);
					if(result != null && result.getCode() != null && result.getCode() == 0){
						final ArrayList<MedichineType> data = result.getData(new TypeToken<ArrayList<MedichineType>>(){});
						if(data.size() > 0){
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									medichineTypes.clear();
									medichineTypes.addAll(data);
									productGridAdapter.notifyDataSetChanged();
								}
							});
						}else{
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(activity, "没有获取到药品！", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}
				// Called from the worker thread, after every branch above.
				CustomDialogUtil.dismissDialog();
			};
		}.start();
	}
}
