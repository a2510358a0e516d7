/*
 * Drives the sign-in and session flows through real activities under Robolectric against the fake
 * server from ServerTest, using the inherited login, click, type, next, toast, waitFor and
 * startService helpers. The tests cover password, card and switched-user sign-in, the saved server
 * address, the main tabs and an expired token. They also cover messages pushed over the push
 * channel and through JPush, forced offline with reconnect or sign-out, a dropped push channel,
 * and logout. Card sign-in swaps IsoDep for the Card shadow. Flows that end in System.exit run
 * through untilExit, so the test JVM survives them.
 */
package com.dratabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.dratabex.alarm.AlarmFragment;
import com.dratabex.application.RFCAApplication;
import com.dratabex.arrears.ArrearsFragment;
import com.dratabex.charge.ChargeFragment;
import com.dratabex.charge.model.User;
import com.dratabex.db.RFCADao;
import com.dratabex.gridview.PullToRefreshGridView;
import com.dratabex.mina.ForceOffLineActivitiy;
import com.dratabex.mina.MinaMainClient;
import com.dratabex.set.ExitActivity;
import com.dratabex.set.SetFragment;
import com.dratabex.set.model.SpacesInfo;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;
import com.norvedex.gd.R;

import java.io.File;
import java.math.BigInteger;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowToast;

import utiles.OkHttpURLResponse;

public class SessionTest extends ServerTest {

	@Test
	public void passwordLoginFillsTheSpacesAndOpensTheMainScreen() throws Exception {
		MainFragmentActivity main = login();
		assertNotNull(PreferencesUtils.getString(app, "token"));
		// Checks a value that sign-in stores in preferences, alongside the token.
		assertEquals("2", PreferencesUtils.getString(app, "A04c"));
		// The newest stored user must be the operator who just signed in.
		assertEquals("op01", dao().queryUserByNewTime().getUserName());
		assertNotNull(main);
	}

