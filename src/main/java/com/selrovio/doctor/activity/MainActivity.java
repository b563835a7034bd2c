/*
 * Hosts the doctor app's four main tabs in a ViewPager and keeps a row of radio buttons in step
 * with it. The fragment list and the radio button list share one order, so index i means the same
 * tab in both directions. A checked button moves the pager, and a selected page checks and colors
 * its button. While in the foreground, the activity listens for new chat messages and refreshes
 * the unread count on the doctor tab. A second Back press within two seconds logs out of the chat
 * service and closes the activity.
 */
package com.selrovio.doctor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.selrovio.doctor.R;
import com.selrovio.doctor.adapter.FragementViewPagerAdapter;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.fragment.MyDocFragment;
import com.selrovio.doctor.fragment.MySelfFragment;
import com.selrovio.doctor.fragment.PhysicianFragment;
import com.selrovio.doctor.fragment.ShopFragment;
import com.selrovio.doctor.michat.RenyiHXSDKHelper;

import java.util.ArrayList;

/**
 * 医生版主页
 * 
 */
public class MainActivity extends FragmentActivity implements
		CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener,EMEventListener {

	private RadioButton rbt_physician;
	private RadioButton rbt_mydoc;
	private RadioButton rbt_shop;
	private RadioButton rbt_myself;

	private ViewPager vp_fragment;

	private FragementViewPagerAdapter fragementViewPagerAdapter;

	private PhysicianFragment physicianFragment;
	private MyDocFragment myDocFragment;
	private ShopFragment shopFragment;
	private MySelfFragment mySelfFragment;

	private ArrayList<Fragment> fragmentArrayList;
	private ArrayList<RadioButton> radioButtons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_layout);
		((BaseApplication)getApplication()).addActivity(this);

		initViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Pairs with the calls in onStop, so chat events only reach this activity between onResume
		// and onStop.
		EMChatManager.getInstance().activityResumed();
		RenyiHXSDKHelper sdkHelper = (RenyiHXSDKHelper) RenyiHXSDKHelper.getInstance();
		sdkHelper.pushActivity(this);
		
		// register the event listener when enter the foreground
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage, });
		getUnreadMsgCountTotal();
		// Reloads the doctor list each time the screen returns to the foreground.
		if(myDocFragment != null)
			myDocFragment.getDoctors();
	}

	/**
	 * The empty body skips the superclass call, so no fragment or view state is saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// 解决viewPage异常情况下,重叠问题
		if (savedInstanceState != null) {
			// Removing the saved fragment state before the superclass restores it stops old
			// fragments from being recreated on top of the new ones made in initViews.
			String FRAGMENTS_TAG = "android:support:fragments";
			savedInstanceState.remove(FRAGMENTS_TAG);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initViews() {
		vp_fragment = (ViewPager) findViewById(R.id.vp_fragment);
		rbt_physician = (RadioButton) findViewById(R.id.rbt_physician);
		rbt_mydoc = (RadioButton) findViewById(R.id.rbt_mydoc);
		rbt_shop = (RadioButton) findViewById(R.id.rbt_shop);
		rbt_myself = (RadioButton) findViewById(R.id.rbt_myself);

		/**
		 * 初始化fragment
		 */
		physicianFragment = new PhysicianFragment();
		myDocFragment = new MyDocFragment();
		shopFragment = new ShopFragment();
		mySelfFragment = new MySelfFragment();

		// Order must match radioButtons: positions 0 to 3 are the physician, mydoc, shop and
		// myself tabs, and setCurrentItem and onPageSelected rely on this.
		fragmentArrayList = new ArrayList<Fragment>();
		fragmentArrayList.add(physicianFragment);
		fragmentArrayList.add(myDocFragment);
		fragmentArrayList.add(shopFragment);
		fragmentArrayList.add(mySelfFragment);

		/**
		 * 初始化RadioButton集合
		 */
		radioButtons = new ArrayList<RadioButton>();
		radioButtons.add(rbt_physician);
		radioButtons.add(rbt_mydoc);
		radioButtons.add(rbt_shop);
		radioButtons.add(rbt_myself);

		fragementViewPagerAdapter = new FragementViewPagerAdapter(
				getSupportFragmentManager(), fragmentArrayList);

		vp_fragment.setAdapter(fragementViewPagerAdapter);

		rbt_physician.setOnCheckedChangeListener(this);
		rbt_mydoc.setOnCheckedChangeListener(this);
		rbt_shop.setOnCheckedChangeListener(this);
		rbt_myself.setOnCheckedChangeListener(this);

		// With both listeners set, a change flows from button to page and back. setChecked in
		// onPageSelected re-enters onCheckedChanged, which only sets the page already shown.
		vp_fragment.setOnPageChangeListener(this);

	}
	
	@Override
	protected void onStop() {
		// unregister this event listener when this activity enters the
		// background
		EMChatManager.getInstance().unregisterEventListener(this);

		RenyiHXSDKHelper sdkHelper = (RenyiHXSDKHelper) RenyiHXSDKHelper.getInstance();
		sdkHelper.popActivity(this);

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		((BaseApplication)getApplication()).removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.rbt_physician:
			if (isChecked)
				vp_fragment.setCurrentItem(0);
			break;
		case R.id.rbt_mydoc:
			// Choosing this tab also reloads its doctor list.
			if (isChecked) {
				vp_fragment.setCurrentItem(1);
				if(myDocFragment != null)
					myDocFragment.getDoctors();
			}
			break;
		case R.id.rbt_shop:
			if (isChecked)
				vp_fragment.setCurrentItem(2);
			break;
		case R.id.rbt_myself:
			if (isChecked)
				vp_fragment.setCurrentItem(3);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Only the button at the selected position is checked and colored green; every other
		// button is unchecked and colored black.
		for (int i = 0; i < radioButtons.size(); i++) {
			if (position == i) {
				radioButtons.get(i).setChecked(true);
				radioButtons.get(i).setTextColor(
						getResources().getColor(R.color.main_circle_green));
			} else {
				radioButtons.get(i).setChecked(false);
				radioButtons.get(i).setTextColor(
						getResources().getColor(
								R.color.main_tab_text_black_color));
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}
	
	@Override
	public void onEvent(EMNotifierEvent event) {
		// Each of the three handled event kinds only refreshes the unread count.
		switch (event.getEvent()) {
		case EventNewMessage: {
			EMMessage message = (EMMessage) event.getData();
			//提示新消息
			Log.e("onEvent", "新消息");
			//提醒新消息等
			getUnreadMsgCountTotal();
			break;
		}

		case EventOfflineMessage: {
			
			getUnreadMsgCountTotal();
			break;
		}

		case EventConversationListChanged: {
			
			getUnreadMsgCountTotal();
			break;
		}
			
		default:
			break;
		}
	}
	

	/**
	 * 消息数reflash
	 * 
	 */
	
	public void getUnreadMsgCountTotal() {
		// The refresh is skipped unless the fragment exists and its isResume flag is set.
		if(myDocFragment != null && myDocFragment.isResume){
			myDocFragment.refreshMsgCount();
		}
	}
	
	/**
	 * 点击两次退出程序
	 */
	private long lastBackTime = 0;
	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// lastBackTime starts at 0, so the first press always lands here. Example: a press at time
		// t shows the toast and stores t. A press at t+1500 ms is under 2000 and exits, while one
		// at t+2500 restarts the window. A gap of exactly 2000 ms matches neither branch.
		if (currentTime - lastBackTime > 2 * 1000) {
			lastBackTime = currentTime;
			Toast.makeText(MainActivity.this, "再按一次退出程序！", Toast.LENGTH_SHORT).show();
		} else if (currentTime - lastBackTime < 2 * 1000) {
			CustomDialogUtil.showDialog(this);
			RenyiHXSDKHelper sdkHelper = (RenyiHXSDKHelper) RenyiHXSDKHelper
					.getInstance();
			// The activity finishes whether logout succeeds or fails; a failure also shows the
			// error message.
			sdkHelper.logout(new EMCallBack() {
				@Override
				public void onSuccess() {
					CustomDialogUtil.dismissDialog();
					MainActivity.this.finish();
				}
				@Override
				public void onProgress(int progress, String status) {
				}
				@Override
				public void onError(int code, final String message) {
					runOnUiThread(new Runnable() {
						public void run() {
							CustomDialogUtil.dismissDialog();
							Toast.makeText(MainActivity.this, "退出聊天服务器失败：" + message, Toast.LENGTH_SHORT).show();
							MainActivity.this.finish();
						}
					});
				}
			});
		}
	}
}
