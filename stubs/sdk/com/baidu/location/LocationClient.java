// Stand-in for the location SDK's client (a device service that can't be had here). After start() it reports one
// fix to its listeners on the main thread, built from the system properties location.city, location.address,
// location.latitude and location.longitude; with no location.city it reports nothing, as when no fix is had.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {

	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		final String city = System.getProperty("location.city", "");
		if (city.length() == 0) {
			return;
		}
		final BDLocation location = new BDLocation(Double.parseDouble(System.getProperty("location.latitude", "0")),
				Double.parseDouble(System.getProperty("location.longitude", "0")),
				System.getProperty("location.address", city), city);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
