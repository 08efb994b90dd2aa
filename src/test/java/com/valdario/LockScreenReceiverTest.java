/*
 * Robolectric tests for when the lock screen appears: on screen off while LockScreenService runs,
 * on boot when it is enabled, and again after a missed call. broadcast sends an intent and drains
 * the main looper so that receivers have run before the assertions. phoneState wraps the
 * phone-state action around a call state. nextLockScreen pops the next started activity and
 * returns it only if it targets LockScreenActivity. The first test also checks that the lock
 * screen it shows uses the stored background, unlock text and signal colour.
 */
package com.valdario;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenReceiverTest {

	private Application context;
	private ShadowApplication app;

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		context = RuntimeEnvironment.getApplication();
		app = shadowOf(context);
	}

	private void broadcast(Intent intent) {
		context.sendBroadcast(intent);
		shadowOf(context.getMainLooper()).idle();
	}

	private void phoneState(String state) {
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
	}

	private Intent nextLockScreen() {
		Intent started = app.getNextStartedActivity();
		// getNextStartedActivity removes the intent from the queue, so each call sees a newer
		// start. A start of any other activity counts as none.
		return started != null && started.getComponent().getClassName().equals(LockScreenActivity.class.getName()) ? started : null;
	}

	@Test
	public void screenOffShowsTheLockScreenWhileTheServiceRuns() {
		// These values are written before the lock screen is built, because it reads them only
		// once, in onCreate.
		context.getSharedPreferences((String) null, 0).edit().putInt("optionBackground", 3)
				.putString("key_ChosenUnlockText", "Go").putInt("key_SelectedSignalStrengthColor", Color.GREEN).apply();
		// Creating the service registers the screen-off receiver; startCommand only returns
		// START_STICKY.
		ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Intent shown = nextLockScreen();
		assertNotNull(shown);

		LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, shown).setup().get();
		assertEquals(R.drawable.bg3, shadowOf(lock.findViewById(R.id.lockRoot).getBackground()).getCreatedFromResId());
		assertEquals("Go", ((TextView) lock.findViewById(R.id.unlockButton)).getText().toString());
		assertEquals(Color.GREEN, ((TextView) lock.findViewById(R.id.signalStrength)).getCurrentTextColor());
		// onCreate sets the restart flag.
		assertTrue(LockScreenReceiver.shouldRestartLockScreen);

		// onBackPressed is empty, so the activity keeps running.
		lock.onBackPressed();
		assertFalse("back does not unlock", lock.isFinishing());
		lock.findViewById(R.id.unlockButton).performClick();
		assertTrue(lock.isFinishing());
		assertFalse(LockScreenReceiver.shouldRestartLockScreen);

		// Destroying the service unregisters its receiver, so this screen-off reaches no receiver.
		service.destroy();
		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertNull("a stopped service no longer locks", nextLockScreen());
	}

	@Test
	public void bootStartsServiceAndLockScreenOnlyWhenEnabled() {
		// With no enable value stored yet, boot both starts the service and shows the lock screen.
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(LockScreenService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertNotNull(nextLockScreen());

		// Once the lock screen is disabled, boot stops the service instead of starting it.
		context.getSharedPreferences((String) null, 0).edit().putBoolean("key_LockScreenEnabled", false).apply();
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(LockScreenService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertNull(app.getNextStartedService());
		assertNull(nextLockScreen());
	}

	@Test
	public void missedCallBringsTheLockScreenBackAndAnsweredCallDoesNot() {
		LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		// Ringing finishes the lock screen. Going idle straight from ringing counts as a missed
		// call and shows it again.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertTrue("ringing closes the lock screen", lock.isFinishing());
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertNotNull("missed call", nextLockScreen());

		// Passing through offhook marks the call as answered, so the following idle shows nothing.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertNull("answered call", nextLockScreen());
	}
}
