/*
 * Drives the device screens under Set, more config as the administrator, against a meter and an
 * LED board held by the Devices object, and checks what reaches each device's record and the
 * registry. Each test starts a fresh Devices and points the app's preferences at its UDP and TCP
 * ports on loopback, so no device state carries over between tests. The flow is more, then select,
 * then open: more logs in and turns test mode on, select waits for discovery to fill the list, and
 * open taps row 0 for the meter or row 1 for the board. The devices answer asynchronously, so
 * results are polled through waitFor, toastIs and row.
 */
package com.dratabex.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratabex.LoginActivity;
import com.dratabex.MainFragmentActivity;
import com.dratabex.ServerTest;
import com.dratabex.mibiao.udp.model.ParkingNoModel;
import com.dratabex.mibiao.udp.util.MibiaoUtil;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;
import com.norvedex.gd.R;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Devices;

/** D1-D6: the meters and LED boards from Set -> more config, against the device stand-ins on loopback. */
public class DeviceTest extends ServerTest {
	/**
	 * The MAC addresses by which the device records are looked up: the meter comes first in
	 * discovery, the board second.
	 */
	private static final String METER = "00-1A-2B-3C-4D-01", BOARD = "00-1A-2B-3C-4D-02";
	private Devices devices;

	@Before
	public void startDevices() throws Exception {
		// The devices share the backend given by the test base.
		devices = new Devices(server);
		devices.start();
		// Discovery, device-server traffic and upgrades all go to loopback at the ports Devices
		// opened, and these must be stored before any screen reads them.
		PreferencesUtils.putString(app, "udpGroup", "127.0.0.1");
		PreferencesUtils.putInt(app, "udpPort", devices.udpPort());
		PreferencesUtils.putString(app, "deviceServerHost", "127.0.0.1");
		PreferencesUtils.putInt(app, "deviceServerPort", devices.tcpPort());
		// Device packages are downloaded from the test backend on its own port.
		PreferencesUtils.putString(app, "deviceZipUrl", "http://127.0.0.1:" + ConfigUtil.serverPort + "/DeviceUpZip/");
		PreferencesUtils.putString(app, "upgradeHost", "127.0.0.1");
	}

	@After
	public void stopDevices() throws Exception {
		devices.stop();
	}

	@Test
	public void discoveryListsTheMeterAndTheBoard() throws Exception {
		ListView list = select(more()).findViewById(R.id.listview);
		// Discovery must find exactly two devices, listed meter first, then board. Each title
		// joins a type label to the device number held in the device's record.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("咪表000101", text(list.getAdapter().getView(0, null, list).findViewById(R.id.mibiao_title)));
		assertEquals("一级屏000201", text(list.getAdapter().getView(1, null, list).findViewById(R.id.mibiao_title)));
	}

	@Test
	public void meterSettingsGoToTheMeterTheDeviceServerAndTheRegistry() throws Exception {
		// Opening the meter loads its spaces, which is what the toast confirms.
		MibiaoConfigActivity meter = open(select(more()), 0, MibiaoConfigActivity.class);
		toastIs("车位载入成功");
		assertEquals("文三路1号咪表", text(meter.findViewById(R.id.mibiao_devicenametext)));
		click(meter, R.id.mibao_chargeruletext);
		pick(next(meter, MibiaoGCSpacesMenuActivity.class), "白天半小时1元");
		click(meter, R.id.mibiao_parkingtext); // the lot brings its community numbers
		pick(next(meter, MibiaoGCSpacesMenuActivity.class), "文三路停车场");
		// The device number is changed to 000102 so that the save can be seen in the meter's
		// record and in the registry.
		type(meter, R.id.mibiao_devicenotext, "000102");
		click(meter, R.id.btnSave);
		toastIs("保存成功！");

		// The same object is read again after the reboot below, so it reflects the device's later
		// state.
		JSONObject device = devices.get(METER);
		// The record is decoded with the same MibiaoUtil parser that the app uses.
		assertEquals("000102", MibiaoUtil.GetDeviveData(Devices.record(device)).DeviceNo);
		assertEquals(15, device.getJSONObject("rule").getIntValue("freeMinutes"));
		assertEquals("[1001,1002]", device.getString("areas"));
		// The registry now links the new number to the meter's name, looked up through the
		// endpoint the app itself calls.
		assertEquals("文三路1号咪表", JSON.parseObject(post("selectDevNameByDevmac.do", "mac", "000102")).get("name"));

		click(meter, R.id.rebootid);
		toastIs("重启成功！");
		assertEquals(1, device.getIntValue("boots"));
	}

