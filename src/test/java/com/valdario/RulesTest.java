/*
 * Robolectric tests for LordOfTheSkins' unlock order and old-user migration, and for TextUtils'
 * title shortening and capitalising, each starting from reset app state.
 */
package com.valdario;

import android.content.Context;

import com.valdario.noblesse.LordOfTheSkins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void unlockSkinTakesTheRememberedSkinElseTheLowestLocked() {
		LordOfTheSkins skins = LordOfTheSkins.getInstance(context);
		assertEquals(6, skins.getTotalNumOfSkins());
		skins.setOrderNumOfSkinToUnlock(4);
		// The stored value still says 4 after this. Because 4 is now unlocked, the next call falls
		// back to the lowest locked skin, 2, and then 3, 5 and 6 follow.
		assertEquals(4, skins.unlockSkin());
		assertEquals("remembered one already unlocked", 2, skins.unlockSkin());
		assertEquals(3, skins.unlockSkin());
		assertEquals(5, skins.unlockSkin());
		assertEquals(6, skins.unlockSkin());
		assertFalse(skins.isThereAnyLockedSkin());
		// With all six unlocked, lowestLockedSkin returns 0 and nothing is written.
		assertEquals("nothing left to unlock", 0, skins.unlockSkin());
	}

	@Test
	public void oldUsersKeepTheirChosenBackground() {
		// A stored optionBackground of 5 counts as an earlier choice, so updateOldUsersData
		// unlocks 5 alone.
		context.getSharedPreferences((String) null, 0).edit().putInt("optionBackground", 5).apply();
		LordOfTheSkins skins = LordOfTheSkins.getInstance(context);
		skins.updateOldUsersData(context);
		assertTrue(skins.isUnlocked(5));
		assertFalse(skins.isUnlocked(4));
	}

	@Test
	public void adTextsAreShortenedAndCapitalised() {
		assertEquals("Short title", TextUtils.formatTitleText("Short title", 11));
		// "A very long title" has 17 characters, more than 12. It keeps 12 minus 3, that is 9
		// characters, then adds three dots, giving exactly 12.
		assertEquals("A very lo...", TextUtils.formatTitleText("A very long title", 12));
		assertEquals("INSTALL NOW", TextUtils.formatCallToActionText("Install now"));
	}
}
