/*
 * Shows a captured photo, read from the file path in the launching intent and decoded at reduced
 * size, and offers back and upload actions. Back, either the button or the key, stores the page
 * number and a return flag on MainFragmentActivity through static setters before reopening it, so
 * it can restore its detail view. Upload sends the file path to PhotoGraphActivity. When the tag
 * is the snap-item tag it also sends the id and snapitemSpace. The decoded bitmap belongs to this
 * activity and is recycled in onDestroy.
 */
package com.dratabex.snap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norvedex.gd.R;
import com.dratabex.MainFragmentActivity;
import com.dratabex.util.PublicConstant;

import java.io.File;
import java.io.FileInputStream;

@SuppressLint("NewApi")
public class ImagePreviewActivity extends Activity implements
		View.OnClickListener {
	private Button btn_Back, btn_upload;
	private String filePath;
	private String tag;
	private String plates;
	private String spaces;
	private String id;
	private String snapitemSpace;// 抓拍项空位原始泊位数
	/**
	 * This static reference is set in onCreate and is not cleared on destroy, so it can still
	 * point to a finished activity.
	 */
	public static ImagePreviewActivity instance = null;
	private Intent intent;
	private Bitmap bm;
	private ImageView img_preivew;//图片预览
	private String pagenumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_preview);
		instance = this;
		btn_Back = (Button) findViewById(R.id.btnBack);
		btn_upload = (Button) findViewById(R.id.btn_upload);
		img_preivew = (ImageView) findViewById(R.id.img_show);

		// The extras are read once here, and each one is null if the caller did not supply it.
		filePath = getIntent().getStringExtra("FilePath");
		plates = getIntent().getStringExtra("edit_plates_value");
		spaces = getIntent().getStringExtra("edit_spaces_value");
		id = getIntent().getStringExtra("id");
		snapitemSpace = getIntent().getStringExtra("snapitemSpace");

		tag = getIntent().getStringExtra("tag");
		pagenumber = getIntent().getStringExtra("pagenumber");
		// If there is no path, nothing is decoded and the preview stays empty; a decode or I/O
		// failure is caught and printed, which also leaves it empty.
		if (filePath != null) {
			try {
				File file = new File(filePath);
				BitmapFactory.Options bfOptions=new BitmapFactory.Options();
				bfOptions.inDither=false; //不进行图片抖动处理
				bfOptions.inPurgeable=true;  //同时设置才会有效
				bfOptions.inInputShareable=true;  //当系统内存不够时候图片自动被回收
				// A sample size of 2 halves each dimension, so a 4000x3000 photo decodes to
				// 2000x1500 and uses about a quarter of the memory.
				bfOptions.inSampleSize=2;
				// This gives the decoder a reusable 64 KB scratch buffer.
				bfOptions.inTempStorage=new byte[64*1024];
				//使用Java文件操作读取文件
				FileInputStream fs = new FileInputStream(file);
				//使用decodeFileDescriptor生成图片
				bm = BitmapFactory.decodeFileDescriptor(fs.getFD(),null,bfOptions);
				Drawable drawable = new BitmapDrawable(bm);
				img_preivew.setBackgroundDrawable(drawable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		btn_Back.setOnClickListener(this);
		btn_upload.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The static values must be set before startActivity, because MainFragmentActivity reads
		// them when it comes back to the front.
		case R.id.btnBack:
			MainFragmentActivity.setSnapDetailPagenumber(pagenumber);
			MainFragmentActivity.setSnapDetailReturn("1");
			Intent intent = new Intent(this,MainFragmentActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_upload:
			// If the tag matches neither constant, nothing happens and the activity stays open.
			if(tag.equals(PublicConstant.SnapDirectTag)){
				Intent SnapDirectintent = new Intent(this,PhotoGraphActivity.class);
				SnapDirectintent.putExtra("filePath", filePath);
				startActivity(SnapDirectintent);
				finish();
			}else if(tag.equals(PublicConstant.SnapItemTag)){
				Intent SnapItemintent = new Intent(this,PhotoGraphActivity.class);
				SnapItemintent.putExtra("filePath", filePath);
				SnapItemintent.putExtra("id", id);
				SnapItemintent.putExtra("snapitemSpace", snapitemSpace);
				startActivity(SnapItemintent);
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 监听Back键按下事件. 注意:
	 * 返回值表示:是否能完全处理该事件 在此处返回false,所以会继续传播该事件.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking the repeat count means that holding the key down triggers the return only once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			MainFragmentActivity.setSnapDetailPagenumber(pagenumber);
			MainFragmentActivity.setSnapDetailReturn("1");
			intent = new Intent(this,MainFragmentActivity.class);
			startActivity(intent);
			// Unlike the back button, the key path adds a slide transition.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This check covers the cases where decoding was skipped or failed; setting bm to null
		// after recycling stops the recycled bitmap from being used again.
		if (bm != null && !bm.isRecycled()) {
		    bm.recycle();
		    bm = null;
		}
	}
}
