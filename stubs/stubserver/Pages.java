// Part of the stub server standing in for the app's backend: remote config, H5 pages, images, APK.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import static stubserver.StubServer.obj;

/** The remote config naming the stub's pages, the pages themselves, generated images, the APK and hot-fix patches. */
public class Pages {

    static final String H5 = Api.BASE + "h5/";
    static final Map<String, String> TAGS = new LinkedHashMap<String, String>();
    static final Map<String, byte[]> images = new HashMap<String, byte[]>();
    static final Map<String, byte[]> apks = new HashMap<String, byte[]>();
    static final Map<String, byte[]> patchFiles = new HashMap<String, byte[]>();
    static byte[] config;

    static {
        // Tags that get "&x=" appended carry a '?'; newCategory ends in '?' because shopIds= follows directly.
        String[][] pages = {
            {"detail", "detail.html?page=new-app-page"}, {"trade", "cart.html?a=1"}, {"search", "search.html"},
            {"newCategory", "category.html?"}, {"login", "login.html?a=1"}, {"order_detail", "order.html?a=1"},
            {"order_online_pay", "pay.html?a=1"}, {"order_evaluate", "evaluate.html?a=1"},
            {"order_add_evaluate", "evaluate.html?add=1"}, {"group_detail", "group.html?a=1"},
            {"improve_order", "improve-order.html?a=1"}, {"shop_detail", "shop.html?a=1"},
            {"insert_address", "address-edit.html"}, {"addressManager", "addresses.html"},
            {"searchAddress", "address-search.html"}, {"userCoupons", "coupons.html?a=1"},
            {"messageCenter_4.0", "messages.html?a=1"}, {"feedback", "feedback.html"}, {"qa", "qa.html"},
            {"about_us", "about.html"}, {"setting", "setting.html"}, {"fans_4.0", "fans.html"},
            {"businessCooperation_4.0", "cooperation.html"}, {"userInfo_4.0", "user.html"}, {"refund_4.0", "refund.html"},
        };
        TAGS.put("image", Api.BASE + "img/");
        for (String[] p : pages) {
            TAGS.put(p[0], H5 + p[1]);
        }
        TAGS.put("hotLine", "tel://hotline?tel=057100000000");
        TAGS.put("action_new", Api.BASE + "content/getshopmode/list.jsonp?boardCodes=start-new");
    }

    static String tag(String name) {
        return TAGS.get(name);
    }

    /**
     * The remote config (ConfigJsonInfo): no https, no HttpDNS, the page map above; the web cache is on for the
     * stub's host: its stylesheets for a day, and the static pages below with their MD5 (about.html with the
     * stylesheet to refresh before use, qa.html to preload).
     */
    static synchronized byte[] config() {
        if (config == null) {
            JSONArray css = new JSONArray();
            css.add("app.css");
            JSONArray forceRefresh = new JSONArray();
            forceRefresh.add(obj("mainUrl", H5 + "about.html", "verify", StubServer.md5(info("about.html").body), "includeRes", css));
            JSONArray normal = new JSONArray();
            normal.add(obj("mainUrl", H5 + "qa.html", "verify", StubServer.md5(info("qa.html").body), "includeRes", new JSONArray()));
            JSONArray whitelist = new JSONArray();
            whitelist.add(Api.WWW);
            JSONArray extensions = new JSONArray();
            extensions.add(obj("extension", "css", "validPeriod", 24L * 3600 * 1000));
            JSONObject c = obj("cacheOn", true, "httpsOn", false, "rtLocationOn", false, "httpDNSWhitelist", new JSONArray(),
                    "networkWhitelist", new JSONArray(), "interceptWhitelist", new JSONArray(), "cacheWhitelist", whitelist,
                    "cacheBlacklist", new JSONArray(), "extensions", extensions, "close_x5_device", new JSONArray(),
                    "cacheConfig", obj("resBase", H5, "normal", normal, "forceRefresh", forceRefresh),
                    "homeUrl", H5 + "about.html", "configUrl", new JSONObject(new LinkedHashMap<String, Object>(TAGS)));
            config = StubServer.json(c).getBytes(StandardCharsets.UTF_8);
        }
        return config;
    }

    // ---------------------------------------------------------------- images and APK

