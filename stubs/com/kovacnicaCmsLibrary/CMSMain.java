/*
 * Stand-in for the maker's ad SDK, which no registry serves: there is no ad network here.
 * It shows no interstitial, gives no banner or sticky view and handles no back press.
 * Native ads and a ready rewarded video exist only where a test's own call puts them.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.models.CMSAd;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class CMSMain {

	public interface CMSMainInterface {
		void onCMSReady(boolean success);
		void bannerAvaiableForActionID(String actionID);
		void bannerUnavaibleForActionID(String actionID);
		void fullScreenADdisplayedForActionID(String actionID);
		void fullScreenADclosedForActionID(String actionID);
		void stickeeAvaiableForActionID(String actionID);
		void stickeeViewAvaiableForActionID(String actionID);
		void nativeAvaiableForActionID(String actionID);
		void onRewardForVideo();
		void onGetCurrentServerTime(Date currentTimeDate);
		void hideLoading();
	}

	private static CMSMainInterface listener;
	private static final HashMap<String, ArrayList<CMSAd>> nativeAds = new HashMap<>();
	private static final HashSet<String> readyVideos = new HashSet<>();

	/** Serves native ads for an action id; null serves none. Only tests call it. */
	public static void setNativeAdsForActionID(String actionID, ArrayList<CMSAd> ads) {
		if (ads == null)
			nativeAds.remove(actionID);
		else
			nativeAds.put(actionID, ads);
	}

	/** Makes a rewarded video ready, or not, for an action id. Only tests call it. */
	public static void setVideoReadyForActionID(String actionID, boolean ready) {
		if (ready)
			readyVideos.add(actionID);
		else
			readyVideos.remove(actionID);
	}

	public static void resume(Activity activity, CMSMainInterface cmsListener) {
		listener = cmsListener;
		for (String actionID : new ArrayList<>(nativeAds.keySet()))
			listener.nativeAvaiableForActionID(actionID);
	}

	public static void pause(Activity activity) {
	}

	public static boolean showInterstitialForActionID(Context context, String actionID) {
		return false;
	}

	public static boolean onBackPressed() {
		return false;
	}

	public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
		return null;
	}

	public static ViewGroup stickyViewForActionID(Activity activity, String actionID) {
		return null;
	}

	public static void showStickeeForActionID(Activity activity, String actionID) {
	}

	public static ArrayList<CMSAd> getNativeAdsForActionID(Activity activity, String actionID) {
		return nativeAds.get(actionID);
	}

	public static boolean isADreadyForActionID(Context context, String actionID) {
		return readyVideos.contains(actionID);
	}

	/** Plays nothing: a ready video counts as watched at once. */
	public static void showVideoRewardlForActionID(Activity activity, String actionID) {
		if (readyVideos.contains(actionID) && listener != null)
			listener.onRewardForVideo();
	}
}
