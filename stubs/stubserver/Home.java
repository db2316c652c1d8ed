// Part of the stub server standing in for the app's backend: the rows of the home feed (the "adv" object).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import stubserver.StubServer.Req;

import static stubserver.StubServer.obj;

/**
 * Builds the home feed of a place from the store: the home adverts of the seed aimed at the city, and rows of the
 * goods of the shops there. Each layout is sent under its own key with the field names the app's parsers read, and
 * listed in contentStyle (layoutName = key, layoutStyle = parser) in the order the feed shows them. A layout with no
 * entries is left out; one with fewer than its row needs is sent as it is, and the app leaves it out.
 */
public class Home {

    static final int PICKS_PER_PAGE = 4;

    static Store s() {
        return StubServer.store;
    }

    /**
     * The adv object of one page. shopIds are the shops of the tab asked for (dt), allShopIds every shop serving the
     * place; page 1 carries every layout, later pages the next picks.
     */
    static JSONObject adv(Req r, List<Long> shopIds, List<Long> allShopIds, JSONObject landmark, JSONObject user, String cityName) {
        List<JSONObject> items = s().itemsOf(shopIds);
        List<JSONObject> picks = new ArrayList<JSONObject>();
        for (JSONObject g : items) {
            if (g.getBooleanValue("recommend")) {
                picks.add(g);
            }
        }
        int pages = Math.max(1, (picks.size() + PICKS_PER_PAGE - 1) / PICKS_PER_PAGE);
        int page = (int) Math.max(1, r.num("page", r.num("pageNum", 1)));
        String lid = landmark == null ? "" : String.valueOf(landmark.get("id"));
        Home h = new Home(shopIds, lid, user);
        if (page == 1) {
            h.add("cyclePage", "cyclePage", null, h.adverts("home-cycle", cityName, false));
            h.add("bubbleIcon", "bubbleIcon", null, h.subCategories(items));
            h.add("blockIcon", "blockIcon", null, h.topCategories(items));
            h.add("sessionBanner", "sessionBanner", "Shops near you", h.shops(allShopIds));
            h.add("normalBanner", "normalBanner", null, h.adverts("home-banner", cityName, true));
            h.add("momentPage", "momentPage", "Meal times", h.moments(cityName));
            h.add("triangleBanner", "triangleBanner", null, h.moments(cityName));
            h.add("mosaicPage", "mosaicPage", "Today's deals", h.deals(items));
            h.add("timeCountItemList", "timeCountItemList", null, h.flashSale(items));
            h.add("sessionItem", "sessionItem", "Group buy", h.groupBuys(shopIds, 3));
            h.add("pintuanItemList", "pintuanItemList", "Team up and save", h.groupRows(shopIds));
            h.add("themeItemList", "themeItemList", "Best sellers", h.bestSellers(items));
            h.add("activityItemList", "activityItemList", "By category", h.categoryRows(items));
            h.add("themeBuy", "themeBuy", null, h.themes(items));
            h.add("specialActivity", "specialActivity", null, h.promotions(items));
            h.add("chosenCategory", "chosenCategory", null, h.shopRows(shopIds));
            h.add("happyLife", "happyLife", null, h.happyLife(shopIds));
        }
        JSONObject fav = h.favorites(picks, page);
        h.add("recommendFavorite", "recommendFavorite", null, fav);
        JSONObject adv = h.adv;
        adv.put("zxPaging", obj("0", obj("pageSize", String.valueOf(pages))));
        if (page == 1) {
            JSONObject focus = h.adverts("home-focus", cityName, false);
            if (!focus.isEmpty()) {
                adv.put("focusPage", focus);
            }
        }
        adv.put("contentStyle", h.styles);
        adv.put("zxContentStyle", h.styles);
        adv.put("dayContentStyle", h.styles);
        return adv;
    }

    final List<Long> shopIds;
    final String landmarkId;
    final JSONObject user;
    final JSONObject adv = new JSONObject(true);
    final JSONObject styles = new JSONObject(true);

    Home(List<Long> shopIds, String landmarkId, JSONObject user) {
        this.shopIds = shopIds;
        this.landmarkId = landmarkId;
        this.user = user;
    }

    /** Puts a layout's entries under its key and its style after the others; an empty layout is left out. */
    void add(String layoutName, String layoutStyle, String title, JSONObject entries) {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        adv.put(layoutName, entries);
        JSONObject style = obj("layoutName", layoutName, "layoutStyle", layoutStyle, "divider", "true",
                "titleBar", String.valueOf(title != null));
        if (title != null) {
            style.put("titleName", title);
        }
        styles.put(String.valueOf(styles.size() + 1), style);
    }