    /** /img/...: an uploaded image, or a small PNG whose colour follows the path; the size suffix (@…, |…) is ignored. */
    static Object image(Req r) throws Exception {
        String key = r.path.substring("/img/".length()).replaceAll("[@|].*$", "");
        byte[] up = StubServer.store.uploads.get(key);
        if (up != null) {
            return new Resp(200, key.endsWith("png") ? "image/png" : key.endsWith("gif") ? "image/gif" : "image/jpeg", up);
        }
        if (key.isEmpty() || key.startsWith("up/")) {
            return Resp.text(404, "no image " + key);
        }
        byte[] png = images.get(key);
        if (png == null) {
            int rgb = key.hashCode() & 0xffffff | 0x404040;
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    img.setRGB(x, y, (x + y) % 8 == 0 ? 0xffffff : rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            images.put(key, png);
        }
        return new Resp(200, "image/png", png).header("Cache-Control", "max-age=3600");
    }

    /** A small zip standing in for the APK of a version (its manifest names the version). */
    static synchronized byte[] apkBytes(String version) throws Exception {
        byte[] b = apks.get(version);
        if (b == null) {
            // The entries are plain text with no compiled code or signature, so unlike a real APK
            // this zip cannot be installed by Android; it only serves to be downloaded under the
            // latest version's name.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.melteno.garsabex\" android:versionName=\"" + version + "\"/>\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/stub.txt"));
            zip.write(("Stand-in package for version " + version + " served by the stub server.\n").getBytes(StandardCharsets.UTF_8));
            zip.close();
            b = out.toByteArray();
            apks.put(version, b);
        }
        return b;
    }

    static Object apk(Req r) throws Exception {
        String latest = StubServer.store.app.getString("latestVersion");
        if (!r.path.equals("/download/garsabex-" + latest + ".apk")) {
            return Resp.text(404, "no such file");
        }
        return new Resp(200, "application/vnd.android.package-archive", apkBytes(latest))
                .header("Content-Disposition", "attachment; filename=garsabex-" + latest + ".apk");
    }

    /** Where the app's hot-fix patches live (UrlProvider.getPatchUrl, release): <version with '_'>_patch.apk. */
    static final String PATCHES = "http://cdn.flashmart.example/SDG-Front-end-group/iosHotfix/v1.0.0/build/android/";

    /** The seed's patch for an app version (app.patches), or null when that version has none. */
    static JSONObject patchInfo(String version) {
        JSONObject patches = StubServer.store.app.getJSONObject("patches");
        return patches == null || version == null ? null : patches.getJSONObject(version);
    }

    /** A small zip standing in for the hot-fix patch of a version (a dex naming the version). */
    static synchronized byte[] patchBytes(String version) throws Exception {
        byte[] b = patchFiles.get(version);
        if (b == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            // After its first bytes this classes.dex entry holds only text, so unlike a real
            // hot-fix patch it cannot be loaded as code; it only serves to be fetched for a
            // version the seed lists.
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(("dex\n035\0stand-in hot-fix patch for version " + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.close();
            b = out.toByteArray();
            patchFiles.put(version, b);
        }
        return b;
    }

    /** A version's patch file, when the seed has a patch for that version; else 404. */
    static Object patch(Req r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        JSONObject patches = StubServer.store.app.getJSONObject("patches");
        for (String version : patches == null ? new java.util.HashSet<String>() : patches.keySet()) {
            if (name.equals(version.replace('.', '_') + "_patch.apk")) {
                return new Resp(200, "application/octet-stream", patchBytes(version));
            }
        }
        return Resp.text(404, "no patch " + name);
    }

    // ---------------------------------------------------------------- H5 pages

    static String esc(Object o) {
        return String.valueOf(o == null ? "" : o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String yuan(int cents) {
        return String.format("%.2f", cents / 100.0);
    }

    static final String SCRIPT = "<script>\n"
            + "function bridge(action, params) {\n"
            + "  location.href = 'daguanjia://operation?' + encodeURIComponent(JSON.stringify({action: action, params: params || {}}));\n"
            + "}\n"
            + "function api(path, body, done) {\n"
            + "  var x = new XMLHttpRequest();\n"
            + "  x.open('POST', path);\n"
            + "  x.setRequestHeader('Content-Type', 'application/json');\n"
            + "  x.onload = function () { var r = JSON.parse(x.responseText); document.getElementById('msg').textContent = r.message || ''; if (done && r.status) done(r); };\n"
            + "  x.send(JSON.stringify(body));\n"
            + "}\n"
            + "function val(id) { return document.getElementById(id).value; }\n"
            + "</script>\n";

    /** The pages' stylesheet (/h5/app.css). */
    static final String CSS = "body { font-family: sans-serif; margin: 12px; }\nh1 { font-size: 1.3em; }\n#msg { color: #c00; }\n";

    static Resp html(String title, String body) {
        return Resp.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title>\n"
                + "<link rel=\"stylesheet\" href=\"" + H5 + "app.css\">\n"
                + SCRIPT + "</head>\n<body>\n<h1>" + esc(title) + "</h1>\n<p id=\"msg\"></p>\n" + body + "\n</body></html>\n");
    }

    static final String[] INFO = {"qa.html", "Questions", "Orders arrive within an hour from the shops near you.",
        "about.html", "About", "Garsabex stand-in pages, served by the stub server.",
        "setting.html", "Settings", "Nothing to set here.",
        "fans.html", "Fans", "Follow us for news.",
        "cooperation.html", "Cooperation", "Shops that want to join: call the hotline."};

    /**
     * The bridge calls of bridge.html: label, action, params (JSON with ' for "). A page navigates to
     * daguanjia://operation?{"action":…,"params":…} (the app takes the navigation and answers by loading
     * javascript:callback(…)); actions marked "xhr" it asks for with an XMLHttpRequest to
     * /bridge/operation?{…}, whose body is the answer.
     */
    static final String[][] BRIDGE = {
        {"Title bar: show", "showTitleBar", "{}"}, {"Title bar: hide", "hideTitleBar", "{}"},
        {"Title bar: title", "setTitleBarMiddle", "{'text':'Bridge test','textSize':'35'}"},
        {"Title bar: right button", "setTitleBarRight", "{'text':'Help','clickEvent':'onHelp'}"},
        {"Title bar: background", "setTitleBarBackground", "{'backgroundColor':'0xffff8800','backgroundAlpha':'1'}"},
        {"Loading: show", "showLoading", "{}"}, {"Loading: hide", "hideLoading", "{}"},
        {"Alert", "showAlert", "{'title':'Hello','content':'from the page'}"},
        {"Open a page", "page", "{'url':'" + H5 + "about.html'}"},
        {"Back: close the page", "backNavigation", "{}"},
        {"Back: ask the page first", "gobackself", "{'callback':'onBack'}"},
        {"Reload when shown again", "displayReload", "{'callback':'onShown'}"},
        {"Pull to refresh: off", "pullRefreshClose", "{}"}, {"Pull to refresh: on", "pullRefreshOpen", "{}"},
        {"Logged in?", "checkLogin", "{'type':'isLogin','callback':'onLogin'}"},
        {"Log out", "checkLogin", "{'type':'logout','callback':'onLogout'}"},
        {"App version", "getVersion", "{'callback':'onVersion'}"},
        {"Copy the code", "copyToClipboard", "{'data':'GARSABEX-2024'}"},
        {"Cart: place", "setCartLoc", "{'marginRight':'10','marginBottom':'8'}"},
        {"Cart: show", "setCartVisibility", "{'visibility':'true'}"},
        {"Cart: tell me of changes", "syncShopcart", "{'callback':'onCartSync'}"},
        {"Native: map", "startNativePage", "{'url':'daguanjia://www.flashmart.example/nativemap.html'}"},
        {"Native: log in", "startNativePage", "{'url':'daguanjia://go/login','callback':'onLogin'}"},
        {"GPS settings", "opengps", "{}"}, {"Count an event", "umengEvent", "{'umengevent':'bridge_test'}"},
        {"Fly to the cart", "orderAnim", "{'x':'100','y':'200','x_end':'300','y_end':'600'}"},
        {"Store: set", "xhr", "set_sync", "{'key':'note','value':'milk'}"},
        {"Store: get", "xhr", "get_sync", "{'key':'note'}"},
        {"Store: delete", "xhr", "delete_sync", "{'key':'note'}"},
        {"Store: save", "save", "{'note':'bread'}"},
        {"Store: get (callback)", "get", "{'key':'note','callback':'onValue'}"},
        {"Store: delete (callback form)", "delete", "{'key':'note'}"},
        {"Network", "xhr", "getnetwork_sync", "{}"}, {"Network (callback)", "getNetwork", "{'callback':'onNetwork'}"},
        {"Signed value", "xhr", "getEncryptedValue", "{'data':'a=1&b=2'}"},
        {"Server time (app request)", "sendGet", "{'url':'" + Api.BASE + "getServTime','callback':'onTime'}"},
        {"Server time (numbered)", "sendGet", "{'url':'" + Api.BASE + "getServTime','sequence':'7','callback':'onTime'}"},
        {"Feedback (app request)", "sendPost", "{'url':'" + Api.BASE + "member/submitUserComment.do','data':{'comment':'bridge','contactInfo':'page'},'callback':'onSent'}"},
        {"Device udid", "getUdid", "{'callback':'onUdid'}"}, {"Device id", "getDeviceID", "{'callback':'onDevice'}"},
        {"Where am I", "getLocation", "{'callback':'onLocation'}"}, {"GPS on?", "isGpsOpened", "{'callback':'onGps'}"},
        {"Statistics", "statistics", "{'tagKey':'bridge','tagValue':'opened'}"},
        {"Statistics (sync)", "xhr", "statistics_sync", "{'tagKey':'bridge','tagValue':'read'}"},
        {"Upload statistics", "uploadDatas", "{}"},
        {"Cache size", "getCacheSize", "{'callback':'onCacheSize'}"}, {"Clear the cache", "clearCache", "{'callback':'onCleared'}"},
        {"Pay with Alipay", "alipay", "{'productName':'Fuji Apple','productDescription':'500g','amount':'8.80','tradeNO':'900001','notifyURL':'" + Api.BASE + "pay/notify','callbackURL':'" + H5 + "pay.html?bizOrderId=900001'}"},
        {"Alipay account?", "alipayCheck", "{}"},
        {"Pay with WeChat", "weixinpay", "{'partnerid':'1900000109','prepayid':'wx201410272009395522657a690389285100','noncestr':'5K8264ILTKCH16CQ','timestamp':'1412000000','sign':'C380BEC2BFD727A4B6845133519F3AD6','callbackURL':'" + H5 + "pay.html?bizOrderId=900001'}"},
        {"Share to a friend", "weixin", "{'type':'shareFriend','title':'Garsabex','description':'Groceries in an hour','url':'" + H5 + "about.html','callback':'onShared'}"},
        {"Share a picture", "weixinImg", "{'type':'shareTimeline','url':'" + Api.BASE + "img/share.png'}"},
        {"Bind WeChat", "weixinAuthorize", "{'callback':'onBound'}"},
        {"Bind Weibo", "weiboAuthorize", "{'callback':'onBound'}"},
        {"Bind Taobao", "taobaoAuthorize", "{'callback':'onBound'}"},
        {"Pick a picture", "openPicPicker", "{'callback':'onPicture','needCrop':'true'}"},
        {"Scan a code", "openScan", "{'callback':'onScan'}"},
        {"No such action", "xhr", "noSuchAction", "{}"},
    };

    static String bridgeCall(String action, String params) {
        return StubServer.encode("{\"action\":\"" + action + "\",\"params\":" + params.replace('\'', '"') + "}").replace("+", "%20");
    }

    /** bridge.html: a link per bridge action (BRIDGE), the app's login link, its request proxy and its JS object. */
    static Resp bridgePage() {
        StringBuilder b = new StringBuilder("<script>\nfunction ask(call) { var x = new XMLHttpRequest();"
                + " x.open('GET', location.origin + '/bridge/operation?' + call, false); x.send();"
                + " document.getElementById('msg').textContent = x.responseText; }\n"
                + "function show() { document.getElementById('msg').textContent = Array.prototype.join.call(arguments, ' '); }\n");
        for (String f : "onBack onShown onLogin onLogout onVersion onCartSync onValue onNetwork onTime onSent onUdid onDevice onLocation onGps onCacheSize onCleared onShared onBound onPicture onScan onHelp".split(" ")) {
            b.append("var ").append(f).append(" = show;\n");
        }
        b.append("</script>\n<ul>\n");
        for (String[] c : BRIDGE) {
            boolean xhr = c.length == 4;
            String call = bridgeCall(c[xhr ? 2 : 1], c[xhr ? 3 : 2]);
            b.append("<li><a href=\"").append(xhr ? "javascript:ask('" + call + "')" : "daguanjia://operation?" + call)
                    .append("\">").append(esc(c[0])).append("</a></li>\n");
        }
        String form = StubServer.encode("{\"baseurl\":\"" + Api.BASE + "member/submitUserComment.do\",\"formdata_flag\":\"fb\"}");
        b.append("<li><a href=\"login_in_app?redirectUrl=").append(StubServer.encode(H5 + "user.html")).append("\">Log in with the app</a></li>\n")
                .append("<li><a href=\"#\" onclick=\"var x = new XMLHttpRequest(); x.open('GET', '")
                .append(Api.BASE).append("request/get?baseurl=").append(StubServer.encode(H5 + "qa.html"))
                .append("', false); x.send(); show(x.responseText); return false;\">Questions through the app</a></li>\n")
                .append("<li><a href=\"#\" onclick=\"HostApp.setData('fb', 'comment=sent%20by%20the%20app&contactInfo=bridge'); var x = new XMLHttpRequest(); x.open('GET', '")
                .append(Api.BASE).append("request/post?").append(form).append("', false); x.send(); show(x.responseText); return false;\">Feedback through the app</a></li>\n")
                .append("</ul>");
        return html("Bridge test", b.toString());
    }

    /** A page that is the same for everyone, or null. */
    static Resp info(String name) {
        for (int i = 0; i < INFO.length; i += 3) {
            if (name.equals(INFO[i])) {
                return html(INFO[i + 1], "<p>" + INFO[i + 2] + "</p>");
            }
        }
        return null;
    }

    static String loginLink(Req r) {
        String back = Api.BASE + r.path.substring(1) + (r.rawQuery == null ? "" : "?" + r.rawQuery);
        return "<p>Please <a href=\"" + esc(tag("login") + "&redirectUrl=" + StubServer.encode(back)) + "\">log in</a> first.</p>";
    }

    static String orderLines(JSONObject order) {
        StringBuilder sb = new StringBuilder("<ul>");
        for (Object o : order.getJSONArray("subOrders")) {
            JSONObject s = (JSONObject) o;
            sb.append("<li>").append(esc(s.get("itemName"))).append(" x ").append(s.get("buyAmount"))
                    .append(" &mdash; &yen;").append(yuan(s.getIntValue("itemPrice"))).append("</li>");
        }
        return sb.append("</ul><p>Total &yen;").append(yuan(order.getIntValue("totalPrice"))).append("</p>").toString();
    }

    /** /h5/<name>.html: one plain page per page tag, filled from the state. */
    static Object page(Req r) {
        Store st = StubServer.store;
        JSONObject user = st.sessionUser(r.sid);
        String name = r.path.substring("/h5/".length());
        StringBuilder b = new StringBuilder();
        if (name.equals("bridge.html")) {
            return bridgePage();
        }
        if (name.equals("app.css")) {
            return new Resp(200, "text/css; charset=utf-8", CSS.getBytes(StandardCharsets.UTF_8));
        }
        if (name.equals("cart.html")) {
            b.append("<ul id=\"lines\"></ul>\n<button onclick=\"order()\">Place order</button>\n<script>\nvar cart = {};\n")
                    .append("function onCart(key, value) { cart = JSON.parse(value && value != 'false' ? value : '{}'); delete cart.itemCount; var ul = document.getElementById('lines');\n")
                    .append("  for (var id in cart) { var li = document.createElement('li'); li.textContent = 'item ' + id + ' x ' + cart[id].count; ul.appendChild(li); } }\n")
                    .append("function order() { api('/h5api/order/create', {items: cart}, function (r) {\n")
                    .append("  bridge('set_sync', {key: 'shopcart', value: '{}'}); location.href = '").append(tag("order_detail"))
                    .append("&bizOrderId=' + r.entry.bizOrderId; }); }\n")
                    .append("bridge('get', {key: 'shopcart', callback: 'onCart'});\n</script>");
            if (user == null) {
                b.append(loginLink(r));
            }
            return html("Cart", b.toString());
        }
        if (name.equals("detail.html")) {
            JSONObject g = st.item(r.num("itemId", -1));
            if (g == null) {
                return html("Goods", "<p>This item is no longer sold.</p>");
            }
            b.append("<img src=\"").append(Api.img("item/" + g.get("id") + ".png")).append("\" width=\"160\">\n<p>")
                    .append(esc(g.get("name"))).append(" ").append(esc(g.get("property"))).append(" &yen;")
                    .append(yuan(Api.effectivePrice(g))).append(" (stock ").append(g.get("stock")).append(")</p>\n")
                    .append("<button onclick=\"add()\">Add to cart</button>\n<script>\nfunction add() { bridge('get', {key: 'shopcart', callback: 'onCart'}); }\n")
                    .append("function onCart(key, value) { var c = JSON.parse(value && value != 'false' ? value : '{}'); var id = '").append(g.get("id"))
                    .append("'; c[id] = {count: (c[id] ? c[id].count : 0) + 1, shop_id: ").append(g.get("shopId"))
                    .append("}; bridge('set_sync', {key: 'shopcart', value: JSON.stringify(c)}); bridge('syncShopcart', {}); }\n</script>");
            return html(g.getString("name"), b.toString());
        }
        if (name.equals("search.html") || name.equals("category.html") || name.equals("shop.html")) {
            List<Long> shops = Store.ids(r.p("shopIds", r.p("shopId", "")));
            String q = r.p("q", r.p("keyword", "")).toLowerCase();
            long catId = r.num("firstId", r.num("catId", 0));
            b.append("<form><input type=\"hidden\" name=\"shopIds\" value=\"").append(esc(Api.join(shops)))
                    .append("\"><input name=\"q\" value=\"").append(esc(q)).append("\"><button>Search</button></form>\n<ul>");
            for (JSONObject g : st.itemsOf(shops)) {
                if (g.getString("name").toLowerCase().contains(q) && (catId == 0 || st.topCategory(g) == catId)) {
                    b.append("<li><a href=\"").append(esc(Api.detailUrl(g))).append("\">").append(esc(g.get("name")))
                            .append("</a> &yen;").append(yuan(Api.effectivePrice(g))).append("</li>");
                }
            }
            return html(name.equals("shop.html") ? "Shop" : name.equals("category.html") ? "Categories" : "Search", b.append("</ul>").toString());
        }
        if (name.equals("login.html")) {
            String back = r.p("redirectUrl", H5 + "user.html");
            b.append("<p><a href=\"login_in_app\">Log in with the app</a></p>\n")
                    .append("<input id=\"mobile\" placeholder=\"mobile\"> <button onclick=\"send()\">Send code</button><br>\n")
                    .append("<input id=\"code\" placeholder=\"code\"> <button onclick=\"login()\">Log in</button>\n<script>\n")
                    .append("function send() { api('/member/ka/sendAuthCodeV1.do', {mobile: val('mobile'), type: 'sms', role: 'buyer'}); }\n")
                    .append("function login() { api('/member/ka/login.do', {mobile: val('mobile'), captcha: val('code')}, function () { location.href = '")
                    .append(esc(back).replace("'", "%27")).append("'; }); }\n</script>");
            return html("Log in", b.toString());
        }
        if (name.equals("feedback.html")) {
            b.append("<textarea id=\"comment\"></textarea><br><input id=\"contact\" placeholder=\"contact\">\n")
                    .append("<button onclick=\"api('/member/submitUserComment.do', {comment: val('comment'), contactInfo: val('contact')})\">Send</button>");
            return html("Feedback", b.toString());
        }
        if (name.equals("address-search.html")) {
            b.append("<p>Pick your place on the map screen; landmarks come from the landmark search.</p>\n<ul>");
            for (Object o : st.landmarks) {
                JSONObject l = (JSONObject) o;
                b.append("<li>").append(esc(l.get("name"))).append(", ").append(esc(l.get("city"))).append("</li>");
            }
            return html("Search address", b.append("</ul>").toString());
        }
        if (name.equals("setting.html") && user != null) {
            // Logging out goes through the app (checkLogin, type logout), which ends the session and tells the page.
            b.append("<p>Logged in as ").append(esc(user.get("mobile"))).append("</p>\n")
                    .append("<button onclick=\"bridge('checkLogin', {type: 'logout', callback: 'onLogout'})\">Log out</button>\n")
                    .append("<script>\nfunction onLogout(ok) { if (ok === 'true') location.reload(); }\n</script>");
            return html("Settings", b.toString());
        }
        if (info(name) != null) {
            return info(name);
        }
        if (user == null) {
            return html("Please log in", loginLink(r));
        }
        long uid = user.getLongValue("userId");
        if (name.equals("order.html") || name.equals("pay.html") || name.equals("evaluate.html")
                || name.equals("improve-order.html") || name.equals("group.html")) {
            long id = r.num("bizOrderId", r.num("biz_order_ids", r.num("orderId", -1)));
            JSONObject o = st.order(uid, id);
            if (o == null) {
                return html("Order", "<p>No such order.</p>");
            }
            JSONObject j = Api.orderJson(o);
            b.append("<p>Order ").append(id).append(" at ").append(esc(j.get("shopName"))).append(", status ")
                    .append(j.get("status")).append("</p>\n").append(orderLines(j)).append("\n");
            String call = "', {bizOrderId: " + id + "}, function () { location.reload(); })\"";
            if (j.getIntValue("status") == 1) {
                b.append("<button onclick=\"api('/h5api/order/pay").append(call).append(">Pay</button>\n");
            }
            if (j.getIntValue("status") <= 2) {
                b.append("<button onclick=\"api('/h5api/order/cancel").append(call).append(">Cancel</button>\n");
            }
            if (j.getIntValue("status") == 4 && j.getIntValue("evalCount") == 0) {
                b.append("<input id=\"comment\"><button onclick=\"api('/h5api/order/evaluate', {bizOrderId: ").append(id)
                        .append(", comment: val('comment')}, function () { location.reload(); })\">Evaluate</button>\n");
            }
            return html(name.equals("pay.html") ? "Pay" : name.equals("evaluate.html") ? "Evaluate" : "Order", b.toString());
        }
        if (name.equals("refund.html")) {
            for (JSONObject o : st.ordersOf(uid, java.util.Arrays.asList(5L))) {
                b.append(orderLines(Api.orderJson(o)));
            }
            return html("Refunds", b.length() == 0 ? "<p>No refunds.</p>" : b.toString());
        }
        if (name.equals("addresses.html") || name.equals("address-edit.html")) {
            b.append("<ul>");
            for (JSONObject a : Store.filter(st.addresses, "userId", uid)) {
                b.append("<li>").append(esc(a.get("receiver_name"))).append(" ").append(esc(a.get("address_part1"))).append(" ")
                        .append(esc(a.get("address_part2"))).append(" <button onclick=\"api('/h5api/address/delete', {id: ")
                        .append(a.get("id")).append("}, function () { location.reload(); })\">Delete</button></li>");
            }
            b.append("</ul>\n<input id=\"n\" placeholder=\"name\"><input id=\"m\" placeholder=\"mobile\"><input id=\"a\" placeholder=\"address\">")
                    .append("<button onclick=\"api('/h5api/address/save', {receiver_name: val('n'), receiver_mobile: val('m'), address_part1: val('a')},")
                    .append(" function () { location.reload(); })\">Save</button>");
            return html("Addresses", b.toString());
        }
        if (name.equals("coupons.html")) {
            for (Object o : user.getJSONArray("coupons")) {
                JSONObject c = (JSONObject) o;
                b.append("<p>").append(esc(c.get("name"))).append(" &yen;").append(yuan(c.getIntValue("amount")))
                        .append(c.getBooleanValue("used") ? " (used)" : "").append("</p>");
            }
            return html("Coupons", b.length() == 0 ? "<p>No coupons.</p>" : b.toString());
        }
        if (name.equals("messages.html")) {
            int n = user.getIntValue("unreadMessages");
            user.put("unreadMessages", 0);
            return html("Messages", "<p>" + n + " new message(s). Your orders' news appears here.</p>");
        }
        if (name.equals("user.html")) {
            return html("My account", "<p>" + esc(user.get("nick")) + ", " + esc(user.get("mobile")) + "</p>");
        }
        return Resp.text(404, "no page " + name);
    }
}
