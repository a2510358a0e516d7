/*
 * A two-step picker for a licence plate prefix, showing a province list and then a letter list,
 * each loaded from a string array resource. Both steps reuse one list, plateslist. Picking a
 * province stores it in platesString, replaces the list contents with letters, and swaps which
 * ListView is visible. Picking a letter broadcasts "PlatesPrefixValue_Receiver" with the extra
 * "plates" set to province plus letter, then closes. A touch outside the window also closes the
 * picker, without any broadcast.
 */
package com.dratabex.charge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvedex.gd.R;
import com.dratabex.set.adapter.PlatesMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlatesMenuActivity extends Activity {
    private ListView plates_province_listview, plates_letter_listview;
    private List<String> plateslist;
    private PlatesMenuAdapter platesMenuAdapter;
    /**
     * Holds the province chosen in the first step and is null until then.
     */
    private String platesString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toll_plates_menu);
        plates_province_listview = (ListView) findViewById(R.id.toll_plates_province_listview_id);
        plates_letter_listview = (ListView) findViewById(R.id.toll_plates_letter_listview_id);
        plateslist = new ArrayList<String>();
        String[] plates_province = getResources().getStringArray(R.array.plates_province);
        for (int i = 0; i < plates_province.length; i++) {
            plateslist.add(plates_province[i].toString());
        }
        platesMenuAdapter = new PlatesMenuAdapter(this, plateslist);
        plates_province_listview.setAdapter(platesMenuAdapter);
        plates_province_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                plates_province_listview.setVisibility(View.GONE);
                plates_letter_listview.setVisibility(View.VISIBLE);
                // Read before the clear below, because position indexes into the same list that
                // the clear empties.
                platesString = plateslist.get(position);
                if (plateslist.size() > 0) {
                    plateslist.clear();
                }
                String[] plates_letter = getResources().getStringArray(R.array.plates_letter);
                for (int i = 0; i < plates_letter.length; i++) {
                    plateslist.add(plates_letter[i].toString());
                }
                platesMenuAdapter = new PlatesMenuAdapter(PlatesMenuActivity.this, plateslist);
                plates_letter_listview.setAdapter(platesMenuAdapter);
            }
        });
        plates_letter_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent("PlatesPrefixValue_Receiver");
                // By now plateslist holds the letters, so position picks a letter. For example,
                // province "X" and letter "Y" give the extra "XY".
                intent.putExtra("plates",platesString + plateslist.get(position));
                sendBroadcast(intent);
                finish();
            }
        });
    }

    // 点击侧边栏意外地方隐藏侧边栏
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only gets touches that no view consumed. ACTION_DOWN alone is
        // checked, so a drag that ends outside does not close the picker.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Event coordinates are relative to the window, so negative values or values past the decor
     * view's size lie outside it, and slop adds a tolerance band. For example, with slop 16 and
     * width 720, x = 737 is outside (737 > 736) but x = 730 is not.
     */
    private boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }
}
