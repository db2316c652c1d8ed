/*
 * Provides shared pieces for horizontally scrolling rows: an item-type enum that separates image
 * items from a trailing "more" item, a holder for that item, and a listener. The same listener
 * opens a page both when the "more" item is tapped and when the scrolling view asks to load more.
 */
package com.raldavik.sjlh.app.main.module.factory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.model.ScrollingRow;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;
import com.raldavik.sjlh.app.main.view.HScrollMoreRecyclerView;

public abstract class HScrollWorkShop extends AbstractViewWorkshop {

	public static enum ITEM_TYPE {
		ITEM_TYPE_IMAGE,
		ITEM_TYPE_MORE,
		//add next type of item
		;
	}

	protected static class LoadMoreCell extends ScrollingRow.ScrollMoreCell {
		;
	}

	protected static class MoreHolder extends RecyclerView.ViewHolder {
		View view;
		int marginTop;
		int textHeight;

		ClickListener listener;

		/**
		 * The caller must set marginTop and textHeight before setupView, because setupView copies
		 * them into the text's layout params. Fields left unset are 0.
		 */
		public MoreHolder(View v) {
			super(v);
			view = v;
		}

		public void setupView(String text) {
			// Each setupView call attaches a new listener with no target. The listener does
			// nothing until setContentUrl is called on this field.
			listener = new ClickListener();
			view.setOnClickListener(listener);

			TextView textView = (TextView) view.findViewById(R.id.more_text);
			// Null or empty text leaves whatever text the layout already has.
			if (!TextUtils.isEmpty(text)) {
				textView.setText(text);
			}
			if (null != textView.getLayoutParams()) {
				// This cast assumes the text view sits inside a RelativeLayout.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
				params.height = textHeight;
				params.setMargins(0, marginTop, 0, 0);
			}
		}

		public void setupView() {
			setupView(null);
		}
	}

	protected static class ClickListener implements View.OnClickListener, HScrollMoreRecyclerView.LoadMoreListener{
		private Context context;
		private String contentUrl;
		private String refer;
		private String spm;

		void setContentUrl(Context context, String contentUrl, String spm, String refer) {
			this.context = context;
			this.contentUrl = contentUrl;
			this.refer = refer;
			this.spm = spm;
		}

		@Override
		public void onClick(View v) {
			// spm takes precedence over contentUrl, and refer is passed only together with spm. If
			// both are empty, nothing opens.
			if(!TextUtils.isEmpty(spm)){
				NewPageGenerator.startNewPage(context,spm, refer);
			}else if (!TextUtils.isEmpty(contentUrl)){
				NewPageGenerator.startNewPage(context,contentUrl, null);
			}
		}

		@Override
		public void onLoadMore() {
			// Uses the same rule as onClick, so reaching the end of the scroll navigates exactly
			// as a tap on the "more" item does.
			if(!TextUtils.isEmpty(spm)){
				NewPageGenerator.startNewPage(context,spm, refer);
			}else if (!TextUtils.isEmpty(contentUrl)){
				NewPageGenerator.startNewPage(context,contentUrl, null);
			}
		}
	}
}
