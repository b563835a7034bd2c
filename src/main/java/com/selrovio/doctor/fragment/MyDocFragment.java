/*
 * Shows the followed doctors in a list together with the unread chat count. onViewCreated builds
 * the adapter over the doctors list and calls getDoctors. getDoctors fetches on a background
 * thread and swaps the list contents on the UI thread. onResume refreshes the unread count from
 * EMChatManager. Taps open the doctor detail, fast question or consultation record screens, and
 * isResume records whether the fragment is between onResume and onPause.
 */
package com.selrovio.doctor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.google.gson.reflect.TypeToken;
import com.selrovio.doctor.R;
import com.selrovio.doctor.activity.DocInfoActivity;
import com.selrovio.doctor.activity.FastAskActivity;
import com.selrovio.doctor.activity.TextImgListActivity;
import com.selrovio.doctor.adapter.MyDocListAdapter;
import com.selrovio.doctor.entity.Doctor;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的医生: 关注的医生列表、图文咨询(未读消息数)、快速提问
 */
public class MyDocFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	// onResume与onPause之间为true
	public boolean isResume = false;

	/**
	 * This is the same list instance the adapter holds, so it is only cleared and refilled, never
	 * replaced.
	 */
	private ArrayList<Doctor> doctors = new ArrayList<Doctor>();
	private MyDocListAdapter myDocListAdapter;
	private ListView docLv;
	private TextView msgCountTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_mydoc, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		CommonUtils.initTitle(getActivity(), view, false, true, false, false, "我的医生", "提问", "", -1);
		docLv = (ListView) view.findViewById(R.id.docLv);
		msgCountTv = (TextView) view.findViewById(R.id.msgCountTv);
		// The empty view shows whenever doctors is empty, including before the first fetch
		// returns.
		docLv.setEmptyView(view.findViewById(R.id.emptyTv));
		myDocListAdapter = new MyDocListAdapter(getActivity(), doctors);
		docLv.setAdapter(myDocListAdapter);
		docLv.setOnItemClickListener(this);
		view.findViewById(R.id.menuTv).setOnClickListener(this);
		view.findViewById(R.id.textImgRl).setOnClickListener(this);
		// Loading starts here because getDoctors returns early until the adapter exists.
		getDoctors();
	}

	@Override
	public void onResume() {
		super.onResume();
		isResume = true;
		// The count is read again on every resume, so messages that arrive while the fragment is
		// paused still show.
		refreshMsgCount();
	}

	@Override
	public void onPause() {
		super.onPause();
		isResume = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuTv: // 快速提问
			startActivity(new Intent(getActivity(), FastAskActivity.class));
			break;
		case R.id.textImgRl: // 图文咨询记录
			startActivity(new Intent(getActivity(), TextImgListActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), DocInfoActivity.class);
		// Doctor is Serializable, so the whole object can travel in the Intent as an extra.
		intent.putExtra("doctor", doctors.get(position));
		startActivity(intent);
	}

	/**
	 * 获取关注的医生(用户在limit.uid中传递)。未创建视图时不加载,onViewCreated会加载。
	 */
	public void getDoctors() {
		final Activity activity = getActivity();
		// Returns early when the fragment is detached or onViewCreated has not yet built the
		// adapter.
		if (activity == null || myDocListAdapter == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// Posts an empty parameter map; the request and parsing run off the UI thread.
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_GETINTERESTEDDOCTOR, new HashMap<String, Object>());
				Result result = JSONUtils.fromJson(respond, Result.class);
				// Only code 0 updates the list. A null or failed response leaves the current
				// doctors unchanged.
				if (result != null && result.getCode() != null && result.getCode() == 0) {
					final ArrayList<Doctor> list = result.getData(new TypeToken<ArrayList<Doctor>>() {
					});
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Clearing and refilling happen on the UI thread, so the adapter never
							// sees the list change from another thread. A null data list leaves
							// the list empty.
							doctors.clear();
							if (list != null) {
								doctors.addAll(list);
							}
							myDocListAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 刷新图文咨询未读消息数(可在非UI线程调用)
	 */
	public void refreshMsgCount() {
		Activity activity = getActivity();
		// Skips the update when the fragment is detached or msgCountTv does not exist yet.
		if (activity == null || msgCountTv == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int count = EMChatManager.getInstance().getUnreadMsgsCount();
				msgCountTv.setText("" + count);
				// Zero hides the badge; for example, 3 unread messages show "3".
				msgCountTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}
}
