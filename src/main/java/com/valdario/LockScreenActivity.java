/*
 * Shows a full-screen activity above the keyguard whose look comes from the default shared
 * preferences. It uses the background at optionBackground minus one in R.array.backgrounds, the
 * chosen unlock text and the chosen signal-strength colour. A telephony listener started in
 * onCreate updates the signal level and is removed in onDestroy. onCreate also installs the
 * activity as LockScreenReceiver's static listener and sets the restart flag. Only the unlock
 * button clears that flag before finishing; onUnlockCommand finishes and leaves it set.
 */
package com.valdario;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * The CLASSIC lock screen: the chosen background, the phone's signal strength in the chosen
 * colour and a button with the chosen unlock text.
 */
public class LockScreenActivity extends Activity implements LockScreenUtils.UnlockListener {

	private TelephonyManager mTelephonyManager;
	private PhoneStateListener mSignalListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SHOW_WHEN_LOCKED and FLAG_DISMISS_KEYGUARD let this activity appear over the system
		// lock screen and dismiss a non-secure one.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.lock_screen);

		SharedPreferences prefs = getSharedPreferences((String) null, Context.MODE_PRIVATE);

		TypedArray backgrounds = getResources().obtainTypedArray(R.array.backgrounds);
		findViewById(R.id.lockRoot).setBackgroundResource(
				backgrounds.getResourceId(prefs.getInt("optionBackground", 1) - 1, 0));
		backgrounds.recycle();

		Button unlockButton = findViewById(R.id.unlockButton);
		unlockButton.setText(prefs.getString(getString(R.string.key_ChosenUnlockText), getString(R.string.defaultUnlockText)));
		unlockButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike onUnlockCommand, this path clears the restart flag before finishing.
				LockScreenReceiver.shouldRestartLockScreen = false;
				finish();
			}
		});

		final TextView signalView = findViewById(R.id.signalStrength);
		signalView.setTextColor(prefs.getInt("key_SelectedSignalStrengthColor", Color.WHITE));
		// The text shows level 0 until the first signal callback arrives.
		signalView.setText(getString(R.string.signal_strength, 0));
		mSignalListener = new PhoneStateListener() {

			@Override
			public void onSignalStrengthsChanged(SignalStrength signalStrength) {
				// getLevel gives a coarse bar level from 0 to 4, not a raw strength.
				signalView.setText(getString(R.string.signal_strength, signalStrength.getLevel()));
			}
		};
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		// These are static fields, so the most recently created lock screen replaces any earlier
		// listener.
		LockScreenReceiver.listener = this;
		LockScreenReceiver.shouldRestartLockScreen = true;
	}

	@Override
	protected void onDestroy() {
		// Stopping callbacks here keeps the telephony service from holding on to this destroyed
		// activity and its TextView.
		mTelephonyManager.listen(mSignalListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public void onUnlockCommand() {
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back does not unlock the lock screen.
	}
}
