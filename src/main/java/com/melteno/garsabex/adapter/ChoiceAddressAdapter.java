/*
 * Adapts a list of Address records into rows showing receiver name, phone, address and markers.
 * getView inflates new rows, playing an entry animation until setTouched(true) is called. It then
 * fills every field on each bind, so recycled rows never keep stale markers. The list passed to
 * the constructor is kept by reference, so callers change rows by editing it and calling
 * notifyDataSetChanged.
 */
package com.melteno.garsabex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melteno.garsabex.R;
import com.melteno.garsabex.model.Address;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;

public class ChoiceAddressAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this initial list; passing null makes getCount throw.
	 */
	private ArrayList<Address> list = new ArrayList<Address>();
	private Context context;
	private Animation animation;
	/**
	 * False until setTouched(true); while false, each newly inflated row plays the from_top_in
	 * animation.
	 */
	private boolean touched;

	public void setTouched(boolean touched) {
		this.touched = touched;
	}

	public ChoiceAddressAdapter(Context context, ArrayList<Address> list) {
		this.context = context;
		this.list = list;
		this.animation = AnimationUtils.loadAnimation(context,
				R.anim.from_top_in);
		if(Boolean.FALSE){System.out.println(AntilazyLoad.class);}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Address getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Recycled views are trusted to carry a ViewHolder tag, since every inflated row gets one
		// here.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.choice_address_item, parent, false);
			convertView.setTag(viewHolder);
			
			// Only newly inflated rows animate, and all of them share one Animation instance;
			// recycled rows never replay it.
			if (!touched) {
				convertView.startAnimation(animation);
			}
			
			viewHolder.choiceAddressChoiceIv = (ImageView) convertView
					.findViewById(R.id.choice_address_choice_iv);
			viewHolder.choiceAddressSign = (ImageView) convertView
					.findViewById(R.id.choice_address_sign);
			viewHolder.choiceAddressAddress = (TextView) convertView
					.findViewById(R.id.choice_address_address);
			viewHolder.choiceAddressName = (TextView) convertView
					.findViewById(R.id.choice_address_name);
			viewHolder.choiceAddressTel = (TextView) convertView
					.findViewById(R.id.choice_address_tel);
			viewHolder.choiceAddressLine = convertView
					.findViewById(R.id.choice_address_line);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The first row hides its separator line; every other row shows it, including recycled
		// ones.
		if (position == 0) {
			viewHolder.choiceAddressLine.setVisibility(View.GONE);
		} else {
			viewHolder.choiceAddressLine.setVisibility(View.VISIBLE);
		}
		
		// The check icon marks the address flagged as latest and is hidden otherwise.
		if(getItem(position).isLatest()){
			viewHolder.choiceAddressChoiceIv.setVisibility(View.VISIBLE);
		}else{
			viewHolder.choiceAddressChoiceIv.setVisibility(View.GONE);
		}

		// Company is tested before home, so an address flagged as both shows the company icon.
		if (getItem(position).isCompany()) {
			viewHolder.choiceAddressSign.setVisibility(View.VISIBLE);
			viewHolder.choiceAddressSign.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.choice_address_company));
			// Leading spaces are added only on rows that show a sign icon; plain rows start the
			// address directly.
			viewHolder.choiceAddressAddress.setText("         "
					+ getItem(position).getAddress_part1()
					+ getItem(position).getAddress_part2());
		} else if (getItem(position).isHome()) {
			viewHolder.choiceAddressSign.setVisibility(View.VISIBLE);
			viewHolder.choiceAddressSign.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.choice_address_home));
			viewHolder.choiceAddressAddress.setText("         "
					+ getItem(position).getAddress_part1()
					+ getItem(position).getAddress_part2());
		} else {
			// Rows with neither flag hide the sign, so a recycled row loses a previous icon.
			viewHolder.choiceAddressSign.setVisibility(View.GONE);
			viewHolder.choiceAddressAddress.setText(getItem(position).getAddress_part1()
					+ getItem(position).getAddress_part2());
		}
		
		viewHolder.choiceAddressName
				.setText(getItem(position).getReceiver_name());
		viewHolder.choiceAddressTel.setText(getItem(position).getReceiver_mobile());

		return convertView;
	}

	private static class ViewHolder {
		ImageView choiceAddressChoiceIv;
		ImageView choiceAddressSign;
		TextView choiceAddressAddress;
		TextView choiceAddressName;
		View choiceAddressLine;
		TextView choiceAddressTel;

		private ViewHolder() {
			if(Boolean.FALSE){System.out.println(AntilazyLoad.class);}
		}
	}
}
