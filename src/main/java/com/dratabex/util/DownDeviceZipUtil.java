/*
 * Shows a progress dialog and downloads mibiao.zip and then LED.zip from a base URL kept in
 * preferences into the PublicConstant.DEVICEUPZIP directory. showDownloadDialog builds the dialog,
 * binds mProgress and starts a worker thread running mdownApkRunnable. The worker writes the
 * shared progress field and posts message codes to mHandler, which moves the bar, closes the
 * dialog and shows toasts. The cancel button sets interceptFlag, which both copy loops check.
 */
package com.dratabex.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.norvedex.gd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownDeviceZipUtil {

	private ProgressBar mProgress;
	private Dialog downloadDialog;
	private int progress;
	private Thread downLoadThread;
	private boolean interceptFlag = false;
	private Context mContext;
	/* 下载中 */
	private static final int DOWN_UPDATE = 1;
	/* 下载结束 */
	private static final int DOWN_OVER = 2;

	/* 服务器链接超时 */
	private static final int TimeOUT = 3;

	/* 没有SDK卡 */
	private static final int NoSDK = 4;

	private AlertDialog.Builder builder;

	public DownDeviceZipUtil(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that creates this
	 * object, so the object has to be built on the UI thread for these view and toast calls to be
	 * allowed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正在下载
			case DOWN_UPDATE:
				// No null check here because mProgress is set in showDownloadDialog before the
				// worker, the only sender of this code, is started.
				mProgress.setProgress(progress);
				break;
			// 下载完成
			case DOWN_OVER:
				if (downloadDialog != null) {
					downloadDialog.dismiss();
				}
				if (mProgress != null) {
					mProgress.setVisibility(View.GONE);
				}
				HelperUtil.TotastShow("下载完成", mContext);
				break;
			// 超时
			case TimeOUT:
				if (downloadDialog != null) {
					downloadDialog.dismiss();
				}
				if (mProgress != null) {
					mProgress.setVisibility(View.GONE);
				}
				HelperUtil.TotastShow("请检查网络是否良好或服务器故障", mContext);
				break;
			case NoSDK:
				HelperUtil.TotastShow("请插入SD卡", mContext);
				break;
			case 5:
				mProgress.setProgress(0);
				HelperUtil.TotastShow("咪表下载成功", mContext);
				HelperUtil.TotastShow("开始下载LED", mContext);
				break;
			default:
				break;
			}

		};
	};




	/*
	 * 显示下载窗口(non-Javadoc)
	 */
	public void showDownloadDialog() {
		builder = new AlertDialog.Builder(mContext);
		builder.setTitle("下载设备升级程序");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);

		// Back key and outside taps can't close the dialog; it closes through the cancel button or
		// when mHandler handles DOWN_OVER or TimeOUT.
		builder.setCancelable(false);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			// interrupt() does not break a blocking read on a socket stream, so interceptFlag is
			// what actually ends the copy loops.
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				interceptFlag = true;
				if (downLoadThread != null) {
					downLoadThread.interrupt();
				}
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		if (downLoadThread != null) {
			downLoadThread.interrupt();
		}
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/*
	 * 下载固件文件
	 */
	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// 下载地址: the setting "deviceZipUrl", by default the fixed server
					String base = PreferencesUtils.getString(mContext, "deviceZipUrl", "http://203.0.113.10:8080/DeviceUpZip/");
					URL url = new URL(base + "mibiao.zip");
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// 设置连接超时时间
					conn.setConnectTimeout(10000);
					// 设置读取流超时时间
					conn.setReadTimeout(10000);

					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					File file = new File(PublicConstant.DEVICEUPZIP);
					if (!file.exists()) {
						file.mkdirs();
					}
					String zipFile = PublicConstant.DEVICEUPZIP + "mibiao.zip";
					File filetemp = new File(zipFile);

					if (filetemp.exists()) {
						filetemp.delete();
					}

					FileOutputStream fos = new FileOutputStream(filetemp);
					byte[] buf = new byte[1024];
					int count = 0;
					// Each pass reads up to 1024 bytes, adds them to count and posts an update
					// before checking for end of stream; with length 4096, three full reads give
					// count 3072 and progress 75.
					do {
						int numread = is.read(buf);
						count += numread;
						progress = (int) (((float) count / length) * 100);

						mHandler.sendEmptyMessage(DOWN_UPDATE);
						// read() returns -1 at end of stream, and breaking before write keeps that
						// value away from fos.write. This first loop posts no DOWN_OVER, so the
						// dialog stays open for the second archive.
						if (numread <= 0) {
							break;
						}
						fos.write(buf, 0, numread);
					} while (!interceptFlag);

					fos.close();
					is.close();
					
					//下载LED
					// 下载地址
					URL urlLed = new URL(base + "LED.zip");
					HttpURLConnection connLed = (HttpURLConnection) urlLed.openConnection();
					connLed.connect();
					// 设置连接超时时间
					connLed.setConnectTimeout(10000);
					// 设置读取流超时时间
					connLed.setReadTimeout(10000);

					length = connLed.getContentLength();
					is = connLed.getInputStream();

					File fileLed = new File(PublicConstant.DEVICEUPZIP);
					if (!fileLed.exists()) {
						fileLed.mkdirs();
					}
					zipFile = PublicConstant.DEVICEUPZIP + "LED.zip";
					File filetempLed = new File(zipFile);

					if (filetempLed.exists()) {
						filetempLed.delete();
					}

					fos = new FileOutputStream(filetempLed);
					buf = new byte[1024];
					count = 0;
					do {
						int numread = is.read(buf);
						count += numread;
						progress = (int) (((float) count / length) * 100);

						mHandler.sendEmptyMessage(DOWN_UPDATE);
						// Only this loop posts DOWN_OVER, so the dialog closes and the completion
						// toast appears after both archives have been read to the end.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWN_OVER);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!interceptFlag);

					fos.close();
					is.close();
				} else {
					mHandler.sendEmptyMessage(NoSDK);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(TimeOUT);
			}
		}
	};
}
