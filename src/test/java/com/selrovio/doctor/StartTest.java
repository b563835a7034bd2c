package com.selrovio.doctor;

import android.content.Intent;

import com.selrovio.doctor.activity.LoginActivity;
import com.selrovio.doctor.activity.SplashActivity;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.db.CityService;
import com.selrovio.doctor.entity.City;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 1: the splash imports the cities on the first run, then opens the login screen once. */
public class StartTest extends AppTestBase {

	@Test
	public void firstRunImportsCitiesAndOpensLoginOnce() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Intent[] next = new Intent[1];
		waitUntil("the login screen", () -> (next[0] = nextIntent()) != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertFalse(BaseApplication.mSpf.getBoolean("is_first", true));
		ArrayList<City> cities = new CityService(RuntimeEnvironment.getApplication()).getAllCitys();
		assertTrue(cities.size() > 50);
		// the splash finished itself, so the system destroys it; the end of the fade must not open login again
		assertTrue(splash.get().isFinishing());
		splash.pause().stop().destroy();
		for (int i = 0; i < 4; i++) {
			settle();
		}
		assertNull(nextIntent());
	}
}
