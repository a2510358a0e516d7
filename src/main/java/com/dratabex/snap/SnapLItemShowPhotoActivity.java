/*
 * Shows one snap photo, either by sending the user to the camera to take a new one or by
 * displaying a stored one, which it downloads first when no local copy exists. onCreate reads the
 * record's fields from the launching Intent and chooses a path: capture through photoGraph and
 * onActivityResult, or display through init. init derives a local file name from the photo URL. It
 * then shows the file if it is already there, or starts LoadImageThread, which writes the download
 * to that path and posts message codes 1, 2 and 3 (progress, done, failed) to the handler. Each
 * failure exit goes to ChargeDetailsActivity with the record's fields when chargeflag is set,
 * otherwise to MainFragmentActivity.
 */
package com.dratabex.snap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.application.RFCAApplication;
import com.dratabex.charge.ChargeDetailsActivity;
import com.dratabex.db.RFCADao;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PictureUtil;
import com.dratabex.util.PublicConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import utiles.OkHttpURLResponse;

/**
 * @function 抓拍查看图片类
 */
public class SnapLItemShowPhotoActivity extends Activity implements View.OnClickListener{
	/**返回键*/
	private Button btn_back;
	/**车牌号*/
	private TextView tv_plates;
	/**展示图片控件*/
	private ImageView imgview_show;
	/**设置通信标识*/
	private static final int PHOTOGRAPH_RESULT = 1;
	private URLConnection connection;
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * Path of the empty file created in photoGraph for the camera to write into; onActivityResult
	 * either hands it to PhotoGraphActivity or deletes it.
	 */
	private String filePath;
	/**
	 * Newest user's name, read once in onCreate; it becomes the prefix of the captured photo's
	 * file name.
	 */
	private String username;
	private int FileLength;
	private Message message;
	/**进度条*/
	private ProgressDialog progressDialog;
	/**
	 * Download percentage, written by LoadImageThread after every read and read by the handler on
	 * the UI thread for message 1.
	 */
	private int DownedFileLength = 0;
	/**系统默认配置信息*/
	private SharedPreferences sharedPreferences;
	/**文件保存路径*/
	private String savePath;
	/**接受上个页面胚子车位号*/
	private String spaces;
	/**判断是充电信息抓拍的标记*/
	private String chargeflag = null;
	/**抓拍ID*/
	private String id;
	/**
	 * Handling state from the Intent; when chargeflag is absent, a null value or "未处理" opens the
	 * camera and any other value shows the photo.
	 */
	private String handlestate;
	/**数据库操作类*/
	private RFCADao dao;
	/**更新图片线程*/
	private LoadImageThread loadImageThread;
	/**页面跳转参数*/
	private Intent intent;
	/**
	 * These record fields come from the Intent and are only used to rebuild the Intent for
	 * ChargeDetailsActivity when leaving on a failure.
	 */
	private String parkname;
	private String starttime;
	private String endtime;
	private String plates;
	private String totalfees;
	private String time;
	private String spacestate;
	private String payway;
	private String chargestate;
	/**
	 * Server-relative photo path; its last segment names the local copy, and it is appended to the
	 * file-server address for the download.
	 */
	private String photourl;
	/**
	 * Passed to MainFragmentActivity.setSnapDetailPagenumber on the way back and to
	 * PhotoGraphActivity after a capture.
	 */
	private String pagenumber;
	/**
	 * Bitmap currently shown, kept in a field so onDestroy can recycle it.
	 */
	private Bitmap bm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_show);
		dao = RFCAApplication.instance.getRfcaDao();
		sharedPreferences = this.getSharedPreferences("rfca_config", Context.MODE_PRIVATE);
		// The user name is needed before photoGraph runs, because it goes into the new photo's
		// file name.
		username  = dao.queryUserByNewTime().getUserName();
		tv_plates = (TextView)findViewById(R.id.plates_id);
		btn_back =  (Button) findViewById(R.id.btnBack);
		imgview_show =(ImageView) findViewById(R.id.img_show);
		btn_back.setOnClickListener(this);
		id = getIntent().getStringExtra("id");
		spaces = getIntent().getStringExtra("spaces");
		handlestate = getIntent().getStringExtra("handlestate");
		// 判断是充电信息抓拍的标记
		chargeflag = getIntent().getStringExtra("chargeflag");
		parkname = getIntent().getStringExtra("parkname");
		starttime = getIntent().getStringExtra("starttime");
		endtime = getIntent().getStringExtra("endtime");
		spaces = getIntent().getStringExtra("spaces");
		plates = getIntent().getStringExtra("plates");
		totalfees = getIntent().getStringExtra("totalfees");
		time = getIntent().getStringExtra("time");
		spacestate = getIntent().getStringExtra("spacestate");
		payway = getIntent().getStringExtra("payway");
		chargestate = getIntent().getStringExtra("chargestate");
		// 充电信息抓拍的图片地址
		photourl = getIntent().getStringExtra("photourl");
		pagenumber = getIntent().getStringExtra("pagenumber");
		// Example: no chargeflag and handlestate "未处理" or null opens the camera; no chargeflag and
		// any other state, or any non-null chargeflag, shows the existing photo.
		if(chargeflag == null){
			if(handlestate != null){
				if(handlestate.equals("未处理")){
					photoGraph();
				}else{
					this.init();
				}
			}else{
				photoGraph();
			}
		}else{
			this.init();
		}
	}

	private void init(){
		// Without a plate number the title falls back to a generic image-browsing label.
		if(plates != null){
			tv_plates.setText(plates);
		}else{
			tv_plates.setText("图片浏览");
		}
		if(photourl != null){
			// Local name is the park name of the newest user, an underscore, then the URL's last
			// segment. Example: photourl "/snap/2/abc.jpg" gives SnapImagePath + parkname +
			// "_abc.jpg".
			savePath = PublicConstant.SnapImagePath+dao.queryParkname(dao.queryUserByNewTime().getUserName())+"_"+photourl.substring(photourl.lastIndexOf("/")+1);
			Log.e("savePath","savePath------"+savePath);
			// 加载网络图片文件保存地址
			File file = new File(savePath);
			Log.e("xu",file.exists()+"---"+(savePath.contains(".jpg")));
			// A download is started only when there is no local copy and the name looks like a
			// JPEG; an existing file skips the network entirely.
			if(!file.exists() && savePath.contains(".jpg")){
				// 设置网络图片文件保存地址
				Log.e("savePath","savePath2------"+savePath);
				// The download target lives on external storage, so an unmounted card ends the
				// screen with a toast instead of starting the thread.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					Log.e("savePath","savePath3------"+savePath);
					// 判断网络是否可用
					if(HelperUtil.IsConnect(SnapLItemShowPhotoActivity.this)){
						Log.e("savePath","savePath4------"+savePath);
						// The dialog is created before the thread starts, because the handler's
						// progress case calls setProgress on it without a null check.
						progressDialog = new ProgressDialog(this);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setMessage("正在努力为您加载中..."); 
						Log.e("savePath",savePath.contains(".jpg")+"正在努力为您加载中..."+"photourl"+photourl);
						progressDialog.setCancelable(true);
						progressDialog.setMax(100);
						progressDialog.show();  
						loadImageThread = new LoadImageThread();
						// From here the UI thread returns at once; the result arrives later as
						// handler message 2 or 3.
						loadImageThread.start();
					}else{
						HelperUtil.TotastShow("当前网络没有连接",SnapLItemShowPhotoActivity.this);
						// Failure exit: back to charge details with every record field and
						// chargeflag "1", or back to the main screen with the page number and
						// return flag "1" set first. The same exit repeats below for a missing
						// card, a missing image and a null URL.
						if(chargeflag!=null){
							intent = new Intent(SnapLItemShowPhotoActivity.this, ChargeDetailsActivity.class);
							intent.putExtra("photourl", photourl);
							intent.putExtra("chargeflag", "1");
							intent.putExtra("id", id);
							intent.putExtra("parkname", parkname); 
							intent.putExtra("starttime", starttime);
							intent.putExtra("endtime", endtime);
							intent.putExtra("spaces", spaces);
							intent.putExtra("plates",plates );
							intent.putExtra("totalfees", totalfees);
							intent.putExtra("time", time);
							intent.putExtra("spacestate", spacestate);
							intent.putExtra("payway", payway);
							intent.putExtra("chargestate", chargestate);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_left,
			    							R.anim.out_to_right);
							finish();
						}
						else{
							MainFragmentActivity.setSnapDetailPagenumber(pagenumber);
							MainFragmentActivity.setSnapDetailReturn("1");
							startActivity(new Intent(SnapLItemShowPhotoActivity.this,MainFragmentActivity.class));
							overridePendingTransition(R.anim.in_from_left,
	    							R.anim.out_to_right);
							finish();
						}
					}
				}else{
					HelperUtil.TotastShow("请插入SD卡", SnapLItemShowPhotoActivity.this);
					if(chargeflag!=null){
						intent = new Intent(SnapLItemShowPhotoActivity.this, ChargeDetailsActivity.class);
						intent.putExtra("photourl", photourl);
						intent.putExtra("chargeflag", "1");
						intent.putExtra("id", id);
						intent.putExtra("parkname", parkname); 
						intent.putExtra("starttime", starttime);
						intent.putExtra("endtime", endtime);
						intent.putExtra("spaces", spaces);
						intent.putExtra("plates",plates );
						intent.putExtra("totalfees", totalfees);
						intent.putExtra("time", time);
						intent.putExtra("spacestate", spacestate);
						intent.putExtra("payway", payway);
						intent.putExtra("chargestate", chargestate);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_left,
		    							R.anim.out_to_right);
						finish();
					}
					else{
						MainFragmentActivity.setSnapDetailPagenumber(pagenumber);
						MainFragmentActivity.setSnapDetailReturn("1");
						startActivity(new Intent(SnapLItemShowPhotoActivity.this,MainFragmentActivity.class));
						overridePendingTransition(R.anim.in_from_left,
    							R.anim.out_to_right);
						finish();
					}
				}
			}
			// 显示本地图片文件
			else if (savePath.contains(".jpg") && file.length() > 0) {
				Log.e("xuu", "图片存在");
				// This branch decodes at full size, while the post-download path in the handler
				// samples the image down by 2.
				bm = BitmapFactory.decodeFile(savePath);
				Drawable drawable = new BitmapDrawable(bm);
				imgview_show.setBackgroundDrawable(drawable);
			}else{
				HelperUtil.TotastShow("没有图片",SnapLItemShowPhotoActivity.this);
				if(chargeflag!=null){
					intent = new Intent(SnapLItemShowPhotoActivity.this, ChargeDetailsActivity.class);
					intent.putExtra("photourl", photourl);
					intent.putExtra("chargeflag", "1");
					intent.putExtra("id", id);
					intent.putExtra("parkname", parkname); 
					intent.putExtra("starttime", starttime);
					intent.putExtra("endtime", endtime);
					intent.putExtra("spaces", spaces);
					intent.putExtra("plates",plates );
					intent.putExtra("totalfees", totalfees);
					intent.putExtra("time", time);
					intent.putExtra("spacestate", spacestate);
					intent.putExtra("payway", payway);
					intent.putExtra("chargestate", chargestate);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					finish();
				}
				else{
					MainFragmentActivity.setSnapDetailPagenumber(pagenumber);
					MainFragmentActivity.setSnapDetailReturn("1");
					startActivity(new Intent(SnapLItemShowPhotoActivity.this,MainFragmentActivity.class));
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
					finish();
				}
			}
		}
		else{
				HelperUtil.TotastShow("图片地址异常",SnapLItemShowPhotoActivity.this);
				if(chargeflag!=null){
					intent = new Intent(SnapLItemShowPhotoActivity.this, ChargeDetailsActivity.class);
					intent.putExtra("photourl", photourl);
					intent.putExtra("chargeflag", "1");
					intent.putExtra("id", id);
					intent.putExtra("parkname", parkname); 
					intent.putExtra("starttime", starttime);
					intent.putExtra("endtime", endtime);
					intent.putExtra("spaces", spaces);
					intent.putExtra("plates",plates );
					intent.putExtra("totalfees", totalfees);
					intent.putExtra("time", time);
					intent.putExtra("spacestate", spacestate);
					intent.putExtra("payway", payway);
					intent.putExtra("chargestate", chargestate);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					finish();
				}
				else{
					MainFragmentActivity.setSnapDetailPagenumber(pagenumber);
					MainFragmentActivity.setSnapDetailReturn("1");
					startActivity(new Intent(SnapLItemShowPhotoActivity.this,MainFragmentActivity.class));
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
					finish();
				}
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back closes the screen; auto-repeated key events are ignored.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){   
			finish();	
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			finish();
			break;
		}
	}
	
	private void photoGraph(){
		// Any exception here, such as createNewFile failing, is swallowed, so the camera is simply
		// not launched and the screen stays open.
		try{
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{ 
				// Name is SnapImagePath + user name + HelperUtil.DateTime() + ".jpg", giving each
				// capture its own file.
				filePath = PublicConstant.SnapImagePath +username+HelperUtil.DateTime()+".jpg";	
				// 判断文件是否存在
				File mfile = new File(PublicConstant.SnapImagePath);
				if(!mfile.exists()){
					// 如果不存在则创建
					mfile.mkdirs();
				}
				File file = new File(filePath);
				// The empty file is created up front so the camera app has a concrete Uri to write
				// the picture into.
				if(!file.exists()){
					file.createNewFile();
				}
				// EXTRA_OUTPUT makes the camera store the full picture in filePath; the result
				// comes back to onActivityResult under PHOTOGRAPH_RESULT.
				intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, PHOTOGRAPH_RESULT);
			}else
			{
				HelperUtil.TotastShow("请插入SD卡", SnapLItemShowPhotoActivity.this);
			}
			}catch(Exception e){
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case PHOTOGRAPH_RESULT:
				// On success the photo path, the space number, the record id and the page go on to
				// PhotoGraphActivity; this activity is not finished here.
				if(resultCode == RESULT_OK) {
				    intent = new Intent(this, PhotoGraphActivity.class);
					intent.putExtra("tag",PublicConstant.SnapItemTag);	
					intent.putExtra("FilePath",filePath);
				    intent.putExtra("snapitemSpace",spaces);	
					intent.putExtra("id", id);
					intent.putExtra("pagenumber", pagenumber);
					startActivity(intent);
				}else{	
					// On cancel or failure the placeholder file is deleted and the user is sent
					// back to the snap list state through the static setters.
					MainFragmentActivity.setSnapDetailPagenumber(pagenumber);
					MainFragmentActivity.setSnapDetailReturn("1");
					// 删除保存的临时文件
					PictureUtil.deleteTempFile(filePath);
					startActivity(new Intent(SnapLItemShowPhotoActivity.this,MainFragmentActivity.class));
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
					finish();
					}
				break;
			}
		}
	
	/**
	 * Background downloader started by init; it writes photourl's content to savePath and talks to
	 * the UI only through handler messages.
	 */
	private class LoadImageThread extends Thread {
		public void run() {
			try{
				Log.e("photourl", "---photourl2---"+photourl);
				String savePathdir = PublicConstant.SnapImagePath;
				File filedir = new File(savePathdir);
				if(!filedir.exists()){
					filedir.mkdirs();
				}
				File file = new File(savePath);
				// The directory and an empty target file are created before connecting, so
				// FileOutputStream always has a place to write.
				if(!file.exists()){
					file.createNewFile();
				}
				//下载函数 开始下载图片 
				String url = URLEncoder.encode(OkHttpURLResponse.getServerAddress()+"/RFCAFileServer"+photourl,"UTF-8").replace("%2F", "/").replace("%3A", ":");
				URLConnection cn = new URL(url).openConnection();
				Log.e("photourl", "---url---"+url);
				cn.connect();
				Log.e("photourl", "---photourl4---"+photourl);
				InputStream stream = cn.getInputStream();
				// The content length is the denominator of the percentage below.
				int length = cn.getContentLength();
				FileOutputStream fos = new FileOutputStream(file);
				int numread;
				int count=0;
				// Data is copied in 1024-byte chunks until read reports the end of the stream.
				byte buf[] = new byte[1024];
				do{
					numread = stream.read(buf);
					count += numread;
				    // Float division before scaling keeps the fraction. Example: 51200 of 102400
				    // bytes gives 0.5 * 100 = 50.
				    DownedFileLength =(int) (((float)count/length)*100);
				    //更新进度 
	                handler.sendEmptyMessage(1);
					// Message 1 is sent before this check, so the dialog is updated once more just
					// before completion is reported with message 2.
					if(numread <= 0){
						handler.sendEmptyMessage(2);
						break;
					}
							fos.write(buf, 0, numread); 
		           } while(true);
				fos.close();
				stream.close();
				Log.e("xuu", url+"-----"+savePath);
				}
				catch(Exception e){
					e.printStackTrace();
				System.out.println("下载报错"+e);
				// A failed download removes the partly written or empty file, so the next init
				// starts a fresh download instead of finding a leftover.
				File file = new File(savePath);  
				if(file.exists()){
					file.delete();
				}	 
				// Message 3 closes the dialog and leaves the screen through the handler.
				handler.sendEmptyMessage(3);
				return;
			}
		}
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    if(loadImageThread != null){
	    	// The loader thread is interrupted when the screen is destroyed.
	    	loadImageThread.interrupt();
	    }
	    //回收bitmap的内存
		if(bm!=null && !bm.isRecycled()) {
			bm.recycle();
			bm=null;
		}
	}

	/**
	 * The handler is built during construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch views and the dialog.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			// 当前线程被中断时不处理消息
			if(Thread.currentThread().isInterrupted()){
		    	return;
		    }
			switch(msg.what){
			case 1://更新进度信息:
				// The percentage computed by the loader thread is passed straight to the dialog,
				// whose maximum was set to 100 in init.
				progressDialog.setProgress(DownedFileLength);
				break; 
			case 2://下载完毕
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				//打开文件
				   try{
				                // The file is decoded only after message 2, when the loader has
				                // finished writing it.
				                File file = new File(savePath);
				                BitmapFactory.Options bfOptions=new BitmapFactory.Options();
				                bfOptions.inDither=false;
				                bfOptions.inPurgeable=true;
				                bfOptions.inInputShareable=true;
				                // A sample size of 2 halves both dimensions. Example: a 2000x1500
				                // photo decodes to 1000x750, a quarter of the pixels.
				                bfOptions.inSampleSize=2;
				                bfOptions.inTempStorage=new byte[64 * 1024];
				                FileInputStream fs=new FileInputStream(file);
				                // Decoding goes through the stream's file descriptor, so the
				                // options above are applied to the saved file.
				                bm = BitmapFactory.decodeFileDescriptor(fs.getFD(),null,bfOptions);
				                Drawable drawable = new BitmapDrawable(bm);
				                imgview_show.setBackgroundDrawable(drawable);
				   }catch(Exception e){
					   e.printStackTrace();

				   }
				break; 
			case 3:
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				// Download failure exit: the dialog is closed, a server-error toast is shown and
				// the screen is left.
				HelperUtil.TotastShow("图片地址异常,请检查服务器故障",SnapLItemShowPhotoActivity.this);
				if(chargeflag!=null){
					intent = new Intent(SnapLItemShowPhotoActivity.this, ChargeDetailsActivity.class);
					intent.putExtra("photourl", photourl);
					intent.putExtra("chargeflag", "1");
					intent.putExtra("id", id);
					intent.putExtra("parkname", parkname); 
					intent.putExtra("starttime", starttime);
					intent.putExtra("endtime", endtime);
					intent.putExtra("spaces", spaces);
					intent.putExtra("plates",plates );
					intent.putExtra("totalfees", totalfees);
					intent.putExtra("time", time);
					intent.putExtra("spacestate", spacestate);
					intent.putExtra("payway", payway);
					intent.putExtra("chargestate", chargestate);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					finish();
				}
				else{
					// Unlike the exits in init, this path does not call the MainFragmentActivity
					// page-number or return-flag setters before starting it.
					startActivity(new Intent(SnapLItemShowPhotoActivity.this,MainFragmentActivity.class));
					overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
					finish();
				}
				break; 
			}
		}
	
    };
}
