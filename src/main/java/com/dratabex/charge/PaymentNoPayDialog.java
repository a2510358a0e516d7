/*
 * An Activity laid out as a confirmation dialog about an unpaid charge. Its prompt depends on a
 * boolean preference keyed by "card" plus the spaces extra: true asks the user to confirm payment,
 * and false asks them to confirm it is unpaid. Confirm broadcasts "NOPayReceiver" and closes.
 * Cancel closes with a slide-out animation.
 */
package com.dratabex.charge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.util.PreferencesUtils;

// 未付款对话框
public class PaymentNoPayDialog extends Activity implements View.OnClickListener {
    private Button btnSure, btnCancel;// 确定取消按钮
    private TextView remind_text, title;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_exit);
        init();
        // The listeners are attached after init because the buttons are only looked up inside it.
        btnCancel.setOnClickListener(this);
        btnSure.setOnClickListener(this);
    }

    private void init() {
        title = (TextView) findViewById(R.id.title);
        remind_text = (TextView) findViewById(R.id.remind_text);
        // The confirm button is the view with id btnExit in the set_exit layout.
        btnSure = (Button) findViewById(R.id.btnExit);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        dialog = new Dialog(this, R.style.theme_dialog_alert);
        title.setText("温馨提示");
        if (PreferencesUtils.getBoolean(this,
                "card" + getIntent().getStringExtra("spaces"))) {
            remind_text.setText("您确定付款?");
        } else {
            remind_text.setText("您确定未付款吗?");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                // Called right after finish so that this exit animation replaces the default one.
                // The confirm path keeps the default transition.
                this.overridePendingTransition(R.anim.in_from_left,
                        R.anim.out_to_right);
                break;
            case R.id.btnExit:
                sendBroadcast(new Intent("NOPayReceiver"));
                finish();
                break;
            default:
                break;
        }
    }
}
