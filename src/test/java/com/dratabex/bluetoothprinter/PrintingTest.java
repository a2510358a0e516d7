/*
 * Tests receipt printing. It covers choosing a bonded printer on the Bluetooth screen, printing a
 * cash receipt over a Bluetooth socket whose output is captured, and sending an entry ticket to
 * the built-in printer on the i9000S model. It also checks how template lines take their size and
 * boldness, and the toast shown when no printer is bound. Helpers pair simulated devices, turn
 * printing on and fetch the templates, and build the intent the cash screen receives.
 */
package com.dratabex.bluetoothprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.device.PrinterManager;
import android.widget.ListView;

import com.dratabex.ServerTest;
import com.dratabex.bluetoothprinter.urovo_i9000.PrintBillService;
import com.dratabex.charge.CashConfirmActivity;
import com.dratabex.charge.ChargeSuccessDialog;
import com.dratabex.set.MoreConfigActivity;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;
import com.norvedex.gd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class PrintingTest extends ServerTest {
	/**
	 * Device-class values as BluetoothClass defines them: an imaging printer, an uncategorized
	 * device and a smartphone.
	 */
	private static final int PRINTER = 0x0680, UNCATEGORIZED = 0x1F00, PHONE = 0x020C;
	/**
	 * Kept across bond calls, because setBondedDevices replaces the adapter's whole bonded set
	 * each time.
	 */
	private final Set<BluetoothDevice> bonded = new HashSet<>();

	/** Pairs a device of the given Bluetooth class, as the system settings would. */
	private BluetoothDevice bond(String address, String name, int deviceClass) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		// Builds the class from the raw int value by calling its constructor through reflection.
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, deviceClass)));
		bonded.add(device);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
		return device;
	}

	/** Turns printing on and downloads the print templates, from the more-settings screen. */
	private void printingOn() throws Exception {
		for (String name : new String[] { "Print.xml", "Print2.xml", "Print3.xml" }) {
			// Deleting the templates first makes the wait below see only files written by this
			// download, not ones left by an earlier step.
			new File(PublicConstant.XmlFilePath + name).delete();
		}
		MoreConfigActivity more = Robolectric.buildActivity(MoreConfigActivity.class).setup().get();
		// Clicked only while printing is off, so printing ends up on either way.
		if (!ConfigUtil.isPrintEnabled()) {
			click(more, R.id.set_more_config_print_id);
		}
		click(more, R.id.btn_printtemplate);
		// The QR code pattern in the QRCodeModle preference arrives with the templates; the i9000S
		// test builds its expected code from it.
		waitFor("the templates", () -> new File(PublicConstant.XmlFilePath + "Print.xml").exists()
				&& new File(PublicConstant.XmlFilePath + "Print2.xml").exists()
				&& new File(PublicConstant.XmlFilePath + "Print3.xml").exists()
				&& PreferencesUtils.getString(app, "QRCodeModle") != null);
	}

	/** What the pay-way screen hands the cash screen to settle record 9001. */
	private Intent toPay() {
		// Record 9001: a fee of 6 with nothing received yet, parked from 08:30 to 10:30 at space
		// A02.
		return new Intent(app, CashConfirmActivity.class).putExtra("getPay", true).putExtra("payWays", "getPay")
				.putExtra("cardType", "IC").putExtra("totalfees", "6").putExtra("received", "0").putExtra("receivable", "6")
				.putExtra("starttime", "20240105083000").putExtra("endtime", "20240105103000")
				.putExtra("parkname", "文三路停车场").putExtra("id", "9001").putExtra("plates", "浙A12345")
				.putExtra("spaces", "A02");
	}

	/** Takes the bytes written to a Bluetooth socket. */
	private static class Capture extends PipedOutputStream {
		/**
		 * Every write lands in this buffer instead of a pipe, so no reader thread is needed. The
		 * class extends PipedOutputStream because that is the type the shadow socket's
		 * setOutputStream takes.
		 */
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		@Override
		public void write(int b) {
			bytes.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			bytes.write(b, off, len);
		}

		/**
		 * A no-op, since there is no pipe behind this stream; the buffer stays readable
		 * afterwards.
		 */
		@Override
		public void close() {
		}
	}

	@Test
	public void choosingABondedPrinterSavesItsAddress() throws Exception {
		bond("00:11:22:33:44:01", "Phone", PHONE);
		bond("00:11:22:33:44:02", "JP58", PRINTER);
		bond("00:11:22:33:44:03", "T12", UNCATEGORIZED);
		bond("00:11:22:33:44:04", "Scanner", 0x0640); // imaging, no printer bit
		MoreConfigActivity more = Robolectric.buildActivity(MoreConfigActivity.class).setup().get();
		click(more, R.id.rl_print);
		BluetoothPrinterActivity choose = next(more, BluetoothPrinterActivity.class);
		ListView list = (ListView) choose.findViewById(R.id.bluetooth_bind_listview_id);
		// Of the four bonded devices, only the printer-class one and the uncategorized one are
		// listed; the phone and the scanner are left out.
		assertEquals(2, list.getAdapter().getCount());
		List<Object> names = Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1));
		assertTrue(names.contains("JP58") && names.contains("T12"));
		// The position is looked up by name, because the row order follows the bonded HashSet.
		shadowOf(list).performItemClick(names.indexOf("T12"));
		assertEquals("00:11:22:33:44:03", ConfigUtil.getPrinterAddress());
		assertEquals("蓝牙绑定成功", toast());
	}

	@Test
	public void cashReceiptIsPrintedOnTheChosenPrinter() throws Exception {
		login();
		printingOn();
		bond("00:11:22:33:44:02", "JP58", PRINTER);
		// Two printers are bonded, but only T12's address is stored as the one to use.
		ConfigUtil.setPrinterAddress(bond("00:11:22:33:44:03", "T12", UNCATEGORIZED).getAddress());
		// The receipt counter: this receipt prints number 7, and the counter is then expected to
		// read 8.
		PreferencesUtils.putInt(app, "number", 7);
		CashConfirmActivity cash = Robolectric.buildActivity(CashConfirmActivity.class, toPay()).setup().get();
		click(cash, R.id.cash_btn_ok);
		ChargeSuccessDialog paid = next(cash, ChargeSuccessDialog.class);
		click(paid, R.id.print_btn_ok);
		BluetoothPrinterDialog printing = next(paid, BluetoothPrinterDialog.class);
		// The dialog connects in the background. The private isConnection field is polled until it
		// is true, and only then is there a socket whose output can be replaced.
		waitFor("the printer", () -> ReflectionHelpers.getField(printing, "isConnection"));
		BluetoothSocket socket = ReflectionHelpers.getField(printing, "bluetoothSocket");
		Capture out = new Capture();
		// Swapped in before the print button is pressed, so every byte sent to the printer lands
		// in the capture.
		shadowOf(socket).setOutputStream(out);
		click(printing, R.id.btnSure);
		// The printer is sent GB2312 text, so decoding it that way lets the Chinese lines be
		// matched.
		String receipt = new String(out.bytes.toByteArray(), "GB2312");
		assertTrue(receipt, receipt.contains("车牌号:浙A12345\n"));
		assertTrue(receipt, receipt.contains("泊位号:A02\n"));
		assertTrue(receipt, receipt.contains("停车费用:6元\n"));
		assertTrue(receipt, receipt.contains("单号:7\n"));
		assertEquals(8, PreferencesUtils.getInt(app, "number"));
		assertEquals("打印成功", toast());
	}

	@Test
	public void onTheI9000STheEntryTicketGoesToTheBuiltInPrinter() throws Exception {
		ShadowBuild.setModel("i9000S");
		// PAGES and FED are static, so they are cleared of anything an earlier test left.
		PrinterManager.PAGES.clear();
		PrinterManager.FED = 0;
		login();
		printingOn();
		// i9000s.xml sets the paper feed to 40, which the wait below expects to find in FED.
		Files.write(new File(PublicConstant.XmlFilePath + "i9000s.xml").toPath(), "{\"feed\":\"40\"}".getBytes(StandardCharsets.UTF_8));
		Intent ticket = new Intent(app, BluetoothPrinterDialog.class).putExtra("id", "9001")
				.putExtra("parkname", "文三路停车场").putExtra("starttime", "20240105083000")
				.putExtra("spaces", "A02").putExtra("totalfees", "0.0");
		BluetoothPrinterDialog printing = Robolectric.buildActivity(BluetoothPrinterDialog.class, ticket).setup().get();
		ServiceController<PrintBillService> service = Robolectric.buildService(PrintBillService.class).create();
		Intent line;
		int n = 0;
		// Each ticket line arrives as a started-service intent with an SPRT extra, and is
		// delivered to PrintBillService in start order with start ids from 1. waitFor returns only
		// a non-null intent, so the loop ends at the [END] line or with a time-out.
		while ((line = waitFor("a line", () -> shadowOf(app).getNextStartedService())) != null) {
			if (line.hasExtra("SPRT")) { // other services (CodeService) start too
				service.withIntent(line).startCommand(0, ++n);
				if (line.getStringExtra("SPRT").equals("[END]")) {
					break;
				}
			}
		}
		waitFor("the paper feed", () -> PrinterManager.FED == 40);
		StringBuilder text = new StringBuilder();
		List<String> codes = new ArrayList<>();
		// Text and barcodes are gathered from every page, so the checks hold however the ticket
		// was split into pages.
		for (PrinterManager.Page page : PrinterManager.PAGES) {
			text.append(page.texts).append('\n');
			codes.addAll(page.barcodes);
		}
		assertTrue(text.toString(), text.toString().contains("车牌号:浙A12345"));
		assertTrue(text.toString(), text.toString().contains("泊位号:A02"));
		assertTrue(text.toString(), text.toString().contains("停车凭证"));
		// Exactly one barcode is expected: the QRCodeModle pattern with {id} replaced by 9001.
		assertEquals(Arrays.asList(PreferencesUtils.getString(app, "QRCodeModle").replace("{id}", "9001")), codes);
		assertTrue(codes.get(0), codes.get(0).endsWith("/handset_h5/ticket.html?id=9001"));
		assertTrue(printing.isFinishing());
	}

	@Test
	public void templateLinesTakeTheirSizeBoldAndSign() throws Exception {
		login();
		// Each line has a name, a size, a sign naming the value to print, and a bold flag. The
		// signs cover a title, four record fields, the price, an unknown sign and nextline.
		String xml = "<?xml version=\"1.0\" encoding=\"GB2312\"?><prints>"
				+ "<line id=\"1\"><name>凭证</name><size>double</size><sign>title</sign><bold>true</bold></line>"
				+ "<line id=\"2\"><name>A:</name><size>double</size><sign>carno</sign><bold>true</bold></line>"
				+ "<line id=\"3\"><name>B:</name><size>double</size><sign>parkid</sign><bold>false</bold></line>"
				+ "<line id=\"4\"><name>C:</name><size>normal</size><sign>starttime</sign><bold>true</bold></line>"
				+ "<line id=\"5\"><name>D:</name><size>normal</size><sign>endtime</sign><bold>false</bold></line>"
				+ "<line id=\"6\"><name>E:</name><size>large</size><sign>parkingprice</sign><bold>true</bold></line>"
				+ "<line id=\"7\"><name>F:</name><size>normal</size><sign>unknown</sign><bold>true</bold></line>"
				+ "<line id=\"8\"><name></name><size>normal</size><sign>nextline</sign><bold>true</bold></line></prints>";
		Files.write(new File(PublicConstant.XmlFilePath + "Print.xml").toPath(), xml.getBytes("GB2312"));
		Intent receipt = toPay().setClass(app, BluetoothPrinterDialog.class);
		BluetoothPrinterDialog printing = Robolectric.buildActivity(BluetoothPrinterDialog.class, receipt).setup().get();
		// Expected Msg: the title is padded with spaces, and the times 20240105083000 and
		// 20240105103000 come out as dates with colons. The price sign adds the receivable and
		// received lines before its own E line, the unknown sign F yields no line, and nextline
		// gives an empty line.
		assertEquals(Arrays.asList("              凭证\n", "A:浙A12345\n", "B:A02\n", "C:2024-01-05 08:30:00\n",
				"D:2024-01-05 10:30:00\n", "应收费用:6元\n", "已收费用:0元\n", "E:6元\n", "\n"),
				ReflectionHelpers.getStaticField(BluetoothPrinterDialog.class, "Msg"));
		// Font holds one style per Msg entry in the same order; for example, A, which is double
		// and bold, becomes doubleAndbold, and B, which is double only, becomes double.
		assertEquals(Arrays.asList("DoubleAndbolds", "doubleAndbold", "double", "normalAndbold", "normal", "normal",
				"normal", "normal", "double"), ReflectionHelpers.getField(printing, "Font"));
	}

	@Test
	public void anArrearsReceiptWithNoPrinterBoundSaysSo() throws Exception {
		login();
		printingOn();
		Intent arrears = new Intent(app, CashConfirmActivity.class).putExtra("getArrears", true)
				.putExtra("payWays", "getArrears").putExtra("cardType", "XJ").putExtra("totalfees", "3")
				.putExtra("starttime", "20231228090000").putExtra("endtime", "20231228113000")
				.putExtra("parkname", "文三路停车场").putExtra("id", "7010").putExtra("plates", "浙E55555")
				.putExtra("spaces", "A03");
		CashConfirmActivity cash = Robolectric.buildActivity(CashConfirmActivity.class, arrears).setup().get();
		click(cash, R.id.cash_btn_ok);
		ChargeSuccessDialog ok = next(cash, ChargeSuccessDialog.class);
		click(ok, R.id.print_btn_ok);
		BluetoothPrinterDialog printing = next(ok, BluetoothPrinterDialog.class);
		// Msg is static, so it is read from the class; the arrears receipt lines are laid out even
		// though no printer is found.
		List<String> lines = ReflectionHelpers.getStaticField(BluetoothPrinterDialog.class, "Msg");
		assertTrue(lines.toString(), lines.contains("车牌号:浙E55555\n") && lines.contains("合计:3元\n"));
		// With no printer bound, the dialog shows this toast and finishes.
		assertEquals("请检查是否绑定蓝牙打印机", toast());
		assertTrue(printing.isFinishing());
	}
}
