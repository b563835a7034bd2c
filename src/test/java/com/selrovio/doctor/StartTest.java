package com.selrovio.doctor;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.selrovio.doctor.activity.ChooseCityActivity;
import com.selrovio.doctor.activity.LoginActivity;
import com.selrovio.doctor.activity.SplashActivity;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.db.CityService;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.xmlpaser.XmlParse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Job 1: the splash imports the cities on the first run, then opens the login screen once; the city list shows. */
@Config(instrumentedPackages = "com.selrovio.doctor.utils")
public class StartTest extends AppTestBase {

	/** Holds the city import until the test lets it go, as a slow device would. */
	@Implements(XmlParse.class)
	public static class HeldImport {
		static final CountDownLatch go = new CountDownLatch(1);
		@RealObject XmlParse real;

		@Implementation
		protected ArrayList<String> parserCityData() throws InterruptedException {
			go.await();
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
			Thread.sleep(1500);
		}
	}

	@Test
	@Config(shadows = HeldImport.class)
	public void firstRunImportsCitiesAndOpensLoginOnce() throws Exception {
		launch(SplashActivity.class);
		// the 3 s fade ends while the import is still at work
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertNull(nextIntent());
		HeldImport.go.countDown();
		waitUntil("the city import", () -> !BaseApplication.mSpf.getBoolean("is_first", true));
		settle();
		Intent next = nextIntent();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertNull(nextIntent());
		assertTrue(new CityService(RuntimeEnvironment.getApplication()).getAllCitys().size() > 50);
	}

	@Test
	@Config(shadows = SlowListSizing.class)
	public void cityListShowsWhenTheDatabaseAnswersQuickly() throws Exception {
		ListView list = (ListView) launch(ChooseCityActivity.class).findViewById(R.id.cityListView);
		waitUntil("the city list", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 29);
	}
}
