/*
 * Base printer driver that turns each operation into bytes written to a buffered output stream and
 * flushes after every write. Text is encoded as GB2312. QR codes are rendered to a bitmap and
 * converted to printer bytes through helper classes. Write and flush failures are printed and
 * swallowed, and a null stream makes writes and flushes do nothing.
 */
package com.milevia.bluetoothprinter.printer;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;
import com.milevia.bluetoothprinter.PrinterInterface;
import com.milevia.bluetoothprinter.printer.util.BitmapUtil;

import java.io.BufferedOutputStream;

/**
 *
 * 打印机抽象类
 */

public class Printer implements PrinterInterface {

	final byte[] FONT_BOLD = new byte[] {};
	final byte[] FONT_NORMAL = new byte[] {};
	final byte[] FONT_DOUBLEHIGHT = new byte[] {};
	final byte[] PRINT_INIT = new byte[] { 0x1B, 0x40 };
	final byte[] PRINT_INIT_DOTS = new byte[] {};
	protected final BufferedOutputStream outputStream;

	private Printer() {
		outputStream = null;
	}

	public Printer(BufferedOutputStream outputStream) {
		this.outputStream = outputStream;
	}

	/**
	 * Flushing inside every write makes each command leave the buffer at once, at the cost of one
	 * flush per call.
	 */
	protected void write(byte[] data) {
		if (this.outputStream != null) {
			try {
				this.outputStream.write(data);
				this.flush();
			} catch (Exception e) {
				System.out.println("");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void flush() {
		if (outputStream != null) {
			try {
				outputStream.flush();
			} catch (Exception e) {
				System.out.println("");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void init() {
		write(PRINT_INIT);
	}

	@Override
	public void setLineDots() {
		write(PRINT_INIT_DOTS);
	}

	@Override
	public void feedLine(int Lines) {
		// The line count is cast to one byte, so 256 lines sends 0 and 300 sends 44.
		byte[] command = { 0x1B, 0x64, (byte) Lines };
		write(command);
	}

	@Override
	public void setFontNormal() {
		write(FONT_NORMAL);
	}

	@Override
	public void setFontBold() {
		write(FONT_BOLD);
	}

	@Override
	public void setFontDoubleHeight() {
		write(FONT_DOUBLEHIGHT);
	}

	@Override
	public void printEnd() {
		for (int i = 0; i < 3; i++) {
			printText(" \n");
		}
	}

	@Override
	public void printText(String text) {
		try {
			write(text.getBytes("GB2312"));
		} catch (Exception e) {
			System.out.println("" + text);
			e.printStackTrace();
		}
	}

	@Override
	public void printQRCode(String qrcode) {
		Bitmap QrBitmap;
		try {
			QrBitmap = BitmapUtil.createQRCode(qrcode, 0);
		} catch (WriterException e1) {
			e1.printStackTrace();
			return;
		}
		try {
			// The two sleeps block the calling thread for at least 600 ms per QR code.
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty write sends no bytes but still triggers a flush.
		write(new byte[] {});
		Bitmap cp = PicFromPrintUtils.compressPic(QrBitmap);
		byte[] codebyte = PicFromPrintUtils.draw2PxPoint(cp);
		write(codebyte);
		write(new byte[] {});
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		feedLine(1);
		flush();
	}

}
