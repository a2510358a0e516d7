/*
 * Shows one unpaid parking record whose fields all arrive as Intent extras, and lets the user view
 * its photo or go on to payment. init binds the views, fills them straight from the extras, and
 * hands the start and end times to HelperUtil.timeDifference together with the total-time view.
 * The photo button opens SnapLItemShowPhotoActivity and the confirm button opens
 * PrePaymentActivity1. Both receive copies of the record's extras plus chargeflag "1" and
 * getArrears true. The back button just finishes.
 */
package com.dratabex.charge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.snap.SnapLItemShowPhotoActivity;
import com.dratabex.util.ExitApplication;
import com.dratabex.util.HelperUtil;

public class NumberChargeDetailsActivity extends Activity implements View.OnClickListener {
    private Button btn_charge_details_photo, btnBack,btnSure;
    /**
     * tv_totalhour and charge_details_totalTime are bound to the same view id, so both fields
     * point at one TextView.
     */
    private TextView tv_should_charge, charge_duein, charge_received, tv_totalhour;
    private TextView charge_details_spaces;
    private TextView charge_details_Plates;
    private TextView charge_details_starttime;
    private TextView charge_details_endtime;
    private TextView charge_details_totalTime;
    private TextView charge_details_spacestate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_details);
        ExitApplication.addActivity(this);
        init();
    }

    private void init() {
        charge_details_spaces = (TextView) findViewById(R.id.charge_details_spaces);
        charge_details_Plates = (TextView) findViewById(R.id.charge_details_Plates);
        charge_details_starttime = (TextView) findViewById(R.id.charge_details_starttime);
        charge_details_endtime = (TextView) findViewById(R.id.charge_details_endtime);
        charge_details_totalTime = (TextView) findViewById(R.id.charge_details_totalTime);
        charge_details_spacestate = (TextView) findViewById(R.id.charge_details_spacestate);
        tv_should_charge = (TextView) findViewById(R.id.tv_should_charge);
        charge_received = (TextView) findViewById(R.id.charge_received);
        charge_duein = (TextView) findViewById(R.id.charge_duein);
        btn_charge_details_photo = (Button) findViewById(R.id.btn_charge_details_photo);
        btnBack = (Button) findViewById(R.id.btn_charge_details_Back);
        tv_totalhour = (TextView) findViewById(R.id.charge_details_totalTime);
        btnSure = (Button) findViewById(R.id.btn_payment_sure);
        btn_charge_details_photo.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnBack = (Button) findViewById(R.id.btn_charge_details_Back);
        charge_details_spaces.setText(getIntent().getStringExtra("spaces"));
        charge_details_Plates.setText(getIntent().getStringExtra("plates"));
        charge_details_starttime.setText(getIntent().getStringExtra("starttime"));
        charge_details_endtime.setText(getIntent().getStringExtra("endtime"));
        // The total-time view first gets the spaces extra. The same view is then passed to
        // timeDifference below.
        charge_details_totalTime.setText(getIntent().getStringExtra("spaces"));
        // The status text is fixed to 未支付, whatever the "spacestate" extra holds.
        charge_details_spacestate.setText("未支付");
        // Receivable, received and totalfees go to the should-charge, received and due-in views
        // respectively.
        tv_should_charge.setText(getIntent().getStringExtra("receivable"));
        charge_received.setText(getIntent().getStringExtra("received"));
        charge_duein.setText(getIntent().getStringExtra("totalfees"));
        try {
            // If the starttime or endtime extra is missing, trim throws a NullPointerException. It
            // is caught and logged under "oo", and the total-time view keeps the spaces text.
            HelperUtil.timeDifference(getIntent().getStringExtra("starttime").trim(), getIntent().getStringExtra("endtime").trim(), tv_totalhour);
        } catch (Exception e) {
            Log.e("oo", "--" + e + "--");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Copies the record's extras into the photo screen's Intent, marking it chargeflag "1"
            // and getArrears true. This activity is not finished, so returning from the photo
            // screen comes back here.
            case R.id.btn_charge_details_photo:
                Intent intent = new Intent(NumberChargeDetailsActivity.this, SnapLItemShowPhotoActivity.class);
                try {
                    intent.putExtra("photourl", getIntent().getStringExtra("photourl"));
                    Log.e("photourl", "" + "photourl--------------" + getIntent().getStringExtra("photourl"));
                    intent.putExtra("chargeflag", "1");
                    intent.putExtra("id", getIntent().getStringExtra("id"));
                    intent.putExtra("parkname", getIntent().getStringExtra("parkname"));
                    intent.putExtra("starttime", getIntent().getStringExtra("starttime"));
                    intent.putExtra("endtime", getIntent().getStringExtra("endtime"));
                    intent.putExtra("spaces", getIntent().getStringExtra("spaces"));
                    intent.putExtra("plates", getIntent().getStringExtra("plates"));
                    intent.putExtra("totalfees", getIntent().getStringExtra("totalfees"));
                    intent.putExtra("time", getIntent().getStringExtra("time"));
                    intent.putExtra("spacestate", getIntent().getStringExtra("spacestate"));
                    intent.putExtra("payway", getIntent().getStringExtra("payway"));
                    intent.putExtra("chargestate", getIntent().getStringExtra("chargestate"));
                    intent.putExtra("evationlist", getIntent().getStringExtra("evationlist"));
                    intent.putExtra("totalfees", getIntent().getStringExtra("totalfees"));
                    intent.putExtra("getArrears", true);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("ssl", e + "---");
                }
                break;
            // Closes only this screen and starts nothing. The previous activity on the stack is
            // shown again.
            case R.id.btn_charge_details_Back:
                finish();
                break;
            // Sends the same record extras plus "parkinglotno" to PrePaymentActivity1. It then
            // finishes, so going back from payment skips this details screen.
            case R.id.btn_payment_sure://需要登记的
                Intent intentSure = new Intent(NumberChargeDetailsActivity.this, PrePaymentActivity1.class);
                intentSure.putExtra("chargeflag","1");
                intentSure.putExtra("id", getIntent().getStringExtra("id"));
                intentSure.putExtra("parkname", getIntent().getStringExtra("parkname"));
                intentSure.putExtra("starttime", getIntent().getStringExtra("starttime"));
                intentSure.putExtra("endtime", getIntent().getStringExtra("endtime"));
                intentSure.putExtra("spaces", getIntent().getStringExtra("spaces"));
                intentSure.putExtra("plates", getIntent().getStringExtra("plates"));

                intentSure.putExtra("totalfees", getIntent().getStringExtra("totalfees"));
                intentSure.putExtra("time", getIntent().getStringExtra("time"));
                intentSure.putExtra("spacestate", getIntent().getStringExtra("spacestate"));
                intentSure.putExtra("payway", getIntent().getStringExtra("payway"));
                intentSure.putExtra("chargestate", getIntent().getStringExtra("chargestate"));
                intentSure.putExtra("evationlist", getIntent().getStringExtra("evationlist"));
                intentSure.putExtra("totalfees", getIntent().getStringExtra("totalfees"));
                intentSure.putExtra("parkinglotno", getIntent().getStringExtra("parkinglotno"));
                intentSure.putExtra("getArrears", true);
                startActivity(intentSure);
                finish();
        }
    }

}
