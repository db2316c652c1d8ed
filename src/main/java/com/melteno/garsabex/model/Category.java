/*
 * Turns a JSON object keyed by integers into category cells, sorts them and groups them into rows
 * of four for display. It can also merge banner rows from an ActionAds section into those rows.
 * fromJSONString clears and rebuilds both categoryCells and the inherited contentRows, so it
 * replaces any earlier content. setHomeIndex must be called before parsing, because each row
 * copies the index when it is created.
 */
package com.melteno.garsabex.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melteno.garsabex.module.factory.MartShowFactory;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Category extends MartShow {

    private static final int CATEGORY_PER_ROW = 4;

    /**
     * Stays -1 unless setHomeIndex runs first, and rows built later carry this value.
     */
    private int homeIndex = -1;

    /**
     * Holds every parsed item, including any left over after the last full row.
     */
    public List<CategoryItem> categoryCells = new ArrayList<CategoryItem>();

    public Category() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public void fromJSONString(String jsonString) {
        try {
            contentRows.clear();
            categoryCells.clear();
            // The anonymous TypeReference subclass keeps the generic map type so fastjson yields
            // Integer keys and CategoryItem values, and LinkedHashMap keeps the JSON key order
            // until the sort below.
            LinkedHashMap<Integer, CategoryItem> categoryItemLinkedHashMap= JSON.parseObject(jsonString, new TypeReference<LinkedHashMap<Integer, CategoryItem>>() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(AntilazyLoad.class);
                    }
                }
            });
            Iterator<Map.Entry<Integer, CategoryItem>> iter= categoryItemLinkedHashMap.entrySet().iterator();
            while (iter.hasNext()){
                Map.Entry entry= iter.next();
                CategoryItem categoryItem = (CategoryItem)entry.getValue();
                // The map key is copied onto the item as its sorted key before the list is ordered
                // with cellComparator.
                categoryItem.setSortedKey((int)entry.getKey());
                categoryCells.add(categoryItem);
            }
            Collections.sort(categoryCells, cellComparator);
            // Only full rows are built. With 10 items, rows start at i=0 and i=4, and at i=8 the
            // test 8+4<=10 fails, so items 8 and 9 stay in categoryCells but appear in no row.
            for (int i = 0; i + CATEGORY_PER_ROW <= categoryCells.size(); i += CATEGORY_PER_ROW) {
                CategoryRow categoryRow = new CategoryRow();
                categoryRow.setHomePageIndex(homeIndex);
                categoryRow.setParent(this);
                for (int j = 0; j < CATEGORY_PER_ROW; j++) {
                    CategoryItem categoryItem = categoryCells.get(i + j);
                    categoryRow.getMartShowCells().add(categoryItem);
                }
                this.contentRows.add(categoryRow);
            }
        }catch(Exception e){
            // Any parse or cast failure is only printed, and the lists keep whatever was added
            // before the exception, possibly nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void updateHeadStyle(HeadStyle h){
        // The head style is applied only when there are four or more items, so at least one full
        // row was built.
        if(categoryCells.size() >= CATEGORY_PER_ROW)
            super.updateHeadStyle(h);
    }

    public static class CategoryItem extends MartShowCell {

        long workflowId;
        String text;
        String contentUrl;
        String imgUrl;
        String workflowName;
        String itemName;

        public CategoryItem() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        public long getWorkflowId() {
            return workflowId;
        }

        public void setWorkflowId(long workflowId) {
            this.workflowId = workflowId;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public String getContentUrl() {
            return contentUrl;
        }

        @Override
        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getWorkflowName() {
            return workflowName;
        }

        public void setWorkflowName(String workflowName) {
            this.workflowName = workflowName;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }
    }

    public static class CategoryRow extends MartShowRow {

        /**
         * Copied from the owning Category's homeIndex when fromJSONString creates the row.
         */
        private int homePageIndex;

        public CategoryRow() {
            if (Boolean.FALSE) {
                System.out.println(AntilazyLoad.class);
            }
        }

        public int getHomePageIndex() {
            return homePageIndex;
        }

        public void setHomePageIndex(int homePageIndex) {
            this.homePageIndex = homePageIndex;
        }

        @Override
        public int getViewType() {
            return MartShowFactory.VIEW_TYPE_CATEGORY;
        }
    }

    /**
     * Merges banner rows from cir into this section, and does nothing when cir is null or has no
     * rows.
     */
    public void addActionBanner(ActionAds cir){
        if(cir != null && cir.getContentRows().size() >= 1){
            // If this section already has rows, no head is added. Otherwise a head with a hidden
            // title is created, and the method returns early if the first banner row holds no
            // cells.
            if(contentRows.size() > 0 || cir.getContentRows().size() <= 0)
                ;
            else {
                MartShowRow row = cir.getContentRows().get(0);
                // The first banner row is cast to PopularRow and its first cell to ActionAdsCell,
                // and that cell's resName becomes the head title.
                Popular.PopularRow prow = (Popular.PopularRow)row;
                if (prow.getMartShowCells().isEmpty())
                    return;
                MartShowHead head = new MartShowHead();
                this.head = head;
                head.setParent(this);
                head.showTitle = false;
                contentRows.add(head);
                head.visible = true;
                ActionAds.ActionAdsCell adCell = ((ActionAds.ActionAdsCell) prow.getMartShowCells().get(0));
                head.titleText = adCell.resName;
            }
            int index = 0;
            List<MartShowRow> banners = cir.getContentRows();
            for(MartShowRow r: banners){
                if(r instanceof MartShowHead)
                    continue;
                // Rows are inserted from position 1 onward, after the first existing row or the
                // new head, and head rows from cir are skipped. For example, contentRows [A, B]
                // with banners [H, R1, R2] become [A, R1, R2, B].
                contentRows.add(++index, r);
            }
        }
    }

    @Override
    public String getJSONKey() {
        return "bubbleIcon";
    }

    /**
     * Affects only rows built by a later fromJSONString call.
     */
    public void setHomeIndex(int index){
        homeIndex = index;
    }
}
