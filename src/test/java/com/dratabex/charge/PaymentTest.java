/*
 * Drives one parked stay from the grid through settlement, the pay-way screen and each payment
 * screen, then checks the toast, the success dialog and that A07 reads free again after a grid
 * refresh. The helpers chain in order: settle logs in and opens A07's details, prepay confirms
 * them and returns the pay-way screen, way picks a way and confirms it there, and next waits for
 * whichever screen follows. RFCAApplication.channelName is static state: once a test sets it to
 * "yw", screens built afterwards show the alternate pay-way layout. Results that arrive
 * asynchronously are polled with waitFor, which returns the first non-null value its lambda
 * yields.
 */
package com.dratabex.charge;

import static com.dratabex.charge.ChargeTabTest.choose;
import static com.dratabex.charge.ChargeTabTest.details;
import static com.dratabex.charge.ChargeTabTest.enter;
import static com.dratabex.charge.ChargeTabTest.menu;
import static com.dratabex.charge.ChargeTabTest.refresh;
import static com.dratabex.charge.ChargeTabTest.state;
import static com.dratabex.charge.ChargeTabTest.tap;
import static com.dratabex.charge.ChargeTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.dratabex.MainFragmentActivity;
import com.dratabex.ServerTest;
import com.dratabex.alipay.AliPay;
import com.dratabex.application.RFCAApplication;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.wxpay.WXPay;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norvedex.gd.R;
import com.zxing.android.CaptureActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Paying a stay from its settlement, each way the handset takes money, against the backend stand-in. */
public class PaymentTest extends ServerTest {

	@Test
	public void payWaysAreTheServersAndTheYwBuildShowsItsCardRows() throws Exception {
		PrePaymentActivity1 prepay = prepay(settle());
		// Each of these six ways must be visible in the default build.
		for (int way : new int[] { R.id.toll_payment_cash, R.id.toll_payment_alipay, R.id.toll_payment_wx, R.id.toll_payment_qb,
				R.id.toll_payment_paypall, R.id.toll_payment_zjnx }) {
			assertEquals(View.VISIBLE, prepay.findViewById(way).getVisibility());
		}
		// The card way is the one expected hidden outside the yw build.
		assertEquals(View.GONE, prepay.findViewById(R.id.toll_payment_cpu).getVisibility());
		// Because the field is static, only activities built after this line see the yw layout, so
		// the screen is built again below.
		RFCAApplication.channelName = "yw"; // the same screen in the yw build
		// Reusing the first screen's intent makes the rebuilt screen show the same settlement.
		PrePaymentActivity1 yw = Robolectric.buildActivity(PrePaymentActivity1.class, prepay.getIntent()).setup().get();
		assertEquals(View.VISIBLE, yw.findViewById(R.id.ll_yw_payway_layout).getVisibility());
		assertEquals(View.GONE, yw.findViewById(R.id.ll_bz_payway_layout).getVisibility());
	}

