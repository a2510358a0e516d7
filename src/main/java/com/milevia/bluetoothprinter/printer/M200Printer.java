/*
 * Printer variant that sends QR codes as a fixed header plus the raw string bytes, ends with a
 * three-line feed and writes its own font arrays.
 */
package com.milevia.bluetoothprinter.printer;

import com.milevia.bluetoothprinter.PrinterInterface;

import java.io.BufferedOutputStream;

/**
 *
 * M200设备的抽象打印机
 */

public class M200Printer extends Printer implements PrinterInterface {

	public M200Printer(BufferedOutputStream outputStream) {
		super(outputStream);
	}

	/**
	 * These private arrays hide Printer's same-named fields but do not override them, so only the
	 * methods redefined here use them.
	 */
	private final byte[] FONT_NORMAL = new byte[] {};
	private final byte[] FONT_DOUBLEHIGHT = new byte[] {};
	private final byte[] PRINT_INIT_DOTS = new byte[] {};

	@Override
	public void setLineDots() {
		write(PRINT_INIT_DOTS);
	}

	@Override
	public void printEnd() {
		feedLine(3);
	}

	@Override
	public void printQRCode(String qrcode) {
		int length=qrcode.length();
		// Strings over 100 characters get size byte 5 and others get 6; the length is cast to one
		// byte, so 300 characters is sent as 44.
		int size= (length>100)?5:6;
		byte[] QR = new byte[] { 27, 90, 0, 1, (byte) size, (byte) length, 0 };
		byte[] qrbyte = qrcode.getBytes();

		feedLine(1);
		write(QR);
		write(qrbyte);
		feedLine(1);
		flush();

	}

	@Override
	public void setFontNormal() {
		write(FONT_NORMAL);
	}

	@Override
	public void setFontDoubleHeight() {
		write(FONT_DOUBLEHIGHT);
	}

}