	@Test
	public void wrongPasswordShowsTheServersText() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginName, "op01");
		type(login, R.id.loginPwd, "bad");
		click(login, R.id.btnLogin);
		// The toast carries the server's own error text for a bad password.
		assertEquals("密码错误", toast());
	}

	@Test
	public void savedServerAddressIsUsedByTheNextRequest() throws Exception {
		// Taken before the config is cleared, so the fake server's port can be typed into the
		// config screen.
		int port = ConfigUtil.serverPort;
		new File(PublicConstant.XmlFilePath, "server.xml").delete(); // a fresh install
		ConfigUtil.serverIP = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.update_config);
		ServerConfigActivity config = next(login, ServerConfigActivity.class);
		type(config, R.id.server_ip, "127.0.0.1");
		type(config, R.id.server_port, "" + port);
		click(config, R.id.btn_config_sure);
		assertEquals("配置成功", toast());
		next(config, LoginActivity.class);
		ConfigUtil.serverIP = null; // the app restarted: the address comes from server.xml
		// This sign-in can succeed only if the request goes to the address saved in server.xml.
		assertNotNull(login());
	}

	@Test
	@Config(shadows = Card.class)
	public void cardLoginAfterAnEarlierSessionOpensTheMainScreen() throws Exception {
		ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
		// Switches the login screen to card mode; newIntent then hands it the tag as a tapped card
		// would.
		click(first.get(), R.id.tie_card_login_rela);
		first.newIntent(card());
		// With no earlier sign-in on this handset, the card is refused as an expired session.
		assertEquals("登录过期,请重新登录.", toast()); // no session on this handset yet
		login();
		ActivityController<LoginActivity> again = Robolectric.buildActivity(LoginActivity.class).setup();
		again.newIntent(card()); // card login stays chosen
		next(again.get(), MainFragmentActivity.class);
		assertEquals("op01", dao().queryUserByNewTime().getUserName());
	}

	@Test
	public void switchUserSignsInAnotherOperator() throws Exception {
		login();
		// The comment's reason: the following sign-in must fall in a later second so that
		// queryUserByNewTime returns it.
		Thread.sleep(1000); // users are ordered by their sign-in second
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.switch_user_id);
		SwitchUserActivity sw = next(login, SwitchUserActivity.class);
		type(sw, R.id.switch_loginName, "admin");
		type(sw, R.id.switch_loginPwd, "admin123");
		Object spaces = server.find("lots", "id", "101").remove("spaces"); // the server fails to list them
		click(sw, R.id.switch_btnLogin);
		waitFor("the message", () -> ShadowToast.showedToast("请检查是否正确绑定停车场、检查网络是否可用、服务器参数配置是否正确、服务器故障"));
		// A failed switch must not leave the screen.
		assertNull(shadowOf(sw).getNextStartedActivity());
		server.find("lots", "id", "101").put("spaces", spaces);
		click(sw, R.id.switch_btnLogin);
		next(sw, MainFragmentActivity.class);
		User user = dao().queryUserByNewTime();
		assertEquals("admin", user.getUserName());
		// The switched-in admin is stored with role "0".
		assertEquals("0", user.getRole());
	}

	@Test
	public void tabButtonsShowTheirScreensAndAnExpiredSessionAsksToSignInAgain() throws Exception {
		MainFragmentActivity main = login();
		// Tab ids and fragment classes are paired by index; each click must show that fragment in
		// realtabcontent.
		int[] tabs = { R.id.radio_snap, R.id.radio_alarm, R.id.radio_set, R.id.radio_charge };
		Class<?>[] screens = { ArrearsFragment.class, AlarmFragment.class, SetFragment.class, ChargeFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getClass());
		}
		// A stored token the server rejects makes the next main screen show the re-login dialog,
		// whose confirm button leads back to LoginActivity.
		PreferencesUtils.putString(app, "token", "expired");
		MainFragmentActivity again = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		View confirm = waitFor("the re-login dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos));
		confirm.performClick();
		next(again, LoginActivity.class);
	}

	@Test
	public void pushedCarInIsStoredAndNotified() throws Exception {
		login();
		startService();
		// A type "2" push is a car entering. Its id 9100 keys the stored record, and its spaces
		// value appears in the notification ticker.
		server.push("{\"messageid\":\"m1\",\"msg\":{\"type\":\"2\","
				+ "\"parkingName\":\"文三路停车场\",\"content\":{\"spaces\":\"A01\",\"intime\":\"20240105090000\","
				+ "\"id\":\"9100\",\"money\":\"0\",\"plates\":\"浙A54321\"}}}");
		assertEquals("浙A54321", waitFor("the record", () -> dao().queryChargeByID("9100").getPlates()));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(PublicConstant.OUTTimeIntent);
		assertEquals("车位号:A01", n.tickerText.toString());
	}

	@Test
	public void jpushCarInReachesTheGrid() throws Exception {
		MainFragmentActivity main = login();
		Map<String, Object> car = new HashMap<>();
		car.put("parkingno", "A01");
		car.put("enterTime", "20240105090000");
		// The entry is created on the fake server first, so the JPush message can name a recordid
		// the app can find.
		String id = JSON.parseObject(OkHttpURLResponse.CarIn(car, app)).getJSONObject("data").getString("recordid");
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE,
				"{\"msgType\":\"1\",\"msg\":{\"parkName\":\"文三路停车场\",\"parkingno\":\"A01\",\"recordid\":\"" + id
						+ "\",\"opname\":\"meter\",\"enterTime\":\"20240105090000\"}}"));
		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.charge_all_listviw)).getRefreshableView();
		// The check is true only once A01's cell on the charge grid reports state "1".
		waitFor("A01 taken on the grid", () -> {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				SpacesInfo s = (SpacesInfo) grid.getAdapter().getItem(i);
				if (s != null && s.getSpaces().equals("A01")) {
					return "1".equals(s.getSpacestate());
				}
			}
			return false;
		});
	}

	@Test
	public void forceOfflineReconnectsThePushChannelOrSignsOut() throws Exception {
		login();
		startService();
		// A type "5" push sends the app to the offline screen and closes the push channel.
		server.push("{\"msg\":{\"type\":\"5\"}}");
		Intent offline = waitFor("the offline screen", () -> shadowOf(app).getNextStartedActivity());
		waitFor("the push channel closed", () -> !server.pushConnected());
		ForceOffLineActivitiy off = Robolectric.buildActivity(ForceOffLineActivitiy.class, offline).setup().get();
		// Choosing to go online again must reconnect. The proof is a newly pushed line coming back
		// as a broadcast with that line as its "msg" extra.
		click(off, R.id.online_login_id);
		String line = "{\"messageid\":\"m2\",\"msg\":{\"type\":\"message\",\"parkingno\":\"A01\",\"msg\":\"请到A01\"}}";
		// A positive return from push is taken to mean a client is connected again.
		waitFor("the push channel client", () -> server.push(line) > 0);
		waitFor("the pushed line", () -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> line.equals(i.getStringExtra("msg"))));
		off = Robolectric.buildActivity(ForceOffLineActivitiy.class, offline).setup().get();
		// Signing out from the offline screen exits the process and leaves op01 with States "0".
		untilExit(off, R.id.online_logout_id);
		assertEquals("0", dao().getStringValue("select States from RF_Charge_T_User where UserName=?", new String[] { "op01" }));
	}

	@Test
	public void aDroppedPushChannelConnectsAgain() throws Exception {
		login();
		startService();
		waitFor("the session", () -> MinaMainClient.session != null && MinaMainClient.session.isConnected());
		// Closing the session from the client side must be followed by an automatic reconnect.
		MinaMainClient.session.closeNow();
		waitFor("the push channel closed", () -> !server.pushConnected());
		String line = "{\"messageid\":\"m3\",\"msg\":{\"type\":\"message\",\"parkingno\":\"A02\",\"msg\":\"请到A02\"}}";
		waitFor("the push channel again", () -> server.push(line) > 0); // after 5 s
		waitFor("the pushed line", () -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> line.equals(i.getStringExtra("msg"))));
	}

	@Test
	public void logoutEndsTheSessionAndRestartsAtWelcome() throws Exception {
		MainFragmentActivity main = login();
		click(main, R.id.radio_set);
		click(main, R.id.exit_id);
		// Logout runs through the settings tab and ExitActivity and ends in System.exit.
		untilExit(next(main, ExitActivity.class), R.id.btnExit);
		assertEquals("0", dao().getStringValue("select States from RF_Charge_T_User where UserName=?", new String[] { "op01" }));
		// After logout, a payways request is reported as expired.
		assertTrue(OkHttpURLResponse.IsExpire(OkHttpURLResponse.getPayways(new HashMap<>(), app)));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The alarm scheduled at logout restarts the app at WelcomeActivity.
		Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
	}

	private static RFCADao dao() {
		return RFCAApplication.instance.getRfcaDao();
	}

	/** Clicks what ends the process, stopping at its System.exit. */
	private static void untilExit(android.app.Activity activity, int id) {
		// Allows every permission but turns System.exit into a SecurityException, so the click
		// returns control here instead of ending the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			click(activity, id);
			// Reached only if the click did not call System.exit.
			fail("the process went on");
		} catch (SecurityException exited) {
		} finally {
			// Restored in finally so that later tests run without the exit trap.
			System.setSecurityManager(null);
		}
	}

	/** op01's card tapped on the reader. */
	private static Intent card() {
		// A mock ISO-DEP tag; its transceive calls are answered by the Card shadow under this
		// test's Config.
		Tag tag = Tag.createMockTag(new byte[] { 1, 2, 3, 4 }, new int[] { TagTechnology.ISO_DEP },
				new Bundle[] { new Bundle() }, 0);
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
	}

	/** A parking card: selects its application and gives file 0x15 with the card number at bytes 8-14. */
	@Implements(IsoDep.class)
	public static class Card extends ShadowIsoDep {
		@Override
		@Implementation
		protected byte[] transceive(byte[] apdu) {
			// Byte 1 is INS and byte 2 is P1. INS A4 with P1 04 is SELECT by name, answered with
			// the success status 90 00.
			if (apdu[1] == (byte) 0xA4 && apdu[2] == 4) {
				return new byte[] { (byte) 0x90, 0 };
			}
			// READ BINARY (INS B0) with P1 0x95 addresses short file id 0x15.
			if (apdu[1] == (byte) 0xB0 && apdu[2] == (byte) 0x95) {
				byte[] file = new byte[32];
				// The 14 hex digits give 7 bytes with no sign byte, which fill offsets 8 to 14 of
				// the 32-byte reply.
				System.arraycopy(new BigInteger("31040000012345", 16).toByteArray(), 0, file, 8, 7);
				// The last two bytes, 90 00, are the success status word.
				file[30] = (byte) 0x90;
				return file;
			}
			// Any other command gets status 6A 82, file not found.
			return new byte[] { 0x6A, (byte) 0x82 };
		}
	}
}
