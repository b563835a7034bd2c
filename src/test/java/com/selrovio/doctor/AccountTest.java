/*
 * End-to-end Robolectric tests of the account screens against the test server, which holds user
 * rows in tables and records the SMS sent to each number. Each test types into fields, clicks
 * views, follows the activity each screen starts, and then checks toasts, finishing state, saved
 * preferences, the chat sign-in and the server's rows. The private helpers type text, read the
 * first user's stored password, pull the six-digit code from the last SMS to a number, and open
 * the settings screen through the me tab. Several tests check that a code sent to one number is
 * refused for another.
 */
package com.selrovio.doctor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;

import com.custom.dialog.CustomDialogUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.JsonObject;
import com.selrovio.doctor.activity.LoginActivity;
import com.selrovio.doctor.activity.MainActivity;
import com.selrovio.doctor.activity.ModifyPasswordActivity;
import com.selrovio.doctor.activity.RegisterActivity;
import com.selrovio.doctor.activity.SystemSettingActivity;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.michat.RenyiHXSDKHelper;
import com.selrovio.doctor.michat.applib.controller.HXSDKHelper;
import com.selrovio.doctor.michat.chat.utils.UserUtils;
import com.selrovio.doctor.utils.UrlConstants;
import com.squareup.picasso.Picasso;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, reset and change the password, settings. */
public class AccountTest extends AppTestBase {

	@Override
	protected int serverPort() {
		// Port the test server listens on for this class.
		return 8080;
	}

	@Test
	public void logInAnswersMistakesOpensTabsAndDoubleBackExits() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		// Each row holds phone, password, and the toast expected for it: bad format, unknown user,
		// wrong password.
		String[][] tries = {{"1234567", PASSWORD, "手机号码格式不正确"}, {"13811112222", PASSWORD, "用户不存在！"}, {PHONE, "654321", "密码错误！"}};
		for (String[] t : tries) {
			type(login, R.id.et_telephone, t[0]);
			type(login, R.id.et_password, t[1]);
			login.findViewById(R.id.bt_login).performClick();
			waitUntil(t[2], () -> t[2].equals(toast()));
		}
		type(login, R.id.et_telephone, PHONE);
		type(login, R.id.et_password, PASSWORD);
		login.findViewById(R.id.bt_login).performClick();
		// Success finishes the login screen; the main screen it started is then opened.
		waitUntil("the main screen", login::isFinishing);
		MainActivity main = (MainActivity) openNext();
		// Signing in also signs into the chat service and stores the user id in shared
		// preferences.
		assertEquals("138001380001", EMChatManager.getInstance().getCurrentUser());
		assertEquals("1", BaseApplication.mSpf.getString("user_id", ""));
		main.findViewById(R.id.rbt_myself).performClick();
		settle();
		// Page 3 of the pager is the one the me tab shows, which has the user's name.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_fragment)).getCurrentItem());
		assertEquals("张三", text(main, R.id.nameTv));
		// the chat avatar of the signed-in user is the picture LoginActivity saved
		List<Uri> asked = new ArrayList<>();
		// Picasso's static singleton is swapped for one whose request transformer records each
		// requested uri. Resetting it to null afterwards lets the next Picasso use build a fresh
		// instance.
		Field single = Picasso.class.getDeclaredField("singleton");
		single.setAccessible(true);
		single.set(null, new Picasso.Builder(main).requestTransformer(r -> {
			asked.add(r.uri);
			return r;
		}).build());
		UserUtils.setUserAvatar(main, BaseApplication.user.getUserName(), new ImageView(main));
		single.set(null, null);
		assertEquals(UrlConstants.PICURL + "upload/user/1.png", String.valueOf(asked.get(0)));
		// The first back press only warns and keeps the screen; the second finishes it and signs
		// out of chat.
		main.onBackPressed();
		assertEquals("再按一次退出程序！", toast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// the chat sign-in fails after the account's: the dialog goes and the failure shows
		server.table("users").get(0).addProperty("chatQQ", "");
		LoginActivity again = launch(LoginActivity.class);
		type(again, R.id.et_password, PASSWORD);
		again.findViewById(R.id.bt_login).performClick();
		waitUntil("the chat sign-in failure", () -> "登录失败：用户名为空".equals(toast()));
		// The progress dialog must be gone after the chat failure, not left spinning.
		assertFalse(CustomDialogUtil.mInstance.isShowing());
		// the chat sign-out fails (no network): the app still ends, and says so
		MainActivity other = main();
		// A helper whose logout always reports a network error. The finally block puts the
		// application's helper back into HXSDKHelper's static me field so later tests sign out
		// normally.
		new RenyiHXSDKHelper() {
			@Override
			public void logout(EMCallBack callback) {
				callback.onError(-1001, "网络不可用");
			}
		};
		try {
			other.onBackPressed();
			other.onBackPressed();
		} finally {
			Field me = HXSDKHelper.class.getDeclaredField("me");
			me.setAccessible(true);
			me.set(null, BaseApplication.hxSDKHelper);
		}
		assertTrue(other.isFinishing());
		assertFalse(CustomDialogUtil.mInstance.isShowing());
		assertEquals("退出聊天服务器失败：网络不可用", toast());
	}

