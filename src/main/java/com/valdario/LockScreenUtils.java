package com.valdario;

public class LockScreenUtils {

	/**
	 * Implemented by the lock screen shown; LockScreenReceiver calls it to close the lock
	 * screen, for example when a call rings.
	 */
	public interface UnlockListener {
		void onUnlockCommand();
	}
}
