package com.milevia.bluetoothprinter.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Pictures for the ESC/POS printers: scaling to print size and the raster bytes to send.
 */
public class PicFromPrintUtils {
	/** Printed picture width in dots, a multiple of 8 (fits the 384-dot head of a 58 mm printer). */
	private static final int PRINT_WIDTH = 240;

	/** Scales the picture to PRINT_WIDTH dots wide, keeping its aspect ratio (no smoothing). */
	public static Bitmap compressPic(Bitmap bitmap) {
		// Multiplying before the division keeps the ratio: 480x320 becomes 240x160.
		int height = Math.round((float) bitmap.getHeight() * PRINT_WIDTH / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, PRINT_WIDTH, height, false);
	}

	/**
	 * ESC/POS raster bit image of the picture: GS v 0 (normal size), bytes per row, row count,
	 * then the rows, eight dots a byte, leftmost dot in the high bit, 1 = dark dot.
	 */
	public static byte[] draw2PxPoint(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// Each row is padded to whole bytes: a width of 240 gives 30 bytes, 241 gives 31.
		int rowBytes = (width + 7) / 8;
		byte[] data = new byte[8 + rowBytes * height];
		data[0] = 0x1D;
		data[1] = 0x76;
		data[2] = 0x30;
		data[3] = 0x00;
		// Counts go low byte first: a height of 300 is written as 44 then 1.
		data[4] = (byte) (rowBytes % 256);
		data[5] = (byte) (rowBytes / 256);
		data[6] = (byte) (height % 256);
		data[7] = (byte) (height / 256);
		int[] pixels = new int[width];
		for (int y = 0; y < height; y++) {
			bmp.getPixels(pixels, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++) {
				if (isDark(pixels[x])) {
					// The new array starts at zero, so only dark dots set bits. For example, x =
					// 10 sets mask 0x20 in the row's byte 1.
					data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		return data;
	}

	/** An opaque enough pixel darker than mid grey prints. */
	private static boolean isDark(int color) {
		// The weights 30/59/11 sum to 100, so white stays 255 and black 0.
		int gray = (Color.red(color) * 30 + Color.green(color) * 59 + Color.blue(color) * 11) / 100;
		// Pixels more than half transparent never print, whatever their colour.
		return Color.alpha(color) > 127 && gray < 128;
	}
}