    static JSONObject indexed(List<JSONObject> list) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < list.size(); i++) {
            o.put(String.valueOf(i), list.get(i));
        }
        return o;
    }

    // ---------------------------------------------------------------- where a tap leads

    String shopUrl(Object shopId) {
        return Pages.tag("shop_detail") + "&shopId=" + shopId + "&landmarkId=" + landmarkId;
    }

    String categoryUrl(Object catId) {
        return Pages.tag("newCategory") + "shopIds=" + Api.join(shopIds) + "&landmarkId=" + landmarkId + "&firstId=" + catId;
    }

    /** An advert leads to its shop (shopId), its category (catId) or its page (url). */
    String advertUrl(JSONObject a) {
        if (a.containsKey("shopId")) {
            return shopUrl(a.get("shopId"));
        }
        if (a.containsKey("catId")) {
            return categoryUrl(a.get("catId"));
        }
        return a.getString("url");
    }

    // ---------------------------------------------------------------- adverts

    /** The board's adverts live now and aimed at the city (or at every city), heaviest first. */
    List<JSONObject> live(String board, String cityName) {
        long now = System.currentTimeMillis();
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : s().adverts) {
            JSONObject a = (JSONObject) o;
            long start = s().startedAt + a.getLongValue("startMinutes") * Store.MINUTE;
            long end = s().startedAt + a.getLongValue("endMinutes") * Store.MINUTE;
            String target = a.getString("targetCity");
            if (board.equals(a.getString("board")) && (target == null || target.isEmpty() || target.equalsIgnoreCase(cityName))
                    && start <= now && now <= end) {
                out.add(a);
            }
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.getIntValue("weight") - a.getIntValue("weight");
            }
        });
        return out;
    }

    /** Banner cells (Ads, Popular and FocusShow read the fields they know of these). */
    JSONObject adverts(String board, String cityName, boolean small) {
        List<JSONObject> cells = new ArrayList<JSONObject>();
        for (JSONObject a : live(board, cityName)) {
            String image = Api.img(a.getString("image"));
            JSONObject cell = obj("id", a.get("id"), "workflowId", a.get("id"), "workflowName", a.get("name"),
                    "resName", a.get("name"), "contentUrl", advertUrl(a), "imgUrl", image, "targetCity", a.getString("targetCity"),
                    "weight", a.get("weight"), "contentType", a.containsKey("url") ? 2 : 1, "preheat", false,
                    "startTime", Api.time(s().startedAt + a.getLongValue("startMinutes") * Store.MINUTE),
                    "endTime", Api.time(s().startedAt + a.getLongValue("endMinutes") * Store.MINUTE));
            if (small) {
                cell.put("smallImgUrl", image);
            }
            cells.add(cell);
        }
        return indexed(cells);
    }

    // ---------------------------------------------------------------- categories and shops

    /** Category icons (Category): the child categories of the goods here, linking to their top category. */
    JSONObject subCategories(List<JSONObject> items) {
        List<JSONObject> cells = new ArrayList<JSONObject>();
        List<Long> seen = new ArrayList<Long>();
        for (JSONObject g : items) {
            long id = g.getLongValue("catId");
            if (!seen.contains(id)) {
                seen.add(id);
                JSONObject cat = s().category(id);
                cells.add(obj("id", id, "workflowId", id, "text", cat.get("name"), "workflowName", cat.get("name"),
                        "imgUrl", Api.img("cat/" + id + ".png"), "contentUrl", categoryUrl(s().topCategory(g))));
            }
        }
        return indexed(cells);
    }

    /** Block icons (BlockIconShow): the top categories of the goods here, in full rows of four. */
    JSONObject topCategories(List<JSONObject> items) {
        List<JSONObject> cells = new ArrayList<JSONObject>();
        for (long top : tops(items)) {
            JSONObject cat = s().category(top);
            String url = categoryUrl(top);
            cells.add(obj("id", top, "catName", cat.get("name"), "imgUrl", Api.img("cat/" + top + ".png"), "catUrl", url,
                    "contentUrl", url));
        }
        return indexed(cells.subList(0, cells.size() / 4 * 4));
    }

    List<Long> tops(List<JSONObject> items) {
        List<Long> tops = new ArrayList<Long>();
        for (JSONObject g : items) {
            if (!tops.contains(s().topCategory(g))) {
                tops.add(s().topCategory(g));
            }
        }
        return tops;
    }

    /** Shop bricks (SelfShop): every shop serving the place, whatever its business type. */
    JSONObject shops(List<Long> ids) {
        List<JSONObject> cells = new ArrayList<JSONObject>();
        for (Long id : ids) {
            JSONObject sh = Store.find(s().shops, "id", id);
            cells.add(obj("id", id, "resName", sh.get("name"), "workflowName", sh.get("name"), "imgUrl", Api.img("shop/" + id + ".png"),
                    "contentUrl", shopUrl(id), "categoryName", sh.get("address"), "contentType", 1));
        }
        return indexed(cells);
    }

    /** Meal-time cards (MomentShow, MomentShowV4): each leads to the category of its meal. */
    JSONObject moments(String cityName) {
        List<JSONObject> cells = new ArrayList<JSONObject>();
        for (Object o : s().home.getJSONArray("moments")) {
            JSONObject m = (JSONObject) o;
            cells.add(obj("id", cells.size() + 1, "title", m.get("title"), "workflowTheme", m.get("theme"), "targetCity", cityName,
                    "img", Api.img(m.getString("image")), "contentUrl", categoryUrl(m.get("catId"))));
        }
        return indexed(cells);
    }

    // ---------------------------------------------------------------- goods rows

    /**
     * A goods cell (GoodsCell, ScrollMoreCell) as the rows carry it; its link names the place it was tapped in (spm
     * a_garsabex.b_index.c_ROW.d_INDEX), which the app's cart statistics read from it.
     */
    JSONObject goods(JSONObject g, String row, int index) {
        JSONObject cell = Api.goodsCell(g, user);
        cell.put("contentUrl", Api.detailUrl(g) + "&spm=a_garsabex.b_index.c_" + row + ".d_" + index);
        return cell;
    }

    List<JSONObject> goodsList(List<JSONObject> list, String row) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject g : list) {
            out.add(goods(g, row, out.size()));
        }
        return out;
    }

    static List<JSONObject> discounted(List<JSONObject> items) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject g : items) {
            int promo = g.getIntValue("promotionPrice");
            if (promo > 0 && promo < g.getIntValue("price") && g.getIntValue("stock") > 0) {
                out.add(g);
            }
        }
        return out;
    }

    /** Deal tiles (DailySale): the discounted goods, each leading to its detail page. */
    JSONObject deals(List<JSONObject> items) {
        List<JSONObject> cells = new ArrayList<JSONObject>();
        for (JSONObject g : discounted(items)) {
            cells.add(obj("id", g.get("id"), "resName", "Today's deals", "workflowName", g.get("name"),
                    "imgUrl", Api.img("item/" + g.get("id") + ".png"), "contentUrl", Api.detailUrl(g), "contentType", 2));
        }
        return indexed(cells);
    }

    /** The flash sale (ScrollDailyShow): its window of today from the seed, the discounted goods. */
    JSONObject flashSale(List<JSONObject> items) {
        JSONObject sale = s().home.getJSONObject("flashSale");
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        String more = categoryUrl(tops(items).isEmpty() ? 0 : tops(items).get(0));
        JSONObject row = obj("actName", sale.get("name"), "urlText", "More",
                "actStartTime", hm.format(new Date(s().startedAt + sale.getLongValue("startMinutes") * Store.MINUTE)),
                "actEndTime", hm.format(new Date(s().startedAt + sale.getLongValue("endMinutes") * Store.MINUTE)),
                "waitText", sale.get("waitText"), "bugText", sale.get("buyText"), "contentUrl", more,
                "itemList", goodsList(discounted(items), "flash"));
        return indexed(Collections.singletonList(row));
    }

    /** The group buys of the seed for these shops, with their team size and team price (group cards show yuan). */
    List<JSONObject> groupCells(List<Long> ids) {
        List<JSONObject> cells = new ArrayList<JSONObject>();
        for (Object o : s().home.getJSONArray("groupBuys")) {
            JSONObject gb = (JSONObject) o;
            JSONObject g = s().item(gb.getLongValue("itemId"));
            if (g != null && ids.contains(g.getLong("shopId"))) {
                JSONObject cell = goods(g, "group", cells.size());
                cell.put("itemPeopleCount", gb.get("people"));
                cell.put("itemPrice", g.getIntValue("price") / 100f);
                cell.put("itemPromotionPrice", gb.getIntValue("price") / 100f);
                cell.put("contentUrl", Pages.tag("group_detail") + "&itemId=" + g.get("id") + "&shopId=" + g.get("shopId"));
                cells.add(cell);
            }
        }
        return cells;
    }

    /** Group-buy cards (GroupBuy): the first n group buys. */
    JSONObject groupBuys(List<Long> ids, int n) {
        List<JSONObject> cells = groupCells(ids);
        return indexed(cells.subList(0, Math.min(n, cells.size())));
    }

    /** The group-buy scroll row (ScrollGroupShow). */
    JSONObject groupRows(List<Long> ids) {
        JSONObject row = obj("imgUrl", Api.img("group/banner.png"), "contentUrl", Pages.tag("group_detail"), "itemList", groupCells(ids));
        return indexed(Collections.singletonList(row));
    }

    /** Best sellers (ScrollPopularShow): the goods in stock by sales, at most eight. */
    JSONObject bestSellers(List<JSONObject> items) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject g : items) {
            if (g.getIntValue("stock") > 0) {
                list.add(g);
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.getIntValue("sales") - a.getIntValue("sales");
            }
        });
        JSONObject row = obj("imgUrl", Api.img("popular/banner.png"), "contentUrl", categoryUrl(tops(items).isEmpty() ? 0 : tops(items).get(0)),
                "itemList", goodsList(list.subList(0, Math.min(8, list.size())), "popular"));
        return indexed(Collections.singletonList(row));
    }

    /** One row (PopularShowV4) per top category: its picture leads to the category, its first goods follow. */
    JSONObject categoryRows(List<JSONObject> items) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (long top : tops(items)) {
            List<JSONObject> inTop = new ArrayList<JSONObject>();
            for (JSONObject g : items) {
                if (s().topCategory(g) == top) {
                    inTop.add(g);
                }
            }
            rows.add(obj("imgUrl", Api.img("cat/" + top + "-wide.png"), "contentUrl", categoryUrl(top), "itemList", goodsList(inTop, "cat" + top)));
        }
        return indexed(rows);
    }

    /** Theme cards (ThemeBuyShow): one per top category with its count of goods. */
    JSONObject themes(List<JSONObject> items) {
        List<JSONObject> cells = new ArrayList<JSONObject>();
        for (long top : tops(items)) {
            int n = 0;
            for (JSONObject g : items) {
                n += s().topCategory(g) == top ? 1 : 0;
            }
            JSONObject cat = s().category(top);
            cells.add(obj("id", top, "themeName", "Shop by theme", "text", cat.get("name"), "msg", n + " items",
                    "imgUrl", Api.img("cat/" + top + "-theme.png"), "contentUrl", categoryUrl(top)));
        }
        return indexed(cells);
    }

    /** Promotion rows (ScrollEventShow): each seed promotion with the goods here of its categories. */
    JSONObject promotions(List<JSONObject> items) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Object o : s().home.getJSONArray("promotions")) {
            JSONObject p = (JSONObject) o;
            List<Long> cats = Store.ids(Api.join(p.getJSONArray("categories")));
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject g : items) {
                if (cats.contains(s().topCategory(g))) {
                    JSONObject cell = goods(g, "event" + p.get("id"), list.size());
                    cell.put("promotionType", p.get("type"));
                    list.add(cell);
                }
            }
            rows.add(obj("id", p.get("id"), "h1", p.get("title"), "h2", p.get("subtitle"), "promotionType", p.get("type"),
                    "contentUrl", categoryUrl(cats.get(0)), "itemList", list));
        }
        return indexed(rows);
    }

    /** One row (ScrollCategoryShow) per shop of the tab: its picture leads to the shop, its goods follow. */
    JSONObject shopRows(List<Long> ids) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Long id : ids) {
            rows.add(obj("imgUrl", Api.img("shop/" + id + "-wide.png"), "contentUrl", shopUrl(id),
                    "itemList", goodsList(s().itemsOf(Collections.singletonList(id)), "shop" + id)));
        }
        return indexed(rows);
    }

    /** One entry (HappyLifeShow) per shop of the tab: its name and hours over its first two picks. */
    JSONObject happyLife(List<Long> ids) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Long id : ids) {
            JSONObject sh = Store.find(s().shops, "id", id);
            List<JSONObject> own = s().itemsOf(Collections.singletonList(id));
            List<JSONObject> picks = new ArrayList<JSONObject>();
            for (JSONObject g : own) {
                if (g.getBooleanValue("recommend") && picks.size() < 2) {
                    picks.add(g);
                }
            }
            rows.add(obj("topLeftText", sh.get("name"), "topRightText", "Open " + sh.get("openTime"),
                    "bottomText", "All " + own.size() + " items", "contentUrl", shopUrl(id), "itemList", goodsList(picks, "life" + id)));
        }
        return indexed(rows);
    }

    /** Picks (FavoriteShow): the page's share of the recommended goods, in pairs. */
    JSONObject favorites(List<JSONObject> picks, int page) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = (page - 1) * PICKS_PER_PAGE; i < Math.min(picks.size(), page * PICKS_PER_PAGE); i++) {
            list.add(goods(picks.get(i), "fav", i));
        }
        if (list.size() % 2 == 1) {
            list.remove(list.size() - 1);
        }
        if (list.isEmpty()) {
            return null;
        }
        return indexed(Collections.singletonList(obj("topText", "Picks for you", "itemList", list)));
    }
}
