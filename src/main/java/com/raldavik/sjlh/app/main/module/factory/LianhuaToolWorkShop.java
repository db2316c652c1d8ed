/*
 * Builds a row of equal-width tool tiles from a LianhuaTool.CategoryRow and sends each tile tap to
 * its content URL. getView inflates a row view, or reuses one whose tag holds a ViewHolder, then
 * adds or removes children of the horizontal LinearLayout until there is one per cell. It then
 * binds each child by index: the image, either the regular label or the check-in tips text, and an
 * item-name badge shown only to logged-in users. All tile images in a holder share one click
 * listener, which finds the cell by the tile's tag in the row last passed to setData. Some URLs
 * first require login; for those, the listener opens UIR_LOGIN_BY_CAPTCHA instead.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.runtime.AppTraceTool;
import com.raldavik.runtime.Router;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.LianhuaTool;
import com.raldavik.sjlh.app.main.model.MartShowCell;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.module.connection.Director;
import com.raldavik.sjlh.app.main.module.connection.toolkit.SignatureImpl;
import com.raldavik.sjlh.app.main.module.statistics.SPMListener;
import com.raldavik.sjlh.app.main.util.Utils;
import com.raldavik.sjlh.app.main.view.CategoryTipsView;
import com.raldavik.sjlh.app.main.view.EffectImageView;
import com.raldavik.sjlh.common.base.PreferenceProvider;
import com.raldavik.sjlh.common.base.UrlProvider;
import com.raldavik.utils.UrlUtils;

import java.util.List;
import java.util.Map;

public class LianhuaToolWorkShop extends AbstractViewWorkshop {

	public LianhuaToolWorkShop(Context context, LayoutInflater inflater) {
		init(context, inflater);
	}

	@Override
	public View getView(MartShowRow row, View view) {
		LianhuaTool.CategoryRow martShowRow = (LianhuaTool.CategoryRow)row;
		final List<MartShowCell> cellList = martShowRow.getMartShowCells();
		final ViewHolder holder ;
		// A non-null view without a tag is treated as fresh and is replaced, so every reused view
		// reaching the else branch carries this class's ViewHolder.
		if(view == null || view.getTag() == null)
		{
			view = inflater.inflate(R.layout.category_row_v5 , null);
			holder = new ViewHolder();
			view.setTag(holder);
			holder.cateGoryOnClickListener = new CateGoryOnClickListener();
			holder.itemList = (LinearLayout) view.findViewById(R.id.item_list);
			// The first inflation creates one child per cell of this row, so the resize step below
			// adds and removes nothing for a fresh view.
			for(int i=0;i<martShowRow.getMartShowCells().size();i++){
				View convertView = inflater.inflate(R.layout.lianhuatool_item , null);
				// A zero width with weight 1 gives every tile an equal share of the row's width,
				// however many cells there are.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
				lp.weight = 1;
				holder.itemList.addView(convertView, lp);
			}
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The holder's listener is rebound on every call, so taps on a reused view look up cells
		// in the row now shown, not the one it was built for.
		holder.cateGoryOnClickListener.setData(row);
		int curSize = cellList.size();
		// For example, 3 children and 5 cells add 2 tiles at the end, while 5 children and 3 cells
		// remove 2 from the front. Every child uses the same layout and is fully rebound below, so
		// which ones are removed doesn't matter.
		if(curSize > holder.itemList.getChildCount()) {
			int addSize = curSize - holder.itemList.getChildCount();
			for(int i=0;i<addSize;i++){
				View convertView = inflater.inflate(R.layout.lianhuatool_item , null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
				lp.weight = 1;
				holder.itemList.addView(convertView, lp);
			}
		} else {
			int removeSize = holder.itemList.getChildCount() - curSize;
			for(int i=0;i<removeSize;i++){
				holder.itemList.removeViewAt(0);
			}
		}

		for(int index=0; index<curSize; ++index){
			LianhuaTool.CategoryItem categoryItem = (LianhuaTool.CategoryItem) cellList.get(index);
			View childView = holder.itemList.getChildAt(index);
			AppTraceTool.bindTraceData(childView, categoryItem.getSpmContent());
			EffectImageView imgView = (EffectImageView)childView
					.findViewById(R.id.category_item_image);
			// The child's index becomes the image's tag, and onClick reads it back as the position
			// in the row's cell list.
			imgView.setTag(index);

			TextView textV = (TextView)childView.findViewById(R.id.category_item_text);
			TextView textVtips = (TextView)childView.findViewById(R.id.category_item_text_checkIn);
			CategoryTipsView tipsV = (CategoryTipsView)childView.findViewById(R.id.category_item_tips);
			imgView.setClickListener(holder.cateGoryOnClickListener);
			ImageLoader.getInstance().displayImage(
					UrlProvider.getImageUrl(categoryItem.getImgUrl()), imgView);
			if(categoryItem.isShowCheckInTips()){
				textVtips.setText(categoryItem.getTips());
				textVtips.setVisibility(View.VISIBLE);
				textV.setVisibility(View.GONE);
			}else{
				textVtips.setVisibility(View.GONE);
				textV.setVisibility(View.VISIBLE);
				textV.setText(categoryItem.getText());
			}
			// The badge is hidden when the item name is empty or the user is logged out, so a
			// recycled tile never keeps a stale badge.
			if (TextUtils.isEmpty(categoryItem.getItemName())) {
				tipsV.setVisibility(View.GONE);
			} else {
				if(PreferenceProvider.instance(context).getIsLogin()){
					tipsV.showTips(categoryItem.getItemName());
				} else {
					tipsV.setVisibility(View.GONE);
				}
			}
		}

		return view;
	}

	@Override
	public int getViewType(MartShowRow row) {
		return MartShowFactory.VIEW_TYPE_CATEGORY;
	}

	private static class ViewHolder{
		CateGoryOnClickListener cateGoryOnClickListener;
		LinearLayout itemList;
	}

	class CateGoryOnClickListener extends SPMListener {
		private MartShowRow martShow = null;

		public void setData(MartShowRow m){
			martShow = m;
		}

		@Override
		public void onClick(View v) {
			// This cast relies on the Integer tag set in getView; the position indexes the row
			// last passed to setData.
			int pos = (Integer)v.getTag();
			LianhuaTool.CategoryItem item = (LianhuaTool.CategoryItem)((LianhuaTool.CategoryRow)martShow).getMartShowCells().get(pos);
			String url = item.getContentUrl();
			url = UrlProvider.getFullUrl(url);
			// URLs containing the DFire URL skip the cell's own URL. A logged-in user is sent to
			// the signed entry URL from SignatureImpl instead.
			if(!TextUtils.isEmpty(url)&&url.contains(UrlProvider.getDFireUrl(context))){
				if (!PreferenceProvider.instance(context).getIsLogin()) {
					Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA, context);
					return;
				}
				//拼积分url dfire
				String dFireUrl = SignatureImpl.getdFireEnterUrl(context);
				startActivity(context, dFireUrl);
				return;
			}

			final Map<String, String> params = UrlUtils.getQuery(url);
			// A requireLogin query value of exactly "true" gates the tap on login; any other
			// value, or no query, goes straight on.
			if (params != null && TextUtils.equals(params.get("requireLogin"), "true")) {
				if (!PreferenceProvider.instance(context).getIsLogin()) {
					Router.openUri(UrlProvider.UIR_LOGIN_BY_CAPTCHA, context);
					return;
				}
			}
			// When the URL matches the host and path of the "signIn" config URL, check-in info is
			// refreshed before the page opens.
			if (Utils.matchHostPath(url
					, UrlProvider.getConfigUrl(context, "signIn"))) {
				Director.getInstance(context).refreshCheckInInfo();
			}
			startActivity(context, url);
		}
	}
}
