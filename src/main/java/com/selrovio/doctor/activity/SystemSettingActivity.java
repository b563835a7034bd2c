/*
 * Settings screen. It sets the title, shows the app version and opens the change-password, help
 * and about screens from their rows. Logging out first asks for confirmation. On confirm it calls
 * the application's finishAllActivity, blanks the stored "user_password" preference, opens
 * LoginActivity and finishes this screen.
 */
package com.selrovio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovio.doctor.R;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.ProgressDialogUtils;
import com.selrovio.doctor.widget.niftymodaldialogeffects.lib.Effectstype;
import com.selrovio.doctor.widget.niftymodaldialogeffects.lib.NiftyDialogBuilder;

/**
 * 系统设置
 * 
 */
public class SystemSettingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout modifyPwdRl;// 修改密码
	private RelativeLayout helpRl;// 帮助
	private RelativeLayout aboutRl;// 关于
	private Button loginoutBtn;// 退出登录
	private TextView versionTv;// 版本

	/**
	 * Held in a field so the dialog's own button listeners can dismiss it.
	 */
	private NiftyDialogBuilder niftyDialogBuilder;// 确定对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_settings);
		CommonUtils.initTitle(this, true, false, false, "设置与帮助", "", -1);
		this.modifyPwdRl = findRelativeLayoutById(R.id.modifyPwdRl);
		this.helpRl = findRelativeLayoutById(R.id.helpRl);
		this.aboutRl = findRelativeLayoutById(R.id.aboutRl);
		this.loginoutBtn = findButtonById(R.id.loginoutBtn);
		this.versionTv = findTextViewById(R.id.versionTv);
		this.modifyPwdRl.setOnClickListener(this);
		this.helpRl.setOnClickListener(this);
		this.aboutRl.setOnClickListener(this);
		this.loginoutBtn.setOnClickListener(this);
		// The version text comes from CommonUtils.getVersion.
		this.versionTv.setText("当前版本:   " + CommonUtils.getVersion(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modifyPwdRl:
			Intent intent = new Intent(mContext, ModifyPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.helpRl:
			Intent helpintent = new Intent(mContext, HelpActivity.class);
			startActivity(helpintent);
			break;
		case R.id.aboutRl:
			Intent aboutintent = new Intent(mContext, AboutActivity.class);
			startActivity(aboutintent);
			break;
		case R.id.loginoutBtn:
			// Nothing is cleared unless the user confirms in this dialog.
			niftyDialogBuilder = ProgressDialogUtils
					.showDialog(mContext, Effectstype.Shaking, "退出系统", "确定要退出吗?", "退出",
							"暂不退出", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									((BaseApplication) getApplication()).finishAllActivity();
									// 注销登陆,把保存在此的登陆密码删除
									BaseApplication.editor.putString("user_password", "").commit();
									// 跳转到登陆页
									Intent intent = new Intent(mContext, LoginActivity.class);
									// Login is started from this activity after the
									// application-level finishAllActivity call, and this screen
									// then finishes itself. The password is overwritten with an
									// empty string rather than removed.
									startActivity(intent);
									finish();
									niftyDialogBuilder.dismiss();
								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Cancelling only closes the dialog.
									niftyDialogBuilder.dismiss();
								}
							});
			break;
		}
	}
}
