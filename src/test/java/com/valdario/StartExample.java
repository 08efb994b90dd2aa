/*
 * Launches the app's launcher activity under Robolectric with native graphics, prints the title
 * and any summary of each preference its list shows, and draws its laid-out window into a PNG.
 */
package com.valdario;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, prints the preferences it shows and saves a picture of
 * its window as target/settings.png. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.valdario");
		// The class comes from the manifest's launch intent, and the cast below assumes it is
		// LockScreenSettings.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		LockScreenSettings settings = (LockScreenSettings) Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs the queued main-looper tasks so that posted work finishes before the list is read.
		shadowOf(settings.getMainLooper()).idle();

		ListAdapter shown = settings.getListView().getAdapter();
		for (int i = 0; i < shown.getCount(); i++) {
			Preference preference = (Preference) shown.getItem(i);
			System.out.println(preference.getTitle() + (preference.getSummary() == null ? "" : " - " + preference.getSummary()));
		}

		View window = settings.getWindow().getDecorView();
		// The window has a nonzero size only because setup made the activity visible, and a zero
		// size makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream("target/settings.png")) {
			// The quality setting is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Saved target/settings.png");
	}
}
