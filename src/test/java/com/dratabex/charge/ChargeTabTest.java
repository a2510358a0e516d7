/*
 * Drives the handset's charge tab under Robolectric against the server that ServerTest provides.
 * Each test logs in, reads the space grid's cells through the grid's adapter, taps or long-presses
 * them, answers the AlertDialog menus they open, and follows each started screen with the
 * inherited next helper. The helpers build on one another: grid finds the refreshable GridView,
 * cell renders one space's view from the adapter, and state, number and tap read or click that
 * view. refresh and pull fake a finger drag, and the header's top padding shows whether a refresh
 * is in progress. CardTest imports details, refresh and state.
 */
package com.dratabex.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratabex.LoginActivity;
import com.dratabex.MainFragmentActivity;
import com.dratabex.ServerTest;
import com.dratabex.application.RFCAApplication;
import com.dratabex.charge.model.Charge;
import com.dratabex.fragment.MainFragment;
import com.dratabex.gridview.PullToRefreshGridView;
import com.dratabex.listview.CustomListView;
import com.dratabex.set.model.Parking;
import com.dratabex.set.model.SpacesInfo;
import com.dratabex.snap.UploadResultDialogActivity;
import com.dratabex.util.Calc_fee;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.WheelView;
import com.myapplication.plateid.MemoryCameraActivity;
import com.norvedex.gd.R;
import com.zxing.android.CaptureActivity;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The charge tab's jobs against the backend stand-in: the space grid and what a tap on a space leads to. */
public class ChargeTabTest extends ServerTest {

	@Test
	public void gridShowsEachSpaceByStateAndAPullOnEitherTabRefreshesIt() throws Exception {
		// Uses the plain login, not main(), so the first asserts see the grid before any pull has
		// loaded the spaces' modes.
		MainFragmentActivity main = login();
		// The adapter is filled only after login, so cells can be read only once its count is
		// above zero.
		waitFor("the spaces", () -> grid(main).getCount() > 0);
		// State texts come from the first load; the reservation text on A06 only shows after the
		// pull below.
		assertEquals("空闲", state(main, "A01"));
		assertEquals("有车", state(main, "A07"));
		refresh(main); // brings the spaces' modes
		assertEquals("预约", state(main, "A06"));
		assertEquals(Color.BLACK, number(main, "A03")); // geomagnetic mode
		assertEquals(Color.RED, number(main, "A01")); // manual mode
		// The pending tab has its own PullToRefreshGridView, so a pull on it is checked separately
		// from the all-spaces grid.
		click(main, R.id.charge_pending);
		PullToRefreshGridView pending = main.findViewById(R.id.charge_pend_listviw);
		pull(pending);
		// The pending grid's refresh is over once its header is pushed back above the top, which
		// shows as negative top padding.
		waitFor("the pending tab's header to go", () -> pending.getPaddingTop() < 0);
	}

	@Test
	public void tappingAFreeSpaceEntersACar() throws Exception {
		MainFragmentActivity main = main();
		tap(main, "A01");
		assertEquals("成功！", toast());
		// The record id that the server returns for the new stay is kept in preferences under the
		// space name plus "-recordid", and the poll ends once it is there.
		waitFor("the server's record on A01", () -> PreferencesUtils.getString(app, "A01-recordid"));
		waitFor("A01 taken", () -> state(main, "A01").equals("有车"));
	}

	@Test
	public void occupiedSpaceMenuUnbindsTheCard() throws Exception {
		MainFragmentActivity main = main();
		// The seed leaves a card bound to A08, which the preference flag cardA08 reflects.
		assertTrue(PreferencesUtils.getBoolean(app, "cardA08"));
		PreferencesUtils.putString(app, "bindTimeA08", HelperUtil.printTime()); // the card was bound just now
		tap(main, "A08");
		AlertDialog menu = menu();
		// The menu title carries the plate, then CRLF, then the card number, each with a leading
		// space.
		assertEquals(" 浙E55555\r\n 卡号:31040000088888", shadowOf(menu).getTitle().toString());
		choose(menu, "卡片解绑");
		assertEquals("解绑成功", toast());
		refresh(main);
		// Only a refresh after the unbind clears the card flag, so the check comes after the pull.
		assertFalse(PreferencesUtils.getBoolean(app, "cardA08"));
	}

