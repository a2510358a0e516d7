/*
 * Shows a charge count page in a WebView, with a progress dialog while the page loads. onCreate
 * builds the dialog, binds the views, takes the user from RFCADao.queryUserByNewTime and then
 * calls init, which uses all three. The WebViewClient shows the dialog when a page starts and
 * dismisses it when it finishes, and onDestroy dismisses it if it is still showing. The back
 * button and the Back key both return to MainFragmentActivity with a slide and finish this
 * activity.
 */
package com.dratabex.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.charge.model.User;
import com.dratabex.db.RFCADao;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;

import utiles.OkHttpURLResponse;

public class ChargeCountActivity extends Activity {

	private Button btnBack;
	private WebView webView;
	private Dialog dialog;
	private RFCADao dao;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.addActivity(this);
		setContentView(R.layout.set_charge_count);
		dialog = new Dialog(this,R.style.theme_dialog_alert);
		btnBack = (Button) findViewById(R.id.btnBack);
		webView = (WebView) findViewById(R.id.webview);
		dao = RFCAApplication.instance.getRfcaDao();
		// init reads user to build the page URL, so this lookup has to run before init is called.
		user = dao.queryUserByNewTime();
		init();
	}

	// 初始化控件图
	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChargeCountActivity.this, MainFragmentActivity.class));
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				finish();
			}
		});
		
		/* 初始化UI风格为滚动条风格 */
		webView.setVerticalScrollbarOverlay(true);
        webView.setBackgroundColor(0); // 设置背景色透明
		// 初始化显示网页
		 webView.getSettings().setJavaScriptEnabled(true);
		 //加载web资源
		 webView.setWebViewClient(new WebViewClient(){
			 @Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				HelperUtil.customDialogShow(dialog, ChargeCountActivity.this, "查找数据中...");
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				if (dialog!=null) {
					dialog.dismiss();
				}
			}
		 });
		 // The request URL is the base from OkHttpURLResponse.getQueryChargeCount with two
		 // parameters appended as plain text: account_name from user.getName() and account_id from
		 // user.getUserName(); for a name A and user name u1 the tail is
		 // &account_name=A&account_id=u1.
		 webView.loadUrl(OkHttpURLResponse.getQueryChargeCount(getApplicationContext())+
				 "&account_name="+user.getName()+
				 "&account_id="+user.getUserName());
	}

	// 返回到功能界面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent it = new Intent(ChargeCountActivity.this,
					MainFragmentActivity.class);
			startActivity(it);
			ChargeCountActivity.this.overridePendingTransition(
					R.anim.in_from_left, R.anim.out_to_right);
			this.finish();
			// Here the first Back press is consumed by returning true; repeats and all other keys
			// return false.
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing, for example when the activity ends before
		// onPageFinished has run.
		if (dialog!=null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
