/*
 * Tests the first-run path: with no stored server setup, the welcome screen opens the server setup
 * screen, and saving an address there leads on to login. Also checks that the application's
 * channel name equals the manifest meta-data.
 */
package com.dratabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dratabex.application.RFCAApplication;
import com.dratabex.util.ConfigUtil;
import com.norvedex.gd.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends ServerTest {

	@Test
	public void freshInstallOpensServerSetupThenTheLoginScreen() throws Exception {
		int port = ConfigUtil.serverPort;
		// startServer already wrote the server setup; this call deletes it again, so the welcome
		// screen sees a first run.
		freshInstall(); // no server.xml yet
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ServerConfigActivity config = next(welcome, ServerConfigActivity.class);
		type(config, R.id.server_ip, "127.0.0.1");
		type(config, R.id.server_port, String.valueOf(port));
		click(config, R.id.btn_config_sure);
		assertEquals("配置成功", toast());
		next(config, LoginActivity.class);
	}

	@Test
	public void channelIsTheOneThatTheBuildPackagedInTheManifest() throws Exception {
		Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
		assertTrue(meta.containsKey("JPUSH_CHANNEL")); // empty in the plain build, -Dchannel=yw for the yw one
		// The meta-data value and channelName must match, including when both are empty.
		assertEquals(meta.getString("JPUSH_CHANNEL"), RFCAApplication.channelName);
	}
}
