// Part of the stub server standing in for the app's backend: the endpoints the app calls.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubserver.StubServer.Handler;
import stubserver.StubServer.Refusal;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import static stubserver.StubServer.obj;

/** Endpoint handlers. Each computes its answer from the request and the store. */
public class Api {

    static final String WWW = "www.flashmart.example";
    static final String LOGIN = "www.shop.example";
    static final String BASE = "http://" + WWW + "/";
    static final int NOT_LOGIN = 10212;
    /** The login SDK's LoginErrorCode.USER_NOT_LOGIN_ERROR, answered on its member/ka/ paths. */
    static final int KA_NOT_LOGIN = 401;

    static Store s() {
        return StubServer.store;
    }

    static void register(Map<String, Handler> r) {
        // bootstrap
        r.put("cdn.flashmart.example/appconfig/online/garsabex-android-native-config-md5.json", x -> Resp.text(200, StubServer.md5(Pages.config())));
        r.put("cdn.flashmart.example/appconfig/online/garsabex-android-native-config.json", x -> new Resp(200, "application/json; charset=utf-8", Pages.config()));
        r.put(WWW + "/getServTime", x -> Resp.text(200, String.valueOf(System.currentTimeMillis() / 1000)));
        r.put(WWW + "/api/rest/getSK.do", Api::requestKey);
        r.put(WWW + "/content/getshopmode/list.jsonp", Api::splash);
        r.put(WWW + "/version/app/update.jsonp", Api::update);
        r.put(LOGIN + "/content/upgrade.jsonp", Api::update);
        r.put(WWW + "/download/*", Pages::apk);
        r.put(Pages.PATCHES.substring("http://".length()) + "*", Pages::patch);
        // location and home
        r.put(WWW + "/api/rest/opencity.do", Api::openCities);
        r.put(WWW + "/api/landmark.do", Api::landmarks);
        r.put(WWW + "/api/rest/addLandmark.do", Api::addLandmark);
        r.put(WWW + "/api/locate.do", Api::locate);
        r.put(WWW + "/api/shop.do", Api::shopDo);
        r.put(WWW + "/dataapi/landmark/getShopLandmarkRelation.do", Api::relation);
        // category, goods, shop
        String cat = WWW + "/itemcenter/buyer/open/item/categoryItem/";
        r.put(cat + "init_v2.jsonp", x -> categoryInit(x, 35));
        r.put(cat + "init_new.jsonp", x -> categoryInit(x, (int) x.num("pageSize", 35)));
        r.put(cat + "multi_childcats_page_v2.json", x -> categoryMore(x, Store.ids(x.p("shopIds")), x.num("parentCatId", 0), (int) x.num("offset", 0)));
        r.put(cat + "page_new.jsonp", x -> categoryMore(x, Store.ids(x.p("shopIds")), x.num("frontCatId", 0),
                (int) ((Math.max(1, x.num("pageBegin", 1)) - 1) * x.num("pageSize", 35))));
        r.put(WWW + "/itemcenter/buyer/open/home/getItems.jsonp", Api::homeItems);
        r.put(WWW + "/shop/shop/homepage", Api::shopHome);
        r.put(WWW + "/shop/shop/homepageItem", x -> categoryMore(x, Store.ids(x.p("shopId")), x.num("parentCatId", 0), (int) x.num("offset", 0)));
        r.put(WWW + "/market/api/item_limit/judge.jsonp", Api::limitJudge);
        r.put(WWW + "/market/api/specialPrice/checkSpecialPrice.jsonp", Api::limitJudge);
        // cart and orders
        r.put(WWW + "/shopcart/sync/login", x -> cartSync(x, false));
        r.put(WWW + "/shopcart/sync/location", x -> cartSync(x, true));
        r.put(WWW + "/trade/buyer/order/queryOrderList", Api::orderList);
        r.put(WWW + "/trade/order/deleteOrder", Api::deleteOrder);
        r.put(WWW + "/trade/order/confirmOrder", Api::confirmOrder);
        r.put(WWW + "/market/api/luck_game/check_luck_game.json", Api::luckGame);
        // user: reminders, addresses, feedback, login
        r.put(WWW + "/msgcenter/msgbox/homepoint", x -> messagePoint(x, false));
        r.put(WWW + "/msgcenter/msgbox/clearpoint", x -> messagePoint(x, true));
        r.put(WWW + "/market/api/hongbao/getRedDot.jsonp", x -> couponDot(x, false));
        r.put(WWW + "/market/api/hongbao/recodeRedDot.jsonp", x -> couponDot(x, true));
        r.put(WWW + "/member/submitUserComment.do", Api::feedback);
        r.put(WWW + "/member/getUserInfo.do", Api::userInfo);
        for (String host : new String[] {WWW, LOGIN}) {
            r.put(host + "/member/getAddressBookByPosition.do", Api::addressBook);
            r.put(host + "/member/useAddress.do", Api::useAddress);
            String ka = host + "/member/ka/";
            r.put(ka + "sendAuthCodeV1.do", Api::sendCaptcha);
            r.put(ka + "login.do", Api::login);
            r.put(ka + "resetBuyerPWD.do", Api::resetPassword);
            r.put(ka + "setBuyerPWD.do", x -> changePassword(x, false));
            r.put(ka + "modifyBuyerPWD.do", x -> changePassword(x, true));
            r.put(ka + "getEncUserInfo.do", Api::userInfo);
            r.put(ka + "getUserInfo.do", Api::userInfo);
            r.put(ka + "getLoginStatus.do", Api::loginStatus);
            r.put(ka + "logout.do", Api::logout);
            for (String p : new String[] {"wxAppPassport.do", "wbAppLogin.do", "tbAppLoginV1.do", "bindWX.do", "bindWB.do", "bindTBV1.do"}) {
                r.put(ka + p, x -> obj("status", false, "responseCode", -1, "message", "third-party accounts are not available here"));
            }
        }
        // files, uploads, statistics, the stub's own pages
        r.put("sp.flashmart.example/sp/upload/stream", Api::upload);
        r.put("sp.flashmart.example/sp/upload/new", Api::upload);
        r.put("collector.stats.example:48005/appstat/log/uploadStream", Api::statistics);
        r.put(WWW + "/img/*", Pages::image);
        r.put(WWW + "/h5/*", Pages::page);
        r.put(WWW + "/h5api/cart", x -> obj("status", true, "entry", s().cart(needUser(x).getLongValue("userId"))));
        r.put(WWW + "/h5api/order/create", Api::createOrder);
        r.put(WWW + "/h5api/order/cancel", x -> orderStep(x, "cancel"));
        r.put(WWW + "/h5api/order/pay", x -> orderStep(x, "pay"));
        r.put(WWW + "/h5api/order/evaluate", x -> orderStep(x, "evaluate"));
        // the shop's side, which no app screen stands for: a paid order goes out for delivery
        r.put(WWW + "/h5api/order/deliver", x -> orderStep(x, "deliver"));
        r.put(WWW + "/h5api/address/save", Api::saveAddress);
        r.put(WWW + "/h5api/address/delete", Api::deleteAddress);
    }

    // ---------------------------------------------------------------- common

