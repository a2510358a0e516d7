/*
 * Confirmation step before a realtime call. It takes the contact's account (`toUser`) and name
 * (`toName`) from the launching intent and asks whether to call that name. On confirm it passes
 * both values unchanged to `RealtimeIntercomActivity` and closes itself. Cancel or the back key
 * just closes it.
 */
package com.dratabex.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.util.ExitApplication;

public class RealtimeIntercomDialogActivity extends Activity {
    private Button btnCancel;
    private Button btnSure;
    private TextView tv_title;
    private String toUser;
    private String toName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_real_time_intercom_dialog);
        ExitApplication.addActivity(this);
        this.init();
    }

    private void init() {
        btnCancel = (Button) this.findViewById(R.id.btnCancel);
        btnSure = (Button) this.findViewById(R.id.btnSure);
        tv_title = (TextView) this.findViewById(R.id.remind_text);

        // Both extras are set by the contact list for the tapped row.
        toUser = this.getIntent().getStringExtra("toUser");
        toName = this.getIntent().getStringExtra("toName");

        tv_title.setText("您确定要呼叫" + toName + "吗?");

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RealtimeIntercomDialogActivity.this.finish();
            }
        });

        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RealtimeIntercomDialogActivity.this,
                        RealtimeIntercomActivity.class);
                intent.putExtra("toUser", toUser);
                intent.putExtra("toName", toName);
                RealtimeIntercomDialogActivity.this.startActivity(intent);
                // Finishing after the start keeps this prompt out of the back stack, so leaving
                // the call returns to the contact list.
                RealtimeIntercomDialogActivity.this.finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            // Back closes only this prompt, returning to whichever screen launched it.
            RealtimeIntercomDialogActivity.this.finish();
        }
        return false;
    }
}
