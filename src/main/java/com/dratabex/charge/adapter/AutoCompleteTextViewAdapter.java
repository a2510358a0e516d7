/*
 * Supplies parking-space suggestions for an auto-complete field. For each typed text it queries
 * the RF_Charge_T_Spaces table for the given user's spaces containing that text. Each match is
 * shown as column 0 in a one-line dropdown item. The database handle and user name passed to the
 * constructor are kept for use by the query.
 */
package com.dratabex.charge.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * autotextview 适配器
 */
public class AutoCompleteTextViewAdapter extends CursorAdapter {
    private SQLiteDatabase sqLiteDatabase;
    private String username;


    public AutoCompleteTextViewAdapter(Context context, Cursor c, SQLiteDatabase sqLiteDatabase, String username) {
        super(context, c);
        this.sqLiteDatabase = sqLiteDatabase;
        this.username = username;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        TextView view = (TextView) LayoutInflater.from(context).inflate(
                android.R.layout.simple_dropdown_item_1line, parent, false);
        System.out.println("inview");
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        System.out.println("数据-----" + cursor.getString(0));
        ((TextView) view).setText(cursor.getString(0));

    }

    @Override
    public String convertToString(Cursor cursor) {
        System.out.println("数据111111-----" + cursor.getString(0));
        return cursor.getString(0);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor v = null;

        if (constraint != null) {
            try {
                System.out.println("toll----条件----" + constraint.toString());
                // Aliasing id as _id gives CursorAdapter the _id column it needs. Spaces stays at
                // column 0, which bindView and convertToString read.
                String querysql="select Spaces,id as _id from RF_Charge_T_Spaces where UserName=? and Spaces like ?";
                // This first cursor only counts matches for the log and is closed at once. The
                // returned cursor comes from running the same query again. Typed "A1" becomes the
                // pattern "%A1%", and any % or _ the user types also acts as a LIKE wildcard.
                Cursor cursor1 = sqLiteDatabase.rawQuery(querysql, new String[]{username, "%" + constraint.toString() + "%"});
                int countt = cursor1.getCount();
                cursor1.close();
                System.out.println("数据count---" + countt);

               v = sqLiteDatabase.rawQuery(querysql, new String[]{username, "%" + constraint.toString() + "%"});
            } catch (Exception e) {
                // A failed query leaves v null, the same result as a null constraint.
                System.out.println("查询报错" + e);
            }
            return v;
        } else{
            return v;
        }
    }


}
