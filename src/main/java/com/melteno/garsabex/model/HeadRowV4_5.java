package com.melteno.garsabex.model;

import com.melteno.garsabex.module.factory.MartShowFactory;

/**
 * Head row of a happy-life entry: title on the left, "more" text on the right, and the page the
 * row opens. Drawn by BrandHeadWorkshopV4_5 (view type 21).
 */
public class HeadRowV4_5 extends MartShowRow {

    private String leftText;

    private String rightText;

    private String contentUrl;

    @Override
    public int getViewType() {
        return MartShowFactory.VIEW_TYPE_HEAD_V4_5;
    }

    public String getLeftText() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
