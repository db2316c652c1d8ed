/*
 * Builds a themed-buy row: a title plus a horizontal list of fixed-size image cards, about two of
 * which fit across the screen. getView creates the row view once per recycled view, with an
 * adapter, spacing decoration and a drag listener that logs an event. It then binds a ThemeBuyRow
 * by taking the title from its first cell and handing all cells to ThemeBuyAdapter. Each card
 * shows a GIF, a name and an optional state label. Tapping a card logs a click event and opens the
 * card's content URL.
 */
package com.melteno.garsabex.module.factory;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldavik.cornerstone.utils.Utilities;
import com.melteno.garsabex.R;
import com.melteno.garsabex.model.MartShowCell;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.model.ThemeBuyShow;
import com.melteno.garsabex.module.statistics.STAgent;
import com.melteno.garsabex.provider.UrlProvider;
import com.melteno.garsabex.toolkit.NewPageGenerator;
import com.melteno.garsabex.util.ImagePlayer;
import com.melteno.garsabex.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ThemeBuyWorkshop extends AbstractViewWorkshop {
    private int cellMargin;
    private int cellMarginMiddle;
    private int cellWith;
    private int cellHigh;

    public ThemeBuyWorkshop(Context context, LayoutInflater inflater) {
        init(context, inflater);
        cellMargin = resources.getDimensionPixelSize(R.dimen.theme_buy_cell_margin);
        cellMarginMiddle = resources.getDimensionPixelSize(R.dimen.theme_buy_cell_margin_middle);
        // Two cells plus both outer margins and one middle gap fill the screen. With a 1080 px
        // screen, 30 px margins and a 20 px gap, the width is (1080 − 60 − 20) / 2 = 500 and the
        // height is (500 / 4) × 3 = 375. Integer division happens before multiplying, so 501 also
        // gives 375.
        cellWith = (Utilities.getScreenWidthPixels(context) - cellMargin * 2 - cellMarginMiddle) / 2;
        cellHigh = (cellWith / 4) * 3;
    }

    @Override
    public int getViewType(MartShowRow martShowItem) {
        // The same type value is returned for every row.
        return 15;
    }

    @Override
    public View getView(MartShowRow martShowRow, View convertView) {
        ViewHolder holder = null;
        if (null == convertView || null == convertView.getTag()) {
            convertView = inflater.inflate(R.layout.theme_buy_layout, null);
            holder = new ViewHolder();
            holder.themeBuyName = (TextView) convertView.findViewById(R.id.theme_buy_name);
            holder.themeBuyRecyclerView = (RecyclerView) convertView.findViewById(R.id.theme_buy_recyclerView);
            // The list is fixed to exactly one card height.
            holder.themeBuyRecyclerView.getLayoutParams().height = cellHigh;
            holder.themeBuyAdapter = new ThemeBuyAdapter(context, inflater, cellWith, cellHigh);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.layoutManager = layoutManager;

            holder.themeBuyRecyclerView.setLayoutManager(layoutManager);
            holder.themeBuyRecyclerView.addItemDecoration(new SpaceItemDecoration(cellMargin, cellMarginMiddle));
            holder.themeBuyRecyclerView.setAdapter(holder.themeBuyAdapter);
            // Logs an event each time the user starts dragging the list, not on every scroll step.
            holder.themeBuyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        String spm = "a_garsabex.b_index.c_ztg.d_1";
                        STAgent.onClickEvent(context, spm);
                    }
                }
            });
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        ThemeBuyShow.ThemeBuyRow themeBuyRow = (ThemeBuyShow.ThemeBuyRow) martShowRow;
        // The row must be a ThemeBuyRow with at least one cell. An empty cell list throws here,
        // and the title comes from the first cell only.
        ThemeBuyShow.ThemeBuyCell themeBuyCell = (ThemeBuyShow.ThemeBuyCell) themeBuyRow.getMartShowCells().get(0);
        holder.themeBuyAdapter.update(martShowRow.getMartShowCells());
        holder.themeBuyName.setText(themeBuyCell.getThemeName());
        // A recycled view would otherwise keep the previous row's scroll offset.
        holder.layoutManager.scrollToPosition(0);
        return convertView;
    }

    /**
     * Shows the cells of one row as fixed-size cards. Every cell must be a ThemeBuyCell.
     */
    private static class ThemeBuyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private LayoutInflater inflater;
        private List<MartShowCell> list = new ArrayList<>();
        private int cellWith;
        private int cellHigh;

        public ThemeBuyAdapter(Context context, LayoutInflater inflater, int cellWith, int cellHigh) {
            this.context = context;
            this.inflater = inflater;
            this.cellHigh = cellHigh;
            this.cellWith = cellWith;
        }

        /**
         * Keeps the caller's list reference rather than copying it, so changes the caller makes to
         * that list appear here after the next refresh.
         */
        public void update(List<MartShowCell> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but not attaching gives the view layout params, which are
            // then overwritten with the computed card size.
            View cell = inflater.inflate(R.layout.theme_buy_cell_view, parent, false);
            ViewGroup.LayoutParams layoutParams = cell.getLayoutParams();
            layoutParams.height = cellHigh;
            layoutParams.width = cellWith;
            return new RecyclerViewHolder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThemeBuyShow.ThemeBuyCell martShowCell = (ThemeBuyShow.ThemeBuyCell) list.get(position);
            RecyclerViewHolder recyclerViewHolder = (RecyclerViewHolder) holder;
            recyclerViewHolder.themeBuyCellName.setText(martShowCell.getText());
            // Cells with no message hide the state label. The visibility is set in both branches
            // because holders are reused.
            if(TextUtils.isEmpty(martShowCell.getMsg())){
                recyclerViewHolder.themeBuyCellState.setVisibility(View.GONE);
            }else{
                recyclerViewHolder.themeBuyCellState.setVisibility(View.VISIBLE);
                recyclerViewHolder.themeBuyCellState.setText(martShowCell.getMsg());
            }
            ImagePlayer.playGif(recyclerViewHolder.themeBuyCellPic, martShowCell.getImgUrl());
            // Re-targets the holder's single listener to this cell, so a tap always opens the most
            // recently bound cell.
            recyclerViewHolder.itemOnClickListener.setContentUrl(context, martShowCell.getContentUrl());

        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    private static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView themeBuyCellPic;
        private TextView themeBuyCellName;
        private TextView themeBuyCellState;
        private View view;
        private ItemOnClickListener itemOnClickListener;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            this.themeBuyCellName = (TextView) itemView.findViewById(R.id.theme_buy_cell_name);
            this.themeBuyCellPic = (RoundImageView) itemView.findViewById(R.id.theme_buy_cell_pic);
            this.themeBuyCellState = (TextView) itemView.findViewById(R.id.theme_buy_cell_state);
            // Only the first two corner flags are enabled.
            this.themeBuyCellPic.setDrawCorner(true, true, false, false);
            this.themeBuyCellPic.setCornerOffset(1); //gif 圆角系数
            this.view = itemView;
            itemOnClickListener = new ItemOnClickListener();
            this.view.setOnClickListener(itemOnClickListener);
        }
    }

    private static class ViewHolder {
        TextView themeBuyName;
        RecyclerView themeBuyRecyclerView;
        ThemeBuyAdapter themeBuyAdapter;
        LinearLayoutManager layoutManager;
    }

    //点击事件
    private static class ItemOnClickListener implements View.OnClickListener {
        private String contentUrl;
        private Context context;

        /**
         * Both values stay null until the first bind, and onClick uses whatever was set last.
         */
        void setContentUrl(Context c, String url) {
            context = c;
            this.contentUrl = url;
        }

        @Override
        public void onClick(View v) {
            // The base event tag is combined with the content URL before logging. The referrer is
            // the main page, and navigation happens after logging.
            String spm = "a_garsabex.b_index.c_ztg.d_0";
            spm = STAgent.spliceSpm(context, contentUrl, spm);
            String refer = UrlProvider.getMainPageReferrer();
            STAgent.onClickEvent(context, spm, refer);
            NewPageGenerator.startNewPage(context, contentUrl);
        }
    }

    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int cellMargin;
        private int cellMarginMiddle;

        public SpaceItemDecoration(int cellMargin, int cellMarginMiddle) {
            this.cellMargin = cellMargin;
            this.cellMarginMiddle = cellMarginMiddle;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int pos = parent.getChildLayoutPosition(view);
            int itemCount = parent.getAdapter().getItemCount();
            if (pos == 0) {
                outRect.left = cellMargin;
            } else if (pos == itemCount - 1) {
                outRect.left = cellMarginMiddle;
                outRect.right = cellMargin;
            } else {
                outRect.left = cellMarginMiddle;
            }
        }
    }
}
