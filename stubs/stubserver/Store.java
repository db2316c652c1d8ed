// Part of the stub server standing in for the app's backend: in-memory state, loaded from seed.json.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All state of the stub backend. Entities stay fastjson objects with the seed's field names; every
 * method is called under the store's lock (StubServer.dispatch).
 */
public class Store {

    static final long MINUTE = 60 * 1000L;
    static final long PAY_WINDOW = 30 * MINUTE;

    final long startedAt = System.currentTimeMillis();
    final JSONObject app;
    final JSONArray cities;
    final JSONArray landmarks;
    /** The map's points of interest that are not landmarks yet (what the map search finds besides them). */
    final JSONArray places;
    final JSONArray shops;
    final JSONArray categories;
    final JSONArray goods;
    final JSONArray users;
    final JSONArray addresses;
    final JSONArray orders;
    final JSONArray adverts;
    final JSONObject home;
    final JSONObject luckGame;
    final List<JSONObject> feedback = new ArrayList<JSONObject>();
    final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    final Map<String, Long> sessions = new HashMap<String, Long>();
    final Map<String, Object[]> captchas = new HashMap<String, Object[]>();
    final Map<String, Long> requestKeys = new HashMap<String, Long>();
    final Map<Long, JSONObject> carts = new HashMap<Long, JSONObject>();
    int statUploads;
    int statEntries;
    long nextId = 100000;
    final SecureRandom random = new SecureRandom();

    Store(String seedText) {
        JSONObject seed = JSON.parseObject(seedText, Feature.OrderedField);
        app = seed.getJSONObject("app");
        cities = seed.getJSONArray("cities");
        landmarks = seed.getJSONArray("landmarks");
        places = seed.containsKey("places") ? seed.getJSONArray("places") : new JSONArray();
        shops = seed.getJSONArray("shops");
        categories = seed.getJSONArray("categories");
        goods = seed.getJSONArray("goods");
        users = seed.getJSONArray("users");
        addresses = seed.getJSONArray("addresses");
        orders = seed.getJSONArray("orders");
        adverts = seed.getJSONArray("adverts");
        home = seed.getJSONObject("home");
        luckGame = seed.getJSONObject("luckGame");
        for (Object o : orders) {
            JSONObject order = (JSONObject) o;
            order.put("gmtCreate", startedAt - order.getLongValue("minutesAgo") * MINUTE);
            order.remove("minutesAgo");
            for (Object line : order.getJSONArray("items")) {
                JSONArray l = (JSONArray) line;
                if (l.size() == 2) {
                    l.add(Api.effectivePrice(find(goods, "id", l.get(0))));
                }
            }
            if (!order.containsKey("paid")) {
                order.put("paid", order.getIntValue("status") >= 2 && order.getIntValue("status") <= 5);
            }
        }
        for (Object o : users) {
            JSONObject user = (JSONObject) o;
            JSONObject cart = user.getJSONObject("cart");
            carts.put(user.getLong("userId"), cart == null ? new JSONObject(true) : cart);
            user.remove("cart");
        }
    }

    long newId() {
        return ++nextId;
    }

    String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    static JSONObject find(JSONArray list, String field, Object value) {
        for (Object o : list) {
            JSONObject j = (JSONObject) o;
            if (String.valueOf(j.get(field)).equals(String.valueOf(value))) {
                return j;
            }
        }
        return null;
    }

