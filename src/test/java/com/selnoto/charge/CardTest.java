/*
 * Runs the handset's NFC card payment, card-info and card-binding screens with a shadow of IsoDep
 * that sends every transceive to the CpuCard in the static field card. A test sets card and then
 * gives the screen a tech-discovered intent from tap(), whose mock tag carries the card's UID. The
 * screen's APDUs reach CpuCard.answer, which logs them and replies from its selectable names, SFI
 * files and purse. The purse checks MAC1 with a session key taken from a purchase key diversified
 * by the UID, so a debit lowers the balance only when the app derives the same keys. Screens the
 * app starts are rebuilt with open(), so later taps arrive at them as new intents.
 */
package com.selnoto.charge;

import static com.dratabex.charge.ChargeTabTest.details;
import static com.dratabex.charge.ChargeTabTest.refresh;
import static com.dratabex.charge.ChargeTabTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratabex.MainFragmentActivity;
import com.dratabex.ServerTest;
import com.dratabex.application.RFCAApplication;
import com.dratabex.charge.ChargeDetailsActivity;
import com.dratabex.charge.ChargeSuccessDialog;
import com.dratabex.charge.PrePaymentActivity;
import com.dratabex.charge.PrePaymentActivity1;
import com.dratabex.set.ErrorChargeActivity;
import com.dratabex.set.TieCardActivity;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.HttpURLUtil;
import com.norvedex.gd.R;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import utiles.OkHttpURLResponse;

/** The NFC card jobs (N1-N3, T3, T8): a card stand-in answers the APDUs sent to a tapped IsoDep tag. */
@Config(shadows = CardTest.CardShadow.class)
public class CardTest extends ServerTest {
	/** The seed's oth/cunsumeKey.do key, which the login stores: the issuer's purse master key. */
	private static final String MASTER = "00112233445566778899AABBCCDDEEFF";
	/**
	 * yyyyMMdd dates written into a parking card's record as its end date and its month-card end
	 * date.
	 */
	private static final String FAR = "20991231", PAST = "20200101";
	/** The card held to the handset's back. */
	static CpuCard card;

	/*------------------------------ jobs ------------------------------*/

	@Test
	public void parkingCardPaysTheSettlementWithAPurchaseItAccepts() throws Exception {
		ActivityController<MainActivity> pay = cardPayment();
		// 1000 fen on the purse; the settlement's 3.00 yuan leaves 700 fen, which the success
		// screen shows as 7.0.
		card = parkingCard("C3", "01", FAR, FAR).purse(1000);
		pay.newIntent(tap());
		CPUConfirmActivity confirm = next(pay.get(), CPUConfirmActivity.class);
		assertEquals("卡类型为:充值卡,应收费:3.0元,您确定要刷卡吗?", text(confirm, R.id.remind_text));
		click(confirm, R.id.btnConfirm);
		assertEquals("7.0", started(pay.get(), ChargeSuccessDialog.class).getStringExtra("balance"));
		assertEquals(700, card.balance);
		// initialise for purchase: key 1, 3.00 yuan, terminal 010203040506; then the debit: terminal
		// serial 2, date and time, MAC1 (the card checked it), answer of 8 bytes
		int init = card.commands.indexOf("805001020B010000012C0102030405060F");
		// After the terminal serial 00000002 come 11 bytes (22 hex digits) of date, time and MAC1,
		// then Le 08.
		assertTrue(card.commands.get(init + 1), card.commands.get(init + 1).matches("805401000F00000002[0-9A-F]{22}08"));
		// Card numbers are the UID padded to 8 bytes with leading zeros, so 04A1B2C3 becomes
		// 0000000004A1B2C3.
		JSONObject upload = new JSONObject(OkHttpURLResponse.FINDCARDRECORD(map("cardNo", "0000000004A1B2C3"), app))
				.getJSONArray("data").getJSONObject(0);
		assertEquals("9001 300 700", upload.get("parkingrecordids") + " " + upload.get("paidAmt") + " " + upload.get("balance"));
	}

