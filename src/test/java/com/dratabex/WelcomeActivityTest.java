package com.dratabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.norvedex.gd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void freshInstallOpensServerSetup() throws Exception {
		ServerTest.freshInstall();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(welcome).getNextStartedActivity();
		}
		assertNotNull("welcome opened no screen", next);
		assertEquals(ServerConfigActivity.class.getName(), next.getComponent().getClassName());
		ServerConfigActivity config = Robolectric.buildActivity(ServerConfigActivity.class, next).setup().get();
		assertNotNull((Button) config.findViewById(R.id.btn_config_sure));
	}
}