	@Test
	public void cashPaymentEndsTheStayAndItsPopupLeadsBackToTheGrid() throws Exception {
		MainFragmentActivity main = login();
		refresh(main);
		ChargeDetailsActivity details = details(main, "A07");
		// The amount due is read before paying so that both the cash screen and the spoken success
		// message can be compared with it.
		String due = text(details, R.id.charge_duein);
		CashConfirmActivity cash = next(way(prepay(details), R.id.toll_payment_cash), CashConfirmActivity.class);
		assertEquals(due, text(cash, R.id.money_id));
		click(cash, R.id.cash_btn_ok);
		assertEquals("收款成功", toast());
		ChargeSuccessDialog done = next(cash, ChargeSuccessDialog.class);
		// Robolectric's TextToSpeech shadow does not call the init listener by itself, so the test
		// reports SUCCESS by hand before checking the spoken text.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the speech engine is up
		// The due text carries its unit, which is stripped and put back with a trailing period;
		// for example "7.5元" becomes "成功收款:7.5元.".
		assertEquals("成功收款:" + due.replace("元", "") + "元.", text(done, R.id.content_id));
		assertEquals("收款成功", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		click(done, R.id.success_btn_ok);
		next(done, MainFragmentActivity.class);
		refresh(main);
		// The grid refresh answers asynchronously, so the space's state is polled rather than read
		// once.
		waitFor("A07 free", () -> state(main, "A07").equals("空闲"));
	}

	@Test
	public void scannedWeChatCodePaysAndTheCarLeaves() throws Exception {
		MainFragmentActivity main = login();
		refresh(main);
		PaySMKActivity code = next(way(prepay(details(main, "A07")), R.id.toll_payment_wx), PaySMKActivity.class);
		assertEquals("微信收款", text(code, R.id.payText));
		click(code, R.id.btn_scanBarcode);
		// The capture screen is handed the code as if it had been scanned, and the payment goes
		// straight through without a further step.
		enter(next(code, CaptureActivity.class), "286000000000000001"); // the payer's code
		assertEquals("收款成功", toast());
		next(code, ChargeSuccessDialog.class);
		refresh(main);
		waitFor("A07 free", () -> state(main, "A07").equals("空闲"));
	}

	@Test
	public void aPaymentAwaitingThePayersConfirmationIsCompletedByAnOrderQuery() throws Exception {
		MainFragmentActivity main = login();
		refresh(main);
		PaySMKActivity code = next(way(prepay(details(main, "A07")), R.id.toll_payment_qb), PaySMKActivity.class);
		click(code, R.id.btn_scanBarcode);
		enter(next(code, CaptureActivity.class), "286000000000000002"); // the payer must confirm: errno 715
		// Polls until the latest dialog has a positive button and then returns that dialog,
		// because a dialog without the button is not yet the order query.
		Dialog query = waitFor("the order query", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos) != null ? ShadowDialog.getLatestDialog() : null);
		// Pressing the positive button runs the order query that completes the payment.
		query.findViewById(R.id.btn_pos).performClick();
		// showedToast checks every toast shown, not just the latest, so a later toast cannot hide
		// this one.
		waitFor("the paid order", () -> ShadowToast.showedToast("支付成功"));
		next(code, ChargeSuccessDialog.class);
		refresh(main);
		waitFor("A07 free", () -> state(main, "A07").equals("空闲"));
	}

	@Test
	public void bankTerminalPaymentIsUploadedAndTheCarLeaves() throws Exception {
		PayZJNXActivity bank = next(way(prepay(settle()), R.id.toll_payment_zjnx), PayZJNXActivity.class);
		((GridView) bank.findViewById(R.id.gview)).performItemClick(null, 0, 0); // 银行卡支付
		// Polls for the intent the screen starts for the external terminal app after the card row
		// is tapped.
		Intent terminal = waitFor("the terminal app", () -> shadowOf(bank).getNextStartedActivity());
		assertEquals("com.centerm.cpay.payment", terminal.getComponent().getPackageName());
		Intent paid = new Intent().putExtra("resp_code", "00").putExtra("resp_msg", "交易成功").putExtra("plat_trans_no", "P20240105001")
				.putExtra("trans_time", "20240105120000").putExtra("order_no", "O001").putExtra("retri_ref_no", "R001");
		// Delivers the extras to the screen as the terminal's RESULT_OK answer, which the screen
		// then uploads before showing success.
		shadowOf(bank).receiveResult(terminal, Activity.RESULT_OK, paid);
		assertEquals("收款成功", toast());
		next(bank, ChargeSuccessDialog.class);
	}

	@Test
	public void weChatQrIsPaidOnThePayersPhoneAndThePushTellsTheScreen() throws Exception {
		// WeChat and Alipay share one flow and differ only in the way, screen, image, text view
		// and success text passed in.
		qrPaidByPhone(R.id.yw_payment_wx, WXPay.class, R.id.wx_qrCode, R.id.tvwxpay, "微信支付成功！");
	}

	@Test
	public void alipayQrIsPaidOnThePayersPhoneAndThePushTellsTheScreen() throws Exception {
		qrPaidByPhone(R.id.yw_payment_alipay, AliPay.class, R.id.ali_qrCode, R.id.tvalipay, "支付宝支付成功！");
	}

