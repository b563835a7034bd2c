// Stand-in for the map SDK's initializer: there is no map engine here, so it has nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