	@Test
	public void sensorsAreBoundThenSentToTheMeterAndReset() throws Exception {
		MoreConfigActivity more = more();
		click(more, R.id.set_more_showgcstate); // the grid shows what the meter reads from its sensors
		MibiaoConfigActivity meter = open(select(more), 0, MibiaoConfigActivity.class);
		toastIs("车位载入成功");
		click(meter, R.id.geomagnetictopid);
		AdapterView<?> grid = meter.findViewById(R.id.geomagneticGridView);
		waitFor("the sensors", () -> grid.getAdapter() != null);
		// The sensor list loads asynchronously; its first entry reports power 95.
		assertEquals(95, ((ParkingNoModel) grid.getAdapter().getItem(0)).getPower());

		// Adds a binding of space A02 to sensor 2 with serial 5678.
		click(meter, R.id.imggcadd);
		click(meter, R.id.spacesnotext);
		pick(next(meter, MibiaoGCSpacesMenuActivity.class), "A02");
		type(meter, R.id.serialtext, "5678");
		type(meter, R.id.gcnotext, "2");
		click(meter, R.id.btnSave);
		toastIs("保存成功！");

		click(meter, R.id.spacestopid);
		ListView spaces = meter.findViewById(R.id.listview);
		waitFor("the spaces", () -> spaces.getAdapter() != null && spaces.getAdapter().getCount() == 2);
		click(meter, R.id.btnSave);
		toastIs("设置地磁编号和序列号对应表成功！");
		JSONObject device = devices.get(METER);
		JSONObject a02 = device.getJSONArray("spaces").getJSONObject(1);
		assertEquals("A02", a02.getString("no"));
		assertEquals(2, a02.getIntValue("sensor"));
		// The serial typed as "5678" reaches the meter as hex, so it is 0x5678, which is 22136.
		assertEquals(0x5678, a02.getIntValue("serial"));
		// A01 stays in the meter's fixed list while A02 is added to the spaces.
		assertEquals("[\"A01\"]", device.getString("fixed"));

		click(meter, R.id.reset); // sensor 2, as typed
		toastIs("复位成功！");
		assertEquals(1, device.getJSONArray("sensors").getJSONObject(1).getIntValue("resets"));
	}

	@Test
	public void anEmptyDeviceNumberIsNotRegistered() throws Exception {
		MibiaoConfigActivity meter = open(select(more()), 0, MibiaoConfigActivity.class);
		toastIs("车位载入成功");
		type(meter, R.id.mibiao_devicenotext, "");
		click(meter, R.id.btnSave);
		// Registration raises no toast of its own, so the test waits for the progress dialog to
		// close and then expects the rule-upload toast to be the last one.
		waitFor("the save to end", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("收费规则上传咪表成功！", ShadowToast.getTextOfLatestToast());
		// With an empty number, the registry lookup returns an empty object.
		assertEquals("{}", post("selectDevNameByDevmac.do", "mac", ""));
	}

	@Test
	public void devicePackagesDownloadAndTheMeterUpgradesFromThem() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the handset's SD card
		MoreConfigActivity more = more();
		click(more, R.id.set_more_downdevicezip);
		toastIs("下载完成");
		// The download must leave a non-empty LED package in the device-package folder.
		assertTrue(new File(PublicConstant.DEVICEUPZIP + "LED.zip").length() > 0);

		WifiInfo wifi = ShadowWifiInfo.newInstance(); // the handset's address on the meters' network
		shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		MibiaoConfigActivity meter = open(select(more), 0, MibiaoConfigActivity.class);
		click(meter, R.id.upgradeid);
		// Polls until the meter has counted exactly one upgrade, after which its record reports
		// version 2.0.0.
		waitFor("the burn", () -> devices.get(METER).getIntValue("upgrades") == 1);
		assertEquals("2.0.0", MibiaoUtil.GetDeviveData(Devices.record(devices.get(METER))).Version);
		Thread.sleep(30000); // the screen gives the meter 35 s before it reports
		toastIs("升级成功！");
	}

