package com.dratabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratabex.application.RFCAApplication;
import com.dratabex.util.ConfigUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/**
 * The start example: the backend stand-in on a free loopback port, then the manifest's launcher activity
 * under Robolectric; each screen it opens is built in turn and the texts it shows are printed, until a
 * screen opens no other (with the server set up, the login screen).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	public static void main(String[] args) {
		// Running through JUnitCore lets the Robolectric runner set up its sandbox around the app
		// classes.
		Result result = new JUnitCore().run(StartExample.class);
		if (!result.wasSuccessful()) {
			// Only the first failure is printed.
			System.err.println(result.getFailures().get(0).getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1); // the app's worker threads would keep the JVM alive
	}

	/** Runs in Robolectric's sandbox (JUnit is only its harness; the class is not among the tests that surefire runs). */
	@Test
	public void start() throws Exception {
		BackendServer server = new BackendServer();
		int port = server.start();
		System.out.println("backend stand-in on 127.0.0.1:" + port);
		ConfigUtil.setServerConfig("127.0.0.1", port);
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("channel: \"" + RFCAApplication.channelName + "\""); // JPUSH_CHANNEL in the manifest
		// The manifest's launcher activity, as a tap on the app icon would start it.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			// Built with the intent that started it, so its extras reach the screen. A class that
			// is not an activity fails at asSubclass.
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			System.out.println("== " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView());
			// Cleared, so a screen that starts nothing within about 10 s (100 rounds of 100 ms)
			// ends the walk.
			intent = null;
			for (int i = 0; i < 100 && intent == null; i++) { // a screen may open the next one after a while
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(screen).getNextStartedActivity();
			}
		}
		server.stop();
	}

	private static void print(View view) {
		// An invisible view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint instead.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("  " + shown);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