	@Test
	public void aFreeSpaceInGeomagneticModeTakesNoManualEntryUntilSwitchedToManual() throws Exception {
		MainFragmentActivity main = main();
		// A tap on a geomagnetic space should show nothing: 300 ms of real time plus an idle main
		// looper give any toast the chance to appear before the null check.
		tap(main, "A03"); // the sensor reports its cars
		SystemClock.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		// Reset so that menu() returns the long-press menu and not a dialog left from the tap.
		ShadowAlertDialog.reset();
		View a03 = cell(main, "A03");
		// getView returns a detached cell, and the long click is made on a view that has a parent.
		new FrameLayout(main).addView(a03); // as in the grid
		a03.findViewById(R.id.item_bg).performLongClick();
		choose(menu(), "手动模式");
		// Switching the mode reloads the tab, which shows as MainFragmentActivity being started
		// again.
		next(main, MainFragmentActivity.class); // the tab reloads
		// The server applies the switch on its own schedule, so each poll pulls the grid again and
		// reads the mode stored under the space name; "2" is what the manual mode reads as here.
		waitFor("manual mode on the server", () -> {
			refresh(main);
			return "2".equals(PreferencesUtils.getString(app, "A03"));
		});
		// Red is the manual-mode colour, as checked for A01 in the first test.
		assertEquals(Color.RED, number(main, "A03"));
		tap(main, "A03");
		assertEquals("成功！", toast());
	}

	@Test
	public void settlementBillsTheStayAndLetsTheCarLeaveUnpaid() throws Exception {
		MainFragmentActivity main = main();
		ChargeDetailsActivity details = details(main, "A07");
		assertEquals("A07 (手动模式)", text(details, R.id.charge_details_spaces));
		// The fee text ends in 元; stripping it leaves a number that must be positive.
		assertTrue(Double.parseDouble(text(details, R.id.tv_should_charge).replace("元", "")) > 0); // 2 h 15 min by rule 1
		click(details, R.id.btn_payment_no);
		// Leaving unpaid goes through PaymentNoPayDialog, whose exit button returns to the main
		// screen.
		click(next(details, PaymentNoPayDialog.class), R.id.btnExit);
		next(details, MainFragmentActivity.class);
		refresh(main);
		waitFor("A07 free", () -> state(main, "A07").equals("空闲"));

		// a stay over 30 days long is not billed: the server drops it
		tap(main, "A02");
		// A02's tap opens the pay menu screen, not an AlertDialog, so item() is used instead of
		// choose().
		ChargePayMenuActivity payMenu = next(main, ChargePayMenuActivity.class);
		item(payMenu, "2"); // 结算
		next(payMenu, ChargeDetailsActivity.class);
		// waitFor returns the supplier's non-null result, so the equality is decided inside the
		// lambda and the string is returned only once the drop toast has been shown.
		assertEquals("处理成功！", waitFor("the drop", () -> "处理成功！".equals(ShadowToast.getTextOfLatestToast()) ? "处理成功！" : null));
		refresh(main);
		waitFor("A02 free", () -> state(main, "A02").equals("空闲"));
	}

	@Test
	public void payMenuPhotoGivesTheStayItsPlateAndPhoto() throws Exception {
		MainFragmentActivity main = main();
		// The photo path lies on external storage, which must read as mounted before the camera
		// intent is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the SD card the photos go to
		tap(main, "A02"); // a car without a photo
		ChargePayMenuActivity payMenu = next(main, ChargePayMenuActivity.class);
		item(payMenu, "1"); // 拍照
		// The pay menu starts the system camera with ACTION_IMAGE_CAPTURE and the output Uri where
		// the app expects the picture.
		Intent camera = waitFor("the camera", () -> shadowOf(payMenu).getNextStartedActivity());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 64 by 48 JPEG at the output path, so the app finds a file there when it gets
		// the camera's result.
		try (FileOutputStream jpeg = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		}
		// Hands the pay menu RESULT_OK for that same camera intent, which it answers by opening
		// the photo screen.
		shadowOf(payMenu).receiveResult(camera, Activity.RESULT_OK, new Intent());
		ChargePhotoGraphActivity photo = next(payMenu, ChargePhotoGraphActivity.class);
		click(photo, R.id.photograph_plates_id);
		MainFragment keyboard = next(photo, MainFragment.class);
		// "8888".split("") gives the four keys 8, 8, 8, 8; added to the 浙A prefix they make a
		// plate one character too short.
		for (String key : "8888".split("")) {
			keyboard.onItemClick(key, "false");
		}
		click(keyboard, R.id.sureBt);
		assertEquals("车牌号包含省或市简称,代号,间隔号,尾号不能低7位或高于8位", toast()); // 浙A8888 is too short
		// One more 8 makes 浙A88888, which the keyboard accepts.
		keyboard.onItemClick("8", "false");
		click(keyboard, R.id.sureBt);
		// The keyboard's result intent is passed back to the photo screen by hand with request
		// code 274, and the photo screen shows the plate from it.
		shadowOf(photo).receiveResult(keyboard.getIntent(), 274, shadowOf(keyboard).getResultIntent());
		assertEquals("浙A88888", text(photo, R.id.photograph_plates_id));
		click(photo, R.id.btn_Photograph);
		next(photo, UploadResultDialogActivity.class);
		refresh(main);
		// After the upload and a refresh, the local DAO's stay on A02 carries the typed plate, and
		// its photo name ends with that plate.
		Charge stay = RFCAApplication.instance.getRfcaDao().queryChargeBySpaces("A02");
		assertEquals("浙A88888", stay.getPlates());
		assertTrue(stay.getPhotourl(), stay.getPhotourl().endsWith("_浙A88888.jpg"));
	}