    static List<JSONObject> filter(JSONArray list, String field, Object value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : list) {
            JSONObject j = (JSONObject) o;
            if (value == null || String.valueOf(j.get(field)).equals(String.valueOf(value))) {
                out.add(j);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- geography

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double distance(JSONObject a, double lat, double lng) {
        return distance(a.getDoubleValue("lat"), a.getDoubleValue("lng"), lat, lng);
    }

    /** The open city whose centre lies within its radius of the point, or null. */
    JSONObject cityAt(double lat, double lng) {
        JSONObject best = null;
        for (Object o : cities) {
            JSONObject c = (JSONObject) o;
            double d = distance(c, lat, lng);
            if (c.getBooleanValue("open") && d <= c.getDoubleValue("radiusKm") * 1000
                    && (best == null || d < distance(best, lat, lng))) {
                best = c;
            }
        }
        return best;
    }

    JSONObject cityNamed(String name) {
        for (Object o : cities) {
            JSONObject c = (JSONObject) o;
            if (c.getString("name").equalsIgnoreCase(name) || c.getString("code").equals(name)) {
                return c;
            }
        }
        return null;
    }

    /** Landmarks of the point's surroundings, nearest first, with their distance in metres. */
    List<JSONObject> landmarksNear(double lat, double lng, double radiusM) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : landmarks) {
            JSONObject l = (JSONObject) o;
            if (distance(l, lat, lng) <= radiusM) {
                out.add(l);
            }
        }
        sortByDistance(out, lat, lng);
        return out;
    }

