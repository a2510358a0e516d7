package com.dratabex.fragment.callback;

/**
 * 车牌键盘页面的按键回调：s is the key text; value "true" means s is the whole plate rather than one key.
 */
public interface OnFragmentClickListener {
	/**
	 * value is the text "true" or "false", not a boolean.
	 */
	void onItemClick(String s, String value);
}
