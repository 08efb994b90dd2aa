/*
 * Presents a dialog that lists every background skin as a row with a label, a lock icon and a
 * radio button. The chosen 1-based number is stored under the optionBackground preference.
 * onBindDialogView rebuilds the rows each time the dialog binds. Unlocked rows select and dismiss;
 * locked rows offer either a rewarded video or a plain locked alert. fillContentWithNativeAds can
 * later splice ad views between the rows, and the two unlock methods make a locked row selectable
 * after a reward or an outside notice. Dismissal reports the selection to the change listener and
 * to the hosting context's IBackgroundsDialogChanges callback.
 */
package com.valdario.customComponents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.valdario.R;
import com.valdario.TextUtils;
import com.valdario.noblesse.LordOfTheSkins;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class PartSelectableList extends DialogPreference {

	public final static String LOG_TAG = "PartSelectableList";
	/**
	 * Set in showDialog and cleared in onDismiss; isShowing reads it.
	 */
	boolean bgDialogIsShowing = false;

	LinearLayout[] rbBgRow;
	RadioButton rbBg[];
	TextView tvBg[];
	LinearLayout bgSelectionMain;
	ImageView[] lock;

	/**
	 * Implemented by the hosting context and called after every dismissal of the dialog.
	 */
	public interface IBackgroundsDialogChanges {
		public void onDialogDismissed();
	}

	String bgNames[];
	String bgValues[];
	/**
	 * The 1-based number of the chosen background, matching the row tags and the value saved under
	 * optionBackground.
	 */
	int selectedBg;

	Context context;
	IBackgroundsDialogChanges backgroundsDialogChangesListener;
	LordOfTheSkins skinsLord;

	// save current preference values
	SharedPreferences prefs = getSharedPreferences();
	DisplayImageOptions options;
	LayoutInflater mInflater;
	View.OnClickListener bgOnClickListener;
	/**
	 * The 1-based number of the locked row last offered for a rewarded video;
	 * unlockBackgroundOnWatchedVideo indexes the arrays with it.
	 */
	int clickedBackgroundID;

	/**
	 * Tag prefix that marks inserted ad views, which tells them apart from rows, whose tags are
	 * Integers.
	 */
	String NATIVE_AD_PREFIX = "native_ad_preference_list_prefix_";
	ArrayList<CMSAd> nativeAds;
	/**
	 * Row count taken from the skin total at bind time; every per-row array is sized from it.
	 */
	int numOfRows;

	public PartSelectableList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent).cacheInMemory(true)
				.build();

		// The context must implement IBackgroundsDialogChanges, otherwise construction
		// throws ClassCastException.
		backgroundsDialogChangesListener = (IBackgroundsDialogChanges) context;
		skinsLord = LordOfTheSkins.getInstance(context);

	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		// Removes the positive button. A choice is made by tapping a row, which saves the choice
		// and dismisses the dialog itself.
		builder.setPositiveButton(null, null);

	}

	@Override
	protected void onBindDialogView(View view) {

		prefs = getSharedPreferences();

		numOfRows = skinsLord.getTotalNumOfSkins();
		bgNames = new String[numOfRows];
		bgValues = new String[numOfRows];

		final String background = context.getResources().getString(R.string.optionBackground);

		for (int i = 0; i < bgNames.length; i++) {
			// Labels and values are 1-based. With three skins, the rows read the background string
			// followed by 1, 2 and 3, and the values run from bg1 to bg3.
			bgNames[i] = background + " " + Integer.toString(i + 1);
			bgValues[i] = "bg" + Integer.toString(i + 1);
		}

		// set default background to background 1
		selectedBg = prefs.getInt("optionBackground", 1);

		// background selection main linear layout
		bgSelectionMain = view.findViewById(R.id.bgSelectionMain);

		// prepare all backgrounds in dialog
		rbBgRow = new LinearLayout[numOfRows];
		rbBg = new RadioButton[numOfRows];
		tvBg = new TextView[numOfRows];
		lock = new ImageView[numOfRows];

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixel values and are not scaled for density.
		params.setMargins(20, 5, 20, 5);
		params.gravity = Gravity.CENTER;

		// Zero width with weights 8 and 2 splits the space left after the radio button between the
		// label and the lock icon in an 8:2 ratio.
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvParams.leftMargin = 5;
		tvParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		tvParams.weight = 8;

		LinearLayout.LayoutParams rbParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		rbParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

		LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		ivParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		ivParams.weight = 2;

		bgOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row tag is the 1-based number set in the loop below. Saving, an interstitial
				// request and dismissal follow, and onDismiss then reports the value.
				selectedBg = (Integer) v.getTag();
				updateCheckedButton();
				prefs.edit().putInt("optionBackground", selectedBg).apply();
				CMSMain.showInterstitialForActionID(getContext(), getContext().getString(R.string.setBackgroundInterstitialId));

				getDialog().dismiss();
			}
		};

		View.OnClickListener lockAlertOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// show alert to watch video
				if (CMSMain.isADreadyForActionID(getContext(), getContext().getString(R.string.videoRewardId))) {
					// Both calls read the same 1-based tag; showWatchVideoAlert also stores it in
					// clickedBackgroundID for use after the reward.
					showWatchVideoAlert((Integer) v.getTag());
					skinsLord.setOrderNumOfSkinToUnlock((Integer) v.getTag()); // remember
																				// which
																				// option
																				// should
																				// be
																				// unlocked
																				// on
																				// notification
				} else {
					showLockAlert();
				}

			}
		};

		for (int i = 0; i < numOfRows; i++) {
			rbBgRow[i] = new LinearLayout(context);
			rbBgRow[i].setLayoutParams(params);
			rbBgRow[i].setOrientation(LinearLayout.HORIZONTAL);
			rbBgRow[i].setClickable(true);

			tvBg[i] = new TextView(context);
			tvBg[i].setTextSize(20);
			tvBg[i].setLayoutParams(tvParams);
			tvBg[i].setClickable(false);
			tvBg[i].setText(bgNames[i]);

			lock[i] = new ImageView(context);
			lock[i].setLayoutParams(ivParams);
			lock[i].setImageResource(R.drawable.katanac1);
			lock[i].setAdjustViewBounds(true);

			rbBg[i] = new RadioButton(context);
			rbBg[i].setLayoutParams(rbParams);
			// The label and radio button are not clickable, so taps on them reach the row's
			// listener instead.
			rbBg[i].setClickable(false);

			// isUnlocked takes the 1-based number. Locked rows keep the lock icon visible and have
			// a disabled radio button.
			if (skinsLord.isUnlocked(i + 1)) {
				rbBgRow[i].setOnClickListener(bgOnClickListener);
				lock[i].setVisibility(View.INVISIBLE);
			} else {
				// if background is locked
				// show alert to ackt on click
				rbBgRow[i].setOnClickListener(lockAlertOnClickListener);
				rbBg[i].setEnabled(false);
			}

			// This 1-based tag is what both click listeners cast back to Integer.
			rbBgRow[i].setTag(i + 1);
			rbBgRow[i].addView(tvBg[i]);
			rbBgRow[i].addView(lock[i]);
			rbBgRow[i].addView(rbBg[i]);
			bgSelectionMain.addView(rbBgRow[i]);
		}

		// Shows the stored choice. It must run after the loop because it indexes every rbBg entry.
		updateCheckedButton();
		super.onBindDialogView(view);
	}

	public void fillContentWithNativeAds(ArrayList<CMSAd> listOfNativeAds) {
		// Does nothing until the dialog view has bound, since bgSelectionMain is set only in
		// onBindDialogView.
		if (listOfNativeAds != null && listOfNativeAds.size() > 0 && bgSelectionMain != null) {
			// first, clear past native ad
			int llButtonsChildrenCount = bgSelectionMain.getChildCount();
			// Walks backwards so that removing a child does not shift the indexes still to be
			// visited.
			for (int i = llButtonsChildrenCount - 1; i >= 0; i--) {
				if (bgSelectionMain.getChildAt(i) != null && bgSelectionMain.getChildAt(i).getTag() != null
						&& (bgSelectionMain.getChildAt(i).getTag() instanceof String)) {
					String tag = (String) bgSelectionMain.getChildAt(i).getTag();
					if (tag.startsWith(NATIVE_AD_PREFIX)) {
						bgSelectionMain.removeViewAt(i);
					}
				}
			}

			int nativeAdsCounter = 0;
			// put native ad into master list item on position: 0 - original id;
			// 1 - original
			// id + 1;...
			for (int i = 0; i < numOfRows; i++) {
				// add native ad on every 2nd position but not on first
				// position
				if (i > 0 && (i % 2) == 0) {
					if (nativeAdsCounter < listOfNativeAds.size() && listOfNativeAds.get(nativeAdsCounter) != null) {
						FrameLayout frNativeAdLayout = (FrameLayout) mInflater.inflate(
								R.layout.native_ad_background_item, null);
						bindNativeAdToView(listOfNativeAds.get(nativeAdsCounter), frNativeAdLayout);
						frNativeAdLayout.setTag(NATIVE_AD_PREFIX + String.valueOf((i + nativeAdsCounter)));
						bgSelectionMain.addView(frNativeAdLayout, i + nativeAdsCounter);
						nativeAdsCounter++;
					}
				}
			}
		}
	}

	private void bindNativeAdToView(CMSAd nativeAd, FrameLayout nativeAdHolder) {

		((AutofitTextView) nativeAdHolder.findViewById(R.id.txtNativeAdTitle)).setText(TextUtils.formatTitleText(nativeAd.getName(),
                30));
		((AutofitTextView) nativeAdHolder.findViewById(R.id.txtActionButtonTitle)).setText(TextUtils.formatCallToActionText(nativeAd
				.getCallToAction()));
		ImageLoader.getInstance().displayImage(nativeAd.iconLink(),
				(ImageView) nativeAdHolder.findViewById(R.id.imgNativeAd), options);

		// The context must be an Activity, otherwise this cast throws ClassCastException.
		nativeAd.registerViewForInteraction((Activity) context, nativeAdHolder.findViewById(R.id.viewForRegistration));

		View mustView = nativeAd.mustIncludeView(context);
		RelativeLayout rlMustViewHolder = nativeAdHolder.findViewById(R.id.rlMustViewHolder);
		if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) {
			rlMustViewHolder.removeAllViews();
		}
		// The ad label is hidden by default and shown only when the ad provides a must-include
		// view.
		nativeAdHolder.findViewById(R.id.txtNativeAdText).setVisibility(View.INVISIBLE);
		if (mustView != null) {
			nativeAdHolder.findViewById(R.id.txtNativeAdText).setVisibility(View.VISIBLE);
			rlMustViewHolder.addView(mustView);
		}

	}

	void updateCheckedButton() {
		// Clears every button first, then checks the one whose 1-based position equals selectedBg;
		// a value outside 1 to the row count leaves none checked.
		for (int i = 0; i < rbBg.length; i++) {
			rbBg[i].setChecked(false);
		}

		for (int i = 0; i < rbBg.length; i++) {
			if (selectedBg == (i + 1)) {
				rbBg[i].setChecked(true);
				break;
			}
		}
	}

	private void showLockAlert() {
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.alert_background_locked_title))
				.setMessage(context.getString(R.string.alert_background_locked_message))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				}).setCancelable(false).setIcon(R.drawable.ic_launcher).show();
	}

	private void showWatchVideoAlert(final int clickedBackgroundID) {
		// Kept in a field because the reward finishes outside this dialog and
		// unlockBackgroundOnWatchedVideo needs the number afterwards.
		this.clickedBackgroundID = clickedBackgroundID; // store which one is clicked
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.alert_background_locked_title))
				.setMessage(context.getString(R.string.alert_watch_video_to_unlock_message))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// show video reward ad
						CMSMain.showVideoRewardlForActionID((Activity) context, getContext().getString(R.string.videoRewardId));

					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				}).setCancelable(false).setIcon(R.drawable.ic_launcher).show();
	}
	
	public void unlockBackgroundOnWatchedVideo() {
		// set selected background option to clicked background on which
		// user clicked
		selectedBg = clickedBackgroundID;
		prefs.edit().putInt("optionBackground", clickedBackgroundID).apply();
		rbBgRow[clickedBackgroundID - 1].setTag(clickedBackgroundID);
		rbBgRow[clickedBackgroundID - 1].setOnClickListener(bgOnClickListener);
		lock[clickedBackgroundID - 1].setVisibility(View.INVISIBLE);
		rbBg[clickedBackgroundID - 1].setChecked(true);
		// uncheck all others
		for (int i = 0; i < rbBg.length; i++) {
			rbBg[i].setChecked(false);
		}
		rbBg[clickedBackgroundID - 1].setChecked(true);
	}

	public void unlockBackgroundOnNotificationReceived(int orderNumOfUnlockedBgd) {
		// Takes a 1-based number and needs the rows to exist, since the arrays are created in
		// onBindDialogView.
		rbBgRow[orderNumOfUnlockedBgd - 1].setOnClickListener(bgOnClickListener);
		lock[orderNumOfUnlockedBgd - 1].setVisibility(View.INVISIBLE);
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		bgDialogIsShowing = true;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		super.onDismiss(dialog);
		// The Integer goes to the change listener and its return value is not used; the choice was
		// already saved when the row was tapped.
		callChangeListener(selectedBg);
		bgDialogIsShowing = false;
		if (backgroundsDialogChangesListener != null) {
			backgroundsDialogChangesListener.onDialogDismissed();
		}
	}

	public boolean isShowing() {
		return bgDialogIsShowing;
	}

}
