/*
 * Lets the user build a vehicle plate string and pick a plate colour, then returns both to the
 * caller. Three fragments in a ViewPager push text through onItemClick, which either replaces or
 * appends to the plateNo view. That view is the state shared by the pager callback, the clear
 * button and the confirm button. Confirming returns the trimmed plate as "plates" and the colour
 * label as "color" under result code 274. The plate length is checked only when the caller
 * identifies itself as ChargePhotoGraphActivity.
 */
package com.dratabex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.fragment.callback.OnFragmentClickListener;
import com.dratabex.util.ConfigUtil;
import com.dratabex.util.HelperUtil;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends FragmentActivity implements OnFragmentClickListener,View.OnClickListener {
	Button btnBack;
	Button clear;
	Button sureBt;
	String previous_activity;

	Context context = null;
	TextView plateNo;
	Spinner plateColor;
	TextView t1;
	TextView t2;
	TextView t3;

	provinceFragment oneFragment;
	CenterFragment twoFragment;
	SpecialFragment threeFragment;

	ViewPager pager = null;
	List<Fragment> fragmentList;
	String carNo = null;
	/**
	 * The colour returned on confirm. It keeps this initial label until the spinner reports a
	 * selection.
	 */
	String plateColorGet="蓝牌";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_fragment);
        context=this;
		// initTextView must run before initViewChild, because initViewChild calls
		// pager.setCurrentItem.
		initTextView();
		initViewChild();
		viewListener();
	}

	// 初始化ViewPager及其页面
	private void initTextView() {
		fragmentList = new ArrayList<Fragment>();
		oneFragment = new provinceFragment();
		twoFragment = new CenterFragment();
		threeFragment = new SpecialFragment();
		fragmentList.add(oneFragment);
		fragmentList.add(twoFragment);
		fragmentList.add(threeFragment);
		pager = (ViewPager) findViewById(R.id.viewpage);
		pager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
 
	// 初始化控件
	private void initViewChild() {
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));

		btnBack = (Button) findViewById(R.id.btnBack);
		sureBt = (Button) findViewById(R.id.sureBt);
		clear = (Button) findViewById(R.id.clear);
		plateNo = (TextView) findViewById(R.id.plateNo);
        plateColor = (Spinner)findViewById(R.id.plateColor);
		previous_activity = getIntent().getStringExtra ("previous_activity");
		// Opens on the middle page, which is CenterFragment in fragmentList.
		pager.setCurrentItem(1);
		// A non-empty "plates" extra pre-fills the plate. Otherwise the block below falls back to
		// the stored string from ConfigUtil.
		if (getIntent().hasExtra("plates")){
			String plate = getIntent().getStringExtra("plates");
			if(plate != null && !plate.isEmpty())
				plateNo.setText(plate);
		}

		if(plateNo.getText().toString().isEmpty()) {
			carNo = ConfigUtil.getPlateStr();
			plateNo.setText(carNo);
		}
	}

	// 控件监听
	private void viewListener() {
		clear.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		sureBt.setOnClickListener(this);
		plateColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				plateColorGet = (String) plateColor.getSelectedItem();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	// 	回调函数接口
	@Override
	public void onItemClick(String s, String value) {
		// A value of "true" replaces the whole plate with s. Any other value appends s, but only
		// while the text has at most 7 characters. For example, 7 characters plus one appended
		// gives 8, and the next append is refused with a toast.
		if(value.equals("true")){
			plateNo.setText(s);
		}else {
			if(plateNo.getText().length()>7){
				HelperUtil.TotastShow("车牌号不能高于8位",getApplicationContext());
			}else {
				plateNo.append(s);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.clear:
			// Removes the last character, for example "ABC" becomes "AB". A single character ends
			// as an empty string.
			String clearTest = plateNo.getText().toString();
			if (!TextUtils.isEmpty(clearTest)) {
				if (clearTest.length()==1){
					plateNo.setText("");
				}
				plateNo.setText(clearTest.substring(0, clearTest.length() - 1));
			}
			break;
		case R.id.sureBt:
			Intent mIntent = new Intent();
			// The length rule applies only for this caller. The untrimmed text must be 7 or 8
			// characters long, so 6 or 9 shows the toast and the screen stays open. Empty text
			// gets the same toast.
			if("ChargePhotoGraphActivity".equals(previous_activity)){
				if(!TextUtils.isEmpty(plateNo.getText().toString())){
					if(plateNo.getText().toString().length()<7||plateNo.getText().toString().length()>8){
						Log.e("输入车牌","无效，长度:" + plateNo.length());
						HelperUtil.TotastShow("车牌号包含省或市简称,代号,间隔号,尾号不能低7位或高于8位",this);
					}else {
						mIntent.putExtra("plates", plateNo.getText().toString().trim());
						mIntent.putExtra("color", plateColorGet);
						// Result code 274 is used on both confirm paths, so callers must match on
						// it.
						setResult(274, mIntent);
						Log.e("输入车牌","有效，长度:" + plateNo.length() + ", 内容:"+plateNo.getText().toString().trim());
						finish();
					}
				}else {
					Log.e("输入车牌","无效，输入内容空" + plateNo.length());
					HelperUtil.TotastShow("车牌号包含省或市简称,代号,间隔号,尾号不能低7位或高于8位",this);
				}
			}else {
				// Other callers receive the trimmed text with no length check, even when it is
				// empty.
				mIntent.putExtra("plates", plateNo.getText().toString().trim());
				mIntent.putExtra("color", plateColorGet);
				setResult(274, mIntent);
				Log.e("输入车牌","有效，长度:" + plateNo.length() + ", 内容:"+plateNo.getText().toString().trim());
				finish();
			}
			break;
		}
	}

	// 监听器
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index 0 to 2, matching the order of fragmentList.
		 */
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			pager.setCurrentItem(index);
		}
	};

	// ViewPage函数适配器
	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Pages come from fragmentList in insertion order: province, center, then special.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	// 页面改变监听器
	private int currIndex = 0;

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Highlights the tab for the selected page and sets the other two to white, so exactly
			// one of t1 to t3 is marked.
			currIndex = position;

			switch (position) {
			case 0:
				t2.setBackgroundResource(R.color.white);
				t3.setBackgroundResource(R.color.white);
				t1.setBackgroundResource(R.color.paleturquoise);
				break;
			case 1:
				t2.setBackgroundResource(R.color.paleturquoise);
				t3.setBackgroundResource(R.color.white);
				t1.setBackgroundResource(R.color.white);
				break;
			case 2:
				t2.setBackgroundResource(R.color.white);
				t3.setBackgroundResource(R.color.paleturquoise);
				t1.setBackgroundResource(R.color.white);
			default:
				break;
			}
		}
	}

}
