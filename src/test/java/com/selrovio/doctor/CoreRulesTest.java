package com.selrovio.doctor;

import android.view.MotionEvent;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.selrovio.doctor.activity.ChooseCityActivity;
import com.selrovio.doctor.activity.MainActivity;
import com.selrovio.doctor.activity.SplashActivity;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.db.CityService;
import com.selrovio.doctor.entity.City;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.entity.User;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.widget.MySideBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the jobs rest on: server replies, the city import and its A-Z list. */
public class CoreRulesTest extends AppTestBase {

	@Test
	public void resultReadsGoodEmptyAndBadReplies() {
		Result r = JSONUtils.fromJson("{\"code\":0,\"recordCount\":2,\"data\":[{\"uid\":\"1\",\"userName\":\"张三\"},{\"uid\":\"2\"}]}", Result.class);
		assertEquals(0, r.getCode().intValue());
		assertEquals(2, r.getRecordCount());
		List<User> users = r.getData(new TypeToken<List<User>>() {});
		assertEquals("张三|2", users.get(0).getUserName() + "|" + users.get(1).getUid());
		assertEquals("upload/a.png", JSONUtils.fromJson("{\"code\":0,\"data\":\"upload/a.png\"}", Result.class).getData());
		assertEquals("{\"uid\":\"1\"}", JSONUtils.fromJson("{\"code\":0,\"data\":{\"uid\":\"1\"}}", Result.class).getData());
		Result empty = JSONUtils.fromJson("{\"code\":2,\"recordCount\":0,\"data\":null}", Result.class);
		assertEquals(2, empty.getCode().intValue());
		assertNull(empty.getData());
		assertNull(empty.getData(User.class));
		assertNull(JSONUtils.fromJson("{\"code\":1}", Result.class).getData());
		for (String bad : new String[] {null, "", "<html>500</html>", "{\"code\":", "Success"}) {
			assertNull(bad, JSONUtils.fromJson(bad, Result.class));
		}
	}

	@Test
	public void importedCitiesAreListedUnderTheirLetterAndTheBarJumps() throws Exception {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitUntil("the city import", () -> nextIntent() != null);
		int cities = new CityService(app).getAllCitys().size();
		String xml = new String(app.getResources().openRawResource(R.raw.city_data).readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(xml.split("<row>").length - 1, cities);
		System.setProperty("location.city", "广州市");
		app.locationClient.start();
		System.clearProperty("location.city");
		signIn();
		launch(MainActivity.class).findViewById(R.id.leftMenuRl).performClick();
		ChooseCityActivity choose = (ChooseCityActivity) openNext();
		ListView list = (ListView) choose.findViewById(R.id.cityListView);
		waitUntil("the city list", () -> list.getAdapter() != null);
		assertEquals(3 + 26 + cities, list.getCount());
		assertEquals("A|安庆", ((City) list.getItemAtPosition(3)).getName() + "|" + ((City) list.getItemAtPosition(4)).getName());
		String letters = "";
		for (int i = 3; i < list.getCount(); i++) {
			City c = (City) list.getItemAtPosition(i);
			if (c.getId() == null) {
				letters += c.getName();
			} else {
				assertEquals(c.getName(), letters.substring(letters.length() - 1), c.getPinyin().substring(0, 1).toUpperCase());
			}
		}
		assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ", letters);
		settle();
		MySideBar bar = (MySideBar) choose.findViewById(R.id.mysiderbar);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 4.5f / 29, 0));
		settle();
		City top = (City) list.getItemAtPosition(list.getFirstVisiblePosition());
		assertEquals("B", top.getName());
		assertNull(top.getId());
	}
}
