/*
 * Schedules a roughly daily repeating broadcast back to this receiver. On each delivery while
 * online, it unlocks one skin through LordOfTheSkins, posts a notification naming it and
 * broadcasts the skin's number. While offline it only sets a waiting flag in the default shared
 * preferences and returns. startAlarm, stopAlarm and the alarm all use one PendingIntent identity:
 * request code 0 with an explicit intent to this class. Because of that, the FLAG_NO_CREATE check
 * and the cancel calls refer to the same broadcast. Once no locked skin remains, onReceive cancels
 * the alarm itself.
 */
package com.valdario;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valdario.noblesse.LordOfTheSkins;

/**
 * Unlocks one locked background a day: a repeating alarm broadcasts SHOW_NOTIFICATION, and
 * on it, once online, a skin is unlocked and a notification tells the user which.
 */
public class AlarmService extends BroadcastReceiver {

	/**
	 * A fixed ID makes a newer unlock notification replace an earlier one that is still shown,
	 * rather than adding a second one.
	 */
	private static final int NOTIFICATION_ID = 1;

	public void startAlarm(Context context) {
		// Set once: setting it again would put the first notification off by another day.
		if (showNotificationIntent(context, PendingIntent.FLAG_NO_CREATE) != null)
			return;
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake a sleeping device. The first trigger is one day from now, and inexact
		// repeating lets the system batch deliveries around the daily interval.
		alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, showNotificationIntent(context, 0));
	}

	public void stopAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Flag 0 returns the existing matching PendingIntent or creates one. This lets the
		// AlarmManager cancel find the scheduled alarm.
		PendingIntent showNotification = showNotificationIntent(context, 0);
		alarmManager.cancel(showNotification);
		// Cancelling the PendingIntent itself is what makes the FLAG_NO_CREATE lookup in
		// startAlarm return null afterwards, so a later startAlarm can schedule again.
		showNotification.cancel();
	}

	/**
	 * PendingIntent equality ignores flags. Both callers therefore get the same broadcast, because
	 * the request code and the explicit component match.
	 */
	private PendingIntent showNotificationIntent(Context context, int flags) {
		return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmService.class), flags);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (!ConnectionChangeReceiver.isOnline(context)) {
			// ConnectionChangeReceiver sends SHOW_NOTIFICATION again once online
			SharedPreferences prefs = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
			prefs.edit().putBoolean(context.getString(R.string.key_WaitingForOnline), true).apply();
			return;
		}

		LordOfTheSkins skinsLord = LordOfTheSkins.getInstance(context);
		// unlockSkin returns 0 when every skin is already unlocked, so in that case no
		// notification or broadcast is sent.
		int unlockedSkin = skinsLord.unlockSkin();
		if (unlockedSkin > 0) {
			Notification notification = new Notification.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(context.getString(R.string.notification_title))
					.setContentText(context.getString(R.string.notification_text, unlockedSkin))
					.setContentIntent(PendingIntent.getActivity(context, 0,
							new Intent(context, LockScreenSettings.class), 0))
					.setAutoCancel(true)
					.build();
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);

			// The action is the package name followed by the settings constant. The unlocked
			// number travels in the BGD_TO_UNLOCK_NUM extra.
			context.sendBroadcast(new Intent(context.getPackageName() + LockScreenSettings.CUSTOM_INTENT_ACTION)
					.putExtra(LockScreenSettings.BGD_TO_UNLOCK_NUM, unlockedSkin));
		}

		// This check runs even when nothing was unlocked, so an alarm that still fires after every
		// skin is unlocked cancels itself.
		if (!skinsLord.isThereAnyLockedSkin())
			stopAlarm(context);
	}
}
