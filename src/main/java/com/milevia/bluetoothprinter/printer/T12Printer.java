/*
 * Printer variant that always follows text output with a one-line feed and sends QR output as the
 * raw string bytes after its command array.
 */
package com.milevia.bluetoothprinter.printer;

import com.milevia.bluetoothprinter.PrinterInterface;

import java.io.BufferedOutputStream;

/**
 * T12 设备的抽象打印机
 */

public class T12Printer extends Printer implements PrinterInterface {

	public T12Printer(BufferedOutputStream outputStream) {
		super(outputStream);
	}

	private final byte[] PRINT_INIT_DOTS = new byte[] {};

	@Override
	public void setLineDots() {
		write(PRINT_INIT_DOTS);
	}

	@Override
	public void printEnd() {
		// Since printText adds a feed, each of these five passes sends a text line and then a
		// separate one-line feed command.
		for (int i = 0; i < 5; i++) {
			printText(" \n");
		}
	}

	@Override
	public void printText(String text) {
		super.printText(text);
		feedLine(1);
	}

	@Override
	public void printQRCode(String qrcode) {
		write(new byte[] {});
		int length = qrcode.length();
		byte[] QR = new byte[] {};
		byte[] qrbyte = qrcode.getBytes();
		write(QR);
		write(qrbyte);
		flush();
	}

}
