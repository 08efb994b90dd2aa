/*
 * Robolectric tests for the settings activity: its list, the enable checkbox and the service,
 * preview, the system lock shortcut, the unlock text, the signal colour, native ads, the unlock
 * receiver and back. open builds a fresh activity with setup() on every call, so a test can reopen
 * the screen against the same preferences. tap finds a preference's row in the real ListView,
 * clicks it by position and then drains the main looper. Static app state is reset before each
 * test.
 */
package com.valdario;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.valdario.customComponents.NativePreference;
import com.valdario.customComponents.PartSelectableList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenSettingsTest {

	private ActivityController<LockScreenSettings> controller;
	private LockScreenSettings settings;
	private ShadowApplication app;

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		app = shadowOf(RuntimeEnvironment.getApplication());
	}

	private void open() {
		controller = Robolectric.buildActivity(LockScreenSettings.class).setup();
		settings = controller.get();
	}

	/** Taps a row of the settings' own list, as a user does. */
	private void tap(String key) {
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (key.equals(((Preference) adapter.getItem(i)).getKey()))
				shadowOf(list).performItemClick(i);
		// Click handlers may post work, and idling runs it before the caller asserts.
		shadowOf(settings.getMainLooper()).idle();
	}

	private SharedPreferences prefs() {
		return settings.getSharedPreferences((String) null, 0);
	}

	@Test
	public void opensWithPreferencesBannerAreaServiceAndAlarm() {
		open();
		ListAdapter shown = settings.getListView().getAdapter();
		// With no ads set the adapter shows seven rows, and row 1 is the enable checkbox.
		assertEquals(7, shown.getCount());
		assertEquals("Enable lock screen", ((Preference) shown.getItem(1)).getTitle());
		assertNotNull(settings.findViewById(R.id.bannerR));
		// Opening the settings while enabled starts LockScreenService and leaves an alarm
		// scheduled.
		assertEquals(LockScreenService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		ShadowAlarmManager alarms = shadowOf(settings.getSystemService(AlarmManager.class));
		long firstNotification = alarms.peekNextScheduledAlarm().getTriggerAtMs();
		// A matching trigger time after the second open shows the alarm was not rescheduled a day
		// later.
		open();
		assertEquals("opening again keeps the alarm's time", firstNotification, alarms.peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void enableCheckboxStopsAndStartsTheService() {
		open();
		// Clearing the start made by open means the checks below see only what the tap causes.
		app.clearStartedServices();
		tap("key_LockScreenEnabled");
		assertFalse(((CheckBoxPreference) settings.findPreference("key_LockScreenEnabled")).isChecked());
		assertEquals(LockScreenService.class.getName(), app.getNextStoppedService().getComponent().getClassName());

		// Full teardown, so the next open builds a new activity that reads the now unchecked
		// preference.
		controller.pause().stop().destroy();
		open();
		assertNull("disabled, opening the settings starts nothing", app.getNextStartedService());
		tap("key_LockScreenEnabled");
		// Checking the box again starts the service.
		assertEquals(LockScreenService.class.getName(), app.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void previewStartsTheSelectionActivityWhichShowsTheLockScreen() {
		open();
		tap("key_Preview");
		Intent preview = app.getNextStartedActivity();
		// The preview intent is resolved through the package manager so the test can confirm its
		// target activity, whether or not it names one.
		assertEquals(LockScreenSelectionActivity.class.getName(),
				settings.getPackageManager().resolveActivity(preview, 0).activityInfo.name);

		// Creating the selection activity and idling makes it start LockScreenActivity.
		Robolectric.buildActivity(LockScreenSelectionActivity.class, preview).create();
		shadowOf(settings.getMainLooper()).idle();
		assertEquals(LockScreenActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void disableSystemScreenLockOpensSecuritySettings() {
		open();
		tap("key_DisableSystemScreenLock");
		// This is the action string of Settings.ACTION_SECURITY_SETTINGS.
		assertEquals("android.settings.SECURITY_SETTINGS", app.getNextStartedActivity().getAction());
	}

	@Test
	public void unlockTextEditsSummaryAndLockScreen() {
		open();
		EditTextPreference unlockText = (EditTextPreference) settings.findPreference("key_ChosenUnlockText");
		// With nothing stored, the summary shows the default text, yet the edit field opens empty.
		assertEquals("Tap to unlock", unlockText.getSummary());

		unlockText.performClick(settings.getPreferenceScreen());
		assertEquals("", unlockText.getEditText().getText().toString());
		unlockText.getEditText().setText("Open sesame");
		((AlertDialog) unlockText.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(settings.getMainLooper()).idle();
		assertEquals("Open sesame", unlockText.getSummary());

		// A lock screen created afterwards reads the stored text for its button.
		LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).create().get();
		assertEquals("Open sesame", ((TextView) lock.findViewById(R.id.unlockButton)).getText().toString());
	}

	@Test
	public void signalColourIsStoredShownAndUsedByTheLockScreen() {
		open();
		ColorSelectionDialog colour = (ColorSelectionDialog) settings.findPreference("key_SelectedSignalStrengthColor");
		// With no stored colour updateColorPreview falls back to white, and its summary ends with
		// the colour's name.
		assertTrue(colour.getSummary().toString().endsWith("White"));

		colour.performClick(settings.getPreferenceScreen());
		// clickOnItem goes through the item listener, which persists the parsed colour value,
		// refreshes the summary and closes the dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(settings.getMainLooper()).idle();
		assertEquals(Color.RED, prefs().getInt("key_SelectedSignalStrengthColor", 0));
		assertTrue(colour.getSummary().toString().endsWith("Red"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).create().get();
		assertEquals(Color.RED, ((TextView) lock.findViewById(R.id.signalStrength)).getCurrentTextColor());
	}

	@Test
	public void nativeAdsFillSettingsAndBackgroundDialog() {
		// Four ads are registered under the native action ID, each with a title and a
		// call-to-action text.
		CMSMain.setNativeAdsForActionID("native", new ArrayList<>(Arrays.asList(
				new CMSAd("First ad", "Install", null), new CMSAd("Second ad", "Play", null),
				new CMSAd("Third ad", "Open", null), new CMSAd("Fourth ad", "Get", null))));
		open();
		PreferenceGroup lockSettings = (PreferenceGroup) settings.findPreference("screen_lock_settings");
		// With ads, the lock settings group grows from its plain rows to eight preferences, with
		// an ad first.
		assertEquals(8, lockSettings.getPreferenceCount());
		NativePreference firstAd = (NativePreference) lockSettings.getPreference(0);
		assertEquals("First ad", ((TextView) firstAd.getView(null, null).findViewById(R.id.txtNativeAdTitle)).getText().toString());
		// The call-to-action is shown in capitals, as formatCallToActionText makes it.
		assertEquals("INSTALL", ((TextView) firstAd.getView(null, null).findViewById(R.id.txtNativeAdButtonTitle)).getText().toString());
		assertEquals(2, ((PreferenceGroup) settings.findPreference("bgFirstPreferenceCategory")).getPreferenceCount());
		assertEquals(1, ((PreferenceGroup) settings.findPreference("bgNoRainSecondPreferenceCategory")).getPreferenceCount());

		PartSelectableList backgrounds = (PartSelectableList) settings.findPreference("optionBackground");
		backgrounds.performClick(settings.getPreferenceScreen());
		Dialog dialog = backgrounds.getDialog();
		android.widget.LinearLayout rows = dialog.findViewById(R.id.bgSelectionMain);
		// The dialog holds six background rows plus two ads, at positions 2 and 5.
		assertEquals(8, rows.getChildCount());
		assertEquals("First ad", ((TextView) rows.getChildAt(2).findViewById(R.id.txtNativeAdTitle)).getText().toString());
		assertEquals("Second ad", ((TextView) rows.getChildAt(5).findViewById(R.id.txtNativeAdTitle)).getText().toString());

		// Pausing and resuming refills the ads; the counts staying at 8 show that the old ads were
		// replaced.
		controller.pause().resume();
		assertEquals("ads are replaced, not added again", 8, rows.getChildCount());
		assertEquals(8, lockSettings.getPreferenceCount());
	}

	@Test
	public void recreatingTheSettingsKeepsOneUnlockReceiver() {
		open();
		// recreate destroys and rebuilds the activity, so a receiver left registered by the old
		// instance would count as a second match.
		controller.recreate();
		int receivers = 0;
		// This counts receivers whose filter has the package-scoped action that AlarmService
		// broadcasts after an unlock.
		for (ShadowApplication.Wrapper wrapper : app.getRegisteredReceivers())
			if (wrapper.getIntentFilter().hasAction(settings.getPackageName() + LockScreenSettings.CUSTOM_INTENT_ACTION))
				receivers++;
		assertEquals(1, receivers);
	}

	@Test
	public void backClosesTheSettings() {
		open();
		// An exit ad closing before any back press must not finish the settings.
		settings.fullScreenADclosedForActionID("exit");
		assertFalse("an exit ad closing before back keeps the settings", settings.isFinishing());
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
	}
}
