package com.valdario.noblesse;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;

import com.valdario.R;

/**
 * Keeps which skins (the backgrounds 1..N of R.array.backgrounds) are unlocked. Background 1
 * starts unlocked, the others locked until a watched video or a notification unlocks them.
 */
public class LordOfTheSkins {

	private static final String KEY_SKIN_UNLOCKED_PREFIX = "skinUnlocked";
	private static final String KEY_SKIN_TO_UNLOCK = "skinToUnlock";

	private static LordOfTheSkins sInstance;

	private final SharedPreferences prefs;
	private final int totalNumOfSkins;

	private LordOfTheSkins(Context context) {
		prefs = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
		TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.backgrounds);
		totalNumOfSkins = backgrounds.length();
		backgrounds.recycle();
	}

	public static synchronized LordOfTheSkins getInstance(Context context) {
		if (sInstance == null)
			sInstance = new LordOfTheSkins(context.getApplicationContext());
		return sInstance;
	}

	public int getTotalNumOfSkins() {
		return totalNumOfSkins;
	}

	/** orderNum is 1-based. */
	public boolean isUnlocked(int orderNum) {
		return prefs.getBoolean(KEY_SKIN_UNLOCKED_PREFIX + orderNum, orderNum == 1);
	}

	public boolean isThereAnyLockedSkin() {
		return lowestLockedSkin() > 0;
	}

	/** Remembers which skin the next unlockSkin() unlocks. */
	public void setOrderNumOfSkinToUnlock(int orderNum) {
		prefs.edit().putInt(KEY_SKIN_TO_UNLOCK, orderNum).apply();
	}

	/**
	 * Unlocks the remembered skin, or the lowest locked one when none is remembered or that one
	 * is unlocked already, and gives its number; 0 when every skin is unlocked.
	 */
	public int unlockSkin() {
		int orderNum = prefs.getInt(KEY_SKIN_TO_UNLOCK, 0);
		if (orderNum < 1 || orderNum > totalNumOfSkins || isUnlocked(orderNum))
			orderNum = lowestLockedSkin();
		if (orderNum > 0)
			prefs.edit().putBoolean(KEY_SKIN_UNLOCKED_PREFIX + orderNum, true).apply();
		return orderNum;
	}

	/** A user who had chosen a background before skins were locked keeps it unlocked. */
	public void updateOldUsersData(Context context) {
		if (prefs.contains("optionBackground"))
			prefs.edit().putBoolean(KEY_SKIN_UNLOCKED_PREFIX + prefs.getInt("optionBackground", 1), true).apply();
	}

	private int lowestLockedSkin() {
		for (int i = 1; i <= totalNumOfSkins; i++)
			if (!isUnlocked(i))
				return i;
		return 0;
	}
}
