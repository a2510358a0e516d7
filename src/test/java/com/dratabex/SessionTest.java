package com.dratabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dratabex.application.RFCAApplication;
import com.dratabex.util.PreferencesUtils;
import com.norvedex.gd.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SessionTest extends ServerTest {

	@Test
	public void passwordLoginFillsTheSpacesAndOpensTheMainScreen() throws Exception {
		MainFragmentActivity main = login();
		assertNotNull(PreferencesUtils.getString(app, "token"));
		assertEquals("2", PreferencesUtils.getString(app, "A04c"));
		assertEquals("op01", RFCAApplication.instance.getRfcaDao().queryUserByNewTime().getUserName());
		assertNotNull(main);
	}

	@Test
	public void wrongPasswordShowsTheServersText() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginName, "op01");
		type(login, R.id.loginPwd, "bad");
		click(login, R.id.btnLogin);
		assertEquals("密码错误", toast());
	}
}
