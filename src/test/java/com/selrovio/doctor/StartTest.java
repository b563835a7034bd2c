/*
 * Drives the app's start screens under Robolectric, using shadows that hold back slow work so each
 * test can decide what finishes first. The first test holds the city XML import past the splash
 * fade and then releases it. It checks that the login screen opens exactly once, that the database
 * holds one city per row of the raw XML, and how the city list and its letter bar lay those cities
 * out. The other two tests stall the list sizing or the database read, and check that the list
 * still fills and that an early letter touch does not throw. The class-level instrumentedPackages
 * instruments the utils classes so the shadows on XmlParse and CommonUtils take effect.
 */
package com.selrovio.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import com.selrovio.doctor.activity.ChooseCityActivity;
import com.selrovio.doctor.activity.LoginActivity;
import com.selrovio.doctor.activity.SplashActivity;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.db.CityService;
import com.selrovio.doctor.entity.City;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.xmlpaser.XmlParse;
import com.selrovio.doctor.widget.MySideBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** The splash imports the cities on the first run, then opens the login screen once; the city list shows them. */
@Config(instrumentedPackages = "com.selrovio.doctor.utils")
public class StartTest extends AppTestBase {

	/** Holds the city import until the test lets it go, as a slow device would. */
	@Implements(XmlParse.class)
	public static class HeldImport {
		/**
		 * Static so the test method can release it; with a count of one, the first countDown frees
		 * this await and every later one.
		 */
		static final CountDownLatch go = new CountDownLatch(1);
		@RealObject XmlParse real;

		@Implementation
		protected ArrayList<String> parserCityData() throws InterruptedException {
			// Blocks whichever thread runs the import until the test counts the latch down.
			go.await();
			// The @Direct reflector runs the real parserCityData; calling real.parserCityData()
			// here would land in this shadow again.
			return reflector(Real.class, real).parserCityData();
		}

		@ForType(XmlParse.class)
		interface Real {
			@Direct
			ArrayList<String> parserCityData();
		}
	}

	/** Keeps the UI thread busy where ChooseCityActivity sizes its list, so the database read ends first. */
	@Implements(CommonUtils.class)
	public static class SlowListSizing {
		@Implementation
		protected static void setListViewHeightBasedOnChildren(ListView listView) throws InterruptedException {
			// The real sizing never runs in this test; the sleep only stalls the caller for 1.5 s.
			Thread.sleep(1500);
		}
	}

	@Test
	@Config(shadows = HeldImport.class)
	public void firstRunImportsCitiesAndOpensLoginOnce() throws Exception {
		launch(SplashActivity.class);
		// the 3 s fade ends while the import is still at work
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		// With the import held, nothing may have been started yet, so the fade alone must not open
		// the login.
		assertNull(nextIntent());
		HeldImport.go.countDown();
		// getBoolean defaults to true, so an absent flag counts as a first run; the wait ends once
		// the flag has been written as false.
		waitUntil("the city import", () -> !BaseApplication.mSpf.getBoolean("is_first", true));
		settle();
		Intent next = nextIntent();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// A second intent here would mean the login screen was started more than once.
		assertNull(nextIntent());
		int cities = new CityService(RuntimeEnvironment.getApplication()).getAllCitys().size();
		String xml = new String(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.city_data).readAllBytes(),
				StandardCharsets.UTF_8);
		// Counts rows by splitting: text with n "<row>" tags gives n + 1 pieces, as
		// "a<row>b<row>c" gives 3 pieces for 2 rows, hence the - 1.
		assertEquals(xml.split("<row>").length - 1, cities);
		// the imported cities are listed under their letter, and the letter bar jumps to one
		ChooseCityActivity choose = launch(ChooseCityActivity.class);
		ListView list = (ListView) choose.findViewById(R.id.cityListView);
		waitUntil("the city list", () -> list.getAdapter() != null);
		// There are 3 rows ahead of the letters, one header per letter A to Z, and one row per
		// city; position 3 is the A header and 4 the first city under it.
		assertEquals(3 + 26 + cities, list.getCount());
		assertEquals("A|安庆", ((City) list.getItemAtPosition(3)).getName() + "|" + ((City) list.getItemAtPosition(4)).getName());
		String letters = "";
		for (int i = 3; i < list.getCount(); i++) {
			City c = (City) list.getItemAtPosition(i);
			// Header rows carry a null id and their letter as name; each city row must share its
			// pinyin's first letter, upper-cased, with the header last seen.
			if (c.getId() == null) {
				letters += c.getName();
			} else {
				assertEquals(c.getName(), letters.substring(letters.length() - 1), c.getPinyin().substring(0, 1).toUpperCase());
			}
		}
		assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ", letters);
		settle();
		MySideBar bar = (MySideBar) choose.findViewById(R.id.mysiderbar);
		// Touches at x 5, in the middle of the fifth of 29 equal bands of the bar's height
		// (4.5/29), the band the test expects to be B.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 4.5f / 29, 0));
		settle();
		// The list should have scrolled so that the B header row, with its null id, is first
		// visible.
		City top = (City) list.getItemAtPosition(list.getFirstVisiblePosition());
		assertEquals("B", top.getName());
		assertNull(top.getId());
		// a closed screen leaves the application's list of open screens that logout finishes
		Activity closed = Robolectric.buildActivity(SplashActivity.class).setup().destroy().get();
		// Reads the private activityArrayList through AppTestBase.field; after destroy the splash
		// must no longer be in it.
		assertFalse(AppTestBase.<ArrayList<?>>field(RuntimeEnvironment.getApplication(), "activityArrayList").contains(closed));
	}

	@Test
	@Config(shadows = SlowListSizing.class)
	public void cityListShowsWhenTheDatabaseAnswersQuickly() throws Exception {
		ListView list = (ListView) launch(ChooseCityActivity.class).findViewById(R.id.cityListView);
		// 29 is the 3 leading rows plus the 26 letter headers seen in the first test.
		waitUntil("the city list", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 29);
	}

	/** Holds the city list's database read until the test lets it go, as a slow device would. */
	@Implements(CityService.class)
	public static class HeldCities {
		static final CountDownLatch go = new CountDownLatch(1);
		@RealObject CityService real;

		@Implementation
		protected ArrayList<City> getAllCitys() throws InterruptedException {
			go.await();
			return reflector(Real.class, real).getAllCitys();
		}

		@ForType(CityService.class)
		interface Real {
			@Direct
			ArrayList<City> getAllCitys();
		}
	}

	@Test
	@Config(instrumentedPackages = "com.selrovio.doctor.db", shadows = HeldCities.class)
	public void letterTouchedBeforeTheCitiesAreReadDoesNotCrash() throws Exception {
		ChooseCityActivity choose = launch(ChooseCityActivity.class);
		settle();
		MySideBar bar = (MySideBar) choose.findViewById(R.id.mysiderbar);
		// The same B touch as in the first test, made while the read is held and the adapter may
		// still be missing; the test fails if this throws or the later wait gives up.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 4.5f / 29, 0));
		settle();
		HeldCities.go.countDown();
		ListView list = (ListView) choose.findViewById(R.id.cityListView);
		waitUntil("the city list", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 29);
	}
}
