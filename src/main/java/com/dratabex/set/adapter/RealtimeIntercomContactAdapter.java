/*
 * Fills a row for each Contact with its park name, name and phone number. getView inflates the row
 * layout only when no recycled view is given and keeps the three TextViews in a ViewHolder stored
 * as the view's tag. It then writes all three texts on every call where the contact is not null.
 */
package com.dratabex.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvedex.gd.R;
import com.dratabex.set.model.Contact;

import java.util.List;

public class RealtimeIntercomContactAdapter extends BaseAdapter{

    private Context      context;

    private List<Contact> contactlist;

    /**
     * The list is kept as given, not copied; getCount and getView read it directly.
     */
    public RealtimeIntercomContactAdapter(Context context , List<Contact> list){
        this.context = context;

        this.contactlist = list;
    }

    @Override
    public int getCount() {
        return contactlist.size();
    }

    @Override
    public Object getItem(int position) {
        return contactlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();

            // 布局解析器
            convertView = LayoutInflater.from(context).inflate(R.layout.set_real_time_intercom_contact_item, null);

            viewHolder.tv_account =  (TextView) convertView.findViewById(R.id.set_contact_account_id);
            viewHolder.tv_name    =  (TextView) convertView.findViewById(R.id.set_contact_name_id);
            viewHolder.tv_phone     = (TextView) convertView.findViewById(R.id.set_contact_phone_id);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reads the list directly, which yields the same object getItem would return.
        Contact contact = contactlist.get(position);

        if(contact!=null){

            // When the contact is present, each field is written with an empty string standing in
            // for null, so a recycled row never keeps the previous contact's text. The account
            // view is given the park name.
            viewHolder.tv_account.setText((contact.getParkname()!=null)?contact.getParkname():"");

            viewHolder.tv_name.setText((contact.getName()!=null)?contact.getName():"");

            viewHolder.tv_phone.setText((contact.getPhone()!=null)?contact.getPhone():"");

        }

        return convertView;
    }



    /**
     * Holds the row's three TextViews so that rebinding a recycled row needs no lookups.
     */
    static class ViewHolder {

        TextView  tv_account;
        TextView  tv_name;
        TextView  tv_phone;
    }
}
