/*
 * Exercises the doctor side of the app against the seeded server: the find-a-doctor tab with its
 * banner, city choice and scan, department search with paging and area and hospital filters, and
 * the doctor info screen with follow and comment tabs. It also covers the my-doctors tab and its
 * unread count, quick questions typed and dictated, and consultation records with their rating.
 * The system properties location.city, scan.code and speech.heard are set before the steps whose
 * results the assertions check as the current city, the scan result and the heard words. The city
 * stays set for the whole class, and the other two are cleared after each test. Paging is tested
 * by pulling the footer, also while offline, and every count is polled before it is asserted.
 */
package com.selrovio.doctor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.JsonObject;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.selrovio.doctor.activity.ChooseCityActivity;
import com.selrovio.doctor.activity.DocInfoActivity;
import com.selrovio.doctor.activity.MainActivity;
import com.selrovio.doctor.activity.PublishCommentActivity;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.db.DatabaseDao;
import com.selrovio.doctor.entity.City;
import com.selrovio.doctor.entity.Doctor;
import com.selrovio.doctor.utils.xmlpaser.XmlParse;
import com.selrovio.doctor.widget.PullToRefreshView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find a doctor, doctor search, doctor info, my doctors, quick question, consultations, and the phrase ids. */
public class DoctorTest extends AppTestBase {

	@BeforeClass
	public static void locate() {
		// The find-a-doctor tab is asserted below to show this city as the current one, and it is
		// set once for every test in the class.
		System.setProperty("location.city", "广州");
	}

	@AfterClass
	public static void unlocate() {
		System.clearProperty("location.city");
	}

	@After
	public void forget() {
		// Cleared after each test so that no later test sees an earlier scan code or dictation.
		System.clearProperty("scan.code");
		System.clearProperty("speech.heard");
	}

