/*
 * Abstract base for horizontally scrolling rows that supplies the shared pieces subclasses use: a
 * listener that, on a tap or a load-more event, splices the spm into a content URL and opens that
 * page, a holder for the trailing "more" item that sets its text, height and top margin, and an
 * enum naming the image and more item kinds.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melteno.garsabex.R;
import com.melteno.garsabex.model.ScrollingRow;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.toolkit.NewPageGenerator;
import com.melteno.garsabex.view.HScrollMoreRecyclerView;

public abstract class HScrollWorkShop extends AbstractViewWorkshop {

    protected static class LoadMoreCell extends ScrollingRow.ScrollMoreCell {
    }

    /**
     * onClick and onLoadMore do the same work, splicing spm into contentUrl and opening the result
     * with refer, so setContentUrl must supply the context and strings before either fires.
     */
    protected static class ClickListener implements View.OnClickListener, HScrollMoreRecyclerView.LoadMoreListener {
        private Context context;
        private String contentUrl;
        private String refer;
        private String spm;

        protected ClickListener() {

        }

        /**
         * The argument order is spm before refer, the reverse of the field order.
         */
        void setContentUrl(Context c, String url, String spm, String refer) {
            context = c;
            contentUrl = url;
            this.refer = refer;
            this.spm = spm;
        }

        @Override
        public void onClick(View view) {
            String combineSpm = STAgent.spliceSpm(context, contentUrl, spm);
            String refer = this.refer;
            NewPageGenerator.startNewPage(context, combineSpm, refer);
        }

        @Override
        public void onLoadMore() {
            String combineSpm = STAgent.spliceSpm(context, contentUrl, spm);
            String refer = this.refer;
            NewPageGenerator.startNewPage(context, combineSpm, refer);
        }
    }

    //for more
    protected static class MoreHolder extends RecyclerView.ViewHolder {
        /**
         * textHeight and marginTop are read only by setupView; left unset they stay 0, giving the
         * text height 0 and no top margin.
         */
        int textHeight;
        int marginTop;
        ClickListener listener;
        View view;

        public MoreHolder(View itemView) {
            super(itemView);
            view = itemView;
        }

        /**
         * Each call installs a new ClickListener with empty fields, replacing any earlier one; a
         * caller must then give it a URL through setContentUrl on the listener field.
         */
        public void setupView(String moreMsg) {
            listener = new ClickListener();
            view.setOnClickListener(listener);

            TextView textView =(TextView) view.findViewById(R.id.more_text);
            // An empty or null message keeps whatever text the layout already holds.
            if(!TextUtils.isEmpty(moreMsg)){
                textView.setText(moreMsg);
            }
            if(textView.getLayoutParams()!=null){
                // The text's parameters are assumed to be RelativeLayout.LayoutParams and are
                // changed in place.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                params.height = textHeight;
                params.setMargins(0,marginTop,0,0);
            }
        }

        /**
         * Same as passing null: the layout's own more text is kept.
         */
        public void setupView() {
            setupView(null);
        }
    }

    /**
     * Names the two item kinds of a scrolling row: an image item and the trailing more item.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_IMAGE, ITEM_TYPE_MORE
    }
}