	@Test
	public void arrearsSelectionSumsTheChosenStaysAndCashPaysThem() throws Exception {
		MainFragmentActivity main = login();
		refresh(main);
		PreferencesUtils.putString(app, "bindTimeA08", HelperUtil.printTime()); // a card was bound just now
		tap(main, "A08");
		choose(menu(), "欠费补交");
		ChargeItemListActivity list = next(main, ChargeItemListActivity.class);
		RecyclerView rows = list.findViewById(R.id.rv_list);
		// The arrears load asynchronously; exactly two rows are expected for A08.
		waitFor("the arrears", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
		// Each pass binds a fresh view holder to the row and clicks its check box. Row 0 is
		// clicked three times and ends checked, row 1 once, so both stays are chosen.
		for (int row : new int[] { 0, 1, 0, 0 }) { // the first one off and on again
			RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
			rows.getAdapter().bindViewHolder(holder, row);
			holder.itemView.findViewById(R.id.charge_ck_id).performClick();
		}
		click(list, R.id.charge_btn_pay);
		CashConfirmActivity cash = next(way(next(list, PrePaymentActivity1.class), R.id.toll_payment_cash), CashConfirmActivity.class);
		assertEquals("7.5元", text(cash, R.id.money_id)); // 3.5 + 4.0 by rule 1
		click(cash, R.id.cash_btn_ok);
		next(cash, ChargeSuccessDialog.class);
		// After the arrears are paid, a freshly bound card on A08 must no longer offer the arrears
		// entry in its menu.
		PreferencesUtils.putString(app, "bindTimeA08", HelperUtil.printTime());
		tap(main, "A08");
		assertFalse(Arrays.asList(shadowOf(menu()).getItems()).contains("欠费补交"));
	}

	/*------------------------------ helpers ------------------------------*/

	/** The settlement of the car on A07, after login and a refresh of the grid. */
	private ChargeDetailsActivity settle() throws Exception {
		MainFragmentActivity main = login();
		refresh(main);
		return details(main, "A07");
	}

	private static PrePaymentActivity1 prepay(ChargeDetailsActivity details) throws Exception {
		// The confirm button on the details screen opens the pay-way screen with this settlement.
		click(details, R.id.btn_payment_sure);
		return next(details, PrePaymentActivity1.class);
	}

	/** Picks the pay way and confirms; returns the screen, which starts the way's own. */
	private static PrePaymentActivity1 way(PrePaymentActivity1 prepay, int way) {
		click(prepay, way);
		// The pay-way screen's confirm button has the same id as the one on the details screen.
		click(prepay, R.id.btn_payment_sure);
		return prepay;
	}

	/**
	 * The yw build's QR payment of the stay on A07: the payer's phone scans the screen's QR code and
	 * pays; the server pushes it to the handset, whose background service tells the screen.
	 */
	private <T extends Activity> void qrPaidByPhone(int way, Class<T> screen, int image, int text, String paid) throws Exception {
		MainFragmentActivity main = login();
		// The background service is started before the refresh, since it is what passes the
		// server's push on to the QR screen.
		startService();
		refresh(main);
		ChargeDetailsActivity details = details(main, "A07");
		RFCAApplication.channelName = "yw";
		T qr = next(way(prepay(details), way), screen);
		ImageView view = qr.findViewById(image);
		// A one-slot holder lets the polling lambda hand the pixel array out, because a lambda
		// cannot assign a local variable.
		int[][] shown = new int[1][];
		Bitmap code = waitFor("the QR code (black on white, not the placeholder)", () -> {
			if (!(view.getDrawable() instanceof BitmapDrawable)) {
				return null;
			}
			Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
			shown[0] = new int[b.getWidth() * b.getHeight()];
			// Copies every ARGB pixel, row by row, into the array that the ZXing luminance source
			// reads later.
			b.getPixels(shown[0], 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
			// The bitmap is accepted only once its top-left pixel is opaque white, the code's
			// margin, which rejects the placeholder image shown before the code is drawn.
			return shown[0][0] == 0xffffffff ? b : null;
		});
		int[] pixels = shown[0];
		// The PURE_BARCODE hint lets ZXing read an upright, unrotated code on a plain margin
		// without searching for finder patterns.
		String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
		// Fetching the URL decoded from the code plays the part of the payer's phone paying.
		assertEquals("200", com.alibaba.fastjson.JSON.parseObject(HelperUtil.getHTTP(url)).getString("errno")); // the phone pays
		// The success text only appears once the push has reached the screen, so it is polled.
		waitFor("the success", () -> text(qr, text).equals(paid));
		click(qr, R.id.btnSure);
		refresh(main);
		waitFor("A07 free", () -> state(main, "A07").equals("空闲"));
	}
}
