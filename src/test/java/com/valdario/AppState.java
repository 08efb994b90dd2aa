package com.valdario;

import com.kovacnicaCmsLibrary.CMSMain;
import com.valdario.noblesse.LordOfTheSkins;

import java.lang.reflect.Field;

/** Robolectric keeps static state between tests: each test starts from a fresh install. */
class AppState {

	static void reset() throws Exception {
		Field skinsLord = LordOfTheSkins.class.getDeclaredField("sInstance");
		skinsLord.setAccessible(true);
		skinsLord.set(null, null);
		LockScreenReceiver.listener = null;
		LockScreenReceiver.shouldRestartLockScreen = false;
		CMSMain.setNativeAdsForActionID("native", null);
		CMSMain.setVideoReadyForActionID("video", false);
	}
}
