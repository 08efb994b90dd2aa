/*
 * Listens for connectivity changes and, once the device has a connected active network and the
 * stored waiting-for-online flag is true, clears that flag and broadcasts the show-notification
 * action.
 */
package com.valdario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	if (isOnline(context)){
    		
    		SharedPreferences prefs = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
    		
    		// The flag defaults to false, so nothing is sent unless it was stored as true.
    		if (prefs.getBoolean(context.getString(R.string.key_WaitingForOnline), false)) {
    			
    			SharedPreferences.Editor editor = prefs.edit();
    			// The flag is cleared before sending, so a later connectivity broadcast does not
    			// send the notification again.
    			editor.putBoolean(context.getString(R.string.key_WaitingForOnline), false);
    		  	editor.apply();  
    		  	
    			context.sendBroadcast(new Intent("com.Pck.Horror.Demon.Lock.Screen.AlarmService.action.SHOW_NOTIFICATION"));
    		}
    	}
    }
    
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Null means there is no active network, so it must be checked before calling isConnected.
        return ni != null && ni.isConnected();
    }
    
}
