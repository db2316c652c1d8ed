/*
 * Adapter that backs a grid of eight fixed user-center entries; each position reads its label,
 * icon, login requirement and target from parallel arrays, and the targets are filled once in the
 * constructor. getView inflates or recycles a grid_item view and binds the icon above the text.
 * Each holder carries one click listener whose index is rewritten on every bind. On click, the
 * listener notifies the callback and redirects to captcha login when needed. It then dispatches on
 * the target string: keyword targets go to fixed destinations, and any other target is expanded by
 * UrlProvider.getFullUrl and opened through Router.
 */
package com.raldavik.sjlh.app.usercenter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.runtime.ILogin;
import com.raldavik.runtime.ModuleManager;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.usercenter.R;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.sjlh.common.view.ReminderView;
import com.raldavik.sjlh.common.view.ReminderViewFactory;
import com.raldavik.utils.DisplayUtils;

public class PcGridViewAdapter extends BaseAdapter {

    /**
     * Must be set before any item can be clicked, because onClick calls it unconditionally, ahead
     * of the login check.
     */
    private ItemClicked mItemClicked ;

    public void setItemClicked(ItemClicked itemClicked) {
        this.mItemClicked = itemClicked;
    }

    /**
     * mContext is assigned before initData because initData reads it to resolve the config URLs.
     */
    public PcGridViewAdapter(Context ctx) {
        mContext = ctx;
        initData();
    }
    @Override
    public int getCount() {
        // The label array decides the row count, so imgs, needLogin and urls, which are read with
        // the same position, need at least this many entries.
        return img_text.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * One instance lives in each ViewHolder and is reused; getView overwrites index on every bind,
     * so a recycled view reports its current position.
     */
    class ItemOnClickListener implements View.OnClickListener{
        private int index ;

        public void setIndex (int index){
            this.index = index ;
        }

        @Override
        public void onClick(View v) {
            mItemClicked.clickedAt(index);
            // The login gate comes before any dispatch; for example, index 0 ("orderList") with a
            // logged-out user opens captcha login instead of the order page.
            if(needLogin[index] && !ModuleManager.getModule(ILogin.class).getIsLogin(mContext)){
                Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA,mContext);
                return ;
            }

            // Keyword targets set in initData (indices 0, 2, 4 and 7) are matched here before the
            // generic URL path.
            if (TextUtils.equals("gotoMarket", urls[index])) {
                Router.launchAppDetail(mContext, null);
                return;
            }

            if (TextUtils.equals("goSettings", urls[index])) {//settings
                Intent intent = new Intent();
                intent.setClass(mContext, SettingActivity.class);
                mContext.startActivity(intent);
                return;
            }

            if(TextUtils.equals("orderList",urls[index])){ // orderlist
                Router.openUri(UrlProvider.UIR_ORDER,mContext);
                return;
            }

            if (TextUtils.equals("feedback", urls[index])) {//feedback
                Router.openUri("feedback/feedback",mContext);

                return;
            }

            // Reached only by indices 1, 3, 5 and 6, whose entries hold values from getConfigUrl.
            Router.openUri(UrlProvider.getFullUrl(urls[index]), mContext);
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view ;
        ViewHolder holder ;
        // A convertView without a tag is not treated as recyclable, so a fresh view is inflated;
        // the holder is stored as the tag so later binds reuse its listener and cell cache.
        if(convertView == null || convertView.getTag() == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
            holder = new ViewHolder();

            holder.itemOnClickListener = new ItemOnClickListener();
            view.setTag(holder);
        }else{
            view = convertView ;
            holder = (ViewHolder ) view.getTag();
        }

        TextView tv = getCell(holder,view,R.id.tv_item) ;
        Drawable drawable ;
        // The getDrawable overload that takes a theme exists only from API 21, so older devices
        // use the one-argument form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = mContext.getResources().getDrawable(imgs[position]);
        } else {
            drawable = mContext.getResources().getDrawable(imgs[position], null);
        }
        // Compound drawables need explicit bounds; using the minimum size draws the icon at its
        // natural size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, drawable, null, null);
        tv.setCompoundDrawablePadding(DisplayUtils.dip2px(mContext, 6));
        tv.setText(img_text[position]);

        holder.itemOnClickListener.setIndex(position);
        view.setOnClickListener(holder.itemOnClickListener);

        return view ;
    }

    private static class ViewHolder{
        ItemOnClickListener itemOnClickListener ;
        /**
         * Maps a view id to its child view and is filled lazily by getCell.
         */
        SparseArray<View> cells = new SparseArray<>() ;
    }
    private String[] img_text = { "我的订单", "我的地址", "意见反馈", "商家合作",
            "欢迎评分", "疑问帮助", "关于我们", "设置" };
    private int[] imgs = { R.drawable.my_coupon_icon, R.drawable.my_address_icon,
            R.drawable.feedback_icon, R.drawable.join_icon, R.drawable.star_icon,
            R.drawable.help_icon, R.drawable.about_us_icon, R.drawable.settings_icon };


    private Context mContext;

    /**
     * Aligned index by index with urls; entries 0, 1 and 7 require a logged-in user.
     */
    private boolean [] needLogin = {true,true,false,false,false,false,false,true};
    //订单 收获地址，意见反馈，商家合作，欢迎评分，疑问帮助，关于我们，设置
    private String []urls = new String[8];
    /**
     * Entries are assigned by position, so their order must match img_text, imgs and needLogin;
     * fixed keywords mark the entries handled in onClick.
     */
    private void initData(){
        mSettingPoint = ReminderViewFactory.getInstance(mContext).produceSettingPoint();
        urls[0] = "orderList";
        urls[1] = UrlProvider.getConfigUrl(mContext,"addressManager");
        urls[2] = "feedback";
        urls[3] = UrlProvider.getConfigUrl(mContext,"businessCooperation_4.0");
        urls[4] = "gotoMarket";
        urls[5] = UrlProvider.getConfigUrl(mContext,"qa");
        urls[6] = UrlProvider.getConfigUrl(mContext,"about_us");
        urls[7] = "goSettings";

    }

    /**
     * Checks the holder's cache first and falls back to findViewById on a miss; the cast is
     * unchecked, so the caller's T must match the view's real type.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getCell(ViewHolder viewHolder, View convertView, int id) {
        //按 id 缓存子 View，避免重复 findViewById
        View childView = viewHolder.cells.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            viewHolder.cells.put(id, childView);
        }
        return (T) childView;
    }

    public interface ItemClicked{
        public void clickedAt(int index);
    }


    private ReminderView mSettingPoint ;
    /**
     * Puts the point, hidden, in the top-right corner of a RelativeLayout; it is removed from that
     * layout first so that a repeated call does not add the same child twice.
     */
    private void addSettingReminder(ViewGroup layout,ReminderView point){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            point.setImageDrawable(mContext.getResources().getDrawable(R.drawable.new_message_point));
        } else {
            point.setImageDrawable(mContext.getResources().getDrawable(R.drawable.new_message_point, null));
        }
        point.setVisibility(View.GONE);
        layout.removeView(point);
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.reminder_point_size);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, DisplayUtils.dip2px(mContext, 2), DisplayUtils.dip2px(mContext, 10), 0);
        layout.addView(point, params);
    }


}
