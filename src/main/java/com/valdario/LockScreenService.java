package com.valdario;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Keeps a LockScreenReceiver registered for the screen turning off, which Android delivers
 * only to registered receivers, while the lock screen is enabled.
 */
public class LockScreenService extends Service {

	private LockScreenReceiver mReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		mReceiver = new LockScreenReceiver();
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
