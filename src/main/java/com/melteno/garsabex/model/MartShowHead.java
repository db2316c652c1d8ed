/*
 * A row that serves as a section header, with public flags for title, divider, more link and
 * countdown, and view type VIEW_TYPE_HEAD. It is built either empty, for MartShow.updateHeadStyle
 * to fill, or from a category.
 */
package com.melteno.garsabex.model;

import com.melteno.garsabex.R;
import com.melteno.garsabex.module.factory.MartShowFactory;

import io.github.galvodex.droidfix.AntilazyLoad;

public class MartShowHead extends MartShowRow {
    
    public int titleImage;
    public String titleText;
    public String moreUrl;
    public long id;
    public long parentId;
    public int sort;
    public boolean visible = true; // visible head row

    public boolean showTitle = true; // show title bar
    public boolean showDivider = true; // show divider line
    public boolean showMore = false; //show  more information
    public boolean blowDivider = false; //show divider blow
    /**
     * Package-private; MartShow.updateHeadStyle sets it to true when buyTime is non-empty.
     */
    boolean showCountDown;
    public String iconUrl;
    
    /**
     * 正常无限购时间, 不空时设置倒计时
     * */
    public String buyTime; 

    public MartShowHead() {
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    public MartShowHead(Commodity.Cate cat) {
        // The header is visible only when the category's isShow value is above zero;
        // getMartShowHead returns null otherwise.
        visible = cat.getIsShow() > 0;
        showTitle = true;
        showDivider = true;
        showMore = true;
        sort = cat.sort;
        id = cat.id;
        parentId = cat.parentId;
        titleImage = R.drawable.title_image_second_category;
        titleText = cat.getName();
        blowDivider = true;
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    @Override
    public int getViewType() {
        return MartShowFactory.VIEW_TYPE_HEAD;
    }

}
