package com.valdario;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

/**
 * Lets the user pick a colour by name; the colour is stored as an int under the preference's
 * key and shown in the preference's row.
 */
public class ColorSelectionDialog extends DialogPreference {

	public ColorSelectionDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		builder.setPositiveButton(null, null);
		builder.setItems(R.array.colorNames, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String[] colorValues = getContext().getResources().getStringArray(R.array.colorValues);
				persistInt(Color.parseColor(colorValues[which]));
				updateColorPreview(getContext(), ColorSelectionDialog.this);
			}
		});
	}

	/**
	 * Shows the stored colour (white by default) in the preference's summary: a swatch in the
	 * colour, then its name in the summary's own colour, so that it stays readable.
	 */
	public static void updateColorPreview(Context context, Preference preference) {
		int color = preference.getSharedPreferences().getInt(preference.getKey(), Color.WHITE);
		String[] colorNames = context.getResources().getStringArray(R.array.colorNames);
		String[] colorValues = context.getResources().getStringArray(R.array.colorValues);
		String name = "";
		for (int i = 0; i < colorValues.length; i++)
			if (Color.parseColor(colorValues[i]) == color)
				name = colorNames[i];
		SpannableString summary = new SpannableString("\u25A0 " + name);
		summary.setSpan(new ForegroundColorSpan(color), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		preference.setSummary(summary);
	}
}
