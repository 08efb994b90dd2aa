/*
 * Shows one sponsored ad as a row in a preference screen that cannot be selected. The constructors
 * build the whole view tree once through init, and the row height comes from the screen's physical
 * diagonal. onCreateView returns that prebuilt parent. refreshNativeAd later fills the title,
 * button text and image from a CMSAd, registers the click target and swaps in the ad's required
 * view. While the image loads, the ad body is hidden and a spinner shows until the shared image
 * listener reports a loaded bitmap.
 */
package com.valdario.customComponents;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.models.CMSAd;
import com.valdario.R;
import com.valdario.TextUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.grantland.widget.AutofitTextView;

public class NativePreference extends Preference {

	ImageView imgNativeAd;
	View viewForRegistration;
	AutofitTextView txtNativeAdButtonTitle;
	AutofitTextView txtNativeAdTitle;
	AutofitTextView txtAdText;
	RelativeLayout rlMustViewHolder;
	RelativeLayout rlAdTextHolder;
	ProgressBar pbLoading;
	CMSAd nativeAd;
	LinearLayout llNativeItemRoot;
	View nativeAdHolder;
	/**
	 * Image options shared by every refreshNativeAd call: a transparent placeholder while loading,
	 * plus caching in memory.
	 */
	DisplayImageOptions options;
	RelativeLayout rlParent;
	ImageLoadingListener mImageLoadingListener;

	public NativePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public NativePreference(Context context) {
		super(context);

		init();
	}

	
	/**
	 * Init components and prepare view
	 */
	private void init() {
		options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent).cacheInMemory(true)
				.build();

		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent so that it can be given RelativeLayout params below and placed
		// inside rlParent.
		nativeAdHolder = li.inflate(R.layout.native_ad_preference_item, null, false);
		imgNativeAd = nativeAdHolder.findViewById(R.id.imgNativeAd);
		viewForRegistration = nativeAdHolder.findViewById(R.id.viewForRegistration);
		txtNativeAdButtonTitle = nativeAdHolder.findViewById(R.id.txtNativeAdButtonTitle);
		txtNativeAdTitle = nativeAdHolder.findViewById(R.id.txtNativeAdTitle);
		txtAdText = nativeAdHolder.findViewById(R.id.txtAdText);
		rlMustViewHolder = nativeAdHolder.findViewById(R.id.rlMustViewHolder);
		rlAdTextHolder = nativeAdHolder.findViewById(R.id.rlAdTextHolder);
		llNativeItemRoot = nativeAdHolder.findViewById(R.id.llNativeItemRoot);
		pbLoading = nativeAdHolder.findViewById(R.id.pgLoading);

		// The ad label row starts hidden, and refreshNativeAd shows it only when the ad supplies a
		// must-include view.
		rlAdTextHolder.setVisibility(View.GONE);
		txtAdText.setText("Ad");

		/* check what kind of screen it is */
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int dens = dm.densityDpi;
		// The diagonal in inches is pixel size divided by dpi. Example: 1080 x 1920 at 480 dpi
		// gives 2.25 and 4 inches, and sqrt(5.0625 + 16) is about 4.59, so the phone branch is
		// taken.
		double wi = (double) width / (double) dens;
		double hi = (double) height / (double) dens;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x + y);

		// determine how much height will native ad take
		int nativeAdItemHeight = 0;
		int nativeAdItemWidth = 0;
		// Height is three quarters of a share of the screen width. Tablet example: 1600 px wide
		// gives a width of 480 and a height of 360. Phone example: 1080 px gives 540 and 405. Only
		// the height is used below.
		if (screenInches > 6) {
			// tablet
			nativeAdItemWidth = Math.round((float) width * 3 / 10);
			nativeAdItemHeight = Math.round(((float) nativeAdItemWidth * 3) / 4);

		} else {
			// phone
			nativeAdItemWidth = Math.round((float) width * 5 / 10);
			nativeAdItemHeight = Math.round(((float) nativeAdItemWidth * 3) / 4);

		}

		// create root (parent) layout
		rlParent = new RelativeLayout(getContext());
		// The row is full width with a fixed computed height, so it does not grow with its
		// content.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				nativeAdItemHeight);
		rlParent.setLayoutParams(lp);

		// center all layout items into parent layout
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
		nativeAdHolder.setLayoutParams(rllp);
		rlParent.addView(nativeAdHolder);

		// Shared by every image request. The spinner shows when loading starts, and once a
		// non-null bitmap arrives the spinner is hidden and the ad body revealed. Failure and
		// cancel leave the current visibility as it is.
		mImageLoadingListener = new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if (pbLoading != null)
					pbLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null && pbLoading != null && llNativeItemRoot != null) {
					pbLoading.setVisibility(ProgressBar.INVISIBLE);
					llNativeItemRoot.setVisibility(LinearLayout.VISIBLE);
				}

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		};

		// Tapping the row does not trigger preference click handling; interaction goes through the
		// view registered with the ad.
		setSelectable(false);
	}

	/**
	 * refresh native ad data and impression
	 */
	public void refreshNativeAd(CMSAd nativeAd) {
		// A null ad is stored, but the content already on screen is left untouched.
		this.nativeAd = nativeAd;
		if (nativeAd != null) {
			txtNativeAdTitle.setText(nativeAd.getName());
			txtNativeAdButtonTitle.setText(TextUtils.formatCallToActionText(nativeAd.getCallToAction()));
			// The body stays invisible until mImageLoadingListener sees the image loaded, so the
			// ad does not appear half drawn.
			llNativeItemRoot.setVisibility(LinearLayout.INVISIBLE);
			pbLoading.setVisibility(ProgressBar.VISIBLE);
			ImageLoader.getInstance().displayImage(nativeAd.splashHorizontalLink(), imgNativeAd, options,
					mImageLoadingListener);

			// The context must be an Activity, otherwise this cast throws ClassCastException.
			nativeAd.registerViewForInteraction((Activity) getContext(), viewForRegistration);

			View mustView = nativeAd.mustIncludeView(getContext());
			if (rlMustViewHolder != null) {
				// The old must-include view is removed first so that repeated refreshes do not
				// stack views in the holder.
				if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) {
					rlMustViewHolder.removeAllViews();
				}
				if (mustView != null) {
					rlMustViewHolder.addView(mustView);
					rlAdTextHolder.setVisibility(View.VISIBLE);
				} else {
					rlAdTextHolder.setVisibility(View.GONE);
				}
			}

		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Returns the single layout built in init, so every bind shows the same view instance and
		// its current ad.
		return rlParent;
	}

}
