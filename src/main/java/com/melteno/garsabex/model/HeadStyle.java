package com.melteno.garsabex.model;

/**
 * One cell of the home "contentStyle" map: layoutName picks the module's data in "adv",
 * layoutStyle picks the module that parses it, and the rest styles the section head. The flags
 * are strings; only "true" turns them on. It is a MartShowCell so ContentStyle can sort the cells
 * by their JSON key.
 */
public class HeadStyle extends MartShowCell {

    String layoutName;

    String layoutStyle;

    String titleBar;

    String titleImage;

    String titleName;

    String divider;

    /**
     * Non-empty turns on the head's countdown.
     */
    String buyTime;

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public String getLayoutStyle() {
        return layoutStyle;
    }

    public void setLayoutStyle(String layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    public String getTitleBar() {
        return titleBar;
    }

    public void setTitleBar(String titleBar) {
        this.titleBar = titleBar;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getDivider() {
        return divider;
    }

    public void setDivider(String divider) {
        this.divider = divider;
    }

    public String getBuyTime() {
        return buyTime;
    }

    public void setBuyTime(String buyTime) {
        this.buyTime = buyTime;
    }
}
