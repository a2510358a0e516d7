package com.dratabex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dratabex.db.RFCADao;
import com.dratabex.service.CodeService;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.PublicConstant;
import com.norvedex.gd.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/** The app against the backend stand-in on loopback, configured as a user does on the setup screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.Spec.class })
public abstract class ServerTest {
	protected BackendServer server;
	protected Application app;
	protected ServiceController<CodeService> service;

	@Before
	public void startServer() throws Exception {
		// Clears the previous test's database helper and files first. The directories below are
		// made again after it.
		freshInstall();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// freshInstall removed these, so they are made again before any screen writes into them.
		for (String dir : new String[] { PublicConstant.XmlFilePath, PublicConstant.SnapImagePath, PublicConstant.LogPath }) {
			new File(dir).mkdirs();
		}
		server = new BackendServer();
		// start() binds a free loopback port and returns it. The app is pointed at it as the setup
		// screen would do.
		ConfigUtil.setServerConfig("127.0.0.1", server.start());
	}

	/** As on a fresh install: no database kept from an earlier test (the app holds its helper statically), no files under RFCA. */
	public static void freshInstall() throws Exception {
		// The static singleton is cleared by reflection, so the next access opens a new database
		// instead of the one the previous test left open.
		Field field = RFCADao.class.getDeclaredField("rfcaDao");
		field.setAccessible(true);
		field.set(null, null);
		// The parent of the XML folder is the app's root folder, so everything under it goes.
		delete(new File(PublicConstant.XmlFilePath).getParentFile());
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		// Children go first because a directory is only deleted once it is empty.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** The background service that sign-in starts, its push-channel client on the stand-in's channel at the app's "tcpPort". */
	protected void startService() throws Exception {
		server.startPush(9966);
		service = Robolectric.buildService(CodeService.class).create().startCommand(0, 1);
		waitFor("the push channel client", server::pushConnected);
	}

	@After
	public void stopServer() throws Exception {
		if (service != null) { // its client stops reconnecting, as on the app's exit
			service.destroy();
			// Lets the work that destroy posted run before the wait.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5500); // the client lets go of its receiver 5 s after its session closes: while this app is up
		}
		server.stop();
	}

	/** Runs the main looper until the condition holds: the app's worker threads post their results to it. */
	public static <T> T waitFor(String what, Callable<T> condition) throws Exception {
		// Up to 200 rounds 50 ms apart: about 10 s, plus the time each idle takes.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			// Null and FALSE mean not yet. Any other value, including 0, is the result, so a
			// condition can return an index.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** The screen that {@code from} starts next, built as the system would. */
	public static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		// getNextStartedActivity takes the intent off the queue, so the first screen started is
		// the one checked. A different screen started earlier fails here.
		Intent intent = waitFor(type.getSimpleName(), () -> shadowOf(from).getNextStartedActivity());
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void click(Activity activity, int id) {
		// A missing view fails as an assertion rather than a NullPointerException.
		assertNotNull(activity.findViewById(id));
		activity.findViewById(id).performClick();
		// Runs what the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String toast() throws Exception {
		// The latest toast text stays until another is shown, so a toast from earlier in the same
		// test also ends this wait.
		return waitFor("a toast", ShadowToast::getTextOfLatestToast);
	}

	/** Signs in on the login screen with the seed's collector and returns the main screen it opens. */
	public MainFragmentActivity login() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginName, "op01");
		type(login, R.id.loginPwd, "123456");
		click(login, R.id.btnLogin);
		return next(login, MainFragmentActivity.class);
	}
}
