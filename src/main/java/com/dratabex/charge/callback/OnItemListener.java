/*
 * Callback a list uses to pass item taps, long presses and checkbox taps to its host.
 */
package com.dratabex.charge.callback;

import android.view.View;

public interface OnItemListener {//列表项点击事件接口

    void onItemClick(View view, int position);
    void onItemLongClick(View view, int pos);
    void checkBoxClick(int page);
}
