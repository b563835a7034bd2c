// Stand-in for the Easemob chat SDK's EMEventListener (the sign-in and messaging service can't be had here).
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
