/*
 * Carries a NoServiceEntry with mall-shop and shop lists. bindHomeBean turns these lists into rows
 * appended after the HomeBean's existing content: one MallShopRow per mall cell, then, if any
 * shops exist, a header row, one row per shop cell and a closing EmptyRow. It appends without
 * clearing, so binding twice duplicates the rows. homeBean.getContent() must return a non-null,
 * modifiable list whenever entry is set.
 */
package com.raldavik.sjlh.app.main.model;

import com.raldavik.network.bean.CommonResponse;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;

import java.io.Serializable;
import java.util.List;

public class NoServiceResponse extends CommonResponse implements Serializable {

    private NoServiceEntry entry;

    public NoServiceEntry getEntry() {
        return entry;
    }

    public void setEntry(NoServiceEntry entry) {
        this.entry = entry;
    }

    public void bindHomeBean(HomeBean homeBean) {
        // With no entry, homeBean is not touched at all, not even dereferenced.
        if (entry == null) {
            return;
        }
        List<MartShowRow> contentRows = homeBean.getContent();
        if (entry.getMallShopList() != null) {
            for (MallShopCell cell : entry.getMallShopList()) {
                MallShopRow row = new MallShopRow();
                // Each cell gets its own new row, so every MallShopRow holds exactly one cell.
                row.addMartShowCell(cell);
                contentRows.add(row);
            }
        }
        // The shop block adds a header and trailer, so it is skipped for an empty list. An empty
        // mall list adds nothing anyway.
        if (entry.getShopList() != null && !entry.getShopList().isEmpty()) {
            contentRows.add(new NoServiceErrorHead.NoServiceHeadRow());
            for (NoServiceShopShow.NoServiceShopCell cell : entry.getShopList()) {
                NoServiceShopShow.NoServiceShopRow row = new NoServiceShopShow.NoServiceShopRow();
                // Adds straight to the cell list, bypassing the null-list and duplicate checks of
                // addMartShowCell.
                row.getMartShowCells().add(cell);
                contentRows.add(row);
            }
            contentRows.add(new EmptyRow());
        }
    }

    public static class NoServiceEntry {
        private List<MallShopCell> mallShopList;
        private List<NoServiceShopShow.NoServiceShopCell> shopList;

        /**
         * Private constructor: code outside NoServiceResponse cannot create an entry with new.
         */
        private NoServiceEntry() {
        }

        public List<MallShopCell> getMallShopList() {
            return mallShopList;
        }

        public void setMallShopList(List<MallShopCell> mallShopList) {
            this.mallShopList = mallShopList;
        }

        public List<NoServiceShopShow.NoServiceShopCell> getShopList() {
            return shopList;
        }

        public void setShopList(List<NoServiceShopShow.NoServiceShopCell> shopList) {
            this.shopList = shopList;
        }
    }

    public static class MallShopRow extends MartShowRow {
        @Override
        public int getViewType() {
            // Fixed view type shared by every mall shop row.
            return 27;
        }
    }

    /**
     * Plain holder for one mall shop's picture, link, description and name.
     */
    public static class MallShopCell extends MartShowCell {
        String picUrl;
        String referUrl;
        String desc;
        String name;

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getReferUrl() {
            return referUrl;
        }

        public void setReferUrl(String referUrl) {
            this.referUrl = referUrl;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
