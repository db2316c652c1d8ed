/*
 * Lists LocationInfor entries with a name, an address and an icon per row, caching child views in
 * a ViewHolder tag on each inflated row. The icon depends on whether the entry's type name equals
 * the literal "当前位置"; every other value, including null, gets the nearby icon. The list passed to
 * the constructor is kept by reference, so the rows reflect edits to it after a refresh.
 */
package com.melteno.garsabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melteno.garsabex.R;
import com.melteno.garsabex.model.LocationInfor;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;

public class ChoiceLocationAdapter extends BaseAdapter {

	private ArrayList<LocationInfor> locationInfors;
	private Context context;
	
	public ChoiceLocationAdapter(Context context,ArrayList<LocationInfor> locationInfors1){
		this.context = context;
		this.locationInfors = locationInfors1;
		if(Boolean.FALSE){System.out.println(AntilazyLoad.class);}
	}

	@Override
	public int getCount() {
		// A null list passed to the constructor makes this throw.
		return locationInfors.size();
	}

	@Override
	public LocationInfor getItem(int position) {
		return locationInfors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only new rows are inflated and tagged; recycled views are assumed to come from this
		// adapter.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_choicelocation_listview, parent, false);
			convertView.setTag(viewHolder);
			viewHolder.locationName = (TextView) convertView
					.findViewById(R.id.choiceLocation_listview_locationName);
			viewHolder.location = (TextView) convertView
					.findViewById(R.id.choiceLocation_listview_location);
			viewHolder.locationPic = (ImageView) convertView
					.findViewById(R.id.choiceLocation_listview_item_pic);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Name and address are reset on every bind, so recycled rows never show stale text.
		viewHolder.locationName.setText(getItem(position).getName());
		viewHolder.location.setText(getItem(position).getAddress());
		
		// Calling equals on the literal keeps a null type name from throwing; null falls to the
		// nearby icon.
		if("当前位置".equals(getItem(position).getTypeViewName())){
			// The icon is set on both branches, so a recycled row never keeps the other row's
			// icon.
			viewHolder.locationPic.setBackgroundResource(R.drawable.choicelocation_here);
		}else{
			viewHolder.locationPic.setBackgroundResource(R.drawable.choicelocation_nearby);
		}
		

		return convertView;
	}
	private static class ViewHolder {
		TextView locationName;
		TextView location;
		ImageView locationPic;

		private ViewHolder() {
			if(Boolean.FALSE){System.out.println(AntilazyLoad.class);}
		}
	}
}
