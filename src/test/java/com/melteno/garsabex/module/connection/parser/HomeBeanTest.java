/*
 * Builds HomeBeans from hand-made shop.do JSON and checks the rows they produce and the state
 * layout picked through their code bean. bean sets the home position before parsing, because the
 * state for an empty shop list depends on it, then wraps code, shops, city name and the adv block
 * into one answer. icons makes n numbered block-icon cells for the row tests.
 */
package com.melteno.garsabex.module.connection.parser;

import static org.junit.Assert.assertEquals;

import com.melteno.garsabex.R;
import com.melteno.garsabex.model.BlockIconShow;
import com.melteno.garsabex.model.MartShowRow;
import com.melteno.garsabex.start.FreshApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** How a shop.do answer becomes the home's rows and its state. */
@RunWith(RobolectricTestRunner.class)
public class HomeBeanTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private static HomeBean bean(int code, String city, String shops, String adv, int position) {
        HomeBean bean = new HomeBean();
        // Position is set before parsing so the parse can use it when picking the state.
        bean.setHomePosition(position);
        bean.fromShopDoJsonString("{\"code\":" + code + ",\"msg\":\"m\",\"data\":" + shops + ",\"extra\":{\"cityname\":\""
                + city + "\",\"adv\":" + adv + "}}");
        return bean;
    }

    private static String icons(int n) {
        StringBuilder cells = new StringBuilder("{");
        // Keys are written from n-1 down to 0, so n=3 gives "2", "1", "0"; the c0 and c3 checks
        // below show cells are ordered by key, not by their place in the text.
        for (int i = n - 1; i >= 0; i--) {
            cells.append(i == n - 1 ? "" : ",").append("\"").append(i).append("\":{\"catName\":\"c").append(i).append("\"}");
        }
        return cells.append("}").toString();
    }

    @Test
    public void rowsFollowTheTabsStyleCellsWhoseLayoutNamePicksTheDataAndLayoutStyleTheParser() {
        String adv = "{\"contentStyle\":{\"1\":{\"layoutName\":\"blockIcon\",\"layoutStyle\":\"blockIcon\"}},"
                + "\"zxContentStyle\":{\"3\":{\"layoutName\":\"more\",\"layoutStyle\":\"blockIcon\",\"titleBar\":\"true\"},"
                + "\"1\":{\"layoutName\":\"blockIcon\",\"layoutStyle\":\"blockIcon\"},"
                + "\"2\":{\"layoutName\":\"sessionItem\",\"layoutStyle\":\"sessionItem\"},"
                + "\"4\":{\"layoutName\":\"cyclePage\",\"layoutStyle\":\"noSuchLayout\"}},"
                + "\"blockIcon\":" + icons(5) + ",\"more\":" + icons(8) + ",\"sessionItem\":{\"0\":{},\"1\":{}},"
                + "\"cyclePage\":{\"0\":{\"imgUrl\":\"a.png\"}}}";
        // Position one-hour with a shop present, so the rows are built and the code is success.
        HomeBean home = bean(10000, "Shanghai", "[{\"id\":7}]", adv, HomeBean.POSITION_ONE_HOUR);
        List<Integer> types = new ArrayList<>();
        for (MartShowRow row : home.getContent()) {
            types.add(row.getViewType());
        }
        // blockIcon: 5 cells make one full row of four; two group-buy cells make no row; "more" is parsed as block
        // icons in two rows; the cell of an unknown parser adds nothing.
        assertEquals(Arrays.asList(12, 12, 12), types);
        BlockIconShow.BlockIconRow first = (BlockIconShow.BlockIconRow) home.getContent().get(0);
        // Cells c0 to c3 fill the first row; the fifth cell, c4, makes no second row.
        assertEquals("c0", ((BlockIconShow.BlockIconCell) first.getMartShowCells().get(0)).getCatName());
        assertEquals("c3", ((BlockIconShow.BlockIconCell) first.getMartShowCells().get(3)).getCatName());
        // The "more" cell has titleBar true, so the first of its two rows shows an internal head.
        assertEquals(true, ((BlockIconShow.BlockIconRow) home.getContent().get(1)).isShowInternalHead());
        assertEquals(ConnectionCode.CODE_SUCCESS, home.getCodeBean().getCode());
    }

    @Test
    public void theServerCodeTheCityAndTheShopsPickTheState() {
        String rows = "{\"zxContentStyle\":{\"1\":{\"layoutName\":\"blockIcon\",\"layoutStyle\":\"blockIcon\"}},\"blockIcon\":"
                + icons(4) + "}";
        // 10004 gives the service-error layout even with a city and shops.
        assertEquals(R.layout.state_service_error, bean(10004, "Shanghai", "[{\"id\":7}]", rows, 1).getCodeBean().getResourceId());
        // An empty city name gives the city-not-served layout.
        assertEquals(R.layout.state_city_not_service, bean(10000, "", "[{\"id\":7}]", rows, 1).getCodeBean().getResourceId());
        // An empty shop list at position 1 gives the no-one-hour-service layout, but at
        // POSITION_ALL the no-data layout.
        assertEquals(R.layout.state_no_one_hour_service, bean(10000, "Shanghai", "[]", rows, 1).getCodeBean().getResourceId());
        assertEquals(R.layout.state_no_data, bean(10000, "Shanghai", "[]", rows, HomeBean.POSITION_ALL).getCodeBean().getResourceId());
        // An adv block with no row styles gives no data even when shops exist.
        assertEquals(R.layout.state_no_data, bean(10000, "Shanghai", "[{\"id\":7}]", "{}", 1).getCodeBean().getResourceId());
        // A resource id of 0 means no state layout: the rows are shown.
        assertEquals(0, bean(10000, "Shanghai", "[{\"id\":7}]", rows, 1).getCodeBean().getResourceId());
    }
}
