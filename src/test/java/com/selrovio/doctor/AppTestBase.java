package com.selrovio.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovio.doctor.activity.MainActivity;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.utils.UrlConstants;
import com.selrovio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in server (its seed data) with UrlConstants pointed at it, and drives the
 * main looper while the app's request threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String PHONE = "13800138000";
	protected static final String PASSWORD = "123456";

	protected StubServer server;

	/** Port 8080 is where the SMS gateway's host names lead (stubs/hosts); other tests take any free port. */
	protected int serverPort() {
		return 0;
	}

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(serverPort());
		UrlConstants.URL = UrlConstants.PICURL = "http://127.0.0.1:" + server.port() + "/";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The seeded patient, as LoginActivity leaves the preferences after a login. */
	protected void signIn() {
		BaseApplication.editor.putString("user_id", "1").putString("user_telephone", PHONE)
				.putString("user_password", PASSWORD).putString("chatQQ", PHONE + "1").putString("chatQQPwd", PASSWORD)
				.commit();
	}

	protected <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The intent of the next screen the app started, or null. */
	protected Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the next screen the app started, as the system would. */
	protected Activity openNext() throws Exception {
		Intent next = nextIntent();
		if (next == null) {
			fail("no screen was started");
		}
		return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** Runs the main looper (its clock too) while the request threads work, until the condition holds. */
	protected void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** Runs the main looper for a while, for work whose end shows nothing to wait for. */
	protected void settle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** The main screen, signed in as the seeded patient. */
	protected MainActivity main() {
		signIn();
		return launch(MainActivity.class);
	}

	/** The main screen on its Me tab, signed in as the seeded patient. */
	protected MainActivity meTab() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.rbt_myself).performClick();
		settle();
		return main;
	}

	/** Drags the pull view's footer up 200px with its list scrolled to the end, as a user pulls for more. */
	protected void pullUp(View pull, ListView list) throws InterruptedException {
		list.setSelection(list.getCount() - 1);
		settle();
		drag(pull, 300, 100);
	}

	/**
	 * Pulls up for the next page, runs the screen until its load shows the dialog, lets the reply arrive before anything
	 * it posts runs, then lays the list out again as a frame may at that moment: a reply that changed the list off the UI
	 * thread, before its adapter was told, fails there.
	 */
	protected void pullUpWithALayoutBeforeTheReply(View pull, ListView list) throws InterruptedException {
		pullUp(pull, list);
		runUntilALoadShowsItsDialog();
		Thread.sleep(500);
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
	}

	/** Pulls up for the next page while the server can't be reached, and runs the screen until that load has ended. */
	protected void pullUpOffline(View pull, ListView list) throws InterruptedException {
		String url = UrlConstants.URL;
		UrlConstants.URL = "http://127.0.0.1:1/";
		pullUp(pull, list);
		runUntilALoadShowsItsDialog();
		waitUntil("the failed load", () -> !ShadowDialog.getLatestDialog().isShowing());
		UrlConstants.URL = url;
	}

	/** Runs the screen's tasks one by one until a load shows its dialog; fails if none starts. */
	private static void runUntilALoadShowsItsDialog() {
		for (int i = 0; !ShadowDialog.getLatestDialog().isShowing(); i++) {
			if (i > 100) {
				fail("no load started");
			}
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** A finger drag on the view from y0 to y1 (up for the footer, down for the header). */
	protected static void drag(View v, float y0, float y1) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 50, y1, 0));
	}

	/** The view of the main screen's tab fragment held in the named field. */
	protected static View tab(Activity main, String fragment) {
		return AppTestBase.<Fragment>field(main, fragment).getView();
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The rows the list holds. */
	protected static int count(AdapterView<?> list) {
		return list.getCount();
	}

	/** Row position of a list as its adapter binds it (its buttons act as the laid-out row's would). */
	protected static View view(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The text of view id in row position of a list. */
	protected static String row(AdapterView<?> list, int position, int id) {
		return text(view(list, position), id);
	}

	/** The text of the TextView id under an activity or a view. */
	protected static String text(Object root, int id) {
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Taps the button with this text in the latest dialog. */
	protected static void tap(String text) {
		ArrayList<View> found = new ArrayList<>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
				v.performClick();
				return;
			}
		}
		fail("no button " + text);
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
