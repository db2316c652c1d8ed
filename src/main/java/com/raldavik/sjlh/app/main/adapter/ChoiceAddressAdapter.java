/*
 * Lists delivery addresses for selection. getView plays a from-top animation on newly inflated
 * rows while touched is false and hides the divider on the first row. It shows a check mark for
 * the latest address and a company or home sign, with the address text prefixed by spaces when a
 * sign is shown. The list passed to the constructor is the one displayed, replacing the empty
 * default.
 */
package com.raldavik.sjlh.app.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.Address;

import java.util.ArrayList;

public class ChoiceAddressAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Address> list = new ArrayList<Address>();
    /**
     * While false, freshly inflated rows animate in; setTouched(true) stops further animations.
     */
    private boolean touched;
    private Animation animation;

    public ChoiceAddressAdapter(Context context, ArrayList<Address> list) {
        this.context = context;
        // The caller's list is used by reference, so later changes to it appear after
        // notifyDataSetChanged.
        this.list = list;
        // One Animation instance is shared by every row that starts it.
        animation = AnimationUtils.loadAnimation(context, R.anim.from_top_in);
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Address getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    private static class ViewHolder {
        TextView choiceAddressAddress;
        TextView choiceAddressName;
        TextView choiceAddressTel;
        ImageView choiceAddressSign;
        ImageView choiceAddressChoiceIv;
        View choiceAddressLine;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.choice_address_item, parent, false);
            convertView.setTag(viewHolder);
            // Only newly inflated rows animate; recycled rows never do.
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
            viewHolder.choiceAddressLine=convertView.findViewById(R.id.choice_address_line);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
       // The divider separates a row from the one above, so the first row has none.
       if(position==0){
           viewHolder.choiceAddressLine.setVisibility(View.GONE);
       } else{
           viewHolder.choiceAddressLine.setVisibility(View.VISIBLE);
       }
        // The check mark is shown only for the address flagged latest.
        if (getItem(position).isLatest()) {
            viewHolder.choiceAddressChoiceIv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.choiceAddressChoiceIv.setVisibility(View.GONE);
        }
        // Company is tested first, so an address flagged both company and home shows the company
        // sign.
        if (getItem(position).isCompany()) {
            viewHolder.choiceAddressSign.setVisibility(View.VISIBLE);
            viewHolder.choiceAddressSign.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.choice_address_company));
            // Rows with a sign get a run of leading spaces before address part 1 and part 2; rows
            // without one get the parts joined directly.
            viewHolder.choiceAddressAddress.setText("         "+getItem(position).getAddress_part1()
                    + getItem(position).getAddress_part2());
        } else if (getItem(position).isHome()) {
            viewHolder.choiceAddressSign.setVisibility(View.VISIBLE);
            viewHolder.choiceAddressSign.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.choice_address_home));
            viewHolder.choiceAddressAddress.setText("         "+getItem(position).getAddress_part1()
                    + getItem(position).getAddress_part2());
        } else {
            viewHolder.choiceAddressSign.setVisibility(View.GONE);
            viewHolder.choiceAddressAddress.setText(getItem(position)
                    .getAddress_part1()
                    + getItem(position).getAddress_part2());
        }
        // Receiver name and mobile are set for every row regardless of type.
        viewHolder.choiceAddressName.setText(getItem(position)
                .getReceiver_name());
        viewHolder.choiceAddressTel.setText(getItem(position)
                .getReceiver_mobile());
        return convertView;
    }
}
