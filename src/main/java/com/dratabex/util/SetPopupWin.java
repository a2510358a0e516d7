/*
 * A PopupWindow subclass declaring cancel and exit button fields and a view field; its constructor
 * body is empty.
 */
package com.dratabex.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

/** 弹出全局设置 */
public class SetPopupWin extends PopupWindow {

	private Button btnCancel;
	private Button btnExit;
	private View mMenuView;

	public SetPopupWin(Activity context, View.OnClickListener itemsOnClick) {
	}
	
}