    static JSONObject user(Req r) {
        return s().sessionUser(r.sid);
    }

    /** The logged-in user, or a refusal in the app's not-logged-in form. */
    static JSONObject needUser(Req r) {
        JSONObject u = user(r);
        if (u == null) {
            throw new Refusal(200, obj("status", false, "success", false, "code", NOT_LOGIN, "responseCode", String.valueOf(NOT_LOGIN),
                    "msg", "not login", "message", "not login"));
        }
        return u;
    }

    static JSONObject ok(Object... kv) {
        JSONObject o = obj("status", true, "success", true, "code", 10000, "responseCode", "0", "msg", "ok", "message", "");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static boolean same(Object a, Object b) {
        return String.valueOf(a).equals(String.valueOf(b));
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String img(String path) {
        return BASE + "img/" + path;
    }

    static double dbl(String v) {
        try {
            return Double.parseDouble(v);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    // ---------------------------------------------------------------- bootstrap

    /** A request key for the sk signing scheme, issued to holders of the public key. */
    static Object requestKey(Req r) {
        String ak = r.p("ak", r.header("ak"));
        if (!StubServer.publicKey().equals(ak)) {
            return obj("code", 40001, "msg", "unknown ak");
        }
        String sk = s().issueRequestKey();
        return obj("code", 10000, "msg", "ok", "data", obj("sk", sk, "invalidDate", time(s().requestKeys.get(sk)), "sign", 0));
    }

    /** The advert for the city: active now, aimed at the city or at all, highest weight first. */
    static Object splash(Req r) {
        String board = r.p("boardCodes", "start-new");
        String city = r.p("cityCode", "");
        long now = System.currentTimeMillis();
        JSONObject best = null;
        for (Object o : s().adverts) {
            JSONObject a = (JSONObject) o;
            long start = s().startedAt + a.getLongValue("startMinutes") * Store.MINUTE;
            long end = s().startedAt + a.getLongValue("endMinutes") * Store.MINUTE;
            String target = a.getString("targetCity");
            boolean cityOk = target == null || target.isEmpty() || target.equalsIgnoreCase(city);
            if (board.equals(a.getString("board")) && cityOk && start <= now && now <= end
                    && (best == null || a.getIntValue("weight") > best.getIntValue("weight"))) {
                best = a;
            }
        }
        if (best == null) {
            return obj("status", false, "responseCode", "0", "message", "no advert for " + city, "entry", new JSONObject());
        }
        JSONObject ad = obj("incId", best.get("id"), "workflowId", best.get("id"), "workflowName", best.get("name"),
                "resName", best.get("name"), "image", img(best.getString("image")), "url", best.getString("url"),
                "liveTime", best.getFloatValue("liveTime"), "weight", best.get("weight"), "targetCity", best.getString("targetCity"),
                "startTime", time(s().startedAt + best.getLongValue("startMinutes") * Store.MINUTE),
                "endTime", time(s().startedAt + best.getLongValue("endMinutes") * Store.MINUTE),
                "preheat", 0, "deliveryType", 1, "contentType", 1);
        return obj("status", true, "responseCode", "0", "message", "", "entry", obj(board, obj("0", ad)));
    }

    /** Compares dotted versions part by part ("1.0" < "1.0.1" < "1.2"); non-digits are ignored. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = versionPart(x, i), q = versionPart(y, i);
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    static long versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * Whether the app's version (appversion) is behind the seed's latest or minimum version, and the hot-fix patch the
     * seed has for that version (app.patches), named by the MD5 of its file (tag).
     */
    static Object update(Req r) throws Exception {
        String current = r.any("appversion", "appVersion");
        if (current == null) {
            return obj("code", 400, "status", false, "msg", "appversion is required");
        }
        String latest = s().app.getString("latestVersion");
        boolean need = compareVersions(current, latest) < 0;
        boolean force = compareVersions(current, s().app.getString("minVersion")) < 0;
        JSONObject info = obj("appVersion", latest, "need", need, "force", force,
                "file", need ? BASE + "download/garsabex-" + latest + ".apk" : "",
                "size", need ? String.valueOf(Pages.apkBytes(latest).length) : "",
                "content", need ? s().app.getString("updateContent") : "");
        JSONObject patch = Pages.patchInfo(current);
        JSONObject patches = patch == null ? new JSONObject() : obj("0", obj("file", Pages.PATCHES + current.replace('.', '_')
                + "_patch.apk", "tag", StubServer.md5(Pages.patchBytes(current)), "loadPatch", patch.getBooleanValue("loadPatch")));
        JSONObject entry = obj("androidUpdate", obj("0", info), "androidPatch", patches);
        JSONObject data = obj("status", true, "code", 200, "entry", entry);
        return obj("code", 200, "status", true, "msg", "ok", "data", StubServer.json(data), "entry", entry);
    }

    // ---------------------------------------------------------------- location and home

    static Object openCities(Req r) {
        JSONArray list = new JSONArray();
        for (Object o : s().cities) {
            JSONObject c = (JSONObject) o;
            if (c.getBooleanValue("open")) {
                list.add(obj("name", c.get("name"), "cityCode", c.get("code"), "lat", c.get("lat"), "lng", c.get("lng")));
            }
        }
        return ok("data", obj("city", list));
    }

    static JSONObject locationInfo(JSONObject l, double lat, double lng) {
        long d = Double.isNaN(lat) ? 0 : Math.round(Store.distance(l, lat, lng));
        return obj("id", l.get("id"), "landmarkId", String.valueOf(l.get("id")), "origin", 1, "name", l.get("name"),
                "address", l.get("address"), "city", l.get("city"), "cityCode", l.get("cityCode"), "lat", l.getDoubleValue("lat"),
                "lng", l.getDoubleValue("lng"), "type", l.getIntValue("type"), "geometryType", 0, "communityID", 0,
                "distance", d, "dist", d < 1000 ? d + "m" : String.format("%.1fkm", d / 1000.0));
    }

    /**
     * Landmarks near a point (lng, lat) or matching a name in a city (city, name); signed. The map's places that are no
     * landmark yet come with them (id 0, origin 2, the response's origin then 2), nearest first.
     */
    static Object landmarks(Req r) {
        StubServer.checkParamSignature(r, r.rawQuery, new String[] {"lng", "lat", "ak"}, new String[] {"city", "name", "ak"});
        List<JSONObject> found = new ArrayList<JSONObject>();
        double lat, lng;
        String cityName = "";
        if (r.p("name") != null) {
            JSONObject city = s().cityNamed(r.p("city", ""));
            String q = r.p("name", "").toLowerCase();
            lat = city == null ? Double.NaN : city.getDoubleValue("lat");
            lng = city == null ? Double.NaN : city.getDoubleValue("lng");
            if (city != null && city.getBooleanValue("open")) {
                cityName = city.getString("name");
                List<Object> places = new ArrayList<Object>(s().landmarks);
                places.addAll(s().placesNear(lat, lng, Double.MAX_VALUE));
                for (Object o : places) {
                    JSONObject l = (JSONObject) o;
                    if (l.getString("city").equals(cityName) && (l.getString("name").toLowerCase().contains(q)
                            || l.getString("address").toLowerCase().contains(q))) {
                        found.add(l);
                    }
                }
            }
        } else {
            lat = dbl(r.p("lat"));
            lng = dbl(r.p("lng"));
            if (Double.isNaN(lat) || Double.isNaN(lng)) {
                return obj("status", false, "code", 10002, "msg", "lat and lng are required", "data", new JSONArray());
            }
            JSONObject city = s().cityAt(lat, lng);
            cityName = city == null ? "" : city.getString("name");
            found.addAll(s().landmarksNear(lat, lng, 5000));
            found.addAll(s().placesNear(lat, lng, 5000));
        }
        Store.sortByDistance(found, lat, lng);
        JSONArray data = new JSONArray();
        int origin = 1;
        for (JSONObject l : found) {
            JSONObject info = locationInfo(l, lat, lng);
            if (!l.containsKey("id")) {
                info.put("id", 0);
                info.remove("landmarkId");
                info.put("origin", 2);
                origin = 2;
            }
            data.add(info);
        }
        return ok("data", data, "extra", obj("cityname", cityName, "origin", origin));
    }

    /** Adds the picked place as a landmark (form body, signed); answers its id as parentID. */
    static Object addLandmark(Req r) {
        StubServer.checkParamSignature(r, r.bodyText(), new String[] {"lng", "lat", "address", "name", "ak"});
        double lat = dbl(r.p("lat")), lng = dbl(r.p("lng"));
        String name = r.p("name", ""), address = r.p("address", "");
        if (name.isEmpty() || address.isEmpty() || Double.isNaN(lat) || Double.isNaN(lng)) {
            return obj("status", false, "code", 10002, "msg", "name, address, lat and lng are required", "data", obj("parentID", 0));
        }
        JSONObject l = s().addLandmark(name, address, lat, lng);
        if (l == null) {
            return obj("status", false, "code", 10003, "msg", "this place is outside the open cities", "data", obj("parentID", 0));
        }
        return ok("data", obj("parentID", l.get("id")));
    }

    static JSONObject area(JSONObject l, String cityName) {
        return obj("id", l.get("id"), "landmarkId", String.valueOf(l.get("id")), "name", l.get("name"), "address", l.get("address"),
                "city", cityName, "cityName", cityName, "cityCode", l.get("cityCode"), "lat", l.getString("lat"),
                "lng", l.getString("lng"), "type", l.getIntValue("type"));
    }

    static JSONObject shopJson(JSONObject sh) {
        int n = s().itemsOf(Collections.singletonList(sh.getLong("id"))).size();
        return obj("id", sh.get("id"), "name", sh.get("name"), "businessType", sh.get("businessType"), "status", 1, "type", 1,
                "tag", 0, "itemNum", n, "city", sh.get("city"), "address", sh.get("address"),
                "lat", sh.getString("lat"), "lng", sh.getString("lng"));
    }

    /** The home data for a place: its shops (filtered by tab dt) and the feed built from them (Home). */
    static JSONObject homeData(Req r, JSONObject landmark, double lat, double lng) {
        JSONObject city = s().cityAt(lat, lng);
        String cityName = city == null ? "" : city.getString("name");
        long dt = r.num("dt", -1);
        List<JSONObject> shops = new ArrayList<JSONObject>();
        if (city != null) {
            for (JSONObject sh : s().shopsServing(lat, lng)) {
                if (dt != 1 && dt != 2 || sh.getLongValue("businessType") == dt) {
                    shops.add(sh);
                }
            }
        }
        JSONArray shopList = new JSONArray();
        List<Long> shopIds = new ArrayList<Long>();
        for (JSONObject sh : shops) {
            shopList.add(shopJson(sh));
            shopIds.add(sh.getLong("id"));
        }
        List<Long> allShopIds = new ArrayList<Long>();
        for (JSONObject sh : city == null ? new ArrayList<JSONObject>() : s().shopsServing(lat, lng)) {
            allShopIds.add(sh.getLong("id"));
        }
        JSONObject data = obj("cityname", cityName);
        if (landmark != null) {
            data.put("area", area(landmark, cityName));
        }
        data.put("shops", shopList);
        data.put("adv", Home.adv(r, shopIds, allShopIds, landmark, user(r), cityName));
        return data;
    }

    static String join(List<?> list) {
        StringBuilder sb = new StringBuilder();
        for (Object o : list) {
            sb.append(sb.length() == 0 ? "" : ",").append(o);
        }
        return sb.toString();
    }

    static int cartCount(JSONObject user, long itemId) {
        if (user == null) {
            return 0;
        }
        JSONObject line = s().cart(user.getLongValue("userId")).getJSONObject(String.valueOf(itemId));
        return line == null ? 0 : line.getIntValue("count");
    }

    static String detailUrl(JSONObject g) {
        return BASE + "h5/detail.html?page=new-app-page&itemId=" + g.get("id") + "&shopId=" + g.get("shopId");
    }

    static JSONObject goodsCell(JSONObject g, JSONObject user) {
        int price = g.getIntValue("price"), promo = g.getIntValue("promotionPrice");
        return obj("id", g.get("id"), "itemId", g.get("id"), "shopId", g.get("shopId"), "itemName", g.get("name"),
                "imgUrl", img("item/" + g.get("id") + ".png"), "itemBrand", g.getString("brand"), "property", g.getString("property"),
                "itemPrice", price, "itemPromotionPrice", promo > 0 ? promo : price, "discount", promo > 0 && promo < price,
                "isLimit", g.getIntValue("limit") > 0, "limitNum", g.getIntValue("limit"), "buyCount", bought(user, g.getLongValue("id")),
                "stock", g.getIntValue("stock"), "promotionType", promo > 0 && promo < price ? "Sale" : "", "contentUrl", detailUrl(g),
                "goodsCount", cartCount(user, g.getLongValue("id")));
    }

    /** Home by position (lat, lng; signed over lat, lng [, nlid]); nlid asks whether the place changed. */
    static Object locate(Req r) {
        StubServer.checkParamSignature(r, r.rawQuery, new String[] {"lat", "lng"}, new String[] {"lat", "lng", "nlid"});
        double lat = dbl(r.p("lat")), lng = dbl(r.p("lng"));
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return obj("code", 10002, "msg", "lat and lng are required");
        }
        // A successful answer always names an area (the app reads it): the nearest landmark of the city.
        JSONObject city = s().cityAt(lat, lng);
        JSONObject landmark = null;
        for (JSONObject l : s().landmarksNear(lat, lng, city == null ? 3000 : city.getDoubleValue("radiusKm") * 1000)) {
            if (landmark == null && (city == null || l.getString("city").equals(city.getString("name")))) {
                landmark = l;
            }
        }
        JSONObject data = homeData(r, landmark, lat, lng);
        String nlid = r.p("nlid");
        if (nlid != null) {
            boolean changed = landmark != null && !String.valueOf(landmark.get("id")).equals(nlid);
            data.put("notify", obj("isChange", changed, "changeMsg", changed ? "You seem to be near " + landmark.get("name") + " now" : ""));
        } else {
            data.put("notify", obj("isChange", false, "changeMsg", ""));
        }
        return obj("code", 10000, "msg", "ok", "data", data);
    }

    /** Home by the saved landmark (lid; signed over lid): shops in data, the rest in extra. */
    static Object shopDo(Req r) {
        StubServer.checkParamSignature(r, r.rawQuery, new String[] {"lid"});
        JSONObject landmark = Store.find(s().landmarks, "id", r.p("lid", ""));
        if (landmark == null) {
            return obj("code", 10004, "msg", "unknown landmark " + r.p("lid"), "data", new JSONArray(), "extra", new JSONObject());
        }
        JSONObject data = homeData(r, landmark, landmark.getDoubleValue("lat"), landmark.getDoubleValue("lng"));
        data.put("notify", obj("isChange", false, "changeMsg", ""));
        return obj("code", 10000, "msg", "ok", "data", data.get("shops"), "extra", data);
    }

    /** Whether the cart's shops (shopids) deliver to the landmark (landmarkid). */
    static Object relation(Req r) {
        JSONObject l = Store.find(s().landmarks, "id", r.p("landmarkid", ""));
        List<Long> ids = Store.ids(r.p("shopids"));
        int found = 0;
        if (l != null) {
            for (JSONObject sh : s().shopsServing(l.getDoubleValue("lat"), l.getDoubleValue("lng"))) {
                found += ids.contains(sh.getLong("id")) ? 1 : 0;
            }
        }
        int type = found > 0 && found == ids.size() ? 1 : 0;
        return ok("data", obj("numfound", found, "doc", obj("relationType", type)));
    }

    // ---------------------------------------------------------------- category, goods, shop

    static JSONObject catJson(JSONObject c, int itemCount, List<Long> shopIds) {
        return obj("id", c.get("id"), "parentId", c.getLongValue("parentId"), "isShow", 1, "itemCount", itemCount,
                "sort", c.get("sort"), "name", c.get("name"), "iconUrl", img("cat/" + c.get("id") + ".png"),
                "catUrl", Pages.tag("newCategory") + "shopIds=" + join(shopIds) + "&firstId="
                        + (c.getLongValue("parentId") == 0 ? c.get("id") : c.get("parentId")));
    }

    static JSONObject commodityCell(JSONObject g, JSONObject user) {
        int price = g.getIntValue("price"), promo = g.getIntValue("promotionPrice");
        JSONObject shop = Store.find(s().shops, "id", g.get("shopId"));
        long top = s().topCategory(g);
        return obj("id", g.get("id"), "itemName", g.get("name"), "price", price, "promotionPrice", promo,
                "promotionStatus", promo > 0 ? 1 : 0, "promotionType", promo > 0 ? 2 : 0, "quantity", g.getIntValue("stock"),
                "shopId", g.get("shopId"), "shopName", shop == null ? "" : shop.get("name"), "catId", g.get("catId"),
                "bigPicUrl", img("item/" + g.get("id") + ".png"), "unit", g.getString("unit"), "property", g.getString("property"),
                "brand", g.getString("brand"), "detailUrl", detailUrl(g), "itemStatus", g.getIntValue("stock") > 0 ? 1 : 0,
                "isDeleted", 0, "buylimit", g.getIntValue("limit"), "precheckToServer", g.getIntValue("limit") > 0,
                "shopInterSell", shop != null && shop.getBooleanValue("onsell"),
                "firstFrontCatId", new JSONArray(java.util.Arrays.<Object>asList(top)),
                "secondFrontCatId", new JSONArray(java.util.Arrays.<Object>asList(g.getLongValue("catId"))),
                "tagNames", g.getJSONArray("tags") == null ? new JSONArray() : g.getJSONArray("tags"),
                "goodsCount", cartCount(user, g.getLongValue("id")));
    }

    /** Id of the recommend category (the app's CategoryPresenterV2.ID_RECOMMEND_CATEGORY): the shops' recommended goods. */
    static final long RECOMMEND = 0;

    /** Is g in the top category (the recommend one holds the recommended goods of every category)? */
    static boolean inTop(JSONObject g, long top) {
        return top == RECOMMEND ? g.getBooleanValue("recommend") : s().topCategory(g) == top;
    }

    /**
     * Categories of the shops' goods with counts, each with its first page, and the first page of the first one. The
     * recommend category comes first when the shops recommend any goods; it has no children.
     */
    static JSONObject categoryEntry(List<Long> shopIds, int pageSize, JSONObject user) {
        List<JSONObject> items = s().itemsOf(shopIds);
        JSONArray cats = new JSONArray();
        JSONObject itemPage = null;
        List<Long> tops = new ArrayList<Long>();
        for (JSONObject g : items) {
            if (g.getBooleanValue("recommend") && !tops.contains(RECOMMEND)) {
                tops.add(0, RECOMMEND);
            }
            if (!tops.contains(s().topCategory(g))) {
                tops.add(s().topCategory(g));
            }
        }
        for (long top : tops) {
            List<JSONObject> inTop = new ArrayList<JSONObject>();
            List<Long> children = new ArrayList<Long>();
            for (JSONObject g : items) {
                if (inTop(g, top)) {
                    inTop.add(g);
                    if (top != RECOMMEND && !children.contains(g.getLong("catId"))) {
                        children.add(g.getLong("catId"));
                    }
                }
            }
            JSONArray childList = new JSONArray();
            for (long child : children) {
                int n = 0;
                for (JSONObject g : inTop) {
                    n += g.getLongValue("catId") == child ? 1 : 0;
                }
                childList.add(obj("cat", catJson(s().category(child), n, shopIds), "children", new JSONArray(), "itemList", new JSONArray()));
            }
            JSONArray first = new JSONArray();
            for (int i = 0; i < Math.min(pageSize, inTop.size()); i++) {
                first.add(commodityCell(inTop.get(i), user));
            }
            JSONObject cat = top == RECOMMEND ? obj("id", RECOMMEND, "parentId", 0, "name", "Picks for you", "sort", 0) : s().category(top);
            cats.add(obj("cat", catJson(cat, inTop.size(), shopIds), "children", childList, "itemList", first));
            if (itemPage == null) {
                itemPage = obj("shopItemCount", items.size(), "currentPageIndex", 1, "frontCatId", top,
                        "hasNextPage", inTop.size() > pageSize, "catItemList", first);
            }
        }
        return obj("cats", cats, "itemPage", itemPage);
    }

    static Object categoryInit(Req r, int pageSize) {
        List<Long> shopIds = Store.ids(r.p("shopIds"));
        JSONObject entry = categoryEntry(shopIds, pageSize, user(r));
        String msg = entry.getJSONArray("cats").isEmpty() ? "no goods for shops " + r.p("shopIds") : "";
        return obj("responseCode", 0, "status", true, "message", msg, "entry", entry);
    }

    /**
     * One page of a top category's goods (parentCatId), optionally only some children, sorted by sortBy: 1 sales, 2 price
     * from high to low, 3 price from low to high (as the app's GoodsListAdapterV2 sorts a recommend list itself).
     */
    static Object categoryMore(Req r, List<Long> shopIds, long parentCatId, int offset) {
        List<Long> children = Store.ids(r.p("childCatIds"));
        children.remove(0L);
        int pageSize = (int) Math.max(1, r.num("pageSize", 35));
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject g : s().itemsOf(shopIds)) {
            if (inTop(g, parentCatId) && (children.isEmpty() || children.contains(g.getLong("catId")))) {
                list.add(g);
            }
        }
        final long sortBy = r.num("sortBy", 0);
        if (sortBy >= 1 && sortBy <= 3) {
            Collections.sort(list, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    if (sortBy == 1) {
                        return Integer.compare(b.getIntValue("sales"), a.getIntValue("sales"));
                    }
                    int d = Integer.compare(effectivePrice(a), effectivePrice(b));
                    return sortBy == 3 ? d : -d;
                }
            });
        }
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, offset); i < Math.min(list.size(), offset + pageSize); i++) {
            page.add(commodityCell(list.get(i), user(r)));
        }
        JSONObject itemPage = obj("shopItemCount", list.size(), "currentPageIndex", offset / pageSize + 1, "frontCatId", parentCatId,
                "hasNextPage", offset + pageSize < list.size(), "catItemList", page);
        return obj("responseCode", 0, "status", true, "message", "", "parentCatId", parentCatId, "offset", offset,
                "sortBy", sortBy, "entry", new JSONArray(java.util.Arrays.<Object>asList(itemPage)));
    }

    static int effectivePrice(JSONObject g) {
        return g.getIntValue("promotionPrice") > 0 ? g.getIntValue("promotionPrice") : g.getIntValue("price");
    }

    /** Recommended goods of the shops, page by page (no caller in the app). */
    static Object homeItems(Req r) {
        int page = (int) Math.max(1, r.num("page", 1)), size = (int) Math.max(1, r.num("pageSize", 3));
        JSONArray list = new JSONArray();
        List<JSONObject> items = s().itemsOf(Store.ids(r.p("shopIds")));
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            list.add(goodsCell(items.get(i), user(r)));
        }
        return obj("status", true, "message", "", "entry", obj("itemList", list, "hasNextPage", page * size < items.size()));
    }

    static Object shopHome(Req r) {
        JSONObject sh = Store.find(s().shops, "id", r.p("shopId", ""));
        if (sh == null) {
            return obj("responseCode", 404, "status", false, "message", "unknown shop " + r.p("shopId"));
        }
        List<Long> ids = Collections.singletonList(sh.getLong("id"));
        JSONObject info = obj("type", sh.get("businessType"), "shopId", sh.get("id"), "shopFavicon", img("shop/" + sh.get("id") + ".png"),
                "name", sh.get("name"), "openTime", sh.get("openTime"), "leastAmount", String.valueOf(sh.getIntValue("leastAmount") / 100),
                "deliveryAmount", String.valueOf(sh.getIntValue("deliveryAmount") / 100),
                "freightDesc", "Delivery " + sh.getIntValue("deliveryAmount") / 100 + " yuan",
                "deliveryAmountDesc", "Free delivery from " + sh.getIntValue("leastAmount") / 100 + " yuan",
                "fullReduceDesc", "", "color", 0, "onsell", sh.getBooleanValue("onsell"));
        return obj("responseCode", 1, "status", true, "message", "",
                "entry", obj("catInitPage", categoryEntry(ids, 35, user(r)), "shopInfoVO", info));
    }

    /** How many of the item the user already bought in open or finished orders. */
    static int bought(JSONObject user, long itemId) {
        int n = 0;
        if (user != null) {
            for (JSONObject o : s().ordersOf(user.getLongValue("userId"), new ArrayList<Long>())) {
                if (o.getIntValue("status") <= 4) {
                    for (Object line : o.getJSONArray("items")) {
                        n += ((JSONArray) line).getLongValue(0) == itemId ? ((JSONArray) line).getIntValue(1) : 0;
                    }
                }
            }
        }
        return n;
    }

    /** May one more of itemId go into the cart (shopCartItemIds = id-count,...)? Checks stock and the per-user limit. */
    static Object limitJudge(Req r) {
        JSONObject g = s().item(r.num("itemId", -1));
        if (g == null) {
            return obj("status", false, "responseCode", "404", "message", "unknown item");
        }
        int inCart = 0;
        for (String pair : r.p("shopCartItemIds", "").split(",")) {
            String[] kv = pair.split("-");
            if (kv.length == 2 && kv[0].trim().equals(String.valueOf(g.get("id")))) {
                inCart = (int) dbl(kv[1].trim());
            }
        }
        JSONObject u = s().userByMobile(r.p("mobile", ""));
        int limit = g.getIntValue("limit"), already = bought(u, g.getLongValue("id"));
        int canBuy = g.getIntValue("stock") - inCart;
        if (limit > 0) {
            canBuy = Math.min(canBuy, limit - already - inCart);
        }
        String msg = canBuy > 0 ? "" : limit > 0 && inCart + already >= limit ? "Limited to " + limit + " per customer" : "Out of stock";
        return obj("status", canBuy > 0, "responseCode", "0", "message", msg,
                "entry", obj("itemId", g.get("id"), "limitNum", limit, "buyCount", already, "canBuyNum", Math.max(0, canBuy)));
    }

    // ---------------------------------------------------------------- cart and orders

    /** Merges the app's cart (JSON userId, items, currentShopIds, newShopIds) into the user's server cart. */
    static Object cartSync(Req r, boolean location) {
        JSONObject u = user(r);
        if (u == null) {
            return obj("status", false, "responseCode", "-11", "message", "not login");
        }
        if (r.json == null) {
            return obj("status", false, "responseCode", "400", "message", "a JSON body is required");
        }
        if (!String.valueOf(u.get("userId")).equals(r.json.getString("userId"))) {
            return obj("status", false, "responseCode", "10213", "message", "userId does not match the session");
        }
        String shops = r.json.getString(location && r.json.getString("newShopIds") != null ? "newShopIds" : "currentShopIds");
        // Both merge the device's items into the server cart: right after a login the app sends its (still empty)
        // cart with the home's location sync while the login sync is on its way. The shops given bound the cart.
        JSONObject cart = s().syncCart(u.getLongValue("userId"), r.json.getJSONObject("items"), false, Store.ids(shops));
        return obj("status", true, "responseCode", "0", "message", "", "entry", StubServer.json(obj("items", cart)));
    }

    static JSONObject orderJson(JSONObject o) {
        JSONObject shop = Store.find(s().shops, "id", o.get("shopId"));
        JSONObject address = Store.find(s().addresses, "id", o.get("addressId"));
        JSONObject user = s().user(o.getLongValue("userId"));
        JSONArray subs = new JSONArray();
        int total = 0, amount = 0;
        for (Object l : o.getJSONArray("items")) {
            JSONArray line = (JSONArray) l;
            JSONObject g = s().item(line.getLongValue(0));
            int price = line.size() > 2 ? line.getIntValue(2) : effectivePrice(g), n = line.getIntValue(1);
            total += price * n;
            amount += n;
            subs.add(obj("itemId", g.get("id"), "itemName", g.get("name"), "itemPicUrl", img("item/" + g.get("id") + ".png"),
                    "itemPrice", price, "buyAmount", n, "unit", g.getString("unit"), "property", g.getString("property")));
        }
        int psf = shop != null && total < shop.getIntValue("leastAmount") ? shop.getIntValue("deliveryAmount") : 0;
        int status = o.getIntValue("status");
        long created = o.getLongValue("gmtCreate"), deadline = created + Store.PAY_WINDOW;
        // A group order (orderType 2) is accepted once the group is full; until then it counts down to the group's end.
        boolean group = o.getIntValue("orderType") == 2;
        boolean groupOpen = group && o.getIntValue("groupCurCount") < o.getIntValue("groupPeopleCount");
        return obj("bizOrderId", o.get("bizOrderId"), "gmtCreate", created, "status", status,
                "payStatus", o.getBooleanValue("paid") ? 2 : 3,
                "payType", 1, "totalPrice", total + psf, "originalPrice", total, "psf", psf, "buyAmount", amount,
                "shopId", o.get("shopId"), "shopName", shop == null ? "" : shop.get("name"), "sellerMobile", shop == null ? "" : shop.get("mobile"),
                "orderType", group ? 2 : 1, "type", 1, "deliveryType", 1,
                "isAccept", status >= 2 && status <= 5 && !(status == 2 && groupOpen) ? 1 : 0,
                "logisticsStatus", status == 3 ? 2 : status == 4 ? 3 : 0,
                "groupId", group ? o.getLongValue("groupId") : 0, "groupPeopleCount", o.getIntValue("groupPeopleCount"),
                "groupCurCount", o.getIntValue("groupCurCount"), "groupPlanOverTime", group ? created + 24 * 60 * Store.MINUTE : 0,
                "promotionPrice", group ? total : 0, "groupDetailUrl", "",
                "acceptTime", status >= 2 ? created + 2 * Store.MINUTE : 0, "cancelledBy", o.getIntValue("cancelledBy"),
                "refundStatus", status == 5 ? 1 : 0, "refundStatusStr", status == 5 ? "Refund in progress" : "", "refundReceived", false, "evalCount", o.getIntValue("evalCount"),
                "evalExpire", status == 4 && System.currentTimeMillis() - created > 7 * 24 * 60 * Store.MINUTE,
                // validTime is a time (the list shows it as the date): the payment deadline, then the promised delivery.
                "validTime", status == 1 ? deadline : created + 60 * Store.MINUTE,
                "payDeadline", status == 1 ? deadline : 0, "timeLeftToPay", status == 1 ? Math.max(0, deadline - System.currentTimeMillis()) : 0,
                "isPreSale", false, "mobile", user == null ? "" : user.get("mobile"), "buyerNick", user == null ? "" : user.get("nick"),
                "addressSnapshot", address == null ? "" : address.getString("address_part1") + " " + address.getString("address_part2"),
                "subOrders", subs, "cardList", new JSONArray());
    }

    /** The user's orders whose status is in statusList, newest first, one page (pageNum, pageSize). */
    static Object orderList(Req r) {
        JSONObject u = needUser(r);
        List<Long> statuses = new ArrayList<Long>();
        JSONArray wanted = r.json == null ? null : r.json.getJSONArray("statusList");
        if (wanted != null) {
            for (Object o : wanted) {
                statuses.add(Long.parseLong(String.valueOf(o)));
            }
        }
        int page = (int) Math.max(1, r.num("pageNum", 1)), size = (int) Math.max(1, r.num("pageSize", 15));
        List<JSONObject> list = s().ordersOf(u.getLongValue("userId"), statuses);
        JSONArray entry = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            entry.add(orderJson(list.get(i)));
        }
        return obj("status", true, "responseCode", "0", "message", "", "total", list.size(), "entry", entry);
    }

    static JSONObject ownOrder(Req r) {
        JSONObject o = s().order(needUser(r).getLongValue("userId"), r.num("bizOrderId", -1));
        if (o == null) {
            throw new Refusal(200, obj("status", false, "responseCode", "404", "message", "no such order"));
        }
        return o;
    }

    /** Removes a finished, refunded or closed order from the user's list. */
    static Object deleteOrder(Req r) {
        JSONObject o = ownOrder(r);
        if (o.getIntValue("status") < 4) {
            return obj("status", false, "responseCode", "20002", "message", "only finished or closed orders can be deleted");
        }
        o.put("deleted", true);
        return obj("status", true, "responseCode", "0", "message", "deleted");
    }

    /** The buyer confirms receipt: a paid or delivering order becomes completed (4). */
    static Object confirmOrder(Req r) {
        JSONObject o = ownOrder(r);
        if (o.getIntValue("status") != 2 && o.getIntValue("status") != 3) {
            return obj("status", false, "responseCode", "20003", "message", "order is not being delivered");
        }
        o.put("status", 4);
        return obj("status", true, "responseCode", "0", "message", "confirmed");
    }

    /** Coupon counts and, for the newest paid order of the last day not yet drawn, the luck game. */
    static Object luckGame(Req r) {
        JSONObject u = needUser(r);
        int all = 0, expiring = 0, group = 0;
        long now = System.currentTimeMillis();
        for (Object c : u.getJSONArray("coupons")) {
            JSONObject coupon = (JSONObject) c;
            long expires = s().startedAt + coupon.getLongValue("expiresInHours") * 60 * Store.MINUTE;
            if (!coupon.getBooleanValue("used") && expires > now) {
                all++;
                expiring += expires - now < 24 * 60 * Store.MINUTE ? 1 : 0;
            }
        }
        JSONObject check = null;
        for (JSONObject o : s().ordersOf(u.getLongValue("userId"), new ArrayList<Long>())) {
            group += o.getIntValue("orderType") == 2 ? 1 : 0;
            int st = o.getIntValue("status");
            if (check == null && st >= 2 && st <= 4 && now - o.getLongValue("gmtCreate") < 24 * 60 * Store.MINUTE) {
                check = obj("activityId", s().luckGame.get("activityId"), "orderId", o.get("bizOrderId"));
            }
        }
        // usercheck only when there is an order to draw for: the app shows its toast whenever usercheck is present.
        JSONObject entry = obj("hongbaostatus", obj("tuancount", group, "allcount", all, "tomorrowexpire", expiring));
        if (check != null) {
            entry.put("usercheck", check);
        }
        return obj("status", true, "responseCode", "0", "message", "", "entry", entry);
    }

    /** Creates orders from the given lines (items) or from the server cart; for the stub's cart page. */
    static Object createOrder(Req r) {
        JSONObject u = needUser(r);
        JSONObject lines = r.json == null ? null : r.json.getJSONObject("items");
        if (lines == null || lines.isEmpty()) {
            lines = s().cart(u.getLongValue("userId")).clone();
        }
        if (lines.isEmpty()) {
            return obj("status", false, "responseCode", "20004", "message", "the cart is empty");
        }
        JSONArray ids = new JSONArray();
        for (JSONObject o : s().createOrders(u, lines, r.num("addressId", 0))) {
            ids.add(o.get("bizOrderId"));
        }
        return obj("status", true, "responseCode", "0", "message", "", "entry", obj("bizOrderId", ids.get(0), "bizOrderIds", ids));
    }

    /** The stub's own order steps: pay (1 to 2), cancel (unpaid to 6, paid to refund 5), deliver (2 to 3), evaluate (4). */
    static Object orderStep(Req r, String step) {
        JSONObject o = ownOrder(r);
        int st = o.getIntValue("status");
        if (step.equals("pay") && st == 1) {
            o.put("status", 2);
            o.put("paid", true);
        } else if (step.equals("cancel") && (st == 1 || st == 2)) {
            o.put("status", st == 1 ? 6 : 5);
            o.put("cancelledBy", 1);
        } else if (step.equals("deliver") && st == 2) {
            o.put("status", 3);
        } else if (step.equals("evaluate") && st == 4 && o.getIntValue("evalCount") == 0) {
            o.put("evalCount", 1);
            o.put("comment", r.p("comment", ""));
        } else {
            return obj("status", false, "responseCode", "20005", "message", "cannot " + step + " an order in status " + st);
        }
        return obj("status", true, "responseCode", "0", "message", "", "entry", orderJson(o));
    }

    // ---------------------------------------------------------------- reminders, addresses, feedback

    /** The message dot (form mobile, identity) of the logged-in user; clear resets it. */
    static Object messagePoint(Req r, boolean clear) {
        JSONObject u = user(r);
        if (u == null || !u.getString("mobile").equals(r.p("mobile", u.getString("mobile")))) {
            return obj("responseCode", NOT_LOGIN, "status", false, "msg", "not login", "point", false);
        }
        if (clear) {
            u.put("unreadMessages", 0);
        }
        return obj("responseCode", 0, "status", true, "msg", "", "point", u.getIntValue("unreadMessages") > 0,
                "count", u.getIntValue("unreadMessages"));
    }

    /** The coupon dot: coupons not yet seen; record marks them seen. */
    static Object couponDot(Req r, boolean record) {
        JSONObject u = user(r);
        if (u == null) {
            return obj("responseCode", NOT_LOGIN, "status", false, "msg", "not login");
        }
        int unseen = 0;
        for (Object c : u.getJSONArray("coupons")) {
            JSONObject coupon = (JSONObject) c;
            if (record) {
                coupon.put("seen", true);
            }
            unseen += coupon.getBooleanValue("seen") || coupon.getBooleanValue("used") ? 0 : 1;
        }
        return obj("responseCode", 0, "status", true, "msg", "", "entry", obj("couponCount", unseen));
    }

    static JSONObject addressJson(JSONObject a, JSONObject near) {
        long d = near == null ? 0 : Math.round(Store.distance(a, near.getDoubleValue("lat"), near.getDoubleValue("lng")));
        JSONObject out = obj();
        for (String k : new String[] {"id", "userId", "is_default", "gender", "address_part1", "address_part2", "receiver_name",
                "receiver_mobile", "lng", "lat", "city", "mark"}) {
            out.put(k, a.get(k));
        }
        // The landmark the address is delivered to: the nearest one within 3 km (0 when none).
        List<JSONObject> landmarks = s().landmarksNear(a.getDoubleValue("lat"), a.getDoubleValue("lng"), 3000);
        out.put("bdll_corrected_id", landmarks.isEmpty() ? 0 : landmarks.get(0).get("id"));
        out.put("distance", d);
        return out;
    }

    /** The user's addresses, the default first, then nearest the landmark; the last used is isLatest. */
    static Object addressBook(Req r) {
        JSONObject u = needUser(r);
        final JSONObject near = Store.find(s().landmarks, "id", r.p("landmarkid", "0"));
        List<JSONObject> list = Store.filter(s().addresses, "userId", u.get("userId"));
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                if (a.getIntValue("is_default") != b.getIntValue("is_default")) {
                    return b.getIntValue("is_default") - a.getIntValue("is_default");
                }
                return near == null ? 0 : Double.compare(Store.distance(a, near.getDoubleValue("lat"), near.getDoubleValue("lng")),
                        Store.distance(b, near.getDoubleValue("lat"), near.getDoubleValue("lng")));
            }
        });
        JSONObject latest = null;
        for (JSONObject a : list) {
            latest = latest == null || a.getLongValue("lastUsed") > latest.getLongValue("lastUsed") ? a : latest;
        }
        JSONArray entry = new JSONArray();
        for (JSONObject a : list) {
            JSONObject j = addressJson(a, near);
            j.put("isLatest", a == latest);
            entry.add(j);
        }
        return ok("entry", entry);
    }

    static Object useAddress(Req r) {
        JSONObject u = needUser(r);
        JSONObject chosen = Store.find(s().addresses, "id", r.p("addressId", ""));
        if (chosen == null || !same(chosen.get("userId"), u.get("userId"))) {
            return obj("status", false, "code", 404, "responseCode", "404", "message", "no such address");
        }
        for (JSONObject a : Store.filter(s().addresses, "userId", u.get("userId"))) {
            a.put("is_default", a == chosen ? 1 : 0);
        }
        chosen.put("lastUsed", System.currentTimeMillis());
        return ok();
    }

    static Object saveAddress(Req r) {
        JSONObject u = needUser(r);
        JSONObject a = Store.find(s().addresses, "id", r.p("id", "-1"));
        if (a != null && !same(a.get("userId"), u.get("userId"))) {
            return obj("status", false, "responseCode", "404", "message", "no such address");
        }
        if (r.p("receiver_name", "").isEmpty() || r.p("receiver_mobile", "").isEmpty() || r.p("address_part1", "").isEmpty()) {
            return obj("status", false, "responseCode", "400", "message", "receiver_name, receiver_mobile and address_part1 are required");
        }
        if (a == null) {
            a = obj("id", s().newId(), "userId", u.get("userId"), "is_default", 0);
            s().addresses.add(a);
        }
        for (String k : new String[] {"receiver_name", "receiver_mobile", "address_part1", "address_part2", "city", "mark"}) {
            a.put(k, r.p(k, a.getString(k) == null ? "" : a.getString(k)));
        }
        a.put("gender", r.num("gender", a.getLongValue("gender")));
        a.put("lat", Double.isNaN(dbl(r.p("lat"))) ? a.getDoubleValue("lat") : dbl(r.p("lat")));
        a.put("lng", Double.isNaN(dbl(r.p("lng"))) ? a.getDoubleValue("lng") : dbl(r.p("lng")));
        return ok("entry", addressJson(a, null));
    }

    static Object deleteAddress(Req r) {
        JSONObject u = needUser(r);
        JSONObject a = Store.find(s().addresses, "id", r.p("id", "-1"));
        if (a == null || !same(a.get("userId"), u.get("userId"))) {
            return obj("status", false, "responseCode", "404", "message", "no such address");
        }
        s().addresses.remove(a);
        return ok();
    }

    /** Stores a feedback (JSON comment, contactInfo, landmarkId); the comment is required. */
    static Object feedback(Req r) {
        String comment = r.p("comment", "").trim();
        if (comment.isEmpty()) {
            return obj("status", false, "success", false, "code", 10002, "responseCode", "10002", "message", "please write something");
        }
        JSONObject u = user(r);
        JSONObject f = obj("id", s().newId(), "comment", comment, "contactInfo", r.p("contactInfo", ""),
                "landmarkId", r.p("landmarkId", ""), "userId", u == null ? null : u.get("userId"), "time", System.currentTimeMillis());
        s().feedback.add(f);
        return ok("message", "Thanks for your feedback", "entry", obj("id", f.get("id")));
    }

    // ---------------------------------------------------------------- login

    static boolean validMobile(String m) {
        return m != null && m.matches("1\\d{10}");
    }

    static Object sendCaptcha(Req r) {
        String mobile = r.p("mobile");
        if (!validMobile(mobile)) {
            return obj("status", false, "responseCode", 1001, "message", "invalid mobile number");
        }
        s().sendCaptcha(mobile);
        return obj("status", true, "responseCode", 0, "message", ("voice".equals(r.p("type")) ? "voice" : "sms") + " code sent to " + mobile);
    }

    static String userInfoText(JSONObject u) {
        return StubServer.json(obj("userNick", u.get("nick"), "avatar", u.getString("avatar"), "mobile", u.get("mobile"),
                "userId", String.valueOf(u.get("userId")), "hasPwd", u.getString("password") != null));
    }

    static boolean passwordMatches(JSONObject u, String given) {
        String pwd = u.getString("password");
        return pwd != null && given != null && (pwd.equals(given) || StubServer.md5(pwd).equalsIgnoreCase(given));
    }

    /** Logs in by mobile and captcha (a new mobile registers) or by mobile and password; sets the sid cookie. */
    static Object login(Req r) {
        String mobile = r.p("mobile");
        String captcha = r.any("authCode", "captcha", "code", "verifyCode", "checkCode", "smsCode");
        String pwd = r.any("pwd", "password");
        if ("pwd".equals(r.p("loginType"))) {
            captcha = null;
        }
        if (!validMobile(mobile)) {
            return obj("status", false, "responseCode", 1001, "message", "invalid mobile number");
        }
        JSONObject u = s().userByMobile(mobile);
        if (captcha != null) {
            if (!s().useCaptcha(mobile, captcha)) {
                return obj("status", false, "responseCode", 1003, "message", "wrong or expired verification code");
            }
            if (u == null) {
                u = s().createUser(mobile);
            }
        } else if (pwd == null || u == null || !passwordMatches(u, pwd)) {
            return obj("status", false, "responseCode", 1004, "message", "wrong mobile number or password");
        }
        boolean isNew = u.getBooleanValue("newUser");
        u.put("newUser", false);
        String sid = s().login(u);
        JSONObject entry = obj("userId", String.valueOf(u.get("userId")), "mobile", mobile, "isNewUser", isNew,
                "sk", u.getString("salt"), "token", sid, "userInfo", userInfoText(u));
        return Resp.json(200, obj("status", true, "responseCode", 0, "message", "", "entry", entry))
                .header("Set-Cookie", "sid=" + sid + "; Path=/");
    }

    /** Forgotten password: mobile, captcha and the new password. */
    static Object resetPassword(Req r) {
        String mobile = r.p("mobile");
        String pwd = r.any("pwd", "password", "newPwd");
        JSONObject u = s().userByMobile(mobile == null ? "" : mobile);
        if (u == null) {
            return obj("status", false, "responseCode", 1005, "message", "no account for this mobile number");
        }
        if (pwd == null || pwd.length() < 6) {
            return obj("status", false, "responseCode", 1006, "message", "the password needs at least 6 characters");
        }
        if (!s().useCaptcha(mobile, r.any("authCode", "captcha", "code", "verifyCode", "checkCode", "smsCode"))) {
            return obj("status", false, "responseCode", 1003, "message", "wrong or expired verification code");
        }
        u.put("password", pwd);
        return obj("status", true, "responseCode", 0, "message", "password reset");
    }

    /** Set (first password) or modify (oldPwd must match) the logged-in user's password. */
    static Object changePassword(Req r, boolean modify) {
        JSONObject u = user(r);
        if (u == null) {
            return notLoggedIn(r);
        }
        String pwd = r.any("newPwd", "pwd", "password");
        if (pwd == null || pwd.length() < 6) {
            return obj("status", false, "responseCode", 1006, "message", "the password needs at least 6 characters");
        }
        if (modify ? !passwordMatches(u, r.any("oldPwd", "oldPassword")) : u.getString("password") != null) {
            return obj("status", false, "responseCode", 1007, "message", modify ? "the old password is wrong" : "a password is already set");
        }
        u.put("password", pwd);
        return obj("status", true, "responseCode", 0, "message", "password saved", "userInfo", userInfoText(u));
    }

    /** Not logged in, with the code of the caller: the login SDK (member/ka/) or the main app. */
    static JSONObject notLoggedIn(Req r) {
        int code = r.path.contains("/member/ka/") ? KA_NOT_LOGIN : NOT_LOGIN;
        return obj("status", false, "responseCode", code, "message", "not login", "msg", "not login");
    }

    static Object userInfo(Req r) {
        JSONObject u = user(r);
        if (u == null) {
            return notLoggedIn(r);
        }
        String info = userInfoText(u);
        String enc = java.util.Base64.getEncoder().encodeToString(info.getBytes(StandardCharsets.UTF_8));
        return obj("status", true, "responseCode", 0, "message", "", "userInfo", info,
                "entry", obj("userInfo", info, "encryptedUserInfo", enc, "iv", ""));
    }

    static Object loginStatus(Req r) {
        return user(r) == null ? notLoggedIn(r) : obj("status", true, "responseCode", 0, "message", "");
    }

    static Object logout(Req r) {
        boolean had = r.sid != null && s().sessions.remove(r.sid) != null;
        return Resp.json(200, obj("status", true, "responseCode", "0", "message", had ? "bye" : "not logged in"))
                .header("Set-Cookie", "sid=; Path=/; Max-Age=0");
    }

    // ---------------------------------------------------------------- upload and statistics

    /** Keeps an uploaded image (raw body) and answers its key under the image base. */
    static Object upload(Req r) {
        byte[] b = r.body;
        String ext = b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' ? "png"
                : b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "jpg"
                : b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' ? "gif" : null;
        if (ext == null) {
            return obj("code", -1, "msg", b.length == 0 ? "empty upload" : "not an image (png, jpeg or gif)");
        }
        String key = "up/" + s().newId() + "." + ext;
        s().uploads.put(key, b);
        return obj("code", 0, "msg", "ok", "key", key, "url", img(key), "size", b.length);
    }

    /** Takes a zip of statistics records; the app counts only the exact body OK as success. */
    static Object statistics(Req r) throws Exception {
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.body));
        int entries = 0, records = 0;
        ZipEntry e;
        while ((e = zip.getNextEntry()) != null) {
            entries++;
            String text = new String(StubServer.readAll(zip, false), StandardCharsets.UTF_8).trim();
            try {
                Object parsed = JSON.parse(text, Feature.OrderedField);
                records += parsed instanceof JSONArray ? ((JSONArray) parsed).size() : 1;
            } catch (Exception notJson) {
                records += text.isEmpty() ? 0 : text.split("\n").length;
            }
        }
        if (entries == 0) {
            return Resp.text(400, "ERROR not a zip of statistics");
        }
        s().statUploads++;
        s().statEntries += records;
        StubServer.log("statistics upload " + s().statUploads + ": " + records + " records");
        return Resp.text(200, "OK");
    }
}
