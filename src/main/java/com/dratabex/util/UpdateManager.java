/*
 * Downloads an apk from apkUrl on a background thread into a fixed folder on external storage. The
 * thread reports progress, completion, failure or missing storage to a main-looper Handler, which
 * drives a horizontal ProgressDialog. setApkUrl must be called before startUpdateInfo, because the
 * thread reads apkUrl. The cancel button and the thread share interceptFlag, and the thread writes
 * progress and apkFile, which the handler and the installer read later. After a completed
 * download, a dialog offers to install the saved file through an ACTION_VIEW intent.
 */
package com.dratabex.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new apk from the url the server gave, showing the progress, then offers to
 * install it.
 */
public class UpdateManager {
	/* 安装包保存目录 */
	private static final String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RFCA/Apk/";
	/* 下载中 */
	private static final int DOWN_UPDATE = 1;
	/* 下载结束 */
	private static final int DOWN_OVER = 2;
	/* 下载失败 */
	private static final int DOWN_FAIL = 3;
	/* 没有SDK卡 */
	private static final int NoSDK = 4;

	private Context mContext;
	private String apkUrl;
	private File apkFile;
	private ProgressDialog downloadDialog;
	private int progress;
	private boolean interceptFlag = false;

	/**
	 * Messages from the download thread land here on the main thread, the only place the dialog
	 * may be touched.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				downloadDialog.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				showInstallDialog();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				HelperUtil.TotastShow("下载失败，请检查网络是否良好或服务器故障", mContext);
				break;
			case NoSDK:
				downloadDialog.dismiss();
				HelperUtil.TotastShow("请插入SD卡", mContext);
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	/** Shows the download dialog and starts downloading the apk. */
	public void startUpdateInfo() {
		downloadDialog = new ProgressDialog(mContext);
		downloadDialog.setTitle("正在下载新版本");
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setMax(100);
		downloadDialog.setCancelable(false);
		// 取消下载
		downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// This only sets the flag; the download loop checks it before its next read,
				// stops, and deletes the partial file.
				interceptFlag = true;
				dialog.dismiss();
			}
		});
		downloadDialog.show();
		new Thread(mdownApkRunnable).start();
	}

	/* 下载安装包, 文件名取自下载地址 */
	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			try {
				// Without mounted external storage the save folder cannot be written, so the
				// dialog closes with a toast.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					mHandler.sendEmptyMessage(NoSDK);
					return;
				}
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File dir = new File(savePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The file name is the url's last path segment, e.g. ".../app.apk" is saved as
				// app.apk.
				apkFile = new File(dir, apkUrl.substring(apkUrl.lastIndexOf("/") + 1));
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[1024];
				int count = 0;
				int numread;
				while (!interceptFlag && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					// A missing content length reads as -1, so progress is updated only when the
					// size is known; count * 100L avoids int overflow, since 30 MB times 100
					// already exceeds Integer.MAX_VALUE.
					if (length > 0) {
						progress = (int) (count * 100L / length);
						mHandler.sendEmptyMessage(DOWN_UPDATE);
					}
				}
				fos.close();
				is.close();
				conn.disconnect();
				if (interceptFlag) {
					apkFile.delete();
				} else {
					mHandler.sendEmptyMessage(DOWN_OVER);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, such as a 10-second connect or read timeout, closes the dialog with
				// a toast.
				mHandler.sendEmptyMessage(DOWN_FAIL);
			}
		}
	};

	/* 下载完成, 询问是否安装 */
	private void showInstallDialog() {
		new AlertDialog.Builder(mContext).setTitle("下载完成").setMessage("新版本已下载，是否立即安装？")
				.setPositiveButton("安装", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						installApk();
					}
				}).setNegativeButton("取消", null).show();
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
