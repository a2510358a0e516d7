/*
 * Printer driver operations: setup, flushing, font and dot-spacing changes, line feeds, text, QR
 * codes and end-of-job padding.
 */
package com.milevia.bluetoothprinter;

/**
 *
 * 抽象打印方法
 */

public interface PrinterInterface {

	public void flush();
	public void init();

	public void setLineDots();

	public void feedLine(int Lines);

	public void setFontNormal();

	public void setFontBold();

	public void setFontDoubleHeight();

	public void printEnd();

	public void printText(String text);
	
	public void printQRCode(String qrcode);

}
