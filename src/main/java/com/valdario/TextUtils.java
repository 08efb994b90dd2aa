package com.valdario;

import java.util.Locale;

public class TextUtils {

	/**
	 * Shortens a title to at most maxLength characters, ending in "..." when it cuts.
	 */
	public static String formatTitleText(String title, int maxLength) {
		if (title.length() <= maxLength)
			return title;
		return title.substring(0, maxLength - 3) + "...";
	}

	/**
	 * The text on an ad's button, in capitals.
	 */
	public static String formatCallToActionText(String callToAction) {
		return callToAction.toUpperCase(Locale.getDefault());
	}
}
