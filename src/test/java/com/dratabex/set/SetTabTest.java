/*
 * Drives the app under Robolectric from sign-in to the settings tab, then checks each settings
 * feature against the test server's state. Every test starts with setTab, follows each started
 * screen with next, and asserts on toasts, view text, rows in the local database and the JSON the
 * server keeps in server.state. Some tests edit server.state before signing in, so the app sees
 * different data. Work that finishes later is awaited with waitFor, and idle runs whatever has
 * been posted to the main looper.
 */
package com.dratabex.set;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dratabex.ChangePswActivity;
import com.dratabex.LoginActivity;
import com.dratabex.MainFragmentActivity;
import com.dratabex.ServerTest;
import com.dratabex.application.RFCAApplication;
import com.dratabex.db.RFCADao;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;
import com.ice.iceplate.ActivateService;
import com.norvedex.gd.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class SetTabTest extends ServerTest {

	/**
	 * Types the credentials into LoginActivity, follows the login to MainFragmentActivity and
	 * selects the settings radio button, so callers get the main activity with the settings tab
	 * showing.
	 */
	private MainFragmentActivity setTab(String account, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginName, account);
		type(login, R.id.loginPwd, password);
		click(login, R.id.btnLogin);
		MainFragmentActivity main = next(login, MainFragmentActivity.class);
		click(main, R.id.radio_set);
		return main;
	}

	/**
	 * The default operator op01 with password 123456; several tests expect this account's display
	 * name and password as the server holds them.
	 */
	private MainFragmentActivity setTab() throws Exception {
		return setTab("op01", "123456");
	}

	/**
	 * Scans the server's "operators" array in order and returns the first entry whose account
	 * matches, or null when none does; tests read password or lot from it to see what the app
	 * sent.
	 */
	private JSONObject operator(String account) {
		for (Object o : server.state.getJSONArray("operators")) {
			if (((JSONObject) o).getString("account").equals(account)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The DAO held by the application instance, so tests can read and seed the same database the
	 * app uses.
	 */
	private static RFCADao dao() {
		return RFCAApplication.instance.getRfcaDao();
	}

	/**
	 * Runs everything queued on the main looper; tests call it after clicks whose effects are
	 * posted rather than run at once.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theHubShowsWhoIsSignedInTheUpdateBadgeAndTheVersion() throws Exception {
		MainFragmentActivity main = setTab();
		// Waits until the local version record holds the server's code 31; switching to the charge
		// tab and back shows the settings tab again after that record exists.
		waitFor("the server's version noted", () -> "31".equals(dao().queryVersion().getCode()));
		click(main, R.id.radio_charge);
		click(main, R.id.radio_set);
		assertEquals("张三", text(main, R.id.set_name_id));
		assertEquals("op01", text(main, R.id.set_account_id));
		assertEquals("新", text(main, R.id.set_version_remind_id));
		click(main, R.id.about_us_id);
		// The installed version is 30 and the server offers 31, which is why the badge above is
		// expected.
		assertEquals("版本号: 30", text(next(main, AboutUsActivity.class), R.id.cur_version));
	}

	@Test
	public void theServersVersionWhenNotNewerShowsNoBadgeAndOffersNoUpdate() throws Exception {
		// Sets the server's version equal to the installed 30 before sign-in, so there is no
		// badge, a toast instead of an update screen, and no activity started.
		server.state.getJSONObject("version").put("version", "30");
		MainFragmentActivity main = setTab();
		waitFor("the server's version noted", () -> "30".equals(dao().queryVersion().getCode()));
		click(main, R.id.radio_charge);
		click(main, R.id.radio_set);
		assertEquals("", text(main, R.id.set_version_remind_id));
		click(main, R.id.version_update_id);
		assertEquals("没有新版本", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void activationIsRefusedWithoutALicence() throws Exception {
		// the system binds the recogniser's activation service
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ActivateService.class),
				Robolectric.buildService(ActivateService.class).create().get().onBind(null));
		// The first pay-way choice binds the activation service registered above; the second
		// choice then asks for activation, and without a licence file the result dialog reports
		// failure.
		MainFragmentActivity main = setTab();
		click(main, R.id.payWaysSet);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 视频识别-Z binds it
		// Lets the service connection be delivered before the next dialog opens.
		idle();
		click(main, R.id.payWaysSet);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 视频识别-W-激活
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the activation result dialog appear before its message is read.
		idle();
		assertEquals("程序激活失败,没有找到相应的本地授权许可数据文件", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void thePasswordIsChangedFromTheTabAndAMistypedConfirmationFromMoreSendsNothing() throws Exception {
		MainFragmentActivity main = setTab();
		click(main, R.id.ChangePsw);
		ChangePswActivity psw = next(main, ChangePswActivity.class);
		type(psw, R.id.old_psw, "123456");
		type(psw, R.id.new_psw, "654321");
		type(psw, R.id.confirm_psw, "654321");
		click(psw, R.id.btnSure);
		assertEquals("密码修改成功", toast());
		// The server's record holds the new password, which also serves as the old password for
		// the second attempt.
		assertEquals("654321", operator("op01").get("password"));
		click(main, R.id.more_function_id);
		MoreConfigActivity more = next(main, MoreConfigActivity.class);
		click(more, R.id.password_modify_id);
		psw = next(more, ChangePswActivity.class);
		type(psw, R.id.old_psw, "654321");
		type(psw, R.id.new_psw, "111111");
		// The confirmation differs from the new password in its last digit, so nothing is sent and
		// the server keeps 654321.
		type(psw, R.id.confirm_psw, "111112");
		click(psw, R.id.btnSure);
		assertEquals("两次输入的新密码不一致", toast());
		assertEquals("654321", operator("op01").get("password"));
	}

	@Test
	public void aCallForTheSectionLeadReachesTheServer() throws Exception {
		MainFragmentActivity main = setTab();
		click(main, R.id.real_time_intercom_id);
		PushMessageActivity call = next(main, PushMessageActivity.class);
		click(call, R.id.rbtn2);
		click(call, R.id.btn_config_sure);
		assertEquals("呼叫成功", toast());
		// The first recorded call; its message, location and sender are joined with single spaces
		// for one comparison.
		JSONObject sent = server.state.getJSONArray("calls").getJSONObject(0);
		assertEquals("呼叫片长 文三路停车场 op01", sent.get("message") + " " + sent.get("location") + " " + sent.get("from"));
	}

	@Test
	public void theLotsSpacesAreSynchronisedAndListed() throws Exception {
		MainFragmentActivity main = setTab();
		click(main, R.id.spaces_synchronization_id);
		DataSynchronizationActivity sync = next(main, DataSynchronizationActivity.class);
		// After syncing, exactly one lot is listed, and opening it lists nine spaces.
		click(sync, R.id.btnSyn);
		assertEquals("同步成功", toast());
		ListView lots = sync.findViewById(R.id.data_syn_listview_id);
		assertEquals(1, lots.getAdapter().getCount());
		lots.performItemClick(null, 0, 0);
		SpacesListActivity spaces = next(sync, SpacesListActivity.class);
		assertEquals(9, ((ListView) spaces.findViewById(R.id.data_syn_listview_id)).getAdapter().getCount());
	}

	@Test
	public void theStatisticsPageIsOpenedForTheOperator() throws Exception {
		MainFragmentActivity main = setTab();
		click(main, R.id.charge_count_id);
		ChargeCountActivity count = next(main, ChargeCountActivity.class);
		String url = shadowOf((WebView) count.findViewById(R.id.webview)).getLastLoadedUrl();
		// Only the prefix and suffix are checked, because the port and token vary between runs.
		assertTrue(url, url.startsWith("http://127.0.0.1:") && url.contains("/stp_handset_v1/handset_h5/statistics.html?token=")
				&& url.endsWith("&account_name=张三&account_id=op01"));
	}

	@Test
	public void theFlowScreenShowsTodaysAndThisMonthsTraffic() throws Exception {
		MainFragmentActivity main = setTab();
		String today = HelperUtil.DateDay();
		// The first eight characters of a date such as "2024-01-10" give the month prefix
		// "2024-01-".
		String month = today.substring(0, 8);
		// Clearing the table first keeps earlier rows out of both totals.
		dao().executeSQL("delete from RF_Flow_Monitor");
		String sql = "insert into RF_Flow_Monitor(startFlow,endFlow,bootFlow,Time) values(?,?,?,?)";
		// The expected day total of 2.00MB is endFlow minus startFlow, 1048576, plus bootFlow,
		// 1048576.
		dao().executeSQL(sql, new Object[] { "1000", "1049576", "1048576", today }); // 2 MB, 1 before a reboot
		// A row on another day of this month adds 1MB to the month only; when today is the 1st it
		// uses the 2nd, so it never falls on today.
		dao().executeSQL(sql, new Object[] { "0", "1048576", "0", month + (today.endsWith("-01") ? "02" : "01") });
		// A row from 2000 counts toward neither total, so the month shows 2 + 1 = 3.00MB.
		dao().executeSQL(sql, new Object[] { "0", "10485760", "0", "2000-01-01" });
		click(main, R.id.flow_monitor_id);
		FlowMonitorActivity flow = next(main, FlowMonitorActivity.class);
		assertEquals("2.00MB 3.00MB", text(flow, R.id.flow_day) + " " + text(flow, R.id.flow_month));
	}

	@Test
	public void aNewerVersionIsDownloadedAndOfferedForInstall() throws Exception {
		// Marks external storage as mounted before the download starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainFragmentActivity main = setTab();
		click(main, R.id.version_update_id);
		VersionUpdateActivity update = next(main, VersionUpdateActivity.class);
		assertTrue(text(update, R.id.set_version_content).contains("版本号31"));
		click(update, R.id.btnUpgrade);
		// Returns the latest dialog only once its title is the download-finished one; until then
		// it yields null.
		AlertDialog offer = waitFor("the install offer", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && "下载完成".equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
		});
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(); // the dialog posts the click
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file named by the install intent holds exactly the bytes the server served for
		// version 31.
		assertEquals("apk of version 31", new String(Files.readAllBytes(Paths.get(install.getData().getPath())), UTF_8));
	}

	@Test
	public void moreSettingsAreKeptAndTemplatesAndRemainingSpacesGoBothWays() throws Exception {
		MainFragmentActivity main = setTab();
		click(main, R.id.set_more_remainsyn_id);
		assertEquals("同步成功", toast());
		// The remaining-spaces sync must have sent data to the server.
		assertFalse(server.state.getJSONArray("remain").isEmpty());
		click(main, R.id.more_function_id);
		MoreConfigActivity more = next(main, MoreConfigActivity.class);
		boolean print = ConfigUtil.isPrintEnabled();
		click(more, R.id.set_more_config_print_id);
		// The print switch flips whatever value it started with.
		assertEquals(!print, ConfigUtil.isPrintEnabled());
		click(more, R.id.charge_two);
		assertEquals(2, PreferencesUtils.getInt(app, "chargerule"));
		File template = new File(PublicConstant.XmlFilePath, "Print3.xml");
		// Deleting the template first means its existence later shows a fresh download.
		template.delete();
		ShadowToast.reset(); // the sync's toast above
		click(more, R.id.btn_printtemplate);
		assertEquals("下载打印模板文件完成", toast());
		waitFor("the templates", template::exists);
		waitFor("the receipt QR link", () -> PreferencesUtils.getString(app, "QRCodeModle"));
	}

	@Test
	public void remindersCannotBeSilencedAltogether() throws Exception {
		MainFragmentActivity main = setTab();
		click(main, R.id.more_function_id);
		MoreConfigActivity more = next(main, MoreConfigActivity.class);
		click(more, R.id.message_remind_id);
		MsgRemindActivity remind = next(more, MsgRemindActivity.class);
		click(remind, R.id.wiperSwitch1); // sound off
		// Turning sound off is stored as 0 for op01.
		assertEquals(0, dao().queryRemindSetString("op01").getVoice());
		click(remind, R.id.wiperSwitch2); // and vibration: refused
		assertEquals("不能同时关闭", toast());
		// Vibration stays 1 because switching both off is refused.
		assertEquals(1, dao().queryRemindSetString("op01").getVibrate());
		click(remind, R.id.wiperSwitch1); // sound on again
	}

	@Test
	public void anAdministratorSwitchesToAnotherLotAndSignsInAgain() throws Exception {
		// Signs in as the administrator, whose lot is changed on the server.
		MainFragmentActivity main = setTab("admin", "admin123");
		click(main, R.id.more_function_id);
		MoreConfigActivity more = next(main, MoreConfigActivity.class);
		click(more, R.id.set_more_relationparkinglot);
		MibiaoGCSpacesMenuActivity lots = next(more, MibiaoGCSpacesMenuActivity.class);
		ListView list = lots.findViewById(R.id.set_remain_listview_id);
		// The lot list fills in later, so the test waits for both lots before clicking.
		waitFor("the lots", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1); // 文二路停车场
		assertEquals("关联成功,请重新登录", toast());
		next(lots, LoginActivity.class);
		// The server records lot 102 for the administrator, and the app returns to the login
		// screen.
		assertEquals("102", operator("admin").get("lot"));
	}

	@Test
	public void aCallNotificationOpensTheIntercomConnectedToTheCaller() throws Exception {
		// Gives every media source default info, so the call tone can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the call tone
		setTab();
		startService();
		// the caller's handset is on the intercom line (no port in the app's address: RtmpClient's 1935)
		try (Socket caller = new Socket(InetAddress.getLoopbackAddress(), 1935)) {
			// The listener on the loopback port answers a PUBLISH for live/admin with the line OK,
			// which the test reads before pushing the call.
			caller.getOutputStream().write("PUBLISH live/admin\n".getBytes(UTF_8));
			assertEquals("OK", new BufferedReader(new InputStreamReader(caller.getInputStream(), UTF_8)).readLine());
			// A type 16 push naming admin as the caller, with display name 李四.
			server.push("{\"type\":\"16\",\"msg\":{\"type\":\"16\",\"fromuser\":\"admin\",\"fromname\":\"李四\"}}");
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// Waits for the notification posted under CallPendingIntent whose ticker names the
			// caller.
			Notification call = waitFor("the call notification", () -> {
				Notification n = shadowOf(nm).getNotification(PublicConstant.CallPendingIntent);
				return n != null && "来自:李四呼叫".equals(String.valueOf(n.tickerText)) ? n : null;
			});
			RealtimeIntercomActivity intercom = Robolectric.buildActivity(RealtimeIntercomActivity.class,
					shadowOf(call.contentIntent).getSavedIntent()).setup().get();
			// The intercom is opened with the notification's own intent and must report a
			// connected call.
			waitFor("the call connected", () -> "通话连接成功,请说话...".equals(text(intercom, R.id.status_id)));
			click(intercom, R.id.btnCall); // reminds the caller
			// The containsKey check is needed because "calls" is absent until the first call is
			// recorded.
			waitFor("the reminder", () -> server.state.containsKey("calls") && !server.state.getJSONArray("calls").isEmpty());
			assertEquals("op01 admin", server.state.getJSONArray("calls").getJSONObject(0).get("fromuser") + " "
					+ server.state.getJSONArray("calls").getJSONObject(0).get("touser"));
			click(intercom, R.id.btnBack);
			RealtimeIntercomContactActivity contacts = next(intercom, RealtimeIntercomContactActivity.class);
			ListView list = contacts.findViewById(R.id.realtime_intercom_contacts_listview_id);
			waitFor("the contacts", () -> list.getAdapter().getCount() == 2); // 李四 and 王五
			// The first contact is 李四, so the confirmation names that caller and the call goes to
			// admin.
			list.performItemClick(null, 0, 0);
			RealtimeIntercomDialogActivity ask = next(contacts, RealtimeIntercomDialogActivity.class);
			assertEquals("您确定要呼叫李四吗?", text(ask, R.id.remind_text));
			click(ask, R.id.btnSure);
			assertEquals("admin", next(ask, RealtimeIntercomActivity.class).getIntent().getStringExtra("toUser"));
		}
	}
}
