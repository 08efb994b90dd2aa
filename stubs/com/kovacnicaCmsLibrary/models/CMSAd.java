/*
 * Stand-in for the ad SDK's native ad (see CMSMain): a title, a button text and an image link,
 * which may be a drawable:// link that the image loader reads without a network.
 */
package com.kovacnicaCmsLibrary.models;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class CMSAd {

	private final String name;
	private final String callToAction;
	private final String imageLink;

	public CMSAd(String name, String callToAction, String imageLink) {
		this.name = name;
		this.callToAction = callToAction;
		this.imageLink = imageLink;
	}

	public String getName() {
		return name;
	}

	public String getCallToAction() {
		return callToAction;
	}

	public String iconLink() {
		return imageLink;
	}

	public String splashHorizontalLink() {
		return imageLink;
	}

	/** No ad network counts clicks or impressions here. */
	public void registerViewForInteraction(Activity activity, View view) {
	}

	/** No network demands a view of its own beside the ad. */
	public View mustIncludeView(Context context) {
		return null;
	}
}
