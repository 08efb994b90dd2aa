/*
 * Robolectric tests for the skin rules as seen through the settings screen's background picker.
 * They cover which rows show a padlock, what tapping locked and unlocked rows does, how a watched
 * video unlocks a skin, and how the daily alarm unlocks a skin online and defers it offline. Each
 * test resets static state first, then builds LockScreenSettings with setup() and takes the
 * optionBackground preference and the LordOfTheSkins singleton. Helpers open the picker, read a
 * row's padlock, drain the main looper and fire the next scheduled alarm's PendingIntent directly.
 */
package com.valdario;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.valdario.customComponents.PartSelectableList;
import com.valdario.noblesse.LordOfTheSkins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundsTest {

	private LockScreenSettings settings;
	private PartSelectableList backgrounds;
	private LordOfTheSkins skins;

	@Before
	public void setUp() throws Exception {
		// The reset comes first so that getInstance below gives a fresh singleton rather than one
		// left by an earlier test.
		AppState.reset();
		settings = Robolectric.buildActivity(LockScreenSettings.class).setup().get();
		backgrounds = (PartSelectableList) settings.findPreference("optionBackground");
		skins = LordOfTheSkins.getInstance(settings);
	}

	private LinearLayout openDialog() {
		backgrounds.performClick(settings.getPreferenceScreen());
		// The rows sit in the dialog's bgSelectionMain layout, one per background, in order.
		return backgrounds.getDialog().findViewById(R.id.bgSelectionMain);
	}

	private View padlock(LinearLayout row) {
		// Each row holds the name at child 0, the padlock at child 1 and the radio button at child
		// 2.
		return row.getChildAt(1);
	}

	private SharedPreferences prefs() {
		return settings.getSharedPreferences((String) null, 0);
	}

	private void idle() {
		shadowOf(settings.getMainLooper()).idle();
	}

	private void fireAlarm() throws Exception {
		AlarmManager alarms = settings.getSystemService(AlarmManager.class);
		// Sending the alarm's own PendingIntent delivers the broadcast to AlarmService as
		// AlarmManager would, and idling lets the receiver run.
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		idle();
	}

	@Test
	public void dialogListsBackgroundsAndTappingAnUnlockedOneChoosesIt() {
		// With 3 remembered, unlockSkin unlocks skin 3 instead of the lowest locked skin, 2. Only
		// rows at indices 0 and 2 are then unlocked.
		skins.setOrderNumOfSkinToUnlock(3);
		skins.unlockSkin();
		LinearLayout rows = openDialog();
		assertEquals(6, rows.getChildCount());
		for (int i = 0; i < 6; i++) {
			LinearLayout row = (LinearLayout) rows.getChildAt(i);
			boolean unlocked = i == 0 || i == 2;
			assertEquals("Background " + (i + 1), ((TextView) row.getChildAt(0)).getText().toString());
			assertEquals(unlocked ? View.INVISIBLE : View.VISIBLE, padlock(row).getVisibility());
			// The radio buttons of locked rows are disabled, so those rows cannot be chosen
			// directly.
			assertEquals(unlocked, row.getChildAt(2).isEnabled());
		}

		Dialog dialog = backgrounds.getDialog();
		rows.getChildAt(2).performClick();
		assertEquals(3, prefs().getInt("optionBackground", 1));
		assertTrue(((RadioButton) ((LinearLayout) rows.getChildAt(2)).getChildAt(2)).isChecked());
		assertFalse(dialog.isShowing());

		// A lock screen created now reads optionBackground 3 and shows bg3.
		LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).create().get();
		assertEquals(R.drawable.bg3, shadowOf(lock.findViewById(R.id.lockRoot).getBackground()).getCreatedFromResId());
	}

	@Test
	public void lockedRowAlertsAndAWatchedVideoUnlocksIt() {
		LinearLayout rows = openDialog();
		rows.getChildAt(1).performClick();
		assertEquals("This background is locked. It will be unlocked for you soon.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// On a fresh install each call takes the lowest locked skin: 2, 3, 4 and then 5, which
		// leaves only 6 locked.
		for (int i = 0; i < 4; i++)
			skins.unlockSkin();
		// With a video ready, a locked row offers a video instead of the plain locked alert shown
		// above.
		CMSMain.setVideoReadyForActionID("video", true);
		rows.getChildAt(5).performClick();
		AlertDialog watch = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Watch a video to unlock this background?", shadowOf(watch).getMessage().toString());
		watch.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertTrue(skins.isUnlocked(6));
		assertEquals(6, prefs().getInt("optionBackground", 1));
		assertEquals(View.INVISIBLE, padlock((LinearLayout) rows.getChildAt(5)).getVisibility());
		assertEquals("Background unlocked", ShadowToast.getTextOfLatestToast());
		Object[] reported = new Object[1];
		backgrounds.setOnPreferenceChangeListener((preference, newValue) -> {
			reported[0] = newValue;
			return true;
		});
		// The new value reaches the change listener only when the dialog is dismissed.
		backgrounds.getDialog().dismiss();
		idle();
		assertEquals("the dismissed dialog reports the unlocked background", 6, reported[0]);
		assertNull("no locked skin left: the alarm is cancelled",
				shadowOf(settings.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
	}

	@Test
	public void alarmUnlocksOnlineAndWaitsForTheNetworkOffline() throws Exception {
		LinearLayout rows = openDialog();
		// Skin 1 starts unlocked, so the first alarm unlocks 2. The dialog that was already open
		// shows row 2's padlock hidden without being reopened.
		fireAlarm();
		assertTrue(skins.isUnlocked(2));
		Notification notification = shadowOf(settings.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Background 2 is now unlocked", shadowOf(notification).getContentText().toString());
		assertEquals(View.INVISIBLE, padlock((LinearLayout) rows.getChildAt(1)).getVisibility());

		ConnectivityManager connectivity = settings.getSystemService(ConnectivityManager.class);
		// The current network info is kept so it can be restored below.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// A null active network sends AlarmService into its offline branch, so skin 3 stays locked
		// and the waiting flag is set.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		fireAlarm();
		assertFalse(skins.isUnlocked(3));
		assertTrue(prefs().getBoolean("key_WaitingForOnline", false));

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// The connectivity broadcast leads to the waiting flag being cleared and the deferred
		// skin, 3, being unlocked.
		settings.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertFalse(prefs().getBoolean("key_WaitingForOnline", true));
		assertTrue(skins.isUnlocked(3));
	}
}