    /** The map's places within the radius of the point that are no landmark yet (none of that name within 100 m), nearest first. */
    List<JSONObject> placesNear(double lat, double lng, double radiusM) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : places) {
            JSONObject p = (JSONObject) o;
            if (distance(p, lat, lng) <= radiusM && landmarkAt(p.getString("name"), p.getDoubleValue("lat"), p.getDoubleValue("lng")) == null) {
                out.add(p);
            }
        }
        sortByDistance(out, lat, lng);
        return out;
    }

    /** The landmark of that name within 100 m of the point, or null. */
    JSONObject landmarkAt(String name, double lat, double lng) {
        for (JSONObject l : landmarksNear(lat, lng, 100)) {
            if (l.getString("name").equals(name)) {
                return l;
            }
        }
        return null;
    }

    static void sortByDistance(List<JSONObject> list, final double lat, final double lng) {
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
            }
        });
    }

    /** Shops whose delivery radius covers the point. */
    List<JSONObject> shopsServing(double lat, double lng) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : shops) {
            JSONObject s = (JSONObject) o;
            if (distance(s, lat, lng) <= s.getDoubleValue("radiusKm") * 1000) {
                out.add(s);
            }
        }
        return out;
    }

    JSONObject addLandmark(String name, String address, double lat, double lng) {
        JSONObject known = landmarkAt(name, lat, lng);
        if (known != null) {
            return known;
        }
        JSONObject city = cityAt(lat, lng);
        if (city == null) {
            return null;
        }
        JSONObject l = StubServer.obj("id", newId(), "name", name, "address", address, "city", city.getString("name"),
                "cityCode", city.getLongValue("code"), "lat", lat, "lng", lng, "type", 1);
        landmarks.add(l);
        return l;
    }

    // ---------------------------------------------------------------- catalogue

    JSONObject category(long id) {
        return find(categories, "id", id);
    }

    JSONObject item(long id) {
        return find(goods, "id", id);
    }

    /** The top-level category of an item (its own category is a child). */
    long topCategory(JSONObject item) {
        JSONObject cat = category(item.getLongValue("catId"));
        return cat == null ? 0 : cat.getLongValue("parentId") == 0 ? cat.getLongValue("id") : cat.getLongValue("parentId");
    }

    /** On-sale items of the shops, ordered by top category, child category and id. */
    List<JSONObject> itemsOf(List<Long> shopIds) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : goods) {
            JSONObject g = (JSONObject) o;
            if (shopIds.contains(g.getLong("shopId")) && g.getIntValue("stock") >= 0) {
                out.add(g);
            }
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                long[] ka = sortKey(a);
                long[] kb = sortKey(b);
                for (int i = 0; i < ka.length; i++) {
                    if (ka[i] != kb[i]) {
                        return ka[i] < kb[i] ? -1 : 1;
                    }
                }
                return 0;
            }
        });
        return out;
    }

    long[] sortKey(JSONObject item) {
        JSONObject top = category(topCategory(item));
        JSONObject child = category(item.getLongValue("catId"));
        return new long[] {top == null ? 0 : top.getLongValue("sort"), child == null ? 0 : child.getLongValue("sort"),
                item.getLongValue("id")};
    }

    static List<Long> ids(String csv) {
        List<Long> out = new ArrayList<Long>();
        if (csv != null) {
            for (String s : csv.split("[,\\s]+")) {
                try {
                    out.add(Long.parseLong(s.trim()));
                } catch (NumberFormatException ignored) {
                    // skip
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- users and sessions

    JSONObject user(long userId) {
        return find(users, "userId", userId);
    }

    JSONObject userByMobile(String mobile) {
        return find(users, "mobile", mobile);
    }

    /** The user of a session cookie, or the settings' default user when the call brings none. */
    JSONObject sessionUser(String sid) {
        Long id = sid == null ? null : sessions.get(sid);
        if (id != null) {
            return user(id);
        }
        String def = StubServer.setting("stubserver.defaultUserId", "");
        return sid == null && !def.isEmpty() ? user(Long.parseLong(def)) : null;
    }

    String login(JSONObject user) {
        String sid = token();
        sessions.put(sid, user.getLong("userId"));
        user.put("salt", token());
        return sid;
    }

    /** Issues a captcha for the mobile: the settings' fixed code, valid five minutes, used once. */
    String sendCaptcha(String mobile) {
        String code = StubServer.setting("stubserver.captcha", "0000");
        captchas.put(mobile, new Object[] {code, System.currentTimeMillis() + 5 * MINUTE});
        return code;
    }

    boolean useCaptcha(String mobile, String code) {
        Object[] c = captchas.get(mobile);
        if (c == null || code == null || !code.equals(c[0]) || (Long) c[1] < System.currentTimeMillis()) {
            return false;
        }
        captchas.remove(mobile);
        return true;
    }

    JSONObject createUser(String mobile) {
        JSONObject u = StubServer.obj("userId", newId(), "mobile", mobile, "nick", "User" + mobile.substring(Math.max(0, mobile.length() - 4)),
                "avatar", "", "password", null, "unreadMessages", 0, "coupons", new JSONArray(), "newUser", true);
        users.add(u);
        carts.put(u.getLong("userId"), new JSONObject(true));
        return u;
    }

    /** A request key (sk) for signing, valid one day. */
    String issueRequestKey() {
        String sk = token();
        requestKeys.put(sk, System.currentTimeMillis() + 24 * 60 * MINUTE);
        return sk;
    }

    List<String> liveRequestKeys() {
        List<String> out = new ArrayList<String>();
        for (Iterator<Map.Entry<String, Long>> it = requestKeys.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Long> e = it.next();
            if (e.getValue() < System.currentTimeMillis()) {
                it.remove();
            } else {
                out.add(e.getKey());
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- cart

    JSONObject cart(long userId) {
        JSONObject c = carts.get(userId);
        if (c == null) {
            c = new JSONObject(true);
            carts.put(userId, c);
        }
        return c;
    }

    /**
     * Merges the app's local cart into the user's server cart. Local counts win; unknown items are
     * dropped; counts are capped by stock and 99; only items of the given shops stay (when given).
     */
    JSONObject syncCart(long userId, JSONObject local, boolean replace, List<Long> keepShops) {
        JSONObject merged = replace ? new JSONObject(true) : cart(userId);
        if (local != null) {
            for (Map.Entry<String, Object> e : local.entrySet()) {
                if (!(e.getValue() instanceof JSONObject)) {
                    continue;
                }
                JSONObject line = (JSONObject) e.getValue();
                merged.put(e.getKey(), StubServer.obj("count", line.getIntValue("count"), "shop_id", line.get("shop_id")));
            }
        }
        for (Iterator<Map.Entry<String, Object>> it = merged.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> e = it.next();
            JSONObject line = (JSONObject) e.getValue();
            JSONObject item = null;
            try {
                item = item(Long.parseLong(e.getKey()));
            } catch (NumberFormatException ignored) {
                // not an item id
            }
            if (item == null || line.getIntValue("count") <= 0 || item.getIntValue("stock") <= 0
                    || (!keepShops.isEmpty() && !keepShops.contains(item.getLong("shopId")))) {
                it.remove();
                continue;
            }
            line.put("count", Math.min(Math.min(line.getIntValue("count"), 99), item.getIntValue("stock")));
            line.put("shop_id", item.getLongValue("shopId"));
        }
        carts.put(userId, merged);
        return merged;
    }

    // ---------------------------------------------------------------- orders

    /** Unpaid orders past their payment window close, as the real backend's timeout would. */
    void expireOrders() {
        long now = System.currentTimeMillis();
        for (Object o : orders) {
            JSONObject order = (JSONObject) o;
            if (order.getIntValue("status") == 1 && order.getLongValue("gmtCreate") + PAY_WINDOW < now) {
                order.put("status", 6);
                order.put("cancelledBy", 4);
            }
        }
    }

    List<JSONObject> ordersOf(long userId, List<Long> statuses) {
        expireOrders();
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : orders) {
            JSONObject order = (JSONObject) o;
            if (order.getLongValue("userId") == userId && !order.getBooleanValue("deleted")
                    && (statuses.isEmpty() || statuses.contains(order.getLong("status")))) {
                out.add(order);
            }
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("gmtCreate"), a.getLongValue("gmtCreate"));
            }
        });
        return out;
    }

    JSONObject order(long userId, long bizOrderId) {
        JSONObject order = find(orders, "bizOrderId", bizOrderId);
        return order == null || order.getLongValue("userId") != userId || order.getBooleanValue("deleted") ? null : order;
    }

    /**
     * Creates one unpaid order per shop from item lines {itemId: {count}}; takes the stock and
     * removes the lines from the user's cart. Returns the new orders.
     */
    List<JSONObject> createOrders(JSONObject user, JSONObject lines, long addressId) {
        Map<Long, JSONArray> byShop = new LinkedHashMap<Long, JSONArray>();
        for (Map.Entry<String, Object> e : lines.entrySet()) {
            JSONObject item = item(Long.parseLong(e.getKey()));
            int count = e.getValue() instanceof JSONObject ? ((JSONObject) e.getValue()).getIntValue("count")
                    : Integer.parseInt(String.valueOf(e.getValue()));
            if (item == null || count <= 0 || count > item.getIntValue("stock")) {
                throw new StubServer.Refusal(200, StubServer.error(20001, "item " + e.getKey() + " is not available in that amount"));
            }
            JSONArray list = byShop.get(item.getLong("shopId"));
            if (list == null) {
                list = new JSONArray();
                byShop.put(item.getLong("shopId"), list);
            }
            list.add(new JSONArray(java.util.Arrays.<Object>asList(item.getLong("id"), count, Api.effectivePrice(item))));
        }
        List<JSONObject> created = new ArrayList<JSONObject>();
        for (Map.Entry<Long, JSONArray> e : byShop.entrySet()) {
            for (Object o : e.getValue()) {
                JSONArray line = (JSONArray) o;
                JSONObject item = item(line.getLongValue(0));
                item.put("stock", item.getIntValue("stock") - line.getIntValue(1));
                item.put("sales", item.getIntValue("sales") + line.getIntValue(1));
                cart(user.getLongValue("userId")).remove(String.valueOf(item.getLong("id")));
            }
            JSONObject order = StubServer.obj("bizOrderId", newId(), "userId", user.getLongValue("userId"), "shopId", e.getKey(),
                    "status", 1, "paid", false, "addressId", addressId, "items", e.getValue(), "gmtCreate", System.currentTimeMillis());
            orders.add(order);
            created.add(order);
        }
        return created;
    }
}
