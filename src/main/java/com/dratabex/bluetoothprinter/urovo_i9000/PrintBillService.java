/*
 * Prints one line of a bill on the device's built-in printer for each intent received. onCreate
 * creates the PrinterManager with gray level 2 before any intent is handled. onHandleIntent reads
 * the "SPRT" text and loads layout overrides from i9000s.xml if that file exists. It then feeds
 * paper, or draws a barcode or text, prints the page and broadcasts the result code.
 */
package com.dratabex.bluetoothprinter.urovo_i9000;

import android.app.IntentService;
import android.content.Intent;
import android.device.PrinterManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PublicConstant;

import java.io.File;

public class PrintBillService extends IntentService {
	private PrinterManager printer;

	public PrintBillService() {
		super("bill");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		printer = new PrinterManager();
		printer.setGrayLevel(2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Null or empty text returns early, with no printing and no broadcast.
		String context = intent.getStringExtra("SPRT");
		if (context == null || context.equals("")) 
			return;
		HelperUtil.writeLog(context, "i9000S printer","printer");
		int QRCODE = 58;
		int pos = 8;
		int x = 60;
		int y = 10;
		int width = 6;
		int height = 120;
		int rotate = 0;
		int feed = 20;
		String filePath = PublicConstant.XmlFilePath + "i9000s.xml";
		File file = new File(filePath);
		// Each key present in the JSON overrides its default; if parsing fails midway, values read
		// before the failure stay and the rest keep their defaults.
		try {
			if (file.exists()) {
				JSONObject js = JSONObject
						.parseObject(HelperUtil.readFileAll(filePath));
				if (js.containsKey("QRCODE"))
					QRCODE = Integer.valueOf(js.getString("QRCODE"));
				if (js.containsKey("pos"))
					pos = Integer.valueOf(js.getString("pos"));
				if (js.containsKey("x"))
					x = Integer.valueOf(js.getString("x"));
				if (js.containsKey("y"))
					y = Integer.valueOf(js.getString("y"));
				if (js.containsKey("width"))
					width = Integer.valueOf(js.getString("width"));
				if (js.containsKey("height"))
					height = Integer.valueOf(js.getString("height"));
				if (js.containsKey("rotate"))
					rotate = Integer.valueOf(js.getString("rotate"));
				if (js.containsKey("feed"))
					feed = Integer.valueOf(js.getString("feed"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("i9000S", "打印文件加载异常:" + e.getMessage());
		}	
		// Text containing [END] only feeds paper by feed and sends no broadcast.
		if (context.contains("[END]")) {
			printer.prn_paperForWard(feed);
		} else {
			printer.setupPage(384, -1);
			 int ret = 0;
			    // With the default pos of 8, substring drops the first eight characters, the
			    // length of a leading "[QRCODE]" marker.
			    if(context.contains("[QRCODE]"))
			    	ret = printer.prn_drawBarcode(context.substring(pos), x, y, QRCODE, width, height, rotate);
			    else
			    	ret = printer.drawTextEx(context, 5, 0, 384, -1, "arial", 24, 0, 0, 0);
			
			Log.i("i9000S", "printer ret:"+ret);

			ret = printer.printPage(0);// 打印页面
			// Receivers of "android.prnt.message" get the printPage return value under the "ret"
			// extra.
			Intent it = new Intent("android.prnt.message");
			it.putExtra("ret", ret);
			sendBroadcast(it);
		}
	}
	
	private void sleep() {
		try {
			Thread.currentThread();
			Thread.sleep(50);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}
}