	@Test
	public void reservedSpaceShowsItsBookingAndTakesTheBookedCar() throws Exception {
		MainFragmentActivity main = main();
		click(main, R.id.appoinmentList);
		AppointementList list = next(main, AppointementList.class);
		ListView rows = list.findViewById(R.id.buildings_listview);
		// The bookings load asynchronously; the poll ends once the list has an adapter.
		waitFor("the bookings", rows::getAdapter);
		// Renders row 0 directly from the adapter, without laying out the list.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("车位号:A06", ((TextView) row.findViewById(R.id.parkNo)).getText().toString());
		tap(main, "A06");
		AlertDialog booking = menu();
		// The booking dialog's message is plate, blank line, booked time.
		assertEquals("车牌号:浙C33333\n\n预约时间:2024-01-05 09:00:00", shadowOf(booking).getMessage().toString());
		// The positive button records the booked car's arrival, so A06 turns to 有车 and its stay
		// takes the booked plate.
		booking.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 预约车到达
		waitFor("the booked car on A06", () -> state(main, "A06").equals("有车"));
		assertEquals("浙C33333", RFCAApplication.instance.getRfcaDao().queryChargeBySpaces("A06").getPlates());
	}

	@Test
	public void scannedTicketShowsItsStayAndIsPaidInCash() throws Exception {
		MainFragmentActivity main = main();
		JSONObject rec = server.find("records", "id", "7003");
		// Computes the fee from the seed record's start time to now in fen: Calc_fee's yuan times
		// 100, rounded.
		long fee = Math.round(Calc_fee.calc_park_fee(new SimpleDateFormat("yyyyMMddHHmmss").parse(rec.getString("starttime")),
				new Date()) * 100);
		// Marks all but 150 fen as paid; for example a fee of 400 fen gives paid 250, and the
		// ticket shows 1.5元 due.
		rec.put("paid", fee - 150); // 1.50元 still due
		QRChargeDetailsActivity ticket = ticket(main);
		assertEquals("浙D44444", text(ticket, R.id.charge_details_Plates));
		assertEquals("未付款", text(ticket, R.id.charge_details_spacestate));
		assertEquals("1.5元", text(ticket, R.id.tv_should_charge));
		click(ticket, R.id.btn_payment_sure);
		PrePaymentActivity1 prepay = next(ticket, PrePaymentActivity1.class);
		click(prepay, R.id.toll_payment_cash);
		click(prepay, R.id.btn_payment_sure);
		CashConfirmActivity cash = next(prepay, CashConfirmActivity.class);
		// The cash screen shows the same amount as the ticket screen's due field.
		assertEquals(text(ticket, R.id.tv_should_charge), text(cash, R.id.money_id));
		click(cash, R.id.cash_btn_ok);
		assertEquals("收款成功", toast());
		next(cash, ChargeSuccessDialog.class);
		// After cash collection the server record's paid reaches the full fee, which means the 150
		// fen was added.
		assertEquals(fee, rec.getLongValue("paid")); // the 150 fen
	}

