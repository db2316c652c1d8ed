/*
 * Shows location candidates as rows with name, address and an icon. The icon is the "here" picture
 * when typeViewName equals the literal "当前位置" (current location) and the nearby picture otherwise.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.LocationInfor;

import java.util.ArrayList;

public class ChoiceLocationAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<LocationInfor> locationInfors;

    public ChoiceLocationAdapter(Context context, ArrayList<LocationInfor> locationInfors) {
        this.context = context;
        // The list is held by reference, so its later contents are what the adapter shows.
        this.locationInfors = locationInfors;

    }

    @Override
    public int getCount() {
        return locationInfors.size();
    }

    @Override
    public LocationInfor getItem(int i) {
        return locationInfors.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    private static class ViewHolder {
        TextView location;
        TextView locationName;
        ImageView locationPic;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // New rows get a holder stored as the tag; recycled rows reuse it.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_choicelocation_listview, parent, false);
            convertView.setTag(viewHolder);
            viewHolder.locationName = (TextView) convertView.findViewById(R.id.choiceLocation_listview_locationName);
            viewHolder.location = (TextView) convertView.findViewById(R.id.choiceLocation_listview_location);
            viewHolder.locationPic = (ImageView) convertView.findViewById(R.id.choiceLocation_listview_item_pic);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.locationName.setText(getItem(position).getName());
        viewHolder.location.setText(getItem(position).getAddress());

        // Calling equals on the literal means a null typeViewName falls to the nearby icon instead
        // of throwing.
        if ("当前位置".equals(getItem(position).getTypeViewName())) {
            // Both branches set the background, so a recycled row never keeps the previous row's
            // icon.
            viewHolder.locationPic.setBackgroundResource(R.drawable.choicelocation_here);
        } else {
            viewHolder.locationPic.setBackgroundResource(R.drawable.choicelocation_nearby);
        }

        return convertView;
    }
}
