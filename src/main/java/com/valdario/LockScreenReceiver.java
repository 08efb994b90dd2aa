package com.valdario;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import java.util.HashMap;

public class LockScreenReceiver extends BroadcastReceiver { 
 
	public static final String ACTION_PREVIEW_LOCK_ACTIVITY_SUFFIX = ".LockScreenReceiver.PREVIEW_LOCKSCREEN";
	
	public static  LockScreenUtils.UnlockListener listener;
	
	public static boolean shouldRestartLockScreen = false;
	
	private static HashMap<String, String> sLockActivitiesMap;
	private static boolean sWasRinging = false;
	private static boolean sIsCallReceived = false;		
	
	private static boolean sIsLockActivitiesMapIntialized = false;
	
	@Override
    public void onReceive(Context context, Intent intent) {
        
		final String thisAppPackageName = "com.Pck.Horror.Demon.Lock.Screen";
		final String previewActionName = thisAppPackageName + ACTION_PREVIEW_LOCK_ACTIVITY_SUFFIX;
				
        if (!sIsLockActivitiesMapIntialized)
        	initLockActivitiesMap(context);
        
        switch (intent.getAction()) {
        
        	case Intent.ACTION_SCREEN_OFF:
        		startLockScreenActivity(context);
        	break;
        
        	case Intent.ACTION_BOOT_COMPLETED:
        		refreshLockScreenWhenReboot(context);
        	break;
        
        	case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
        		handleLockScreenWhenIncomingPhoneCall(context, intent);
        	break;
        	
        	default:
        		
        		if (previewActionName.equalsIgnoreCase(intent.getAction())) {
        		
        			startLockScreenActivity(context);
        		}
        }
    }

	/**
     * Ucita iz resources array sve aktivnosti i njihova polja <Key - Value> snimi u HashMap
     * koji je unutar ovog receivera i uzima se prilikom pokretanja.
     */
    private static void initLockActivitiesMap(Context context){
		    	
    	String[] lockScreenNicknames   = context.getResources().getStringArray(R.array.lockScreenNicknames);
		String[] lockScreenActivities = context.getResources().getStringArray(R.array.lockScreenActivities);
		
		int numOfLockScreenActivities = lockScreenNicknames.length;
		
		sLockActivitiesMap = new HashMap<>( numOfLockScreenActivities );
		
		for (int i = 0; i < numOfLockScreenActivities; i++)			
			sLockActivitiesMap.put(lockScreenNicknames[i], lockScreenActivities[i]);
		
		sIsLockActivitiesMapIntialized = true;
	}
	
	/**
	 * Metod koji nalazi ime klase za lock screen activity na osnovu odabrane 
	 * opcije u Preferenci (npr. CLASSIC) i njeno pokretanje.
	 */
	private void startLockScreenActivity(Context context){
			
		// Nadjemo nickname klase koja sadrzi activity
		String packageName = getClass().getPackage().getName();
		String className = sLockActivitiesMap.get(context.getString(R.string.particles_mode));
		
		//Napravimo instancu klase za activity
		Class<?> classToStart;
		
		try{
			classToStart = Class.forName(packageName+"."+className);
		}
		catch (Exception e){			
			Log.i("LockScreen", "LockScreenReceiver.startLockScreenActivity(), exception pri ucitavanju klase");
			return;
		}
		
		//Definisemo koju cemo aktivnost pokrenuti
    	final ComponentName componentToStart = new ComponentName(context.getApplicationContext(), classToStart);
    	
    	//Pokrenemo fullscreen activity
    	final Intent i = new Intent();
    	i.setComponent(componentToStart);
    	i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);       	
    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	i.addFlags(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
    	context.startActivity(i);		
	}
		
	private void refreshLockScreenWhenReboot(Context context){
		
		SharedPreferences prefs = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
		boolean isLockScreenEnabled = prefs.getBoolean(context.getString(R.string.key_LockScreenEnabled), true);
		
		if (isLockScreenEnabled){
			
			context.startService(new Intent(context, LockScreenService.class));
			startLockScreenActivity(context);
		}
		else			
			context.stopService(new Intent(context, LockScreenService.class));
	}
		
	private void handleLockScreenWhenIncomingPhoneCall(Context context, Intent intent){
			
		//New incoming phone call! 
		//Turn off lock screen if it is enabled
		SharedPreferences prefs = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
		boolean isLockScreenEnabled = prefs.getBoolean(context.getString(R.string.key_LockScreenEnabled), true);
			
		if (isLockScreenEnabled){
				
			if (shouldRestartLockScreen){
									
				String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			
				//if call is ringing, it is time to remember that phone is ringing and shut down the lock screen
				if (TelephonyManager.EXTRA_STATE_RINGING.equalsIgnoreCase(phoneState)){
					
					sWasRinging = true;
					
					if (listener != null)
						//Unlock lock screen
						listener.onUnlockCommand();
				}
				else 
					//if phone is ringing and then receiving a call, this will eventually happen
				if (TelephonyManager.EXTRA_STATE_OFFHOOK.equalsIgnoreCase(phoneState))
					sIsCallReceived = true;
				else 
					//if call was received, has to be ended and it's time to start lock screen
					//and leave incoming phone call unchanged
				if (TelephonyManager.EXTRA_STATE_IDLE.equalsIgnoreCase(phoneState)){
					
					if ( sWasRinging && !sIsCallReceived) {
						
						//start lock screen
						startLockScreenActivity(context);
					}
					
					sWasRinging = false;
					sIsCallReceived = false;
				}			
			}		
		}		
	}
}