	@Test
	public void aTicketLeftUnpaidEndsItsStay() throws Exception {
		QRChargeDetailsActivity ticket = ticket(main());
		click(ticket, R.id.btn_payment_no);
		click(next(ticket, PaymentNoPayDialog.class), R.id.btnExit);
		// Leaving a ticket unpaid makes the server write an end time on record 7003, and then the
		// ticket screen finishes.
		waitFor("the stay's end", () -> server.find("records", "id", "7003").containsKey("endtime"));
		waitFor("the way back", ticket::isFinishing);
	}

	@Test
	public void aCardBoundCarOpensTheMenuAndItsSettlement() throws Exception {
		// A08 is settled through the same menu path as a plain stay, and its plate comes from the
		// bound card's record.
		ChargeDetailsActivity details = details(main(), "A08"); // reported with its card (bind "1")
		assertEquals("浙E55555", text(details, R.id.charge_details_Plates));
	}

	@Test
	public void thePlateRecogniserReadsNoPlateWithoutItsLicence() throws Exception {
		MainFragmentActivity main = main();
		// Preference photo set to 1 makes the menu open the plate camera.
		PreferencesUtils.putInt(app, "photo", 1); // plate recognition is on
		click(main, R.id.query_layout);
		ChargeMenuDialogActivity menu = next(main, ChargeMenuDialogActivity.class);
		click(menu, R.id.btn_capture);
		MemoryCameraActivity camera = next(menu, MemoryCameraActivity.class);
		// The camera screen refuses with a licence toast, finishes and returns RESULT_CANCELED
		// with no data.
		assertTrue(ShadowToast.showedToast("车牌识别未授权:276")); // AuthService's refusal
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
		assertNull(shadowOf(camera).getResultIntent());
		// Feeding that cancelled result back to the menu must start nothing, as when no plate is
		// read.
		shadowOf(menu).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		assertNull(shadowOf(menu).getNextStartedActivity()); // no search, as when nothing is recognised
	}