	@Test
	public void ledGroupsAreAddedAndDeleted() throws Exception {
		SetMoreMibiaoSelectActivity select = select(more());
		// The board starts with one group.
		LedGroupConfigActivity groups = groups(select, 1);
		click(groups, R.id.btnSave);
		LedGroupOperateActivity add = next(groups, LedGroupOperateActivity.class);
		AdapterView<?> boards = add.findViewById(R.id.ledgroupremain_gridview);
		// Ticking board 2 lists it in the remaining-ids text, where each id ends with a comma.
		check(boards, "2");
		assertEquals("2,", text(add.findViewById(R.id.ledgroup_remainid_text)));
		type(add, R.id.ledgroup_name_text, "西门");
		type(add, R.id.ledgroup_remark_text, "出口");
		click(add, R.id.btnSave);
		toastIs("保存成功");

		// Opening the groups again now waits for two, including the new one.
		groups = groups(select, 2);
		ListView rows = groups.findViewById(R.id.set_ledgroup_listview_id);
		// A long press on row 1, the group just added, opens the delete confirmation.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
		LEDGroupDelConfirmActivity delete = next(groups, LEDGroupDelConfirmActivity.class);
		click(delete, R.id.btnExit);
		toastIs("成功");
		// One group is left in the registry for board 000201.
		assertEquals(1, JSON.parseArray(post("selectLedGroup.do", "no", "000201")).size());
	}

	@Test
	public void ledBoardSettingsGoToTheBoard() throws Exception {
		LedConfigActivity led = open(select(more()), 1, LedConfigActivity.class);
		click(led, R.id.led_type_text);
		pick(next(led, LedDialogActivity.class), "二级屏");
		click(led, R.id.led_special_text);
		pick(next(led, LedDialogActivity.class), "向左移动");
		click(led, R.id.led_park_text);
		pick(next(led, RemainParkMenuActivity.class), "文三路停车场");
		click(led, R.id.led_relation_text);
		LedRelationParkinglotActivity relation = next(led, LedRelationParkinglotActivity.class);
		AdapterView<?> lots = relation.findViewById(R.id.parkinglotGridView);
		check(lots, "文三路停车场");
		click(relation, R.id.btnFinish);
		// The chosen lots are written back as a list in which each name ends with a comma.
		assertEquals("文三路停车场,", text(led.findViewById(R.id.led_relation_text)));

		JSONObject board = devices.get(BOARD);
		type(led, R.id.led_text_edit, "余位12");
		type(led, R.id.led_speed_edit, "3");
		type(led, R.id.led_showtime_edit, "5");
		click(led, R.id.led_text_send);
		// Each send is polled until the board's record gains its key.
		waitFor("the text", () -> board.containsKey("text"));
		type(led, R.id.led_number_edit, "12");
		click(led, R.id.led_number_send);
		waitFor("the number", () -> board.containsKey("number"));
		click(led, R.id.btnSave);
		// The save is only seen once the board's config record shows the new device type, so the
		// test waits for it.
		waitFor("the config", () -> MibiaoUtil.GetDeviveData(Devices.record(board)).DeviceType == 66);
		toastIs("设置成功!");
		JSONObject text = board.getJSONObject("text");
		assertEquals("余位12", text.getString("text"));
		assertEquals(2, text.getIntValue("type")); // 向左移动
		assertEquals(1, text.getIntValue("color")); // red, as checked
		assertEquals(12, board.getJSONObject("number").getIntValue("number"));
		// The lot picked in the park popup reaches the board's record as its lot number.
		assertEquals(330100101, MibiaoUtil.GetDeviveData(Devices.record(board)).ParkingLotNo);
	}

