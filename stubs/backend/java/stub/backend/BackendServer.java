/*
 * Stand-in for the app's backend server (the service behind service.MyApi), which cannot be had here.
 * Serves POST /api/<method> for every MyApi method (JSON in, JSON out) and GET /images/<file>, on
 * 127.0.0.1 only. Replies are computed from stubs/backend/data.json (directory: system property
 * backend.dir) and from in-memory state that starts fresh with every start().
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class BackendServer {

    private static final List<String> METHODS = Arrays.asList("login", "pushSet", "getHome", "getNotificaiton",
            "readNotify", "search", "getFavouriteRestaurant", "getFavouriteRedeem", "getRestaurant", "favouriteBranch",
            "commentRestaurant", "deleteFeedback", "getRedeem", "useRedeem", "confirmRedeem", "favouriteRedeem",
            "getCampaign", "profile", "setProfile");
    private static final String[] MONTHS_EN = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private static final String[] MONTHS_TH = {"ม.ค.", "ก.พ.", "มี.ค.", "เม.ย.", "พ.ค.", "มิ.ย.", "ก.ค.", "ส.ค.", "ก.ย.", "ต.ค.", "พ.ย.", "ธ.ค."};
    private static final int RECENT_MAX = 10;

    /** A refused request: its text becomes both "message" and "msg". */
    private static class ApiError extends Exception {
        ApiError(String message) {
            super(message);
        }
    }

    private static class User {
        String facebookId, email, name;
        int points, notify = 1, notifyNearby = 1, notifyNews = 1, notifyPromotion = 1;
        final Set<String> favRestaurants = new LinkedHashSet<String>();
        final Set<String> favRedeems = new LinkedHashSet<String>();
        final Set<String> readNotify = new HashSet<String>();
        final LinkedList<String> recent = new LinkedList<String>();
    }

    private final File dir;
    private final JSONObject data;
    private final Map<String, JSONObject> restaurants = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> branches = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> redeems = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> campaigns = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> notifications = new ArrayList<JSONObject>();
    private final List<JSONObject> comments = new ArrayList<JSONObject>();
    private final Map<String, Integer> stock = new HashMap<String, Integer>();
    private final Map<String, Integer> redeemCount = new HashMap<String, Integer>();
    private final Map<String, User> usersByFacebookId = new HashMap<String, User>();
    private final Map<String, User> usersByToken = new HashMap<String, User>();
    private final Map<String, String> redeemTokens = new HashMap<String, String>();
    private final Map<String, JSONObject> pushRegistrations = new LinkedHashMap<String, JSONObject>();
    private final SecureRandom random = new SecureRandom();
    private int commentSeq;
    private int referenceSeq;

    // Per request (requests are handled one at a time).
    private String host;
    private String token;
    private User me;
    private double lat, lon;
    private boolean hasLocation;

    /** Starts a server with fresh state on 127.0.0.1:port (0 = a free port). */
    public static HttpServer start(int port) throws IOException {
        final BackendServer backend = new BackendServer(new File(System.getProperty("backend.dir", "stubs/backend")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.handleApi(exchange);
            }
        });
        server.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.handleImage(exchange);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/api");
    }

    private BackendServer(File dir) throws IOException {
        this.dir = dir;
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), "UTF-8"));
            for (JSONObject r : list(data.getJSONArray("restaurants"))) {
                restaurants.put(r.getString("id"), r);
                for (JSONObject b : list(r.getJSONArray("branches"))) {
                    b.put("restaurant_id", r.getString("id"));
                    branches.put(b.getString("id"), b);
                }
            }
            for (JSONObject d : list(data.getJSONArray("redeems"))) {
                redeems.put(d.getString("id"), d);
                stock.put(d.getString("id"), d.optInt("stock", 0));
                redeemCount.put(d.getString("id"), 0);
            }
            for (JSONObject c : list(data.getJSONArray("campaigns"))) {
                campaigns.put(c.getString("id"), c);
            }
            notifications.addAll(list(data.getJSONArray("notifications")));
            Collections.sort(notifications, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return b.optString("created").compareTo(a.optString("created"));
                }
            });
            for (JSONObject c : list(data.getJSONArray("comments"))) {
                comments.add(c);
                commentSeq = Math.max(commentSeq, Integer.parseInt(c.getString("comment_id")));
            }
        } catch (JSONException e) {
            throw new IOException("Bad data.json: " + e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handleApi(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring("/api/".length());
        int code = 200;
        JSONObject reply;
        try {
            if (!METHODS.contains(method)) {
                code = 404;
                throw new ApiError("Unknown method: " + method);
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                code = 405;
                throw new ApiError("Use POST for " + method);
            }
            String body = new String(readAll(exchange.getRequestBody()), "UTF-8").trim();
            JSONObject req = body.length() == 0 ? new JSONObject() : new JSONObject(body);
            host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
            }
            token = req.optString("access_token", "").trim();
            me = usersByToken.get(token);
            lat = number(req, "latitude");
            lon = number(req, "longitude");
            hasLocation = lat != 0 || lon != 0;
            reply = call(method, req);
        } catch (ApiError e) {
            reply = error(e.getMessage());
        } catch (JSONException e) {
            reply = error("Invalid request: " + e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            reply = error("Server error: " + e);
        }
        send(exchange, code, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        File file = new File(new File(dir, "images"), name);
        if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9_.-]*") || !file.isFile()) {
            send(exchange, 404, "text/plain; charset=utf-8", ("No image " + name).getBytes("UTF-8"));
        } else {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private JSONObject call(String method, JSONObject req) throws ApiError, JSONException {
        switch (method) {
            case "login": return login(req);
            case "pushSet": return pushSet(req);
            case "getHome": return getHome();
            case "getNotificaiton": return getNotificaiton();
            case "readNotify": return readNotify(req);
            case "search": return search(req);
            case "getFavouriteRestaurant": return getFavouriteRestaurant();
            case "getFavouriteRedeem": return getFavouriteRedeem();
            case "getRestaurant": return getRestaurant(req);
            case "favouriteBranch": return favouriteBranch(req);
            case "commentRestaurant": return commentRestaurant(req);
            case "deleteFeedback": return deleteFeedback(req);
            case "getRedeem": return ok().put("redeem", redeemJson(redeem(req), true));
            case "useRedeem": return useRedeem(req);
            case "confirmRedeem": return confirmRedeem(req);
            case "favouriteRedeem": return favouriteRedeem(req);
            case "getCampaign": return getCampaign(req);
            case "profile": return ok().put("user", userJson(need()));
            default: return setProfile(req);
        }
    }

    // ---------------------------------------------------------------- API methods

    private JSONObject login(JSONObject req) throws ApiError, JSONException {
        String facebookId = req.optString("facebook_id").trim();
        String email = req.optString("email").trim();
        if (facebookId.length() == 0 || email.length() == 0) {
            throw new ApiError("Login needs facebook_id and email");
        }
        User user = usersByFacebookId.get(facebookId);
        if (user == null) {
            user = new User();
            user.facebookId = facebookId;
            usersByFacebookId.put(facebookId, user);
        }
        user.email = email;
        String name = req.optString("name").trim();
        if (name.length() > 0 || user.name == null) {
            user.name = name;
        }
        String newToken = randomHex();
        usersByToken.put(newToken, user);
        return ok().put("access_token", newToken).put("user", userJson(user));
    }

    private JSONObject setProfile(JSONObject req) throws ApiError, JSONException {
        User user = need();
        if (req.optString("display_name").trim().length() > 0) {
            user.name = req.optString("display_name").trim();
        }
        if (req.optString("email").trim().length() > 0) {
            user.email = req.optString("email").trim();
        }
        user.notify = req.has("notify") ? (flag(req, "notify") ? 1 : 0) : user.notify;
        user.notifyNearby = req.has("notify_nearby") ? (flag(req, "notify_nearby") ? 1 : 0) : user.notifyNearby;
        user.notifyNews = req.has("notify_news") ? (flag(req, "notify_news") ? 1 : 0) : user.notifyNews;
        user.notifyPromotion = req.has("notify_promotion") ? (flag(req, "notify_promotion") ? 1 : 0) : user.notifyPromotion;
        return ok().put("user", userJson(user));
    }

    private JSONObject pushSet(JSONObject req) throws ApiError, JSONException {
        String pushKey = req.optString("push_key").trim();
        if (pushKey.length() == 0) {
            throw new ApiError("pushSet needs a push_key");
        }
        String device = req.optString("deviceref").trim();
        if (device.length() == 0) {
            device = pushKey;
        }
        JSONObject registration = new JSONObject().put("push_key", pushKey).put("deviceref", device)
                .put("devicetype", req.optString("devicetype")).put("bDev", req.optInt("bDev", 0))
                .put("opennoti", req.optInt("opennoti", 0)).put("facebook_id", me != null ? me.facebookId : "");
        pushRegistrations.put(device, registration);
        String text = "Push key registered for device " + device + (me != null ? " and user " + me.name : " (guest)");
        return ok().put("message", text).put("registration", registration);
    }

    private JSONObject getHome() throws JSONException {
        JSONArray recent = new JSONArray(), nearby = new JSONArray(), dessert = new JSONArray(), food = new JSONArray();
        for (JSONObject r : recentOf(me)) {
            recent.put(restaurantJson(r, false));
        }
        for (JSONObject r : byDistance(restaurants.values())) {
            nearby.put(restaurantJson(r, false));
        }
        for (JSONObject r : restaurants.values()) {
            (isDessert(r) ? dessert : food).put(restaurantJson(r, false));
        }
        JSONArray campaignList = new JSONArray();
        for (JSONObject c : campaigns.values()) {
            campaignList.put(campaignJson(c));
        }
        return ok().put("update", data.getJSONObject("update")).put("recent", recent).put("nearby", nearby)
                .put("dessert", dessert).put("food", food).put("campaigns", campaignList);
    }

    private JSONObject search(JSONObject req) throws JSONException {
        String type = req.optString("type", "restaurant");
        String keywords = req.optString("keywords").trim().toLowerCase(Locale.ROOT);
        String foodType = req.optString("food_type").trim();
        String priceRange = req.optString("price_range").trim();
        String radius = req.optString("radius").trim();
        List<JSONObject> hits = new ArrayList<JSONObject>();
        if (type.equals("redeem")) {
            for (JSONObject d : redeems.values()) {
                JSONObject r = restaurantOf(d);
                if (filters(r, foodType, priceRange, radius)
                        && (text(d, "redeem_name_en", "redeem_name_th") + restaurantText(r)).contains(keywords)) {
                    hits.add(d);
                }
            }
        } else {
            Collection<JSONObject> set = type.equals("recent") ? recentOf(me) : restaurants.values();
            for (JSONObject r : set) {
                boolean inType = type.equals("food/drink") ? isDessert(r) : !type.equals("other") || !isDessert(r);
                if (inType && filters(r, foodType, priceRange, radius) && restaurantText(r).contains(keywords)) {
                    hits.add(r);
                }
            }
        }
        if (!type.equals("recent")) {
            hits = byDistance(hits);
        }
        int size = data.optInt("page_size", 3), page = Math.max(0, req.optInt("page", 0));
        JSONArray items = new JSONArray();
        for (int i = page * size; i < Math.min(hits.size(), (page + 1) * size); i++) {
            items.put(type.equals("redeem") ? redeemJson(hits.get(i), true) : restaurantJson(hits.get(i), false));
        }
        return ok().put(type.equals("redeem") ? "redeem" : "restaurant", items).put("page", page).put("total", hits.size())
                .put("radius_list_th", data.getJSONObject("radius_list_th"))
                .put("price_range_list_th", data.getJSONObject("price_range_list_th"))
                .put("food_type_list_th", data.getJSONObject("food_type_list_th"));
    }

    private JSONObject getFavouriteRestaurant() throws ApiError, JSONException {
        JSONArray items = new JSONArray();
        for (String id : need().favRestaurants) {
            items.put(restaurantJson(restaurants.get(id), false));
        }
        return ok().put("restaurants", items);
    }

    private JSONObject getFavouriteRedeem() throws ApiError, JSONException {
        JSONArray items = new JSONArray();
        for (String id : need().favRedeems) {
            items.put(redeemJson(redeems.get(id), true));
        }
        return ok().put("redeems", items);
    }

    private JSONObject getRestaurant(JSONObject req) throws ApiError, JSONException {
        JSONObject r = restaurants.get(req.optString("restaurant_id").trim());
        if (r == null) {
            throw new ApiError("Restaurant not found: " + req.optString("restaurant_id"));
        }
        if (me != null) {
            me.recent.remove(r.getString("id"));
            me.recent.addFirst(r.getString("id"));
            while (me.recent.size() > RECENT_MAX) {
                me.recent.removeLast();
            }
        }
        return ok().put("restaurant", restaurantJson(r, true));
    }

    private JSONObject favouriteBranch(JSONObject req) throws ApiError, JSONException {
        User user = need();
        String restaurantId = branch(req).getString("restaurant_id");
        boolean on = flag(req, "favourite");
        mark(user.favRestaurants, restaurantId, on);
        return ok().put("restaurant_id", restaurantId).put("favourited", on)
                .put("favourite_count", favouriteCount(restaurantId)).put("restaurant_fav_count", user.favRestaurants.size());
    }

    private JSONObject favouriteRedeem(JSONObject req) throws ApiError, JSONException {
        User user = need();
        String redeemId = redeem(req).getString("id");
        boolean on = flag(req, "favourite");
        mark(user.favRedeems, redeemId, on);
        return ok().put("redeem_id", redeemId).put("favourited", on).put("redeem_fav_count", user.favRedeems.size());
    }

    /** Adds the id to the set, or takes it out. */
    private static void mark(Set<String> set, String id, boolean on) {
        if (on) {
            set.add(id);
        } else {
            set.remove(id);
        }
    }

    private JSONObject commentRestaurant(JSONObject req) throws ApiError, JSONException {
        User user = need();
        JSONObject b = branch(req);
        String text = req.optString("comment").trim();
        int rating = req.optInt("rating", 0);
        if (text.length() == 0) {
            throw new ApiError("Please write your feedback");
        }
        if (rating < 1 || rating > 5) {
            throw new ApiError("Rating must be from 1 to 5");
        }
        JSONObject c = new JSONObject().put("comment_id", String.valueOf(++commentSeq))
                .put("restaurant_id", b.getString("restaurant_id")).put("branch_id", b.getString("id"))
                .put("facebook_id", user.facebookId).put("name", user.name).put("rating", rating).put("comment", text)
                .put("created", format("yyyy-MM-dd HH:mm:ss", new Date()));
        comments.add(c);
        return ok().put("comment_id", c.getString("comment_id"))
                .put("restaurant", restaurantJson(restaurants.get(b.getString("restaurant_id")), true));
    }

    private JSONObject deleteFeedback(JSONObject req) throws ApiError, JSONException {
        User user = need();
        String id = req.optString("comment_id").trim();
        for (JSONObject c : comments) {
            if (c.getString("comment_id").equals(id)) {
                if (!c.getString("facebook_id").equals(user.facebookId)) {
                    throw new ApiError("You can only delete your own feedback");
                }
                comments.remove(c);
                return ok().put("comment_id", id).put("restaurant_id", c.getString("restaurant_id"));
            }
        }
        throw new ApiError("Feedback not found: " + id);
    }

    private JSONObject useRedeem(JSONObject req) throws ApiError, JSONException {
        User user = need();
        JSONObject d = redeem(req);
        checkAvailable(d);
        String redeemToken = randomHex();
        redeemTokens.put(user.facebookId + "/" + d.getString("id"), redeemToken);
        return ok().put("redeem_id", d.getString("id")).put("redeem_token", redeemToken);
    }

    private JSONObject confirmRedeem(JSONObject req) throws ApiError, JSONException {
        User user = need();
        JSONObject d = redeem(req);
        String id = d.getString("id"), key = user.facebookId + "/" + id;
        String issued = redeemTokens.get(key);
        if (issued == null) {
            throw new ApiError("No redeem in progress, please press Redeem again");
        }
        checkAvailable(d);
        String expected = sha1(issued + token + restaurantOf(d).getString("pin"));
        if (!expected.equals(req.optString("redeem_confirm_token").trim().toLowerCase(Locale.ROOT))) {
            throw new ApiError("Wrong PIN");
        }
        redeemTokens.remove(key);
        stock.put(id, stock.get(id) - 1);
        redeemCount.put(id, redeemCount.get(id) + 1);
        user.points += d.optInt("points", 0);
        String reference = String.format(Locale.ROOT, "QP%s-%04d", id, ++referenceSeq);
        return ok().put("redeem_id", id).put("reference_code", reference).put("points", user.points);
    }

    private JSONObject getCampaign(JSONObject req) throws ApiError, JSONException {
        JSONObject c = campaigns.get(req.optString("campaign_id").trim());
        if (c == null) {
            throw new ApiError("Campaign not found: " + req.optString("campaign_id"));
        }
        return ok().put("campaign", campaignJson(c));
    }

    private JSONObject getNotificaiton() throws ApiError, JSONException {
        User user = need();
        JSONArray items = new JSONArray();
        for (JSONObject n : notifications) {
            String created = n.getString("created");
            items.put(new JSONObject().put("id", n.getString("id")).put("title", n.getString("title"))
                    .put("message", n.getString("message")).put("time_text_en", ago(created, false))
                    .put("time_text_th", ago(created, true)).put("is_read", user.readNotify.contains(n.getString("id")) ? 1 : 0)
                    .put("ext", n.getJSONObject("ext").toString()));
        }
        return ok().put("notify", items).put("unread", unread(user));
    }

    private JSONObject readNotify(JSONObject req) throws ApiError, JSONException {
        User user = need();
        String id = req.optString("id").trim();
        for (JSONObject n : notifications) {
            if (n.getString("id").equals(id)) {
                user.readNotify.add(id);
                return ok().put("id", id).put("unread", unread(user));
            }
        }
        throw new ApiError("Notification not found: " + id);
    }

    // ---------------------------------------------------------------- JSON building

    private JSONObject userJson(User u) throws JSONException {
        return new JSONObject().put("facebook_id", u.facebookId).put("display_name", u.name).put("email", u.email)
                .put("api_version", data.optString("api_version")).put("min_api_version", data.optString("min_api_version"))
                .put("avatar_url", image("avatar.png")).put("points", u.points)
                .put("restaurant_fav_count", u.favRestaurants.size()).put("redeem_fav_count", u.favRedeems.size())
                .put("notify", u.notify).put("notify_nearby", u.notifyNearby).put("notify_news", u.notifyNews)
                .put("notify_promotion", u.notifyPromotion);
    }

    private JSONObject restaurantJson(JSONObject r, boolean full) throws JSONException {
        String id = r.getString("id");
        JSONObject o = copy(r, new JSONObject(), "id", "name_en", "name_th", "restaurant_type_en", "restaurant_type_th",
                "detail_en", "detail_th", "facebook", "website");
        o.put("price_range", data.getJSONObject("price_range_list_th").optString(r.optString("price_range"), ""))
                .put("status", "1").put("bannerurl", image(r.optString("banner"))).put("rating", r.optDouble("rating", 0))
                .put("rating_avg", ratingAverage(id)).put("favourite_count", favouriteCount(id))
                .put("favourited", me != null && me.favRestaurants.contains(id));
        JSONArray branchList = new JSONArray();
        for (JSONObject b : byDistance(list(r.getJSONArray("branches")))) {
            branchList.put(copy(b, new JSONObject(), "id", "restaurant_id", "branch_name_en", "branch_name_th", "telephone",
                    "address_en", "address_th", "province_en", "province_th", "open_time_en", "open_time_th", "travel_en",
                    "travel_th", "latitude", "longitude", "tables", "features_en", "features_th")
                    .put("distance_en", distanceText(b, false)).put("distance_th", distanceText(b, true)));
        }
        o.put("branches", branchList).put("branch_id", branchList.getJSONObject(0).getString("id"));
        if (full) {
            JSONArray photos = new JSONArray(), redeemList = new JSONArray(), commentList = new JSONArray();
            JSONArray files = r.optJSONArray("photos");
            for (int i = 0; files != null && i < files.length(); i++) {
                photos.put(image(files.getString(i)));
            }
            for (JSONObject d : redeems.values()) {
                if (d.getString("restaurant_id").equals(id)) {
                    redeemList.put(redeemJson(d, false));
                }
            }
            for (int i = comments.size() - 1; i >= 0; i--) {
                JSONObject c = comments.get(i);
                if (c.getString("restaurant_id").equals(id)) {
                    commentList.put(copy(c, new JSONObject(), "comment_id", "comment", "rating", "name", "facebook_id", "created")
                            .put("avatar_url", image("avatar.png")).put("time_text_en", ago(c.getString("created"), false))
                            .put("time_text_th", ago(c.getString("created"), true)));
                }
            }
            o.put("photos", photos).put("redeems", redeemList).put("comments", commentList);
            JSONObject review = r.optJSONObject("review");
            if (review != null) {
                o.put("reviews", copy(review, new JSONObject(), "title_en", "title_th", "name", "facebook_id", "rating", "url")
                        .put("avatar_url", image("avatar.png")));
            }
        }
        return o;
    }

    private JSONObject redeemJson(JSONObject d, boolean withRestaurant) throws JSONException {
        String id = d.getString("id");
        boolean available = available(d);
        JSONObject o = copy(d, new JSONObject(), "id", "restaurant_id", "redeem_name_en", "redeem_name_th", "condition_en",
                "condition_th", "detail_en", "detail_th", "type", "valid_from", "valid_thru");
        o.put("time_text_en", period(d, false)).put("time_text_th", period(d, true)).put("bannerurl", image(d.optString("banner")))
                .put("redeem_count", String.valueOf(redeemCount.get(id))).put("status", available ? "1" : "0")
                .put("avaliable", available).put("favourited", me != null && me.favRedeems.contains(id));
        if (withRestaurant) {
            o.put("restaurant", restaurantJson(restaurantOf(d), false));
        }
        return o;
    }

    private JSONObject campaignJson(JSONObject c) throws JSONException {
        JSONObject o = copy(c, new JSONObject(), "id", "campaign_name_en", "campaign_name_th", "condition_en", "condition_th",
                "detail_en", "detail_th", "valid_from", "valid_thru");
        JSONArray redeemList = new JSONArray();
        JSONArray ids = c.getJSONArray("redeems");
        for (int i = 0; i < ids.length(); i++) {
            redeemList.put(redeemJson(redeems.get(ids.getString(i)), true));
        }
        return o.put("bannerurl", image(c.optString("banner"))).put("time_text_en", period(c, false))
                .put("time_text_th", period(c, true)).put("redeems", redeemList);
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "ok");
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("status", "error").put("message", message).put("msg", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The caller's user; refuses a request without a known access_token. */
    private User need() throws ApiError {
        if (me == null) {
            throw new ApiError(token.length() == 0 ? "Please sign in first" : "Invalid access token, please sign in again");
        }
        return me;
    }

    private JSONObject branch(JSONObject req) throws ApiError {
        JSONObject b = branches.get(req.optString("branch_id").trim());
        if (b == null) {
            throw new ApiError("Branch not found: " + req.optString("branch_id"));
        }
        return b;
    }

    private JSONObject redeem(JSONObject req) throws ApiError {
        JSONObject d = redeems.get(req.optString("redeem_id").trim());
        if (d == null) {
            throw new ApiError("Promotion not found: " + req.optString("redeem_id"));
        }
        return d;
    }

    private JSONObject restaurantOf(JSONObject redeem) {
        return restaurants.get(redeem.optString("restaurant_id"));
    }

    private List<JSONObject> recentOf(User user) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (String id : user != null ? user.recent : new LinkedList<String>()) {
            result.add(restaurants.get(id));
        }
        return result;
    }

    private boolean isDessert(JSONObject r) {
        return r.optString("food_type").equals(data.optString("dessert_food_type"));
    }

    private boolean available(JSONObject d) {
        String today = format("yyyy-MM-dd", new Date());
        return stock.get(d.optString("id")) > 0 && d.optString("valid_from").compareTo(today) <= 0
                && d.optString("valid_thru").compareTo(today) >= 0;
    }

    private void checkAvailable(JSONObject d) throws ApiError {
        if (!available(d)) {
            throw new ApiError(stock.get(d.optString("id")) > 0 ? "This promotion is not valid today" : "This promotion is sold out");
        }
    }

    private boolean filters(JSONObject r, String foodType, String priceRange, String radius) {
        if (foodType.length() > 0 && !foodType.equals(r.optString("food_type"))
                || priceRange.length() > 0 && !priceRange.equals(r.optString("price_range"))) {
            return false;
        }
        try {
            return radius.length() == 0 || !hasLocation || nearest(r) <= Double.parseDouble(radius);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private static String restaurantText(JSONObject r) {
        return text(r, "name_en", "name_th", "restaurant_type_en", "restaurant_type_th");
    }

    private static String text(JSONObject o, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(o.optString(key).toLowerCase(Locale.ROOT)).append('\n');
        }
        return sb.toString();
    }

    private int favouriteCount(String restaurantId) {
        int count = 0;
        for (User u : usersByFacebookId.values()) {
            count += u.favRestaurants.contains(restaurantId) ? 1 : 0;
        }
        return count;
    }

    private double ratingAverage(String restaurantId) {
        double sum = 0;
        int count = 0;
        for (JSONObject c : comments) {
            if (c.optString("restaurant_id").equals(restaurantId)) {
                sum += c.optDouble("rating", 0);
                count++;
            }
        }
        return count == 0 ? 0 : Math.round(sum * 10 / count) / 10.0;
    }

    private int unread(User user) {
        int count = 0;
        for (JSONObject n : notifications) {
            count += user.readNotify.contains(n.optString("id")) ? 0 : 1;
        }
        return count;
    }

    /** Km from the request's location to a branch (haversine). */
    private double distance(JSONObject b) {
        double dLat = Math.toRadians(b.optDouble("latitude", 0) - lat), dLon = Math.toRadians(b.optDouble("longitude", 0) - lon);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(b.optDouble("latitude", 0))) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Km to a restaurant's nearest branch; for a branch, to that branch; for a promotion, to its restaurant. */
    private double nearest(JSONObject o) {
        if (o.has("latitude")) {
            return distance(o);
        }
        if (!o.has("branches")) {
            return nearest(restaurantOf(o));
        }
        double best = Double.MAX_VALUE;
        for (JSONObject b : list(o.optJSONArray("branches"))) {
            best = Math.min(best, distance(b));
        }
        return best;
    }

    /** Nearest first when the request carries a location, else in the given order. */
    private List<JSONObject> byDistance(Collection<JSONObject> items) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(items);
        if (hasLocation) {
            Collections.sort(sorted, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(nearest(a), nearest(b));
                }
            });
        }
        return sorted;
    }

    private String distanceText(JSONObject b, boolean th) {
        if (!hasLocation) {
            return "";
        }
        double km = distance(b);
        if (km < 1) {
            return Math.round(km * 1000) + (th ? " ม." : " m");
        }
        return String.format(Locale.ROOT, "%.1f", km) + (th ? " กม." : " km");
    }

    private static String day(String date, boolean th) {
        int y = Integer.parseInt(date.substring(0, 4)), m = Integer.parseInt(date.substring(5, 7));
        int d = Integer.parseInt(date.substring(8, 10));
        return th ? d + " " + MONTHS_TH[m - 1] + " " + (y + 543) : d + " " + MONTHS_EN[m - 1] + " " + y;
    }

    private static String period(JSONObject o, boolean th) {
        return (th ? "ใช้ได้ " : "Valid ") + day(o.optString("valid_from"), th) + " - " + day(o.optString("valid_thru"), th);
    }

    /** "5 minutes ago" style text for a "yyyy-MM-dd HH:mm:ss" time; the date itself after a week. */
    private static String ago(String created, boolean th) {
        long minutes;
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            minutes = Math.max(0, (System.currentTimeMillis() - f.parse(created).getTime()) / 60000);
        } catch (ParseException e) {
            return created;
        }
        if (minutes < 1) {
            return th ? "เมื่อสักครู่" : "just now";
        } else if (minutes < 60) {
            return minutes + (th ? " นาทีที่แล้ว" : minutes == 1 ? " minute ago" : " minutes ago");
        } else if (minutes < 24 * 60) {
            return minutes / 60 + (th ? " ชั่วโมงที่แล้ว" : minutes < 120 ? " hour ago" : " hours ago");
        } else if (minutes < 7 * 24 * 60) {
            return minutes / 1440 + (th ? " วันที่แล้ว" : minutes < 2880 ? " day ago" : " days ago");
        }
        return day(created, th);
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    private String image(String file) {
        return "http://" + host + "/images/" + file;
    }

    private static JSONObject copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String key : keys) {
            to.put(key, from.has(key) ? from.get(key) : "");
        }
        return to;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            result.add(array.optJSONObject(i));
        }
        return result;
    }

    private static double number(JSONObject o, String key) {
        double value = o.optDouble(key, 0);
        return Double.isNaN(value) || Double.isInfinite(value) ? 0 : value;
    }

    /** true, 1, "1" and "true" count as set. */
    private static boolean flag(JSONObject o, String key) {
        Object value = o.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && (value.toString().equals("1") || value.toString().equalsIgnoreCase("true"));
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static String sha1(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