	@Test
	public void registerWithSmsCodeAndScannedReferrer() throws Exception {
		launch(LoginActivity.class).findViewById(R.id.tv_reg).performClick();
		RegisterActivity reg = (RegisterActivity) openNext();
		String tel = "15866660321";
		type(reg, R.id.et_telephone, tel);
		reg.findViewById(R.id.bt_check).performClick();
		// Waits for the code sent by the request above; registration is first tried with a wrong
		// code.
		String code = smsCode(tel);
		type(reg, R.id.et_username, "王五");
		type(reg, R.id.et_password, "abc123");
		type(reg, R.id.et_check, "000000");
		reg.findViewById(R.id.bt_reg).performClick();
		assertEquals("验证码不正确", toast());
		// CaptureActivity is created while this property is set, so the result it returns carries
		// PHONE. The property is cleared right after so it cannot leak into other tests.
		System.setProperty("scan.code", PHONE);
		reg.findViewById(R.id.scanIv).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(reg).getNextStartedActivityForResult();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).create().get();
		System.clearProperty("scan.code");
		// Hands the capture's result code and intent back to the register screen, as the framework
		// would.
		shadowOf(reg).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		// The referee field shows the scanned number masked, not in full.
		assertEquals("1380****000", text(reg, R.id.et_referee));
		type(reg, R.id.et_check, code);
		reg.findViewById(R.id.bt_reg).performClick();
		waitUntil("the chat account", reg::isFinishing);
		// The new account is the second user row, after the signed-in test user.
		JsonObject u = server.table("users").get(1);
		assertEquals(tel + "|abc123|王五|" + PHONE, u.get("telephone").getAsString() + "|" + u.get("password").getAsString() + "|"
				+ u.get("userName").getAsString() + "|" + u.get("refereeQQ").getAsString());
		assertEquals(-1015, assertThrows(EaseMobException.class,
				() -> EMChatManager.getInstance().createAccountOnServer(tel + "1", "x")).getErrorCode());
		// a code sent to one number is refused for another; a scanned code shorter than a phone number is masked too
		RegisterActivity again = launch(RegisterActivity.class);
		type(again, R.id.et_telephone, "15866660322");
		again.findViewById(R.id.bt_check).performClick();
		String sent = smsCode("15866660322");
		type(again, R.id.et_telephone, "15866660323");
		type(again, R.id.et_password, "abc123");
		// The code sent to ...322 is typed while the phone field says ...323, so it must be
		// refused.
		type(again, R.id.et_check, sent);
		again.findViewById(R.id.bt_reg).performClick();
		assertEquals("验证码不正确", toast());
		again.findViewById(R.id.scanIv).performClick();
		// A made-up scan result that skips CaptureActivity, giving a code shorter than a phone
		// number.
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("code", "RY0001"));
		assertEquals("RY00****", text(again, R.id.et_referee));
	}

	@Test
	public void resetForgottenPasswordThenChangeItInSettings() throws Exception {
		launch(LoginActivity.class).findViewById(R.id.tv_password).performClick();
		ModifyPasswordActivity reset = (ModifyPasswordActivity) openNext();
		type(reset, R.id.et_telephone, PHONE);
		reset.findViewById(R.id.bt_check).performClick();
		type(reset, R.id.et_check, smsCode(PHONE));
		type(reset, R.id.et_password, "654321");
		// A mismatched confirmation is refused on the screen with a toast.
		type(reset, R.id.et_confirmpassword, "654320");
		reset.findViewById(R.id.bt_commit).performClick();
		assertEquals("确认密码与密码不一样", toast());
		type(reset, R.id.et_confirmpassword, "654321");
		reset.findViewById(R.id.bt_commit).performClick();
		waitUntil("修改成功", reset::isFinishing);
		assertEquals("654321", password());
		// After a reset the app heads back to the login screen.
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
		openSettings().findViewById(R.id.modifyPwdRl).performClick();
		ModifyPasswordActivity change = (ModifyPasswordActivity) openNext();
		// In change mode the current password is checked, and a wrong one is refused.
		type(change, R.id.et_currentpassword, "111111");
		type(change, R.id.et_password, "abcdef");
		type(change, R.id.et_confirmpassword, "abcdef");
		change.findViewById(R.id.bt_commit).performClick();
		assertEquals("当前密码不正确！", toast());
		type(change, R.id.et_currentpassword, PASSWORD);
		change.findViewById(R.id.bt_commit).performClick();
		waitUntil("修改成功", change::isFinishing);
		assertEquals("abcdef", password());
		assertEquals("修改成功", toast());
		// a code sent to one number is refused for another
		ModifyPasswordActivity other = launch(ModifyPasswordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ModifyPasswordActivity.class).putExtra("isModify", true));
		type(other, R.id.et_telephone, "13911112222");
		other.findViewById(R.id.bt_check).performClick();
		String sent = smsCode("13911112222");
		type(other, R.id.et_telephone, PHONE);
		type(other, R.id.et_check, sent);
		type(other, R.id.et_password, "000000");
		type(other, R.id.et_confirmpassword, "000000");
		other.findViewById(R.id.bt_commit).performClick();
		assertEquals("验证码不正确", toast());
	}

	@Test
	public void settingsShowHelpAboutVersionAndLogOut() throws Exception {
		SystemSettingActivity set = openSettings();
		assertEquals("当前版本:   1.0", text(set, R.id.versionTv));
		set.findViewById(R.id.helpRl).performClick();
		assertEquals("帮助", text(openNext(), R.id.headTitleTv));
		set.findViewById(R.id.aboutRl).performClick();
		assertEquals("版本 1.0", text(openNext(), R.id.versionTv));
		set.findViewById(R.id.loginoutBtn).performClick();
		// Declining closes the dialog and leaves the settings screen open.
		tap("暂不退出");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(set.isFinishing());
		set.findViewById(R.id.loginoutBtn).performClick();
		// Confirming finishes settings and opens login. It clears the saved password but keeps the
		// phone number, and signs out of chat.
		tap("退出");
		assertTrue(set.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertEquals("", BaseApplication.mSpf.getString("user_password", null));
		assertEquals(PHONE, BaseApplication.mSpf.getString("user_telephone", null));
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}

	private SystemSettingActivity openSettings() throws Exception {
		meTab().findViewById(R.id.settingRl).performClick();
		return (SystemSettingActivity) openNext();
	}

	private void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private String password() {
		// The first user row is the account the tests sign in with.
		return server.table("users").get(0).get("password").getAsString();
	}

	private String smsCode(String phone) throws InterruptedException {
		waitUntil("the SMS", () -> server.lastSms(phone) != null);
		// The code is the first run of six digits in the last SMS to that number; if there is
		// none, the test fails.
		Matcher m = Pattern.compile("\\d{6}").matcher(server.lastSms(phone));
		assertTrue(m.find());
		return m.group();
	}
}
