package com.dratabex;

import static org.junit.Assert.assertEquals;

import com.dratabex.util.ConfigUtil;
import com.norvedex.gd.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends ServerTest {

	@Test
	public void freshInstallOpensServerSetupThenTheLoginScreen() throws Exception {
		int port = ConfigUtil.serverPort;
		freshInstall(); // no server.xml yet
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ServerConfigActivity config = next(welcome, ServerConfigActivity.class);
		type(config, R.id.server_ip, "127.0.0.1");
		type(config, R.id.server_port, String.valueOf(port));
		click(config, R.id.btn_config_sure);
		assertEquals("配置成功", toast());
		next(config, LoginActivity.class);
	}
}