	/*------------------------------ the way there ------------------------------*/

	/** Set -> more config as the administrator (collectors do not see the device rows), in device test mode. */
	private MoreConfigActivity more() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginName, "admin");
		type(login, R.id.loginPwd, "admin123");
		click(login, R.id.btnLogin);
		MainFragmentActivity main = next(login, MainFragmentActivity.class);
		click(main, R.id.radio_set);
		click(main, R.id.more_function_id);
		MoreConfigActivity more = next(main, MoreConfigActivity.class);
		click(more, R.id.set_more_teston); // no Wi-Fi switching and waits: the stand-ins are on loopback
		return more;
	}

	/** The device list, once discovery (3 s of answers) has ended. */
	private static SetMoreMibiaoSelectActivity select(MoreConfigActivity more) throws Exception {
		// Discovery collects answers for about 3 s before the list gets an adapter, so the adapter
		// is polled.
		click(more, R.id.set_more_mibiaoconfig);
		SetMoreMibiaoSelectActivity select = next(more, SetMoreMibiaoSelectActivity.class);
		ListView list = select.findViewById(R.id.listview);
		waitFor("discovery", () -> list.getAdapter() != null);
		return select;
	}

	private static <T extends Activity> T open(SetMoreMibiaoSelectActivity select, int row, Class<T> type) throws Exception {
		((ListView) select.findViewById(R.id.listview)).performItemClick(null, row, row);
		return next(select, type);
	}

	/** The board's groups (long press), once there are {@code count}. */
	private static LedGroupConfigActivity groups(SetMoreMibiaoSelectActivity select, int count) throws Exception {
		ListView list = select.findViewById(R.id.listview);
		// A long press on row 1, the board, opens its groups rather than its settings.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		LedGroupConfigActivity groups = next(select, LedGroupConfigActivity.class);
		ListView rows = groups.findViewById(R.id.set_ledgroup_listview_id);
		// Polling for the exact count keeps a list loaded before a change from passing the check.
		waitFor("the groups", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
		return groups;
	}

	/** Picks the row showing {@code text} in a list popup once it is filled, and waits for the popup to close. */
	private static void pick(Activity menu, String text) throws Exception {
		// Every list popup used here shares this list id.
		ListView list = menu.findViewById(R.id.set_remain_listview_id);
		int row = row(list, text);
		list.performItemClick(null, row, row);
		// The popup finishes itself once a row is chosen, so isFinishing becoming true marks the
		// choice as taken.
		waitFor("the choice", menu::isFinishing);
		idle(); // what it broadcast on leaving
	}

	/** Ticks the check box showing {@code text} in a grid once it is filled. */
	private static void check(AdapterView<?> grid, String text) throws Exception {
		// A row view built fresh from the adapter carries the adapter's listeners, so clicking its
		// check box acts on that row's data.
		grid.getAdapter().getView(row(grid, text), null, grid).findViewById(R.id.ledremain_pkck).performClick();
		idle();
	}

	private static int row(AdapterView<?> list, String text) throws Exception {
		// Returns the first row whose view contains the text. Returning null, including while the
		// adapter is missing, keeps waitFor polling.
		return waitFor(text, () -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				ArrayList<View> found = new ArrayList<View>();
				list.getAdapter().getView(i, null, list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
				if (!found.isEmpty()) {
					return i;
				}
			}
			return null;
		});
	}

	private static void toastIs(String text) throws Exception {
		// Only the latest toast counts, so a later toast replaces the one that is expected.
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void idle() {
		// Runs the main looper's pending tasks, such as broadcasts and posted UI updates.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The registry as the app reads it. */
	private static String post(String endpoint, String key, String value) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		// Posts to the same backend path that the app uses, on the test server's port.
		return HelperUtil.PostRequest("http://127.0.0.1:" + ConfigUtil.serverPort + "/stp_handset_v1/rfcaphone/" + endpoint, params);
	}
}