	@Test
	public void findDoctorTabShowsBannerRecommendedDoctorsCityChoiceAndScan() throws Exception {
		MainActivity main = main();
		View tab = tab(main, "physicianFragment");
		GridView grid = tab.findViewById(R.id.gv_recommend);
		// The grid fills from a request thread, so its count is polled until all four seeded
		// recommendations are there.
		waitUntil("the recommended doctors", () -> count(grid) == 4);
		assertEquals("李建国", row(grid, 0, R.id.tv_docName));
		assertEquals("林志远", row(grid, 2, R.id.tv_docName));
		ViewPager ad = tab.findViewById(R.id.adGuidePages);
		// Two dots in viewGroup match two banner pages, and the pager must turn to page 1 by
		// itself while the looper runs.
		assertEquals(2, ((ViewGroup) tab.findViewById(R.id.viewGroup)).getChildCount());
		waitUntil("the banner to turn", () -> ad.getCurrentItem() == 1);
		assertEquals("广州", text(tab, R.id.leftMenuTv));
		// Loads the city rows by running each SQL statement XmlParse builds, before the city
		// screen opens and waits for more than 50 of them.
		DatabaseDao db = new DatabaseDao(RuntimeEnvironment.getApplication());
		db.open();
		for (String sql : new XmlParse(RuntimeEnvironment.getApplication()).parserCityData()) {
			db.execSQL(sql);
		}
		db.close();
		tab.findViewById(R.id.leftMenuRl).performClick();
		Intent pick = nextIntent();
		// The chooser is launched from the very intent the tab started, so that its result can be
		// handed back below through receiveResult with that same intent.
		ChooseCityActivity choose = launch(ChooseCityActivity.class, pick);
		ListView cities = choose.findViewById(R.id.cityListView);
		waitUntil("the cities", () -> count(cities) > 50);
		// Row 0 holds the search box, whose views are used just below, and row 1 the current city.
		// The search for the target city starts at row 3.
		assertEquals("广州", row(cities, 1, R.id.addressTv));
		View search = view(cities, 0);
		((EditText) search.findViewById(R.id.search_et)).setText("abc");
		search.findViewById(R.id.search_ll).performClick();
		assertEquals("不支持输入内容的查询!", toast());
		// The loop has no upper bound, so it relies on that city being in the list.
		int i = 3;
		while (!"深圳".equals(((City) cities.getItemAtPosition(i)).getName())) {
			i++;
		}
		view(cities, i).performClick();
		assertTrue(choose.isFinishing());
		// Clicking a city finishes the chooser with a result. That result is delivered here by
		// hand, as the system would, and afterwards both the tab label and the currentCity
		// preference hold the new city.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		assertEquals("深圳", text(tab, R.id.leftMenuTv));
		assertEquals("深圳", BaseApplication.mSpf.getString("currentCity", ""));
		// With this code set, the scan screen finishes at once and the app toasts the code.
		System.setProperty("scan.code", "RY0001");
		tab.findViewById(R.id.menuLl).performClick();
		assertTrue(openNext().isFinishing());
		assertEquals("扫描结果：RY0001", toast());
		// the doctors that come after the user left the screen no longer crash the request
		ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class);
		GridView leftGrid;
		// The second main screen is set up and destroyed inside synchronized (server). The wait
		// after the block then needs the kept grid's adapter to reach 4 doctors even though its
		// screen is gone.
		synchronized (server) {
			leftGrid = tab(left.setup().get(), "physicianFragment").findViewById(R.id.gv_recommend);
			left.pause().stop().destroy();
		}
		waitUntil("the doctors that came after leaving", () -> leftGrid.getAdapter().getCount() == 4);
	}

	@Test
	public void searchByDepartmentPagesThenFiltersByAreaAndHospital() throws Exception {
		View tab = tab(main(), "physicianFragment");
		// A single-department search must list 8 doctors, each row showing that department.
		tab.findViewById(R.id.rl_rheumatology_out).performClick();
		ListView rheum = openNext().findViewById(R.id.doctorLv);
		waitUntil("the rheumatologists", () -> count(rheum) == 8);
		for (int i = 0; i < 8; i++) {
			assertEquals("风湿免疫科", row(rheum, i, R.id.departmentTv));
		}
		// The all-departments search pages by 10. The first pull adds the remaining 5 (10 + 5 =
		// 15), and a further pull adds nothing and toasts the end.
		tab.findViewById(R.id.rl_allDepartment_out).performClick();
		Activity search = openNext();
		ListView list = search.findViewById(R.id.doctorLv);
		PullToRefreshView pull = search.findViewById(R.id.main_pull_refresh_view);
		waitUntil("the first page", () -> count(list) == 10);
		// Taking the second page this way checks that its reply reaches the list only through the
		// adapter.
		pullUpWithALayoutBeforeTheReply(pull, list);
		waitUntil("the second page", () -> count(list) == 15);
		pullUp(pull, list);
		waitUntil("the end of the list", () -> "没有更多数据！".equals(toast()));
		assertEquals(15, count(list));
		// The areas arrive by their own request, and the field is null until then, hence the null
		// check.
		waitUntil("the areas", () -> {
			List<?> areas = field(search, "areas");
			return areas != null && areas.size() == 4;
		});
		search.findViewById(R.id.areaRl).performClick();
		// The area popup's list is read from the activity's field, and the hospital list is found
		// in the same popup's root view.
		ListView areas = field(search, "areaListView");
		ListView hospitals = areas.getRootView().findViewById(R.id.hospitalLv);
		assertEquals("天河区", row(areas, 2, R.id.areaNameTv));
		// Before any area is tapped, the hospital list holds the two hospitals of the first area.
		waitUntil("the first area's hospitals", () -> count(hospitals) == 2);
		areas.performItemClick(null, 2, 2);
		// While the hospital list refills, row 0 can briefly be out of range, so an
		// IndexOutOfBoundsException counts as not yet.
		waitUntil("天河区's hospitals", () -> {
			try {
				return row(hospitals, 0, R.id.areaNameTv).equals("暨南大学附属第一医院");
			} catch (IndexOutOfBoundsException refilling) {
				return false;
			}
		});
		hospitals.performItemClick(null, 0, 0);
		// Choosing a hospital narrows the doctor list to its three doctors in this order, and the
		// pull view stays visible.
		waitUntil("the hospital's doctors", () -> count(list) == 3);
		assertEquals(Arrays.asList("黄丽华", "杨明", "赵静"), Arrays.asList(row(list, 0, R.id.tv_docName),
				row(list, 1, R.id.tv_docName), row(list, 2, R.id.tv_docName)));
		assertEquals(View.VISIBLE, pull.getVisibility());
		// a page whose load failed comes on the next pull
		search.findViewById(R.id.areaRl).performClick();
		AppTestBase.<ListView>field(search, "areaListView").performItemClick(null, 0, 0);
		waitUntil("all doctors again", () -> count(list) == 10);
		// A pull while the URL points at port 1 toasts the failure and leaves 10 rows. The next
		// pull must ask for page 2 again, not page 3, to reach 15.
		pullUpOffline(pull, list);
		assertEquals("获取列表失败！", toast());
		pullUp(pull, list);
		waitUntil("the second page after all", () -> count(list) == 15);
	}

	@Test
	public void doctorInfoFollowsUnfollowsAndShowsProfileAndCommentTabs() throws Exception {
		DocInfoActivity info = openDoctor();
		assertEquals("李建国", text(info, R.id.tv_docName));
		assertEquals("￥30元/次", text(info, R.id.imageTextFeeTv));
		assertEquals("￥20元/分钟", text(info, R.id.telephoneFeeTv));
		assertEquals("4.9", text(info, R.id.recommendIndexTv));
		// The info screen shows 3 comment rows, while the full comment screen below counts 4.
		assertEquals(3, count(info.findViewById(R.id.commentListView)));
		info.findViewById(R.id.telRl).performClick();
		assertEquals("此功能尚未开通！", toast());
		// The seeded patient already follows this doctor, so the button starts as unfollow. Each
		// tap toggles the label, whose follow form has two leading spaces that are matched
		// exactly, and adds or removes the doctorID 1 entry in the server's follows table.
		assertEquals("取消关注", text(info, R.id.attentionTv));
		info.findViewById(R.id.attentionRl).performClick();
		waitUntil("unfollowed", () -> text(info, R.id.attentionTv).equals("  关注"));
		assertFalse(server.table("follows").toString().contains("\"doctorID\":\"1\""));
		info.findViewById(R.id.attentionRl).performClick();
		waitUntil("followed", () -> text(info, R.id.attentionTv).equals("取消关注"));
		assertTrue(server.table("follows").toString().contains("\"doctorID\":\"1\""));
		info.findViewById(R.id.doctorDetailsRl).performClick();
		Activity profile = openNext();
		assertEquals("医学博士，从事风湿病临床工作三十年", text(profile, R.id.educationTv));
		assertEquals("省科技进步二等奖", text(profile, R.id.awardTv));
		Activity comments = openComments(info);
		// The tabs count 4 in all and 1 neutral. Good shows 2 rows, bad's first row is checked by
		// its text, and all brings back 4.
		assertEquals("全部(4)", text(comments, R.id.allTv));
		assertEquals("中评(1)", text(comments, R.id.commonTv));
		ListView list = comments.findViewById(R.id.commentLv);
		comments.findViewById(R.id.goodTv).performClick();
		assertEquals(2, count(list));
		comments.findViewById(R.id.badTv).performClick();
		assertEquals("没有解决我的问题", row(list, 0, R.id.appContentTv));
		comments.findViewById(R.id.allTv).performClick();
		assertEquals(4, count(list));
	}

	@Test
	public void myDoctorsTabShowsFollowedDoctorsUnreadCountAndEntries() throws Exception {
		EMChatManager.getInstance().logout(null);
		MainActivity main = main();
		main.findViewById(R.id.rbt_mydoc).performClick();
		View tab = tab(main, "myDocFragment");
		ListView docs = tab.findViewById(R.id.docLv);
		// The seeded patient follows two doctors, and row 1 is the one whose Doctor is read from
		// the intent below.
		waitUntil("the followed doctors", () -> count(docs) == 2);
		assertEquals("张伟", row(docs, 1, R.id.tv_docName));
		TextView unread = tab.findViewById(R.id.msgCountTv);
		assertEquals(View.GONE, unread.getVisibility());
		// Two incoming messages from two different senders make the badge show 2 once settle has
		// let the tab update.
		EMChatManager.getInstance().receiveMessage(EMMessage.createTxtMessage("doctor5", PHONE + "1", "记得多喝水"));
		EMChatManager.getInstance().receiveMessage(EMMessage.createTxtMessage("doctor9", PHONE + "1", "复查结果出来了吗？"));
		settle();
		assertEquals(View.VISIBLE, unread.getVisibility());
		assertEquals("2", unread.getText().toString());
		docs.performItemClick(null, 1, 1);
		// The tapped row passes its Doctor as the serializable extra doctor, which is read from
		// the intent without opening the screen.
		assertEquals("张伟", ((Doctor) nextIntent().getSerializableExtra("doctor")).getUserName());
		tab.findViewById(R.id.textImgRl).performClick();
		assertEquals("图文咨询", text(openNext(), R.id.headTitleTv));
		tab.findViewById(R.id.menuTv).performClick();
		assertEquals("快速提问", text(openNext(), R.id.headTitleTv));
	}

	@Test
	public void quickQuestionTypedThenByVoiceGoesToTheChosenDepartment() throws Exception {
		View tab = tab(main(), "myDocFragment");
		tab.findViewById(R.id.menuTv).performClick();
		Activity ask = openNext();
		((EditText) ask.findViewById(R.id.allDepartMentEt)).setText("膝盖疼");
		ask.findViewById(R.id.rheumatologyDepartMentRbt).performClick();
		ask.findViewById(R.id.menuTv).performClick();
		assertEquals("内容不能为空！", toast());
		EditText rheum = ask.findViewById(R.id.rheumatologyDepartMentEt);
		rheum.setText("医生您好，");
		// Pressing the voice view makes the app take this property as the words heard. They are
		// appended after the typed text and end with a 。, as the awaited text shows.
		System.setProperty("speech.heard", "手指关节晨僵怎么办");
		View voice = ask.findViewById(R.id.voiceRl);
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		waitUntil("the words heard", () -> rheum.getText().toString().equals("医生您好，手指关节晨僵怎么办。"));
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		ask.findViewById(R.id.menuTv).performClick();
		waitUntil("the question sent", ask::isFinishing);
		// The sent question is the first row of the server's questions table, with departmentID 2
		// for the rheumatology choice.
		JsonObject q = server.table("questions").get(0);
		assertEquals(2, q.get("departmentID").getAsInt());
		assertEquals("医生您好，手指关节晨僵怎么办。", q.get("questionDes").getAsString());
		// more punctuated chunks of the dictation: each goes into the box once
		rheum.setText("");
		// Calls the screen's RecognizerListener directly with two JSON results, sn 2 and then sn 3
		// flagged as last. Their w texts must join to exactly the two chunks, each once.
		RecognizerListener heard = field(ask, "mRecognizerListener");
		heard.onResult(new RecognizerResult("{\"sn\":2,\"ws\":[{\"cw\":[{\"w\":\"晨僵，\"}]}]}"), false);
		heard.onResult(new RecognizerResult("{\"sn\":3,\"ws\":[{\"cw\":[{\"w\":\"怎么办？\"}]}]}"), true);
		assertEquals("晨僵，怎么办？", rheum.getText().toString());
	}

	@Test
	public void consultationRecordsShowTheirMessagesAndTakeARating() throws Exception {
		// 13 records and 12 messages: the partial second page of each must load too
		for (int i = 0; i < 10; i++) {
			// Ten copies of record 1, with ids 100 to 109, and ten copies of message 8 are added.
			// Given the 13 and 12 above, records then fill 10 + 3 rows over two pages and messages
			// 10 + 2.
			JsonObject old = server.table("records").get(1).deepCopy();
			old.addProperty("id", "10" + i);
			old.addProperty("createTime", "2017-10-0" + i + " 08:00:00");
			server.table("records").add(old);
			JsonObject msg = server.table("messages").get(8).deepCopy();
			msg.addProperty("msg", "补充" + i);
			server.table("messages").add(msg);
		}
		View tab = tab(main(), "myDocFragment");
		tab.findViewById(R.id.textImgRl).performClick();
		Activity records = openNext();
		ListView list = records.findViewById(R.id.textImgLv);
		waitUntil("the first page of records", () -> count(list) == 10);
		// Row 0 offers the rating label and row 2 does not. Row 2 is the already rated
		// consultation opened below.
		assertEquals("吴医生您好，我血压150/95，需要吃药吗？", row(list, 0, R.id.recordTv));
		assertEquals(View.VISIBLE, view(list, 0).findViewById(R.id.commentLableRl).getVisibility());
		assertEquals(View.GONE, view(list, 2).findViewById(R.id.commentLableRl).getVisibility());
		// a page whose load failed comes on the next pull
		pullUpOffline(records.findViewById(R.id.main_pull_refresh_view), list);
		pullUpWithALayoutBeforeTheReply(records.findViewById(R.id.main_pull_refresh_view), list);
		waitUntil("the last records", () -> count(list) == 13);
		pullUp(records.findViewById(R.id.main_pull_refresh_view), list);
		waitUntil("the end of the records", () -> "没有更多！".equals(toast()));
		list.performItemClick(null, 2, 2);
		Activity rated = openNext();
		// The already rated consultation lists its 3 messages and hides its bottom bar.
		waitUntil("the rated consultation", () -> count(rated.findViewById(R.id.textImgLv)) == 3);
		assertEquals(View.GONE, rated.findViewById(R.id.bottomRl).getVisibility());
		list.performItemClick(null, 0, 0);
		Activity talk = openNext();
		ListView msgs = talk.findViewById(R.id.textImgLv);
		waitUntil("the first page of messages", () -> count(msgs) == 10);
		pullUpOffline(talk.findViewById(R.id.main_pull_refresh_view), msgs);
		pullUpWithALayoutBeforeTheReply(talk.findViewById(R.id.main_pull_refresh_view), msgs);
		waitUntil("the last messages", () -> count(msgs) == 12);
		// Row 0 is drawn on the patient's side and row 1 on the doctor's, judged by laid-out
		// positions in mine.
		assertTrue(mine(view(msgs, 0)) && !mine(view(msgs, 1)));
		assertEquals("建议先连续一周早晚测量血压并记录，同时低盐饮食、适量运动，再根据结果决定是否用药。", row(msgs, 1, R.id.msgTv));
		// Tapping go-comment hides the bottom bar at once and starts the rating screen.
		talk.findViewById(R.id.goCommentBtn).performClick();
		assertEquals(View.GONE, talk.findViewById(R.id.bottomRl).getVisibility());
		Activity rate = openNext();
		// The not-good choice is stored as appResult 3. The last doctorRatings row is checked for
		// doctor 10, that result and the text, and the third record in the server's table then has
		// status 4.
		rate.findViewById(R.id.notGoogRbtn).performClick();
		settle();
		((EditText) rate.findViewById(R.id.inputEt)).setText("血压问题没说清楚");
		rate.findViewById(R.id.menuTv).performClick();
		waitUntil("the rating published", rate::isFinishing);
		assertEquals("已发表！", toast());
		JsonObject r = server.table("doctorRatings").get(server.table("doctorRatings").size() - 1);
		assertEquals("10", r.get("doctorID").getAsString());
		assertEquals("3", r.get("appResult").getAsString());
		assertEquals("血压问题没说清楚", r.get("appContent").getAsString());
		assertEquals(4, server.table("records").get(2).get("status").getAsInt());
	}

	@Test
	public void chosenCommentPhrasesComeBackByIdInTheDoctorsComments() throws Exception {
		// The rating screen is opened directly for recordID 1 with two phrases chosen under the
		// good rating. The doctor's comments must then list each row's phrases as texts, five rows
		// in all.
		signIn();
		Activity rate = launch(PublishCommentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PublishCommentActivity.class).putExtra("recordID", "1"));
		rate.findViewById(R.id.goodRbtn).performClick();
		settle();
		GridView words = rate.findViewById(R.id.commonWordGv);
		words.getChildAt(1).performClick();
		words.getChildAt(3).performClick();
		rate.findViewById(R.id.menuTv).performClick();
		waitUntil("the rating published", rate::isFinishing);
		Activity comments = openComments(openDoctor());
		comments.findViewById(R.id.allTv).performClick();
		ListView list = comments.findViewById(R.id.commentLv);
		assertEquals(Arrays.asList("态度很好"), phrases(list, 0));
		assertEquals(Arrays.asList("医术高明", "回复及时"), phrases(list, 1));
		assertEquals(Arrays.asList("解答一般", "建议不够具体"), phrases(list, 2));
		assertEquals(Arrays.asList("回复较慢"), phrases(list, 3));
		assertEquals(Arrays.asList("回复太慢"), phrases(list, 4));
	}

	/** The first recommended doctor (李建国) opened from the find-a-doctor tab, its details loaded. */
	private DocInfoActivity openDoctor() throws Exception {
		GridView grid = tab(main(), "physicianFragment").findViewById(R.id.gv_recommend);
		waitUntil("the recommended doctors", () -> count(grid) == 4);
		grid.performItemClick(null, 0, 0);
		DocInfoActivity info = (DocInfoActivity) openNext();
		// commentCountTv turning non-empty marks the details reply as shown.
		waitUntil("the doctor's details", () -> text(info, R.id.commentCountTv).length() > 0);
		return info;
	}

	private Activity openComments(Activity info) throws Exception {
		info.findViewById(R.id.commentRl).performClick();
		// The comments screen starts only after some asynchronous step, so the queue is peeked,
		// which leaves the intent in place for openNext.
		waitUntil("the comments", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return openNext();
	}

	/** A message row drawn on the patient's (right) side. */
	private static boolean mine(View row) {
		// A row made by the adapter has no parent to lay it out, so it is measured and laid out by
		// hand at 480px. Without this both lefts stay 0 and the comparison is false.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 480, row.getMeasuredHeight());
		return row.findViewById(R.id.photoIv).getLeft() > row.findViewById(R.id.msgTv).getLeft();
	}

	private static List<String> phrases(ListView list, int position) {
		// Reads the phrases of a comment row through its grid adapter's items, in order.
		GridView grid = view(list, position).findViewById(R.id.commonwordGv);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < count(grid); i++) {
			out.add((String) grid.getAdapter().getItem(i));
		}
		return out;
	}
}