	@Test
	public void plateFromTheKeyboardFindsTheStayOnTheQueryPageWhichOpensItsSettlement() throws Exception {
		MainFragmentActivity main = main();
		click(main, R.id.query_layout);
		ChargeMenuDialogActivity menu = next(main, ChargeMenuDialogActivity.class);
		click(menu, R.id.number_layout2);
		MainFragment keyboard = next(menu, MainFragment.class);
		// Clear removes the preset letter, leaving only the province character.
		click(keyboard, R.id.clear); // 浙A -> 浙
		// "D44444".split("") gives six keys, which makes the plate 浙D44444 once they follow the
		// province.
		for (String key : "D44444".split("")) {
			keyboard.onItemClick(key, "false");
		}
		click(keyboard, R.id.sureBt);
		// The keyboard's result goes back to the menu with request code 274, and the menu then
		// opens the plate search page.
		shadowOf(menu).receiveResult(keyboard.getIntent(), 274, shadowOf(keyboard).getResultIntent());
		NumberSerchDialogNew search = next(menu, NumberSerchDialogNew.class);
		WebView web = search.findViewById(R.id.WEB);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("&state=car&plateno=浙D44444"));
		// toASCIIString percent-encodes the Chinese plate, so the same page the WebView loads can
		// be fetched over HTTP.
		String page = HelperUtil.getHTTP(new URI(url).toASCIIString()); // what the page shows
		// The page embeds its rows as a JSON array between "var recs = " (11 characters) and
		// ";</script>"; row 0 is taken back out as a JSON string.
		String row = JSON.parseArray(page.substring(page.indexOf("var recs = ") + 11, page.indexOf(";</script>"))).getString(0);
		// The page's button calls showInfoFromJs on the bridge registered as AndroidWebView;
		// reflection makes the same call with the row's JSON.
		Object bridge = shadowOf(web).getJavascriptInterface("AndroidWebView");
		Method showInfo = bridge.getClass().getMethod("showInfoFromJs", String.class);
		showInfo.setAccessible(true);
		showInfo.invoke(bridge, row); // the row's button
		ChargeDetailsActivity details = next(search, ChargeDetailsActivity.class);
		assertEquals("浙D44444", text(details, R.id.charge_details_Plates));
		waitFor("the fee", () -> text(details, R.id.tv_should_charge).endsWith("元"));
	}

	@Test
	public void timeSearchListsTheStaysStartedInTheChosenHoursAndLoadsNoMoreThanThereAre() throws Exception {
		MainFragmentActivity main = main();
		click(main, R.id.query_layout);
		ChargeMenuDialogActivity menu = next(main, ChargeMenuDialogActivity.class);
		click(menu, R.id.time_layout);
		TimeSearchDialog search = next(menu, TimeSearchDialog.class);
		// The picker's wheels take the values in the order year, month, day, hour, minute.
		pick(search, R.id.time_search_startTime, 2023, 12, 28, 0, 0);
		pick(search, R.id.time_search_endTime, 2023, 12, 29, 23, 59);
		CustomListView list = search.findViewById(R.id.charge_list);
		// The list shows seven entries for 28 to 29 December, and the entry at position 1 started
		// on the 29th.
		waitFor("the stays of 28-29 Dec", () -> list.getAdapter() != null && list.getAdapter().getCount() == 7
				&& ((Charge) list.getAdapter().getItem(1)).getStarttime().startsWith("20231229"));
		// A 480 by 4000 layout makes every row visible, so an idle scroll state counts as reaching
		// the end of the list.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // scrolled to the end
		assertEquals("已加载全部", toast());
		// Position 6, the last of the seven, renders as a group whose second child is the
		// load-more footer text.
		TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(6, null, list)).getChildAt(1);
		assertEquals("上拉加载更多", footer.getText().toString());
		PreferencesUtils.putString(app, "token", "expired"); // a query that fails
		pick(search, R.id.time_search_endTime, 2023, 12, 29, 22, 0);
		// After a failed query the progress view must still end up hidden.
		waitFor("the progress hidden", () -> search.findViewById(R.id.list_load_id).getVisibility() == View.GONE);
	}

	@Test
	public void theFeeFollowsTheLotsChargeRule() throws Exception {
		// the same stay, 10:00 to 13:30: rule 1 (3 for 2 h, 0.5 a started hour more) 4.0, rule 2 (2 for 4 h) 2.0
		main();
		assertEquals("4.0元", fee("A01"));
		// A second operator's login, followed by a pull, is what lets the second lot's rule apply
		// to B01.
		refresh(loginAs("op02"));
		assertEquals("2.0元", fee("B01"));
	}

	/*------------------------------ helpers ------------------------------*/

	private String fee(String space) throws Exception {
		// Builds the settlement intent for a closed stay with fixed start and end times, so the
		// fee depends only on the lot's rule.
		Intent stay = new Intent(app, ChargeDetailsActivity.class).putExtra("spaces", space).putExtra("chargestate", "3")
				.putExtra("starttime", "2023-12-29 10:00:00").putExtra("endtime", "2023-12-29 13:30:00");
		ChargeDetailsActivity details = Robolectric.buildActivity(ChargeDetailsActivity.class, stay).setup().get();
		// The fee text is filled asynchronously; it is returned once it ends in 元.
		return waitFor("the fee", () -> text(details, R.id.tv_should_charge).endsWith("元") ? text(details, R.id.tv_should_charge) : null);
	}

	private MainFragmentActivity loginAs(String account) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginName, account);
		type(login, R.id.loginPwd, "123456");
		click(login, R.id.btnLogin);
		// The login screen opens the main screen once the credentials are accepted.
		return next(login, MainFragmentActivity.class);
	}

	/** Taps the space, picks 结算 and waits for the stay's fee. */
	public static ChargeDetailsActivity details(MainFragmentActivity main, String space) throws Exception {
		tap(main, space);
		choose(menu(), "结算");
		ChargeDetailsActivity details = next(main, ChargeDetailsActivity.class);
		// The details screen is returned only after its fee has arrived, so callers can read it at
		// once.
		waitFor("the fee", () -> text(details, R.id.tv_should_charge).endsWith("元"));
		return details;
	}

	/** Clicks the pay menu's item with that id. */
	private static void item(ChargePayMenuActivity payMenu, String id) {
		ListView list = payMenu.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are Parking objects, and the one chosen is the row whose parkid equals the
			// given id; no match fails the test.
			if (((Parking) list.getAdapter().getItem(i)).getParkid().equals(id)) {
				// The item click is fired with a null view; the position is also passed as the row
				// id.
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no item " + id);
	}

	/** Touches the time field and sets the picker's wheels. */
	private static void pick(Activity a, int field, int... time) {
		// Reset so the latest dialog is the picker that this touch opens.
		ShadowAlertDialog.reset();
		// A single ACTION_DOWN at (1,1) is enough to open the picker on the time field.
		a.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		int[] wheels = { R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min };
		for (int w = 0; w < wheels.length; w++) {
			WheelView wheel = picker.findViewById(wheels[w]);
			for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
				// Items are parsed as integers, so "09" matches 9; the matching index is set as
				// the wheel's current item.
				if (Integer.parseInt(wheel.getAdapter().getItem(i)) == time[w]) {
					wheel.setCurrentItem(i);
				}
			}
		}
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the field and any query started by the picker's OK run
		// before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into a stand-in scanner or camera screen and confirms. */
	static void enter(Activity standIn, String text) {
		// The screen's form is the first child of the content view: an EditText at index 0 and the
		// confirm control at index 1.
		ViewGroup form = (ViewGroup) ((ViewGroup) standIn.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(text);
		form.getChildAt(1).performClick();
	}

	/** The main screen after login, its grid pulled once as the attendant does to load the spaces' modes. */
	protected MainFragmentActivity main() throws Exception {
		MainFragmentActivity main = login();
		// One pull loads the spaces' modes, which the first load does not bring.
		refresh(main);
		return main;
	}

	/** Pulls the charge grid down and waits until the refreshed spaces are on it. */
	public static void refresh(MainFragmentActivity main) throws Exception {
		PullToRefreshGridView all = main.findViewById(R.id.charge_all_listviw);
		pull(all);
		// Right after the pull the header shows in full, which reads as zero top padding.
		assertEquals(0, all.getPaddingTop()); // the header shows while refreshing
		waitFor("the refresh", () -> all.getPaddingTop() < 0);
		// Once the header hides, the grid is rebuilt from the local records; the short sleep keeps
		// the check after that rebuild starts.
		SystemClock.sleep(100); // the grid is rebuilt from the local records right after
		waitFor("the grid", () -> grid(main).getCount() > 0);
	}

	/** A finger pulling the grid down from its top. */
	static void pull(PullToRefreshGridView view) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves to 100 and 900, and up at 900: an 890 px drag from the top, all
		// stamped with one time.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_MOVE, 900 },
				{ MotionEvent.ACTION_UP, 900 } };
		for (int[] m : moves) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
		}
	}

	static GridView grid(MainFragmentActivity main) {
		return ((PullToRefreshGridView) main.findViewById(R.id.charge_all_listviw)).getRefreshableView();
	}

	/** The space's cell as the grid draws it. */
	static View cell(MainFragmentActivity main, String space) {
		GridView grid = grid(main);
		// A null adapter is treated as an empty grid, so the loop ends with the assertion error.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			SpacesInfo info = (SpacesInfo) grid.getAdapter().getItem(i);
			if (info != null && space.equals(info.getSpaces())) {
				// getView with no convert view renders a fresh cell for the space's position.
				return grid.getAdapter().getView(i, null, grid);
			}
		}
		throw new AssertionError(space + " is not on the grid");
	}

	public static String state(MainFragmentActivity main, String space) {
		return ((TextView) cell(main, space).findViewById(R.id.state_id)).getText().toString();
	}

	static int number(MainFragmentActivity main, String space) {
		// The space number's colour marks the mode: red for manual, black for geomagnetic.
		return ((TextView) cell(main, space).findViewById(R.id.spaces_id)).getCurrentTextColor();
	}

	static void tap(MainFragmentActivity main, String space) {
		// Reset so menu() sees only a dialog opened by this tap.
		ShadowAlertDialog.reset();
		cell(main, space).findViewById(R.id.item_bg).performClick();
	}

	static AlertDialog menu() throws Exception {
		return waitFor("the menu", ShadowAlertDialog::getLatestAlertDialog);
	}

	static void choose(AlertDialog menu, String item) {
		// The item is found by its exact label; if it is missing, the failure message lists every
		// label the menu has.
		int i = Arrays.asList(shadowOf(menu).getItems()).indexOf(item);
		assertTrue(item + " in " + Arrays.toString(shadowOf(menu).getItems()), i >= 0);
		shadowOf(menu).clickOnItem(i);
	}

	/** The ticket screen of the stay that the seed's parking ticket stands for, from the grid's scanner. */
	private static QRChargeDetailsActivity ticket(MainFragmentActivity main) throws Exception {
		click(main, R.id.rl_scan);
		// The scanner screen is given the ticket text, and its confirm sends it back to the main
		// screen, which opens the ticket's details.
		enter(next(main, CaptureActivity.class), "PK7003TICKET");
		return next(main, QRChargeDetailsActivity.class);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
