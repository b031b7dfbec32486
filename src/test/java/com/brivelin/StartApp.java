/*
 * Stores LibraryServer's URL under the reader URL preference before the activity is built, so that
 * the app reads it on start. It resolves the launcher class from the package manager's launch
 * intent rather than naming it. It idles the main looper so that queued start work finishes. Only
 * then does it read the screen and draw it to a bitmap.
 */
package com.brivelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivelin.stub.LibraryServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, not a test (surefire runs it only when named): starts the server
 * stand-in, points the reader service at it, launches the manifest's launcher activity, prints the
 * texts the first screen shows and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		LibraryServer server = LibraryServer.start();
		Context app = RuntimeEnvironment.getApplication();
		CommonFun.setShareString(app, CommonFun.keyReaderUrl, server.url());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launch component is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		System.out.println("Started " + launcher.getSimpleName() + "; the screen shows:");
		printTexts(root);
		// The bitmap takes the decor view's laid-out size and draws the whole window into it.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, so a missing target folder gives
		// FileNotFoundException. The stream is closed even if compress fails.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-screen.png");
		// The server threads are daemons, so they do not keep the JVM alive.
		server.stop();
	}

	/**
	 * Walks the view tree depth first and skips any hidden view with its whole subtree. A TextView
	 * (including Button and EditText) prints its text. If the text is empty it prints the hint in
	 * parentheses: an empty EditText with hint "x" prints "EditText: (x)", and a null hint prints
	 * "(null)".
	 */
	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			System.out.println("  " + v.getClass().getSimpleName() + ": "
					+ (tv.getText().length() > 0 ? tv.getText() : "(" + tv.getHint() + ")"));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