	@Test
	public void aDebitWhoseUploadFailsIsListedAndSentAgainFromTheFailedPaymentsScreen() throws Exception {
		ActivityController<MainActivity> pay = cardPayment();
		card = parkingCard("C3", "01", FAR, FAR).purse(1000);
		server.state.remove("cardCharges"); // the stand-in fails on the upload (HTTP 500)
		pay.newIntent(tap());
		click(next(pay.get(), CPUConfirmActivity.class), R.id.btnConfirm);
		ErrorChargeActivity failed = open(pay.get(), ErrorChargeActivity.class).get();
		ListView rows = failed.findViewById(R.id.cpu_syn_listview_id);
		// Sends the failed row again from the failed-payments list.
		waitFor("the row", () -> rows.getChildAt(0)).findViewById(R.id.btnSynItem_id).performClick();
		waitFor("the upload", () -> ShadowToast.showedToast("上传成功")); // after the card screen's own failure toast
		com.alibaba.fastjson.JSONObject rec = server.find("records", "id", "9001");
		// The resend writes the card number and the 300 fen on record 9001.
		assertEquals("0000000004A1B2C3 300", rec.get("cardid") + " " + rec.get("paid"));
		// Once the row is gone, the list shows its empty-state view.
		waitFor("the row gone", () -> failed.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
	}

	@Test
	public void cardInfoRowShowsTheParkingCardsBalanceAndCharges() throws Exception {
		ActivityController<MainActivity> pay = cardPayment();
		// 1534 fen less 300 leaves 1234, shown on the card page as 12.34.
		card = parkingCard("C3", "01", FAR, FAR).purse(1534);
		pay.newIntent(tap());
		click(next(pay.get(), CPUConfirmActivity.class), R.id.btnConfirm);
		started(pay.get(), ChargeSuccessDialog.class);
		MainFragmentActivity main = login();
		click(main, R.id.radio_set);
		click(main, R.id.cpu_getinfo_id);
		// The card-info screen loads a web page built from the card number and the balance read
		// from the purse.
		ActivityController<MainActivity22> info = open(main, MainActivity22.class);
		info.newIntent(tap());
		WebView page = (WebView) info.get().findViewById(R.id.webViewCard1);
		String url = waitFor("the card page", () -> shadowOf(page).getLastLoadedUrl());
		assertTrue(url, url.contains("/handset_h5/card-consume-info.html?cardid=0000000004A1B2C3&balance=12.34&token="));
		String html = HelperUtil.getHTTP(url);
		assertTrue(html, html.contains("卡号 0000000004A1B2C3 余额 12.34 元") && html.contains(" 停车记录 9001 3.00元"));
	}

	@Test
	public void ywCardPaysFromItsAccountAndOpensItsConsumptionPage() throws Exception {
		yw();
		MainFragmentActivity main = login();
		refresh(main);
		ChargeDetailsActivity details = details(main, "A07");
		// The amount due is read from the details screen so the account's remaining balance can be
		// worked out below.
		double due = Double.parseDouble(text(details, R.id.charge_duein).replace("元", ""));
		click(details, R.id.btn_payment_sure);
		PrePaymentActivity1 chooser = next(details, PrePaymentActivity1.class);
		click(chooser, R.id.yw_payment_cj_card);
		click(chooser, R.id.btn_payment_sure);
		ActivityController<Main3Activity> pay = open(chooser, Main3Activity.class);
		card = ywCard();
		pay.newIntent(tap());
		waitFor("paid", () -> "缴费成功".equals(text(pay.get(), R.id.paystateid)));
		started(pay.get(), MainFragmentActivity.class);
		String account = HelperUtil.postHTTP(OkHttpURLResponse.getServerAddress() + HttpURLUtil.balance,
				map("data", map("cardid", "12345678")));
		// The yw account starts at 50 yuan; after paying, amount reads 50 minus the due with two
		// decimals.
		assertEquals(String.format("%.2f", 50 - due), new JSONObject(account).get("amount"));
		refresh(main);
		waitFor("A07 free", () -> state(main, "A07").equals("空闲"));

		click(main, R.id.radio_set);
		click(main, R.id.cpu_getinfo_id);
		PrePaymentActivity payWays = next(main, PrePaymentActivity.class);
		click(payWays, R.id.btn_payment_sure);
		ActivityController<YWMainActivity> info = open(payWays, YWMainActivity.class);
		info.newIntent(tap());
		String url = waitFor("the card page", () -> shadowOf((WebView) info.get().findViewById(R.id.webViewCard1)).getLastLoadedUrl());
		// The yw card page gets the account number from SFI 15 and the id number from SFI 16.
		assertTrue(url, url.endsWith("card-consume-info.html?cardid=12345678&cardtype=1&plateno=sss&sfid=33010219800101123"));
		assertTrue(HelperUtil.getHTTP(url).contains("文三路停车场 A07 浙D44444")); // the payment, on the card's page
	}

	@Test
	public void tieCardBindsTheTappedCardToTheOperator() throws Exception {
		MainFragmentActivity main = login();
		click(main, R.id.radio_set);
		click(main, R.id.Tiecard);
		ActivityController<TieCardActivity> tie = open(main, TieCardActivity.class);
		// The bind card is selected by that name only, and its SFI 15 holds 8 zero bytes, the card
		// number digits and 15 zero bytes.
		card = new CpuCard("04A1B2E1", MASTER).select("A00000000386980701").file(0x15, zeros(8) + "31040000054321" + zeros(15));
		tie.newIntent(tap());
		assertEquals("31040000054321", waitFor("the card number", () -> text(tie.get(), R.id.tie_card)));
		click(tie.get(), R.id.bindCard);
		toastSays("绑卡成功!");
		// Once bound, a login with the card number answers errno 200.
		assertEquals("200", new JSONObject(OkHttpURLResponse.TieCardLogin(map("cardNo", "31040000054321"), app)).get("errno"));
	}

	/*------------------------------ rules ------------------------------*/

	@Test
	public void onlyACardTheServerKnowsInUseMayPay() throws Exception {
		ActivityController<MainActivity> pay = cardPayment();
		// Each case is a different UID, which the server knows in a different status; the screen's
		// status text names the status.
		String[][] cases = { { "C5", "该卡是新卡" }, { "C6", "该卡已挂失" }, { "C7", "该卡已停用" }, { "C8", "该卡云服务库中不存在" } };
		for (String[] c : cases) {
			card = parkingCard(c[0], "01", FAR, FAR).purse(1000);
			pay.newIntent(tap());
			waitFor(c[1], () -> c[1].equals(text(pay.get(), R.id.paystateid)));
		}
		// No refused card starts another screen.
		assertNull(shadowOf(pay.get()).getNextStartedActivity());
	}

	@Test
	public void expiredCardsAndMonthCardsOfOtherPlatesAreRefused() throws Exception {
		ActivityController<MainActivity> pay = cardPayment();
		// Each row gives UID end, card type, card end, month end and the expected message.
		String[][] cases = { { "C3", "01", PAST, FAR, "卡片已过期" }, { "C3", "02", FAR, PAST, "月卡已过期" } };
		for (String[] c : cases) {
			card = parkingCard(c[0], c[1], c[2], c[3]);
			pay.newIntent(tap());
			waitFor(c[4], () -> c[4].equals(text(pay.get(), R.id.paystateid)));
		}
		// C4 is a month card that the server keeps for another plate, so the screen refuses it
		// with a toast.
		card = parkingCard("C4", "02", FAR, FAR); // the server has it for another plate
		pay.newIntent(tap());
		toastSays("卡片未绑定该车牌:浙A12345");
		card = parkingCard("C3", "03", FAR, FAR).purse(1000); // a month card of this plate pays nothing
		pay.newIntent(tap());
		CPUConfirmActivity confirm = next(pay.get(), CPUConfirmActivity.class);
		// A month card of the settlement's plate is charged 0, and the purse keeps its 1000 fen.
		assertEquals("0", confirm.getIntent().getStringExtra("totalfees"));
		click(confirm, R.id.btnConfirm);
		started(pay.get(), ChargeSuccessDialog.class);
		JSONObject upload = new JSONObject(OkHttpURLResponse.FINDCARDRECORD(map("cardNo", "0000000004A1B2C3"), app))
				.getJSONArray("data").getJSONObject(0);
		assertEquals("9001 0 1000", upload.get("parkingrecordids") + " " + upload.get("paidAmt") + " " + upload.get("balance"));
	}

	@Test
	public void cardStatusWordsBecomeMessages() throws Exception {
		ActivityController<MainActivity> pay = cardPayment();
		// 200 fen is less than the 300 due, so INITIALIZE FOR PURCHASE answers 9401, and the
		// screen shows the 2.0 yuan balance.
		card = parkingCard("C3", "01", FAR, FAR).purse(200); // 9401
		pay.newIntent(tap());
		click(next(pay.get(), CPUConfirmActivity.class), R.id.btnConfirm);
		assertEquals("卡余额不足,余额为:2.0元", text(pay.get(), R.id.paystateid));
		// Same UID and same record, but a different master key gives a different purchase key, so
		// the card's MAC1 check fails.
		card = new CpuCard("04A1B2C3", "FFEEDDCCBBAA99887766554433221100").select("3F00", "DF02")
				.file(0x15, card.hex(0x15)).purse(1000); // issued under another key: MAC1 fails, 9302
		pay.newIntent(tap());
		click(next(pay.get(), CPUConfirmActivity.class), R.id.btnConfirm);
		assertEquals("请贴在手持机背部,收完款后再拿开", text(pay.get(), R.id.paystateid));
		// The purse is unchanged because the debit stopped at the MAC check.
		assertEquals(1000, card.balance);
	}

	@Test
	public void aCardNotYetActivatedIsNamedAndLeftAlone() throws Exception {
		ActivityController<MainActivity> pay = cardPayment();
		card = parkingCard("C3", "01", FAR, FAR).purse(1000);
		// Keeps the 100 zero bytes, sets the next byte to 00, and keeps the rest: substring(202)
		// skips the first 101 bytes' 202 hex digits.
		card.files.put(0x15, bytes(zeros(100) + "00" + card.hex(0x15).substring(202)));
		pay.newIntent(tap());
		assertEquals("卡片未激活", text(pay.get(), R.id.paystateid));
		// The screen stops after two SELECTs and one read of 10 bytes at offset 100 of SFI 15,
		// without touching the purse.
		assertEquals(Arrays.asList("00A40000023F00", "00A4000002DF02", "00B09564000A"), card.commands);
		assertNull(shadowOf(pay.get()).getNextStartedActivity());
	}

	/*------------------------------ the way there ------------------------------*/

	/** The parking-card screen, from the payment chooser's parking-card row after login. */
	private ActivityController<MainActivity> cardPayment() throws Exception {
		login();
		// Builds the chooser directly from the intent that settlement() gives, instead of going
		// through the charge tab.
		PrePaymentActivity1 chooser = Robolectric.buildActivity(PrePaymentActivity1.class, settlement()).setup().get();
		click(chooser, R.id.toll_payment_paypall);
		click(chooser, R.id.btn_payment_sure);
		// The parking-card row and confirm start MainActivity, which is rebuilt here so taps can
		// be sent to it.
		return open(chooser, MainActivity.class);
	}

	/** What ChargeDetailsActivity sends the chooser to settle the seed's record 9001 (3.00 yuan due). */
	private Intent settlement() {
		// Record 9001 on A02 with 3.0 due and nothing received; the end time is now.
		return new Intent(app, PrePaymentActivity1.class).putExtra("getPay", true).putExtra("id", "9001")
				.putExtra("totalprices", "3.0").putExtra("totalfees", "3.0").putExtra("receivable", "3.0")
				.putExtra("received", "0.0").putExtra("parkinglotno", "330100101").putExtra("parkname", "文三路停车场")
				.putExtra("spaces", "A02").putExtra("plates", "浙A12345").putExtra("starttime", "2024-01-05 08:30:00")
				.putExtra("endtime", HelperUtil.printTime()).putExtra("cputypes", "4");
	}

	/** Makes this a "yw" build: the channel in the application's meta-data, read as RFCAApplication does. */
	private void yw() {
		// Writes the channel into the package's meta-data and rereads it, so
		// RFCAApplication.channelName becomes yw.
		ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		info.metaData = new Bundle();
		info.metaData.putString("JPUSH_CHANNEL", "yw");
		RFCAApplication.channelName = HelperUtil.getAppChannel(app);
	}

	/** The screen that from started, built; taps reach it as new intents. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) throws Exception {
		// The started intent is checked for the expected class, then used to build and set up that
		// screen.
		return Robolectric.buildActivity(type, started(from, type)).setup();
	}

	private static Intent started(Activity from, Class<?> type) throws Exception {
		Intent intent = waitFor(type.getSimpleName(), () -> shadowOf(from).getNextStartedActivity());
		// Fails if the app started a screen other than the one expected.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** What the system hands the screen in front when the card touches the handset. */
	private static Intent tap() {
		// The mock tag offers only ISO_DEP and carries the card's UID, so the app reads the card
		// through IsoDep.
		Tag tag = Tag.createMockTag(card.uid, new int[] { TagTechnology.ISO_DEP }, new Bundle[] { new Bundle() }, 0L);
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
	}

	private static void toastSays(String text) throws Exception {
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Map<String, Object> map(String key, Object value) {
		// A mutable copy, so the callee can add to the map.
		return new HashMap<>(Collections.singletonMap(key, value));
	}

	/*------------------------------ the cards ------------------------------*/

	/** A parking card (DF02): type 01 keeps money, 02 and 03 are month cards; its record is at 100 of SFI 15. */
	private static CpuCard parkingCard(String uidEnd, String type, String end, String monthEnd) {
		// Parking record at byte 100: 01, type, start 20240101, card end, start 20240101, month
		// end, then 01.
		return new CpuCard("04A1B2" + uidEnd, MASTER).select("3F00", "DF02")
				.file(0x15, zeros(100) + "01" + type + "20240101" + end + "20240101" + monthEnd + "01");
	}

	/** A "yw" city card (DF04): account number 12345678 in SFI 15, the holder's id number in SFI 16. */
	private static CpuCard ywCard() {
		StringBuilder id = new StringBuilder();
		for (char c : "33010219800101123".toCharArray()) {
			// Each id character becomes its ASCII code in two hex digits, which is how SFI 16
			// holds the id.
			id.append(String.format("%02X", (int) c));
		}
		// Account number 0012345678 after 15 zero bytes in SFI 15; the id after 37 zero bytes in
		// SFI 16.
		return new CpuCard("04A1B2D1", MASTER).select("3F00", "DF04", "151E").file(0x15, zeros(15) + "0012345678")
				.file(0x16, zeros(37) + id);
	}

	/** An IsoDep of a tapped tag: it keeps its tag and hands each command to the card. */
	@Implements(IsoDep.class)
	public static class CardShadow extends ShadowIsoDep {
		@RealObject
		private IsoDep isoDep;

		@Override
		@Implementation
		protected void __constructor__(Tag tag) {
			// Stores the tag in the IsoDep being built, so calls that read the tag back still have
			// it.
			ReflectionHelpers.setField(isoDep, "mTag", tag);
		}

		@Override
		@Implementation
		protected byte[] transceive(byte[] command) {
			// Every command goes to the card in the static field, so a test switches cards by
			// assigning that field.
			return card.answer(command);
		}
	}

	/**
	 * A contactless CPU card: the files it lets select, binary files by SFI and a PBOC purse (fen),
	 * whose purchase key is the issuer's master key diversified with the card's UID.
	 */
	static final class CpuCard {
		final byte[] uid;
		/**
		 * Hex names, such as file ids and application names, that SELECT accepts.
		 */
		final Set<String> names = new HashSet<>();
		/**
		 * Binary file contents keyed by SFI.
		 */
		final Map<Integer, byte[]> files = new HashMap<>();
		/**
		 * Every command received, in order, as uppercase hex.
		 */
		final List<String> commands = new ArrayList<>();
		final byte[] key;
		/**
		 * The card's fixed 4-byte challenge, which the session key is built from.
		 */
		final byte[] random = bytes("1A2B3C4D");
		/**
		 * Balance in fen, the offline transaction serial, and the amount of the purchase in
		 * progress.
		 */
		int balance, serial, amount;
		/**
		 * The 6-byte terminal id from the last INITIALIZE FOR PURCHASE, used in MAC1.
		 */
		byte[] terminal;

		CpuCard(String uid, String master) {
			this.uid = bytes(uid);
			// Left-pads the UID to 8 bytes: the 4-byte 04A1B2C3 gets 4 zero bytes in front. not
			// holds the bitwise complement of those 8 bytes.
			byte[] sn = bytes(zeros(8 - uid.length() / 2) + uid), not = new byte[8];
			for (int i = 0; i < 8; i++) {
				not[i] = (byte) ~sn[i];
			}
			// The 16-byte purchase key is 3DES of the padded UID under the master key, followed by
			// 3DES of its complement.
			key = concat(des3(bytes(master), sn), des3(bytes(master), not));
		}

		CpuCard select(String... fileNames) {
			names.addAll(Arrays.asList(fileNames));
			return this;
		}

		CpuCard file(int sfi, String content) {
			files.put(sfi, bytes(content));
			return this;
		}

		CpuCard purse(int fen) {
			balance = fen;
			return this;
		}

		String hex(int sfi) {
			return CardTest.hex(files.get(sfi));
		}

		synchronized byte[] answer(byte[] c) {
			commands.add(CardTest.hex(c));
			// Commands are dispatched on the INS byte; anything not handled answers 6D00.
			switch (c[1]) {
			case (byte) 0xA4: // SELECT by file id or name
				// Compares the Lc bytes of data from offset 5 with the selectable names: 9000 if
				// found, 6A82 if not.
				return bytes(names.contains(CardTest.hex(Arrays.copyOfRange(c, 5, 5 + c[4]))) ? "9000" : "6A82");
			case (byte) 0xB0: // READ BINARY: P1 80 | SFI, P2 offset, Le (0: to the end)
				// The SFI is the low 5 bits of P1, and P2 is the offset; for example P1 95, P2 64,
				// Le 0A reads 10 bytes of SFI 15 from offset 100.
				byte[] f = files.get(c[2] & 0x1F);
				int from = c[3] & 0xFF;
				return f == null ? bytes("6A82") : ok(Arrays.copyOfRange(f, from, c[4] == 0 ? f.length : from + (c[4] & 0xFF)));
			case 0x5C: // GET BALANCE
				return ok(int4(balance));
			case 0x50: // INITIALIZE FOR PURCHASE: key index, amount, terminal
				// The amount is read as 4 big-endian bytes, so 0000012C is 300 fen; the terminal
				// id follows as 6 bytes.
				amount = (int) Long.parseLong(CardTest.hex(Arrays.copyOfRange(c, 6, 10)), 16);
				terminal = Arrays.copyOfRange(c, 10, 16);
				// balance, offline serial, overdraft limit, key version, algorithm, random
				return amount > balance ? bytes("9401") : ok(concat(int4(balance), serial(), bytes("0000000100"), random));
			case 0x54: // DEBIT FOR PURCHASE: terminal serial, date and time, MAC1
				// The session key is the first 8 bytes of 3DES under the purchase key over the
				// challenge, the card's serial and the last two bytes of the terminal serial.
				byte[] session = Arrays.copyOf(des3(key, concat(random, serial(), Arrays.copyOfRange(c, 7, 9))), 8);
				// MAC1 covers the amount, transaction type 6, the terminal id and the 7 bytes of
				// date and time; the app's MAC1 sits at bytes 16 to 19.
				byte[] mac1 = mac(session, concat(int4(amount), new byte[] { 6 }, terminal, Arrays.copyOfRange(c, 9, 16)));
				if (!Arrays.equals(mac1, Arrays.copyOfRange(c, 16, 20))) {
					return bytes("9302");
				}
				balance -= amount;
				// The serial counts completed debits, so the next session key differs.
				serial++;
				// Answers 4 zero bytes in place of a TAC, followed by MAC2 over the amount under
				// the session key.
				return ok(concat(new byte[4], mac(session, int4(amount)))); // TAC (none kept), MAC2
			default:
				return bytes("6D00");
			}
		}

		private byte[] serial() {
			// The serial as two big-endian bytes.
			return new byte[] { (byte) (serial >> 8), (byte) serial };
		}

		private static byte[] ok(byte[] data) {
			return concat(data, bytes("9000"));
		}

		private static byte[] int4(int v) {
			return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
		}

		/** Two-key triple DES (K1 K2 K1), ECB. */
		private static byte[] des3(byte[] key16, byte[] data) {
			// Appending the first 8 key bytes gives the 24-byte K1 K2 K1 key that DESede takes.
			return crypt("DESede/ECB/NoPadding", concat(key16, Arrays.copyOf(key16, 8)), data);
		}

		/** DES CBC MAC (zero IV, 80 00.. padding): the first 4 bytes of the last block. */
		private static byte[] mac(byte[] key8, byte[] data) {
			// Padding always adds 80 and zeros up to the next multiple of 8: 8 bytes of data
			// become 16.
			byte[] padded = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
			padded[data.length] = (byte) 0x80;
			byte[] out = crypt("DES/CBC/NoPadding", key8, padded);
			// The MAC is bytes 0 to 3 of the final 8-byte CBC block.
			return Arrays.copyOfRange(out, out.length - 8, out.length - 4);
		}

		private static byte[] crypt(String transformation, byte[] key, byte[] data) {
			try {
				Cipher cipher = Cipher.getInstance(transformation);
				// The key spec's algorithm is the part before the slash, DESede or DES.
				SecretKeySpec spec = new SecretKeySpec(key, transformation.substring(0, transformation.indexOf('/')));
				if (transformation.contains("CBC")) {
					// CBC gets a zero IV; ECB takes none.
					cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(new byte[8]));
				} else {
					cipher.init(Cipher.ENCRYPT_MODE, spec);
				}
				return cipher.doFinal(data);
			} catch (GeneralSecurityException e) {
				// Any cipher failure fails the test.
				throw new AssertionError(e);
			}
		}
	}

	private static String zeros(int bytes) {
		// Two hex zeros for each byte.
		return new String(new char[bytes * 2]).replace('\0', '0');
	}

	static byte[] bytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			// Two hex digits per byte; an odd last digit is dropped.
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			// Each byte is formatted as two uppercase hex digits, negative bytes included.
			s.append(String.format("%02X", x));
		}
		return s.toString();
	}

	private static byte[] concat(byte[]... parts) {
		byte[] all = new byte[0];
		for (byte[] p : parts) {
			int n = all.length;
			// Grows the array by each part's length and copies the part onto its end, keeping the
			// parts in order.
			all = Arrays.copyOf(all, n + p.length);
			System.arraycopy(p, 0, all, n, p.length);
		}
		return all;
	}
}
