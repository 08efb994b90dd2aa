/*
 * Shows no screen: on creation it broadcasts the package-prefixed preview action, which
 * LockScreenReceiver answers by starting the lock screen activity, then finishes.
 */
package com.valdario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LockScreenSelectionActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);		
		
		sendBroadcast( new Intent("com.Pck.Horror.Demon.Lock.Screen"+LockScreenReceiver.ACTION_PREVIEW_LOCK_ACTIVITY_SUFFIX) );
		
		finish();
	}
}
