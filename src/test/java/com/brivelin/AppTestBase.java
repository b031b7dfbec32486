package com.brivelin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.brivelin.stub.LibraryServer;


import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the server stand-in once, points the reader service at it and clears the cached e-book
 * server address before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** An address where nothing listens. */
	static final String DEAD_URL = "http://127.0.0.1:1";
	static LibraryServer server;
	Context app;

	@Before
	public void setUpServer() throws Exception {
		if (server == null) {
			server = LibraryServer.start();
		}
		app = RuntimeEnvironment.getApplication();
		CommonFun.setShareString(app, CommonFun.keyReaderUrl, server.url());
		CommonFun.setBaseUrl(app, null);
	}

	interface Condition {
		boolean met() throws Exception;
	}

	/** Runs the main looper until the condition holds, while background threads do their work. */
	static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.met()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	static void waitForToast(String text) throws Exception {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
