/*
 * Settings screen for the lock screen, built from a preference XML and trimmed at startup to the
 * effect categories chosen by a resource string. The enable checkbox starts or stops
 * LockScreenService, and several preference clicks, the first resume and back presses request
 * CMSMain interstitials. CMSMain callbacks fill a banner, a sticky view and native ad rows; the
 * ads are copied to localNativeAds, inserted as four NativePreference rows on first delivery and
 * refreshed when the background dialog is dismissed. A broadcast receiver registered in onCreate
 * and unregistered in onDestroy lets a broadcast unlock a background in the open dialog.
 */
package com.valdario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valdario.customComponents.NativePreference;
import com.valdario.customComponents.PartSelectableList;
import com.valdario.noblesse.LordOfTheSkins;

import java.util.ArrayList;
import java.util.Date;

public class LockScreenSettings extends PreferenceActivity implements
                                                      SharedPreferences.OnSharedPreferenceChangeListener, CMSMain.CMSMainInterface, PartSelectableList.IBackgroundsDialogChanges {

	/**
	 * Receives the package-prefixed custom action and forwards the background number to the dialog
	 * while it is showing.
	 */
	BroadcastReceiver mReceiver;
	IntentFilter intentFilter;
	/**
	 * Set by onBackPressed once the exit interstitial is requested, so a later back press or the
	 * closing of that interstitial finishes the activity.
	 */
	private boolean cmsShouldExit = false;
	LordOfTheSkins skinsLord;
	/**
	 * Ad list returned by CMSMain for the native ad id; stays null until nativeAvaiableForActionID
	 * runs for that id.
	 */
	ArrayList<CMSAd> nativeAds;
	/**
	 * Both sizes are captured in onCreate from display metrics and used only to size the sticky
	 * view.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Filled by addNativePreferences in a fixed order (two settings rows, then the first and
	 * second background rows); that order decides which ad index each row shows.
	 */
	ArrayList<NativePreference> listOfNativePreferences = new ArrayList<>();

	PreferenceCategory bgFirstPreferenceCategory;
	PreferenceCategory bgSecondPreferenceCategory;

	/**
	 * All four stay null until the first non-empty ad delivery, and a null firstNativeAd is what
	 * lets addNativePreferences build them.
	 */
	NativePreference firstNativeAd, secondNativeAd, bgFirstNativeAd, bgSecondNativeAd;

	/**
	 * Extra key for the background number in the custom unlock broadcast; the receiver uses 1 when
	 * it is missing.
	 */
	public static final String BGD_TO_UNLOCK_NUM = "bg_to_unlock_num";
	/**
	 * Appended to the package name to form the action the receiver in onCreate filters on.
	 */
	public static final String CUSTOM_INTENT_ACTION = "custom_intent_action";
	public static final String LOG_TAG = "LockScreenSettings";
	PartSelectableList bgDialog;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// ImageLoader is a process-wide singleton, so it is initialised only if no earlier
		// creation did it.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		// The banner layout must be set before the banner callbacks look up R.id.bannerR.
		setContentView(R.layout.banner);
		skinsLord = LordOfTheSkins.getInstance(this);
		skinsLord.updateOldUsersData(this);
		// The alarm runs while at least one skin is still locked; onRewardForVideo stops it when
		// none remain.
		if (skinsLord.isThereAnyLockedSkin()) {
			new AlarmService().startAlarm(this);
		}
		//ukoliko je manji od 6 palaca set na portret
		DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
		// Diagonal in pixels by Pythagoras, then divided by dpi: 1080 x 1920 at 480 dpi gives
		// about 2203 pixels, about 4.6 inches, so that screen is fixed to portrait.
		double diagonal = Math.sqrt( (double)metrics.widthPixels * (double)metrics.widthPixels + (double)metrics.heightPixels * (double)metrics.heightPixels);
		double screenInches = diagonal / (double)metrics.densityDpi;
		if(screenInches<6){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		screenWidth = metrics.widthPixels;
		screenHeight= metrics.heightPixels;
		// A null name makes this screen use the same null-named file that the receivers and
		// updatePrefSummary open with getSharedPreferences((String) null, ...), and it is set
		// before the XML is inflated and the listener is registered.
		getPreferenceManager().setSharedPreferencesName(null);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		addPreferencesFromResource(R.xml.lock_screen_settings);
		// Defaults to true, as LockScreenReceiver does, so a fresh install starts the service.
		if (getPreferenceManager().getSharedPreferences().getBoolean(getString(R.string.key_LockScreenEnabled), true)) {
			startService(new Intent(this, LockScreenService.class));
		}
		
		// Ako je rise, brisemo efekte
		if(getString(R.string.particles_mode).equalsIgnoreCase("RAIN")){
			// Rain mode removes the effects, snow and non-rain second background categories,
			// leaving the rain ones.
			PreferenceScreen parent = (PreferenceScreen)findPreference("key_BackgroundSettings");
			PreferenceCategory someCategory = (PreferenceCategory)findPreference("effects");
			parent.removePreference(someCategory);
			PreferenceCategory someCategory1 = (PreferenceCategory)findPreference("bgNoRainSecondPreferenceCategory");
			parent.removePreference(someCategory1);

			PreferenceCategory someCategory2 = (PreferenceCategory)findPreference("snow");
			parent.removePreference(someCategory2);

		} else {
			// Any other mode removes the rain, raindrops and rain second background categories;
			// addNativePreferences later looks up whichever second category is left.
			PreferenceScreen parent = (PreferenceScreen)findPreference("key_BackgroundSettings");
			PreferenceCategory someCategory = (PreferenceCategory)findPreference("rain");
			parent.removePreference(someCategory);
			PreferenceCategory someCategory1 = (PreferenceCategory)findPreference("bgRainSecondPreferenceCategory");
			parent.removePreference(someCategory1);

			PreferenceCategory someCategory2 = (PreferenceCategory)findPreference("raindrops");
			parent.removePreference(someCategory2);
		}



		//Remove signal options
		if("YES".equalsIgnoreCase(getString(R.string.use_images_for_signal_strength))) {
			// When the resource string is "YES", the signal strength color picker is removed from
			// the colors category.
			PreferenceCategory parent = (PreferenceCategory)findPreference("key_ColorsTitle");
			ColorSelectionDialog dialogForRemove = (ColorSelectionDialog)findPreference("key_SelectedSignalStrengthColor");
			parent.removePreference(dialogForRemove);
		}
		CheckBoxPreference lockScreenEnabled = (CheckBoxPreference) findPreference( getString(R.string.key_LockScreenEnabled) ) ;
		lockScreenEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				// newValue is the checkbox's new Boolean state, so the service runs only while the
				// lock screen is enabled.
				if ((Boolean) newValue) {
					//startuj servis da bi aktivirao opciju
					startService(new Intent(LockScreenSettings.this, LockScreenService.class));

				} else {
					//zaustavi servis da bi ugasio lock screen
					stopService(new Intent(LockScreenSettings.this, LockScreenService.class));
				}
				prefChangeAction();
				// Returning true lets the checkbox store the new value.
				return true;

			}
		});
		
		// Prikazi odabrani unlock text kao summary

		EditTextPreference chosenUnlockText = (EditTextPreference) findPreference( getString(R.string.key_ChosenUnlockText) ) ;
		
		chosenUnlockText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				
				// Updates the summary as soon as new text is accepted; initUnlockSummary only sets
				// it at creation.
				preference.setSummary((String) newValue);
				return true;
			}
			
		});
		
		
		//ukoliko postoji opcija paralax, postavi joj naslov
		CheckBoxPreference parralax = (CheckBoxPreference)findPreference("optionParallax");
		// The parallax option may be absent from the XML, so it is titled only when found.
		if(parralax!=null){
			parralax.setTitle(getString(R.string.optionParallax));
		}

		// ************************************ PREFS CLICK LISTENER *********************************

		Preference.OnPreferenceClickListener prefsClickListener = new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				prefChangeAction();
				// Returning false keeps the normal click handling, so the preview intent and
				// nested screens still open after the interstitial request.
				return false;
			}
		};				
		
		// ************************************* UNLOCK TEXT **********************************************
				
		// Update summary initially called, then every time preferences change
		initUnlockSummary(getPreferenceScreen());
		
		// ************************************ PRIKAZ *********************************
		Preference previewPref = findPreference(getString(R.string.key_Preview));
		
		// In LockScreenSettings.onCreate() preview intent action and corresponding action 
		// in LockScreenReceiver are set
		Intent previewIntent = previewPref.getIntent();
		// The XML intent holds only the action suffix; prefixing the package name yields the exact
		// preview action LockScreenReceiver compares against.
		String previewAction = "com.Pck.Horror.Demon.Lock.Screen"  + previewIntent.getAction(); 
		previewIntent.setAction(previewAction);
		previewPref.setIntent(previewIntent);
		
		if(previewPref != null){
			previewPref.setOnPreferenceClickListener(prefsClickListener);
		}

		Preference disableSystemScreenLockPref = findPreference( getString(R.string.key_DisableSystemScreenLock) );

		if(disableSystemScreenLockPref != null){
			disableSystemScreenLockPref.setOnPreferenceClickListener(prefsClickListener);
		}
		
		Preference backgroundSettingsPref = findPreference( getString(R.string.key_BackgroundSettings) );

		if(backgroundSettingsPref != null){
			backgroundSettingsPref.setOnPreferenceClickListener(prefsClickListener);
		}
		
		Preference unlockTypeScreenPref = findPreference( getString(R.string.key_UnlockTypeScreen) );

		if(unlockTypeScreenPref != null){
			unlockTypeScreenPref.setOnPreferenceClickListener(prefsClickListener);
		}		

		Preference displayViewScreenPref = findPreference( getString(R.string.key_DisplayViewScreen) );

		if(displayViewScreenPref != null){
			displayViewScreenPref.setOnPreferenceClickListener(prefsClickListener);
		}

		// Reset on each creation so onResume requests the entry interstitial once per instance.
		mIsEnterInterstitialShown = false;

		bgDialog = (PartSelectableList) findPreference("optionBackground");
		// Fills the background dialog only when a non-empty copy of the ads is cached; returning
		// true marks the click as handled.
		bgDialog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				//fill content with native ads
				if (localNativeAds != null && localNativeAds.size() > 0) {
					bgDialog.fillContentWithNativeAds(nativeAds);
				}
				return true;
			}
		});

		// The same package-prefixed string must be used by whatever sends the unlock broadcast.
		intentFilter = new IntentFilter((getPackageName()+CUSTOM_INTENT_ACTION));
		mReceiver = new BroadcastReceiver() {

			@Override

			public void onReceive(Context context, Intent intent) {
				// Defaults to background 1; the value is dropped unless the background dialog is
				// showing.
				int bgNumToUnlock = intent.getIntExtra(BGD_TO_UNLOCK_NUM, 1);
				if (bgDialog != null && bgDialog.isShowing()) {
					bgDialog.unlockBackgroundOnNotificationReceived(bgNumToUnlock);
				}
			}
		};
		registerReceiver(mReceiver, intentFilter);
	}
	
	/**
	 * Walks the preference tree depth first: a group recurses into each child, and each leaf goes
	 * to updatePrefSummary.
	 */
	private void initUnlockSummary(Preference p) {
		if (p instanceof PreferenceGroup) {
			PreferenceGroup pGrp = (PreferenceGroup) p;
			for (int i = 0; i < pGrp.getPreferenceCount(); i++) {
				initUnlockSummary(pGrp.getPreference(i));
			}
		} else {
			updatePrefSummary(p);
		}
	}

	/**
	 * EditTextPreferences whose title contains the default unlock title get the saved text as
	 * summary and a click listener; ColorSelectionDialog leaves get their color preview updated;
	 * other kinds are left alone.
	 */
	private void updatePrefSummary(Preference p) {
		if (p instanceof EditTextPreference) {
			
			String unlockTitle = getString(R.string.defaultUnlockTextTitle);
			
			SharedPreferences prefs = getSharedPreferences((String) null, Context.MODE_PRIVATE);
			// Falls back to the default unlock text when none is saved.
			String chosenUnlockText = prefs.getString(getString(R.string.key_ChosenUnlockText), getString(R.string.defaultUnlockText));
			
			if ( p.getTitle().toString().contains(unlockTitle) ){
				
				p.setSummary(chosenUnlockText);
				p.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
					
					@Override
					public boolean onPreferenceClick(Preference p) {
						
						EditTextPreference editPref = (EditTextPreference) p;
						EditText editText = editPref.getEditText();
						
						// If the field still holds the default text (ignoring case), it is emptied
						// so the user does not type after it; custom text is kept.
						if ( editText.getText().toString().equalsIgnoreCase(getString(R.string.defaultUnlockText)) ){
							
							editText.setText("");
						}							
						return true;
					}
				});
			}
		}
		else if (p instanceof ColorSelectionDialog) {
			ColorSelectionDialog.updateColorPreview(this, p);			
		}			
	}
	
	/**
	 * Stays false until onResume has requested the entry interstitial.
	 */
	private boolean mIsEnterInterstitialShown = false;
	
	private void prefChangeAction()
	{
		// Requests the options-click interstitial; used by the enable checkbox and the shared
		// click listener.
		CMSMain.showInterstitialForActionID(this, getString(R.string.optionsClickInterstitialId));
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		// CMSMain is paused and resumed with the activity; resume also passes this activity as the
		// callback target.
		CMSMain.pause(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		CMSMain.resume(this, this);
				
		// Runs only on the first resume after creation, so returning from other screens shows no
		// new entry interstitial.
		if ( !mIsEnterInterstitialShown ){
			
			mIsEnterInterstitialShown = true;			
			CMSMain.showInterstitialForActionID(this, getString(R.string.enterSettingsInterstitialId));
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		// Undoes the receiver and listener registration done in onCreate.
		unregisterReceiver(mReceiver);
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
	}
	
	@Override
	public void onBackPressed()
	{
		getPreferenceManager().getSharedPreferences().edit().apply();

		// If CMSMain consumes the press, the activity closes only when an exit was already
		// requested; otherwise the exit interstitial is requested and, when none can be shown, the
		// activity finishes at once.
		if(CMSMain.onBackPressed()){
			if(cmsShouldExit){
				finish();
			}
		} else{
			cmsShouldExit = true;
			if(!CMSMain.showInterstitialForActionID(this, 	getString(R.string.exitSettingsInterstitialId))){
				finish();
			}
		}
	}
	
	@Override
	public void onCMSReady(boolean success) {

	}
	
	@Override
	public void bannerAvaiableForActionID(String actionID) {
		// The banner for the bannerId resource is fetched whatever action id arrives, and it
		// replaces any earlier banner view.
		ViewGroup _banner = CMSMain.bannerViewForActionID(this, getString(R.string.bannerId));
		
		if(_banner != null){
			RelativeLayout bannerR = findViewById(R.id.bannerR); 
			bannerR.removeAllViews();
			bannerR.addView(_banner);
			bannerR.setVisibility(View.VISIBLE);
		}		
	}
	
	@Override
	public void bannerUnavaibleForActionID(String actionID) {
		// Hides the banner container so it takes no space.
		findViewById(R.id.bannerR).setVisibility(View.GONE);
	
	}
	
	@Override
	public void fullScreenADdisplayedForActionID(String actionID) { 
	}
	
	@Override
	public void fullScreenADclosedForActionID(String actionID) {

		// Only the exit interstitial closing finishes the activity, and only after a back press
		// set cmsShouldExit.
		if(actionID.equalsIgnoreCase(getString(R.string.exitSettingsInterstitialId))){
			if(cmsShouldExit){
				finish();
			}
		}
	}
	
	@Override
	public void stickeeAvaiableForActionID(String actionID) {
		// A failed sticker call is only logged, so the settings screen keeps running.
		try {
			CMSMain.showStickeeForActionID(this, getString(R.string.stickeezId));
		} catch (Exception e) {
			Log.i(LOG_TAG,"Pukao poziv za stickeez!");
		}
	}
	
	@Override
	public void stickeeViewAvaiableForActionID(String actionID)
	{
		RelativeLayout stickyR = findViewById(R.id.stickyR);
		// Nothing happens when the layout has no sticky container or CMSMain returns no view.
		if (stickyR != null) {
			ViewGroup sticky = CMSMain.stickyViewForActionID(this, getString(R.string.stickeezId));
			if (sticky != null) {
				// A square one fifth of the shorter side; on 1080 x 1920 that is 216 pixels.
				int stickySize = Math.min(screenWidth, screenHeight) / 5 ;
				sticky.setLayoutParams(new RelativeLayout.LayoutParams(stickySize,stickySize));
				stickyR.removeAllViews();
				stickyR.addView(sticky);
			}
		}
	}
	
	@Override
	public void nativeAvaiableForActionID(String actionID) {
		// Native ads for any other action id are ignored.
		if (actionID.equalsIgnoreCase(getString(R.string.nativeAdId))) {
			nativeAds = CMSMain.getNativeAdsForActionID(this, actionID);
			if (nativeAds != null && nativeAds.size() > 0) {
				// ArrayList.clone makes a shallow copy, so the rows and dialog use their own list
				// object holding the same ads.
				localNativeAds = (ArrayList<CMSAd>) nativeAds.clone();
				refreshNativeAdPreferences();
				if (bgDialog != null && bgDialog.isShowing()) {
					bgDialog.fillContentWithNativeAds(localNativeAds);
				}
			}
		}
	}
	/**
	 * Non-null only after a non-empty delivery; the dialog click listener and
	 * refreshNativeAdPreferences both check it.
	 */
	ArrayList<CMSAd> localNativeAds;
	/**
	 * Builds the ad rows when needed, then gives row i the ad at index i; with two ads only the
	 * two settings rows are refreshed.
	 */
	private void refreshNativeAdPreferences() {
		addNativePreferences();
		if (listOfNativePreferences != null && listOfNativePreferences.size() > 0 && localNativeAds != null && localNativeAds.size() > 0) {
			for (int i = 0; i < listOfNativePreferences.size(); i++) {
				// With fewer ads than rows the extra rows are skipped: with 3 ads, i = 3 fails 3
				// >= 4, so bgSecondNativeAd keeps its content.
				if (localNativeAds.size() >= (i + 1)) {
					listOfNativePreferences.get(i).refreshNativeAd(localNativeAds.get(i));
				}
			}
		}
	}

	private void addNativePreferences() {
		// Runs once: after the first call firstNativeAd is non-null, so later calls add nothing.
		if (firstNativeAd == null && localNativeAds != null && localNativeAds.size() > 0) {
			bgFirstPreferenceCategory = (PreferenceCategory) findPreference("bgFirstPreferenceCategory");
			bgSecondPreferenceCategory = (PreferenceCategory) findPreference("bgNoRainSecondPreferenceCategory");
			// Only one second background category remains after onCreate, depending on the effect
			// mode.
			if (bgSecondPreferenceCategory == null) {
				bgSecondPreferenceCategory = (PreferenceCategory) findPreference("bgRainSecondPreferenceCategory");
			}
			firstNativeAd = new NativePreference(this);
			// Order -2 sorts before items with non-negative orders, and 499 sorts after items with
			// lower orders in that category.
			firstNativeAd.setOrder(-2);
			secondNativeAd = new NativePreference(this);
			secondNativeAd.setOrder(499);
			bgFirstNativeAd = new NativePreference(this);
			bgSecondNativeAd = new NativePreference(this);
			//kacenje na kategoriju
			bgFirstPreferenceCategory.addPreference(bgFirstNativeAd);
			bgSecondPreferenceCategory.addPreference(bgSecondNativeAd);

			if (firstNativeAd != null && secondNativeAd != null) {
				//dodaj preference u podesavanja lock screena
				PreferenceCategory someCategory = (PreferenceCategory) findPreference("screen_lock_settings");
				someCategory.addPreference(firstNativeAd);
				someCategory.addPreference(secondNativeAd);
				//dodaj u listu
				listOfNativePreferences.add(firstNativeAd);
				listOfNativePreferences.add(secondNativeAd);
				listOfNativePreferences.add(bgFirstNativeAd);
				listOfNativePreferences.add(bgSecondNativeAd);
			}
		}
	}

	@Override
	public void onRewardForVideo() {
		// The reward counts only while the background dialog exists: a skin is unlocked, the alarm
		// stops when no locked skin remains, and the dialog unlocks its background.
		if (bgDialog != null){
			skinsLord.unlockSkin();
			if (!skinsLord.isThereAnyLockedSkin()) {
				AlarmService alarm = new AlarmService();
				alarm.stopAlarm(this);
			}
			bgDialog.unlockBackgroundOnWatchedVideo();
			Toast.makeText(LockScreenSettings.this, getString(R.string.background_unlocked_by_watching_video), Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	public void onGetCurrentServerTime(Date currentTimeDate) {		
	}
	
	@Override
	public void hideLoading() {		
	}

	@Override
	public void onDialogDismissed() {
		// When the background dialog closes, the ad rows are refreshed from the cached ads.
		refreshNativeAdPreferences();
	}
}
