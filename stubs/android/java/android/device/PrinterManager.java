// Stand-in for the built-in printer of the i9000S handset (android.device.PrinterManager). There is
// no paper: each printed page is kept, in order, in PAGES (its text lines and barcodes), and paper
// fed is counted in FED.
package android.device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrinterManager {

	/** One printed page. */
	public static class Page {
		public final int width;
		public final int grayLevel;
		public final List<String> texts = new ArrayList<String>();
		public final List<String> barcodes = new ArrayList<String>();

		Page(int width, int grayLevel) {
			this.width = width;
			this.grayLevel = grayLevel;
		}
	}

	/** Pages printed so far, oldest first. */
	public static final List<Page> PAGES = Collections.synchronizedList(new ArrayList<Page>());
	/** Paper fed, in dots. */
	public static int FED;

	private int grayLevel;
	private Page page;

	public void setGrayLevel(int level) {
		grayLevel = level;
	}

	/** Starts a new page; height -1 grows with the content. */
	public int setupPage(int width, int height) {
		page = new Page(width, grayLevel);
		return 0;
	}

	/** Returns 0, or -1 without a page set up. */
	public int drawTextEx(String text, int x, int y, int width, int height, String fontName,
			int fontSize, int rotate, int style, int format) {
		if (page == null) {
			return -1;
		}
		page.texts.add(text);
		return 0;
	}

	/** Returns 0, or -1 without a page set up. */
	public int prn_drawBarcode(String data, int x, int y, int barcodeType, int width, int height,
			int rotate) {
		if (page == null) {
			return -1;
		}
		page.barcodes.add(data);
		return 0;
	}

	/** Prints the page set up; returns 0, or -1 when there is none. */
	public int printPage(int rotate) {
		if (page == null) {
			return -1;
		}
		PAGES.add(page);
		page = null;
		return 0;
	}

	public void prn_paperForWard(int dots) {
		FED += dots;
	}
}
