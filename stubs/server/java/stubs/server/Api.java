/*
 * Replacement of the app's API server, under /api/: the paths of net/ClientApi that the app calls
 * and the older screens' two loopj paths (res/values/older_values.xml). Each answer is computed
 * from the request and the in-memory state; reply shapes follow the app's beans as fastjson reads
 * them (JSON key = getter/setter name). Errors are {"message": ...} with a 4xx.
 *
 * Every request carries user_id, user_token and udid (ValbenexApiModule.TokenInterceptor): with
 * user_id > 0 the token must be one this server issued to that user (else 401), otherwise the
 * caller is the anonymous device named by udid.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubs.server.ApiServer.ApiException;
import stubs.server.ApiServer.Req;
import stubs.server.Model.*;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {

    private record Route(String method, Pattern pattern, Function<Req, Object> handler) {
    }

    private static final Set<String> AUTH_PARAMS = Set.of("user_id", "user_token", "udid");
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final List<String> CONSIGNEE_FIELDS =
            List.of("name", "phone", "country", "province", "city", "county", "detail_address", "postcode");

    private final String host;
    private final JSONObject cat;
    private final Map<Integer, JSONObject> countries = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> pois = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> planners = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> tours = new LinkedHashMap<>();
    private final Set<String> images = new LinkedHashSet<>();
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    // state (cleared by reset)
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Account> devices = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, Integer> giftsTaken = new HashMap<>();
    private int nextId;

    Api(String host) {
        this.host = host;
        try (InputStream in = Api.class.getResourceAsStream("/catalogue.json")) {
            if (in == null) throw new IllegalStateException("/catalogue.json is not on the class path");
            cat = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        index("countries", countries);
        index("pois", pois);
        index("planners", planners);
        index("tours", tours);
        collectImages(cat);
        routes();
        reset();
    }

    private void index(String key, Map<Integer, JSONObject> into) {
        for (Object o : cat.getJSONArray(key)) into.put(((JSONObject) o).getInteger("id"), (JSONObject) o);
    }

    private void collectImages(Object node) {
        if (node instanceof JSONObject) {
            ((JSONObject) node).values().forEach(this::collectImages);
        } else if (node instanceof JSONArray) {
            ((JSONArray) node).forEach(this::collectImages);
        } else if (node instanceof String && ((String) node).startsWith("/img/")) {
            images.add((String) node);
        }
    }

    boolean catalogueImage(String path) {
        return images.contains(path);
    }

    synchronized void reset() {
        users.clear();
        devices.clear();
        codes.clear();
        giftsTaken.clear();
        nextId = 1000;
    }

    private void routes() {
        // users and sessions
        route("POST", "sessions/auth", this::auth);
        route("POST", "verifications/generate", this::sendCode);
        route("GET", "users/(\\d+)", r -> {
            JSONObject o = userJson(self(r, r.groupInt(1)), r.p("udid"));
            o.put("authentication_token", r.p("user_token"));   // the app saves this user as it is
            return o;
        });
        route("PUT", "users/(\\d+)", this::updateUser);
        route("PUT", "users/(\\d+)/phone", this::updatePhone);
        route("GET", "users/(\\d+)/consignees", this::consignees);
        route("POST", "users/(\\d+)/consignees", this::addConsignee);
        route("PUT", "consignees/(\\d+)", this::updateConsignee);
        route("DELETE", "consignees/(\\d+)", this::deleteConsignee);
        // trips
        route("GET", "trips", this::trips);
        route("POST", "trips/step/countries", this::stepCountries);
        route("POST", "trips/filter/country", this::filterCountry);
        route("POST", "trips/step/self_drive", this::selfDrive);
        route("POST", "trips/filter", this::filter);
        route("GET", "trips/([^/]+)", this::trip);
        route("DELETE", "trips/([^/]+)", this::deleteTrip);
        route("PUT", "trips/([^/]+)", this::arriveDate);
        route("GET", "trips/([^/]+)/schedules", this::schedules);
        route("GET", "trips/([^/]+)/schedules/(\\d+)", this::scheduleDetails);
        route("GET", "trips/([^/]+)/pois/like", r -> likedPois(trip(r, r.group(1))));
        route("GET", "trips/([^/]+)/tasks", this::tasks);
        route("PUT", "tasks/(\\d+)", this::putTask);
        route("GET", "pois/(\\d+)", r -> poiDetail(poi(r.groupInt(1))));
        // planners, tours, gifts
        route("GET", "planners", r -> jsonList(planners.values(), this::plannerJson));
        route("GET", "planners/(\\d+)/places", this::plannerPlaces);
        route("GET", "planners/(\\d+)/reviews", this::plannerReviews);
        route("GET", "tours", r -> j("items", jsonList(tours.values(), this::tourJson)));
        route("GET", "tours/(\\d+)/timelines", this::timelines);
        route("GET", "tours/(\\d+)/gift", this::rushGift);
        route("PUT", "gifts/(\\d+)", this::putGift);
        route("GET", "users/(\\d+)/gifts", this::gifts);
        // tickets
        route("GET", "unread_messages_count", r -> j("count", user(r).account.tickets.stream().mapToInt(t -> t.unread).sum()));
        route("GET", "tickets", r -> j("items", jsonList(user(r).account.tickets, t -> ticketJson(user(r).account, t))));
        route("POST", "tickets", this::postTicket);
        route("GET", "tickets/(\\d+)", r -> ticketJson(user(r).account, ticket(r)));
        route("GET", "tickets/(\\d+)/messages", this::messages);
        route("POST", "tickets/(\\d+)/messages", this::postMessage);
        // orders
        route("POST", "app_orders", this::postOrder);
        route("GET", "app_orders", this::orders);
        route("GET", "app_orders/(\\d+)", this::charge);
        // albums and places
        route("POST", "album_story/books", r -> save(r, acc(r).books, null, null));
        route("PUT", "album_story/books/([^/]+)", r -> update(r, acc(r).books));
        route("POST", "album_story/books/([^/]+)/days", r -> save(r, acc(r).days, "book_id", acc(r).books));
        route("PUT", "album_story/days/([^/]+)", r -> update(r, acc(r).days));
        route("POST", "album_story/days/([^/]+)/stories", r -> save(r, acc(r).stories, "day_id", acc(r).days));
        route("PUT", "album_story/stories/([^/]+)", r -> update(r, acc(r).stories));
        route("DELETE", "album_story/stories/([^/]+)", r -> delete(r, acc(r).stories));
        route("POST", "album_story/stories/([^/]+)/images", r -> save(r, acc(r).images, "story_id", acc(r).stories));
        route("PUT", "album_story/images/([^/]+)", r -> update(r, acc(r).images));
        route("DELETE", "album_story/images/([^/]+)", r -> delete(r, acc(r).images));
        route("GET", "album_story/recommend_images", this::recommendImages);
        route("GET", "album_story/books/([^/]+)/get_price", r -> price(acc(r), book(r, r.group(1)), printCount(r)));
        route("POST", "album_story/books/([^/]+)/album_orders", this::albumOrder);
        route("POST", "places/is_china", this::isChina);
        route("GET", "places/place_search", this::placeSearch);
        route("GET", "places/location_search", this::locationSearch);
    }

    private void route(String method, String regex, Function<Req, Object> handler) {
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    synchronized Object dispatch(Req r) {
        String path = r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern().matcher(path);
            if (m.matches()) {
                pathKnown = true;
                if (route.method().equals(r.method)) {
                    r.match = m;
                    return route.handler().apply(r);
                }
            }
        }
        throw new ApiException(pathKnown ? 405 : 404, (pathKnown ? "Method not allowed: " : "Not found: ") + r.method + " /api/" + path);
    }

    // ------------------------------------------------------------------ helpers

    static ApiException err(int status, String message) {
        return new ApiException(status, message);
    }

    static JSONObject j(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static <T> JSONArray jsonList(Iterable<T> items, Function<T, Object> f) {
        JSONArray a = new JSONArray();
        for (T t : items) a.add(f.apply(t));
        return a;
    }

    /** The value of the key, else 404 with the message. */
    static <K, V> V found(Map<K, V> map, K key, String message) {
        V v = map.get(key);
        if (v == null) throw err(404, message);
        return v;
    }

    /** The first item that matches, else 404 with the message. */
    static <T> T found(List<T> items, Predicate<T> match, String message) {
        return items.stream().filter(match).findFirst().orElseThrow(() -> err(404, message));
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    static String need(Req r, String key) {
        String v = r.p(key);
        if (blank(v)) throw err(422, "Missing parameter: " + key);
        return v.trim();
    }

    static int intParam(Req r, String key, int def) {
        String v = r.p(key);
        if (blank(v)) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw err(422, "Not a number: " + key + "=" + v);
        }
    }

    static List<Integer> ids(String s) {
        List<Integer> out = new ArrayList<>();
        if (blank(s)) return out;
        for (String part : s.split(",")) {
            if (blank(part)) continue;
            try {
                out.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                throw err(422, "Not an id: " + part);
            }
        }
        return out;
    }

    private String url(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") ? path : host + "/files" + path;
    }

    private String page(String name) {
        return host + "/pages/" + name;
    }

    private int newId() {
        return ++nextId;
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    // ------------------------------------------------------------------ who is calling

    /** The logged-in user, null for an anonymous device; 401 when the token is not this user's. */
    private User caller(Req r) {
        String id = r.p("user_id");
        int uid;
        try {
            uid = blank(id) ? 0 : Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            throw err(401, "Bad user id, please log in again");
        }
        if (uid <= 0) return null;
        User u = users.get(uid);
        String tok = r.p("user_token");
        if (u == null || blank(tok) || !u.tokens.contains(tok)) throw err(401, "Your login has expired, please log in again");
        return u;
    }

    private Account acc(Req r) {
        User u = caller(r);
        if (u != null) return u.account;
        String udid = r.p("udid");
        if (blank(udid)) throw err(401, "Unknown device (no udid)");
        return devices.computeIfAbsent(udid.trim(), k -> new Account());
    }

    private User user(Req r) {
        User u = caller(r);
        if (u == null) throw err(401, "Please log in first");
        return u;
    }

    private User self(Req r, int id) {
        User u = user(r);
        if (u.id != id) throw err(403, "This is not your account");
        return u;
    }

    // ------------------------------------------------------------------ users and sessions

    private JSONObject userJson(User u, String udid) {
        JSONObject o = j("id", u.id, "udid", udid);
        o.putAll(u.profile);
        o.put("avatar_url", url(u.profile.get("avatar_url")));
        return o;
    }

    /** The user with a fresh token (answer of sessions/auth). */
    private JSONObject session(User u, Req r) {
        String tok = token();
        u.tokens.add(tok);
        JSONObject o = userJson(u, r.p("udid"));
        o.put("authentication_token", tok);
        return o;
    }

    /**
     * A new user takes over what the calling device did anonymously (its trips and its chance);
     * the device starts again empty, without a second free chance.
     */
    private User newUser(Req r) {
        User u = new User();
        u.id = newId();
        String udid = r.p("udid");
        if (!blank(udid) && devices.containsKey(udid)) {
            u.account = devices.remove(udid);
            devices.put(udid, new Account());
            devices.get(udid).chances = 0;
        }
        users.put(u.id, u);
        return u;
    }

    private User byPhone(String phone) {
        return users.values().stream().filter(u -> phone.equals(u.profile.get("phone"))).findFirst().orElse(null);
    }

    private void checkCode(String phone, String code) {
        if (!PHONE.matcher(phone).matches()) throw err(422, "Invalid phone number");
        if (code == null || !code.equals(codes.get(phone))) throw err(422, "Wrong verification code");
        codes.remove(phone);
    }

    private Object auth(Req r) {
        String uid = need(r, "uid");
        String provider = need(r, "provider");
        need(r, "token");
        User u = users.values().stream().filter(x -> provider.equals(x.provider) && uid.equals(x.providerUid))
                .findFirst().orElse(null);
        if (u == null) {
            u = newUser(r);
            u.provider = provider;
            u.providerUid = uid;
            u.profile.put("name", blank(r.p("name")) ? provider + " user" : r.p("name"));
        }
        return session(u, r);
    }

    private Object sendCode(Req r) {
        String phone = need(r, "phone");
        if (!PHONE.matcher(phone).matches()) throw err(422, "Invalid phone number");
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(phone, code);
        // No SMS is sent here, unlike a real phone verification, which delivers the code to the
        // phone. The four-digit code (1000 to 9999) is only printed to standard output and kept in
        // codes, where checkCode and verificationCode read it.
        System.out.println("verification code for " + phone + ": " + code);
        return null;
    }

    synchronized String verificationCode(String phone) {
        return codes.get(phone);
    }

    private Object updateUser(Req r) {
        User u = self(r, r.groupInt(1));
        if (r.p("name") != null && blank(r.p("name"))) throw err(422, "The name can't be empty");
        if (r.p("gender") != null && !List.of("male", "female").contains(r.p("gender"))) throw err(422, "Gender is male or female");
        String phone = r.p("phone");
        if (!blank(phone) && !phone.equals(u.profile.get("phone"))) throw err(422, "Change the phone number with a verification code");
        for (String k : List.of("name", "gender", "birthdate", "country", "province", "city", "county", "avatar_url")) {
            if (r.p(k) != null) u.profile.put(k, r.p(k));
        }
        return null;
    }

    private Object updatePhone(Req r) {
        User u = self(r, r.groupInt(1));
        String phone = need(r, "phone");
        checkCode(phone, need(r, "code"));
        User other = byPhone(phone);
        if (other != null && other != u) throw err(422, "This phone number belongs to another account");
        u.profile.put("phone", phone);
        return null;
    }

    private JSONObject consigneeJson(Consignee c) {
        JSONObject o = j("id", c.id);
        for (String k : CONSIGNEE_FIELDS) {
            o.put(k, c.fields.getOrDefault(k, ""));
        }
        o.put("is_default", c.isDefault);
        return o;
    }

    private Object consignees(Req r) {
        return jsonList(self(r, r.groupInt(1)).account.consignees.values(), this::consigneeJson);
    }

    private void fillConsignee(Consignee c, Req r) {
        for (String k : CONSIGNEE_FIELDS) {
            if (r.p(k) != null) c.fields.put(k, r.p(k).trim());
        }
        for (String k : List.of("name", "phone", "detail_address")) {
            if (blank(c.fields.get(k))) throw err(422, "Missing " + k.replace('_', ' ') + " of the address");
        }
        if (r.p("is_default") != null) c.isDefault = Boolean.parseBoolean(r.p("is_default")) || r.p("is_default").equals("1");
    }

    private void oneDefault(Account a, Consignee c) {
        if (c.isDefault) {
            a.consignees.values().forEach(x -> x.isDefault = x == c);
        } else if (a.consignees.values().stream().noneMatch(x -> x.isDefault) && !a.consignees.isEmpty()) {
            a.consignees.values().iterator().next().isDefault = true;
        }
    }

    private Object addConsignee(Req r) {
        Account a = self(r, r.groupInt(1)).account;
        Consignee c = new Consignee();
        fillConsignee(c, r);
        c.id = newId();
        a.consignees.put(c.id, c);
        oneDefault(a, c);
        return j("id", String.valueOf(c.id));
    }

    private Consignee consignee(Account a, int id) {
        return found(a.consignees, id, "No such address");
    }

    private Object updateConsignee(Req r) {
        Account a = user(r).account;
        Consignee c = consignee(a, r.groupInt(1));
        fillConsignee(c, r);
        oneDefault(a, c);
        return null;
    }

    private Object deleteConsignee(Req r) {
        Account a = user(r).account;
        Consignee c = consignee(a, r.groupInt(1));
        a.consignees.remove(c.id);
        c.isDefault = false;
        oneDefault(a, c);
        return j();
    }

    // ------------------------------------------------------------------ countries and POIs

    private JSONObject countryJson(JSONObject c) {
        return j("id", c.getInteger("id"), "name", c.getString("name"), "groups", c.getJSONArray("groups"));
    }

    private JSONObject poi(int id) {
        return found(pois, id, "No such place: " + id);
    }

    private JSONArray imageList(JSONObject poi) {
        return jsonList(poi.getJSONArray("images"), o -> j("url", url((String) o)));
    }

    private JSONObject customPoi(JSONObject p) {
        return j("id", p.getInteger("id"), "name", p.getString("name"), "en_name", p.getString("en_name"),
                "desc", p.getString("desc"), "category", p.getString("category"), "location", p.getString("location"),
                "image_url", url(p.getJSONArray("images").getString(0)), "lat", p.getDouble("lat"), "lng", p.getDouble("lng"));
    }

    private JSONObject poiDetail(JSONObject p) {
        JSONObject o = customPoi(p);
        o.put("images", imageList(p));
        return o;
    }

    /** The chosen countries: known, open for trips and sharing a group (else 422). */
    private List<JSONObject> chosenCountries(String idsParam, boolean checkGroups) {
        List<Integer> ids = ids(idsParam);
        if (ids.isEmpty()) throw err(422, "Choose at least one country");
        List<JSONObject> out = new ArrayList<>();
        for (int id : new LinkedHashSet<>(ids)) {
            JSONObject c = countries.get(id);
            if (c == null) throw err(404, "No such country: " + id);
            if (!c.getBooleanValue("available")) throw err(422, c.getString("name") + " is not open for trips yet");
            out.add(c);
        }
        if (checkGroups && !combinable(out)) throw err(422, "These countries can't be combined in one trip");
        return out;
    }

    private static boolean combinable(List<JSONObject> cs) {
        Set<Object> common = new LinkedHashSet<>(cs.get(0).getJSONArray("groups"));
        for (JSONObject c : cs) common.retainAll(c.getJSONArray("groups"));
        return !common.isEmpty();
    }

    private static int[] dayRange(List<JSONObject> cs) {
        int min = 0, max = 0;
        for (JSONObject c : cs) {
            min += c.getIntValue("min_day");
            max += c.getIntValue("max_day");
        }
        return new int[]{min, Math.min(max, 21)};
    }

    private Object stepCountries(Req r) {
        Account a = acc(r);
        JSONArray all = jsonList(countries.values(), this::countryJson);
        JSONArray available = new JSONArray();
        for (JSONObject c : countries.values()) {
            if (c.getBooleanValue("available")) available.add(countryJson(c));
        }
        return j("user_available_trip_count", a.chances, "countries", all, "available_countries", available);
    }

    private Object filterCountry(Req r) {
        acc(r);
        List<JSONObject> cs = chosenCountries(r.p("country_ids"), false);
        if (!combinable(cs)) return j("max_day", 0, "days", new JSONArray());
        int[] range = dayRange(cs);
        JSONArray days = new JSONArray();
        for (int d = range[0]; d <= range[1]; d++) days.add(d);
        return j("max_day", range[1], "days", days);
    }

    private Object selfDrive(Req r) {
        acc(r);
        List<JSONObject> cs = chosenCountries(r.p("country_ids"), true);
        int days = intParam(r, "days", 0);
        boolean drive = cs.stream().allMatch(c -> c.getBooleanValue("self_drive")) && (days == 0 || days >= 3);
        return drive ? List.of(true, false) : List.of(false);
    }

    /** The POIs of the countries, taking turns between countries, in catalogue order. */
    private List<JSONObject> candidates(List<JSONObject> cs) {
        List<List<JSONObject>> per = new ArrayList<>();
        for (JSONObject c : cs) {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject p : pois.values()) {
                if (p.getIntValue("country_id") == c.getIntValue("id")) list.add(p);
            }
            per.add(list);
        }
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; out.size() < per.stream().mapToInt(List::size).sum(); i++) {
            for (List<JSONObject> list : per) {
                if (i < list.size()) out.add(list.get(i));
            }
        }
        return out;
    }

    /** trips/filter: the next POI to swipe, or with create=true the trip made of the liked ones. */
    private Object filter(Req r) {
        Account a = acc(r);
        List<JSONObject> cs = chosenCountries(r.p("country_ids"), true);
        int days = intParam(r, "days", 0);
        int[] range = dayRange(cs);
        if (days != 0 && (days < range[0] || days > range[1])) {
            throw err(422, "Choose between " + range[0] + " and " + range[1] + " days");
        }
        List<JSONObject> candidates = candidates(cs);
        List<Integer> liked = ids(r.p("liked_poi_ids"));
        Set<Integer> seen = new LinkedHashSet<>(liked);
        seen.addAll(ids(r.p("ignored_poi_ids")));
        if (!Boolean.parseBoolean(r.p("create"))) {
            for (JSONObject p : candidates) {
                if (!seen.contains(p.getInteger("id"))) return customPoi(p);
            }
            throw err(404, "No more places for this choice");
        }
        if (liked.isEmpty()) throw err(422, "Like at least one place first");
        if (a.chances <= 0) throw err(403, "No trip chance left: buy one more or share a trip to earn one");
        for (int id : liked) {
            if (candidates.stream().noneMatch(p -> p.getIntValue("id") == id)) {
                throw err(422, "Place " + id + " is not in the chosen countries");
            }
        }
        Trip t = new Trip();
        t.seq = newId();
        t.uuid = UUID.randomUUID().toString();
        for (JSONObject c : cs) t.countryIds.add(c.getInteger("id"));
        List<Integer> catalogueOrder = new ArrayList<>(pois.keySet());
        t.liked = new ArrayList<>(new LinkedHashSet<>(liked));
        t.liked.sort(Comparator.comparingInt(catalogueOrder::indexOf));
        t.days = days != 0 ? days : Math.max(range[0], Math.min(range[1], t.liked.size()));
        t.selfDrive = Boolean.parseBoolean(r.p("self_drive"));
        StringBuilder names = new StringBuilder();
        for (JSONObject c : cs) names.append(names.length() == 0 ? "" : " & ").append(c.getString("name"));
        t.title = names + " in " + t.days + " days";
        t.plannerId = planners.values().stream()
                .filter(p -> p.getJSONArray("country_ids").contains(t.countryIds.get(0)))
                .map(p -> p.getInteger("id")).findFirst().orElse(planners.keySet().iterator().next());
        t.createdMs = System.currentTimeMillis();
        t.countdown = cat.getIntValue("trip_countdown_seconds");
        makeTasks(t);
        a.trips.put(t.uuid, t);
        a.chances--;
        return tripJson(t, true);
    }

    // ------------------------------------------------------------------ trips

    /** POI ids per day (index 0 = day 1), liked POIs spread over the days in order. */
    private static List<List<Integer>> perDay(Trip t) {
        List<List<Integer>> days = new ArrayList<>();
        for (int d = 0; d < t.days; d++) days.add(new ArrayList<>());
        int n = t.liked.size();
        for (int i = 0; i < n; i++) days.get((int) ((long) i * t.days / n)).add(t.liked.get(i));
        return days;
    }

    private LocalDate arrive(Trip t) {
        return t.arriveDate == null ? null : LocalDate.parse(t.arriveDate);
    }

    private JSONObject tripJson(Trip t, boolean full) {
        JSONObject first = pois.get(t.liked.get(0));
        String state;
        long countdown = 0;
        int nextPushDay = 0, nextPushIn = 0;
        String nextPushTime = "";
        long elapsed = (System.currentTimeMillis() - t.createdMs) / 1000;
        LocalDate today = LocalDate.now();
        LocalDate arrive = arrive(t);
        if (elapsed < t.countdown) {
            // the overview is ready at once; the planner then works the days one by one
            state = "making";
            countdown = t.countdown - elapsed;
            nextPushDay = (int) (elapsed * t.days / t.countdown) + 1;
            nextPushIn = (int) ((long) nextPushDay * t.countdown / t.days - elapsed);
        } else if (arrive == null || today.isBefore(arrive)) {
            state = "preparing";
        } else if (ChronoUnit.DAYS.between(arrive, today) < t.days) {
            state = "started";
            nextPushDay = (int) ChronoUnit.DAYS.between(arrive, today) + 1;
            nextPushTime = today.plusDays(1) + " 08:00";
        } else {
            state = "returned";
        }
        long done = t.tasks.stream().filter(x -> x.done).count();
        JSONObject o = j("uuid", t.uuid, "state", state, "countdown", countdown, "title", t.title,
                "horizontal_cover_url", url(first.getJSONArray("images").getString(0)),
                "arrive_date", t.arriveDate, "next_push_time", nextPushTime, "next_push_day", nextPushDay,
                "next_push_in", nextPushIn, "task_complete_percent", t.tasks.isEmpty() ? 0f : (float) done / t.tasks.size(),
                "url", page("trip?uuid=" + t.uuid), "icon_url", url(countries.get(t.countryIds.get(0)).getString("image")),
                "planner", plannerJson(planners.get(t.plannerId)),
                "countries", jsonList(t.countryIds, id -> countryJson(countries.get(id))), "ticket_id", t.ticketId,
                "share_url", page("share?trip=" + t.uuid), "read", t.read, "days", t.days);
        if (full) o.put("schedules", scheduleList(t));
        return o;
    }


    private JSONObject placeJson(JSONObject p, String transit) {
        return j("id", p.getInteger("id"), "name", p.getString("name"), "en_name", p.getString("en_name"),
                "desc", p.getString("desc"), "category", p.getString("category"), "lat", p.getDouble("lat"),
                "lng", p.getDouble("lng"), "images", imageList(p), "transit", transit);
    }

    /** The POI of a day, or for a free day the last place before it. */
    private JSONObject[] dayPlaces(Trip t, List<List<Integer>> days, int d) {
        List<Integer> ids = days.get(d);
        if (!ids.isEmpty()) return ids.stream().map(pois::get).toArray(JSONObject[]::new);
        int last = t.liked.get(0);
        for (int i = 0; i < d; i++) {
            if (!days.get(i).isEmpty()) last = days.get(i).get(days.get(i).size() - 1);
        }
        JSONObject near = pois.get(last);
        JSONObject free = new JSONObject(new LinkedHashMap<>(near));
        free.putAll(j("id", 0, "name", "Free time in " + near.getString("location"), "en_name", "", "category", "free",
                "desc", "A day of your own around " + near.getString("location") + "."));
        return new JSONObject[]{free};
    }

    private String transit(Trip t, int day, int index) {
        if (day == 0 && index == 0) return "by_plane";
        return t.selfDrive ? "by_rent_car" : index == 0 ? "by_train" : "by_public";
    }

    private JSONArray scheduleList(Trip t) {
        List<List<Integer>> days = perDay(t);
        LocalDate arrive = arrive(t);
        JSONArray out = new JSONArray();
        for (int d = 0; d < t.days; d++) {
            JSONArray places = new JSONArray();
            JSONObject[] ps = dayPlaces(t, days, d);
            for (int i = 0; i < ps.length; i++) places.add(placeJson(ps[i], transit(t, d, i)));
            LocalDate date = arrive == null ? null : arrive.plusDays(d);
            out.add(j("id", t.seq * 100 + d + 1, "day", d + 1, "date", date == null ? "" : date.toString(),
                    "wday", date == null ? "" : date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH),
                    "places", places));
        }
        return out;
    }

    private Object schedules(Req r) {
        Trip t = trip(r, r.group(1));
        List<List<Integer>> days = perDay(t);
        JSONArray out = new JSONArray();
        for (int d = 0; d < t.days; d++) {
            JSONArray details = new JSONArray();
            JSONObject[] ps = dayPlaces(t, days, d);
            for (int i = 0; i < ps.length; i++) {
                JSONObject p = ps[i];
                JSONObject detail = placeJson(p, transit(t, d, i));
                detail.put("location", p.getString("location"));
                detail.put("standard_desc", p.getString("category") + ", about 2 hours");
                JSONObject sp = placeJson(p, null);
                sp.put("start_time", String.format("%02d:00", 9 + 3 * Math.min(i, 4)));
                sp.put("is_like", p.getIntValue("id") != 0);
                detail.put("pois", List.of(sp));
                details.add(detail);
            }
            out.add(details);
        }
        return out;
    }

    /** One day's details (the older screens' loopj path), by the schedule id that scheduleList issues. */
    private Object scheduleDetails(Req r) {
        Trip t = trip(r, r.group(1));
        int d = r.groupInt(2) - t.seq * 100 - 1;
        if (d < 0 || d >= t.days) throw err(404, "No such schedule");
        return ((JSONArray) schedules(r)).get(d);
    }

    private Trip trip(Req r, String uuid) {
        return found(acc(r).trips, uuid, "No such trip");
    }

    private Object trips(Req r) {
        List<Trip> list = new ArrayList<>(acc(r).trips.values());
        Collections.reverse(list);
        return jsonList(list, t -> tripJson(t, false));
    }

    private Object trip(Req r) {
        Trip t = trip(r, r.group(1));
        if (Boolean.parseBoolean(r.p("read"))) t.read = true;
        return tripJson(t, true);
    }

    private Object deleteTrip(Req r) {
        Account a = acc(r);
        Trip t = trip(r, r.group(1));
        a.trips.remove(t.uuid);
        a.tickets.removeIf(x -> x.tripUuid.equals(t.uuid));
        return null;
    }

    private Object arriveDate(Req r) {
        Trip t = trip(r, r.group(1));
        String date = need(r, "arrive_date").replace('/', '-');
        try {
            t.arriveDate = LocalDate.parse(date).toString();
        } catch (DateTimeParseException e) {
            throw err(422, "The arrive date must be yyyy-MM-dd");
        }
        return null;
    }

    private Object likedPois(Trip t) {
        JSONArray out = new JSONArray();
        List<List<Integer>> days = perDay(t);
        for (int d = 0; d < days.size(); d++) {
            for (int id : days.get(d)) {
                JSONObject o = customPoi(pois.get(id));
                o.put("day", d + 1);
                out.add(o);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ tasks

    private void task(Trip t, String group, String icon, String content, String link, int start, int end) {
        Task k = new Task();
        k.id = newId();
        k.group = group;
        k.icon = icon;
        k.content = content;
        k.link = link;
        k.startDay = start;
        k.endDay = end;
        t.tasks.add(k);
    }

    /** Tasks made per trip: two flights, visas, a hotel per stay, transport, one event. */
    private void makeTasks(Trip t) {
        String firstCountry = countries.get(t.countryIds.get(0)).getString("name");
        String lastCountry = countries.get(t.countryIds.get(t.countryIds.size() - 1)).getString("name");
        task(t, "ticket", "by_plane", "Flight to " + firstCountry, page("flights?to=" + t.countryIds.get(0)), 1, 1);
        task(t, "ticket", "by_plane", "Return flight from " + lastCountry, page("flights?from=" + t.countryIds.get(t.countryIds.size() - 1)), t.days, t.days);
        for (int id : t.countryIds) {
            JSONObject c = countries.get(id);
            task(t, "visa", "visa", c.getBooleanValue("visa") ? "Apply for a " + c.getString("name") + " visa"
                    : "No visa needed for " + c.getString("name") + ": check your passport", page("visa?country=" + id), 0, 0);
        }
        List<List<Integer>> days = perDay(t);
        String stay = null;
        int stayStart = 1;
        List<String> stays = new ArrayList<>();
        for (int d = 0; d <= t.days; d++) {
            String loc = d == t.days ? null : dayPlaces(t, days, d)[0].getString("location");
            if (stay != null && !stay.equals(loc)) {
                task(t, "house", "house", "Book a hotel in " + stay, page("hotel?city=" + stay.replace(' ', '+')
                        + "&ci={ci_date}&co={co_date}&ym={checkin_year_month}&md={checkin_monthday}"), stayStart, d);
                stays.add(stay);
            }
            if (stay == null || !stay.equals(loc)) {
                stay = loc;
                stayStart = d + 1;
            }
        }
        if (t.selfDrive) {
            task(t, "traffic", "by_rent_car", "Rent a car for the whole trip", page("traffic?car=1"), 1, t.days);
        } else if (stays.size() > 1) {
            for (int i = 1; i < stays.size(); i++) {
                task(t, "traffic", "by_train", "Train from " + stays.get(i - 1) + " to " + stays.get(i), page("traffic?train=" + i), 0, 0);
            }
        } else {
            task(t, "traffic", "by_public", "Get a transit pass for " + stays.get(0), page("traffic?pass=1"), 1, t.days);
        }
        for (int d = 0; d < days.size(); d++) {
            for (int id : days.get(d)) {
                JSONObject p = pois.get(id);
                if (t.tasks.stream().noneMatch(x -> x.group.equals("event"))
                        && List.of("museum", "sight", "temple").contains(p.getString("category"))) {
                    task(t, "event", "event", "Book entrance tickets for " + p.getString("name"), page("event?poi=" + id), d + 1, d + 1);
                }
            }
        }
        if (t.tasks.stream().noneMatch(x -> x.group.equals("event"))) {
            task(t, "event", "event", "Look for local events during your stay", page("event"), 1, t.days);
        }
    }

    private Object tasks(Req r) {
        Trip t = trip(r, r.group(1));
        // Times of day beside the flight tasks (the ticket page shows the dates itself): the first
        // day's plan starts at its first place, the last day's ends about 2 hours after its last.
        int lastDayPlaces = dayPlaces(t, perDay(t), t.days - 1).length;
        JSONObject o = j("start_time", "09:00",
                "end_time", String.format("%02d:00", 9 + 3 * Math.min(lastDayPlaces - 1, 4) + 2));
        String[][] groups = {{"ticket", "Flights"}, {"visa", "Visa"}, {"house", "Hotels"}, {"traffic", "Transport"}, {"event", "Tickets and events"}};
        for (String[] g : groups) {
            JSONArray items = new JSONArray();
            for (Task k : t.tasks) {
                if (k.group.equals(g[0])) {
                    items.add(j("id", k.id, "content", k.content, "link", k.link, "start_day", k.startDay,
                            "end_day", k.endDay, "done", k.done, "icon", k.icon));
                }
            }
            o.put(g[0], j("title", g[1], "items", items));
        }
        return o;
    }

    private Object putTask(Req r) {
        int id = r.groupInt(1);
        Trip t = trip(r, need(r, "uuid"));
        Task k = found(t.tasks, x -> x.id == id, "No such task in this trip");
        String done = need(r, "done");
        if (!done.equals("true") && !done.equals("false")) throw err(422, "done is true or false");
        k.done = done.equals("true");
        return null;
    }

    // ------------------------------------------------------------------ planners, tours, gifts

    private JSONObject plannerJson(JSONObject p) {
        return j("id", p.getInteger("id"), "name", p.getString("name"), "avatar_url", url(p.getString("avatar")),
                "cover_url", url(p.getString("cover")), "sub_title", p.getString("sub_title"), "bio", p.getString("bio"),
                "desc", page("planner-" + p.getInteger("id")), "destination", p.getString("destination"));
    }

    /** The catalogue's entry of the planner, or null. */
    JSONObject plannerEntry(int id) {
        return planners.get(id);
    }

    private JSONObject planner(Req r) {
        return found(planners, r.groupInt(1), "No such planner");
    }

    /** A LoadMore page: {page, per_page, total_count, items}. */
    static JSONObject pageOf(List<?> all, Req r) {
        int page = intParam(r, "page", 1);
        int per = intParam(r, "per_page", 10);
        if (page < 1 || per < 1 || per > 100) throw err(422, "page starts at 1 and per_page is 1 to 100");
        int from = (int) Math.min(all.size(), (long) (page - 1) * per);
        return j("page", page, "total_count", all.size(),
                "items", new ArrayList<>(all.subList(from, Math.min(all.size(), from + per))));
    }

    private Object plannerPlaces(Req r) {
        JSONObject planner = planner(r);
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject p : pois.values()) {
            if (planner.getJSONArray("country_ids").contains(p.getInteger("country_id"))) {
                for (Object img : p.getJSONArray("images")) {
                    all.add(j("image_url", url((String) img), "desc", p.getString("desc"), "place", p.getString("name")));
                }
            }
        }
        return pageOf(all, r);
    }

    private Object plannerReviews(Req r) {
        List<JSONObject> all = new ArrayList<>();
        for (Object o : planner(r).getJSONArray("reviews")) {
            JSONObject v = (JSONObject) o;
            all.add(j("image_url", url(v.getString("image")), "desc", v.getString("desc"), "place", v.getString("place")));
        }
        return pageOf(all, r);
    }

    private JSONObject tour(int id) {
        return found(tours, id, "No such tour");
    }

    private JSONObject tourJson(JSONObject t) {
        int total = t.getIntValue("gift_total");
        return j("id", t.getInteger("id"), "title", t.getString("title"), "date", t.getString("date"),
                "icon_url", url(t.getString("icon")), "country", countryJson(countries.get(t.getInteger("country_id"))),
                "planner", plannerJson(planners.get(t.getInteger("planner_id"))), "gift_title", t.getString("gift_title"),
                "gift_image_url", url(t.getString("gift_image")), "gift_total", total,
                "gift_taken", Math.min(total, giftsTaken.getOrDefault(t.getInteger("id"), 0)));
    }

    private Object timelines(Req r) {
        JSONObject tour = tour(r.groupInt(1));
        List<JSONObject> all = new ArrayList<>();
        for (Object o : tour.getJSONArray("timeline")) {
            JSONObject e = (JSONObject) o;
            JSONObject p = poi(e.getIntValue("poi"));
            LocalDateTime time = LocalDateTime.parse(e.getString("time").replace(' ', 'T'));
            all.add(j("date", time.toLocalDate().toString(), "image_url", url(p.getJSONArray("images").getString(all.size() % 2)),
                    "desc", e.getString("desc"), "time", time.atZone(ZoneId.systemDefault()).toEpochSecond(),
                    "place", j("name", p.getString("name"))));
        }
        JSONObject page = pageOf(all, r);
        Map<String, JSONArray> byDate = new LinkedHashMap<>();
        for (Object o : (List<?>) page.get("items")) {
            JSONObject e = (JSONObject) o;
            byDate.computeIfAbsent((String) e.remove("date"), k -> new JSONArray()).add(e);
        }
        JSONArray items = new JSONArray();
        byDate.forEach((date, list) -> items.add(j("date", date, "items", list)));
        page.put("items", items);
        return page;
    }

    private JSONObject giftJson(Account a, Gift g) {
        return j("tour", tourJson(tours.get(g.tourId)),
                "state", a.consignees.containsKey(g.consigneeId) ? "Being prepared for shipping" : "Waiting for your address");
    }

    /**
     * Rush a tour's gift: 70000 has it, 70005 has it but no address yet, 70001 rushed today, 70004 none
     * left; 70002 (has addresses) / 70003 (has none) got it now.
     */
    private Object rushGift(Req r) {
        Account a = user(r).account;
        JSONObject tour = tour(r.groupInt(1));
        int tourId = tour.getIntValue("id");
        Gift mine = a.gifts.stream().filter(g -> g.tourId == tourId).findFirst().orElse(null);
        if (mine != null) {
            return mine.consigneeId != 0 ? j("code", 70000, "message", "You already have this gift", "gift_id", mine.id)
                    : j("code", 70005, "message", "Choose where we send your gift", "gift_id", mine.id);
        }
        String today = today();
        if (today.equals(a.rushDays.get(tourId)) || a.gifts.stream().anyMatch(g -> today.equals(g.takenDate))) {
            return j("code", 70001, "message", "You have rushed today, come back tomorrow", "gift_id", 0);
        }
        a.rushDays.put(tourId, today);
        int taken = giftsTaken.getOrDefault(tourId, 0);
        if (taken >= tour.getIntValue("gift_total")) {
            return j("code", 70004, "message", "Sorry, all gifts of this tour are gone", "gift_id", 0);
        }
        giftsTaken.put(tourId, taken + 1);
        Gift g = new Gift();
        g.id = newId();
        g.tourId = tourId;
        g.takenDate = today;
        a.gifts.add(g);
        return a.consignees.isEmpty()
                ? j("code", 70003, "message", "You got " + tour.getString("gift_title") + "! Add an address to receive it", "gift_id", g.id)
                : j("code", 70002, "message", "You got " + tour.getString("gift_title") + "! Choose the address", "gift_id", g.id);
    }

    private Object putGift(Req r) {
        Account a = user(r).account;
        int id = r.groupInt(1);
        Gift g = found(a.gifts, x -> x.id == id, "No such gift");
        g.consigneeId = consignee(a, intParam(r, "consignee_id", 0)).id;
        return null;
    }

    private Object gifts(Req r) {
        Account a = self(r, r.groupInt(1)).account;
        return jsonList(a.gifts, g -> giftJson(a, g));
    }

    // ------------------------------------------------------------------ tickets

    private JSONObject ticketJson(Account a, Ticket k) {
        Trip t = a.trips.get(k.tripUuid);
        return j("id", k.id, "title", "About " + (t == null ? "a trip" : t.title),
                "trip", t == null ? null : tripJson(t, false), "planner", plannerJson(planners.get(k.plannerId)),
                "unread_message_count", k.unread);
    }

    private Ticket ticket(Req r) {
        int id = r.groupInt(1);
        return found(user(r).account.tickets, k -> k.id == id, "No such consultation");
    }

    /** The planner's automatic answer: it makes the unread count grow. */
    private void reply(Ticket k) {
        JSONObject planner = planners.get(k.plannerId);
        String text = k.messages.size() <= 1
                ? "Hi, I'm " + planner.getString("name") + ". Thanks for your question, I'm looking at your trip now."
                : "Noted, I'll take that into account and come back to you soon.";
        k.messages.add(new Msg(text, true));
        k.unread++;
    }

    private Object postTicket(Req r) {
        Account a = user(r).account;
        String uuid = need(r, "trip_id");
        String content = need(r, "content");
        Trip t = a.trips.get(uuid);
        if (t == null) throw err(404, "No such trip");
        Ticket k = a.tickets.stream().filter(x -> x.tripUuid.equals(uuid)).findFirst().orElse(null);
        if (k == null) {
            k = new Ticket();
            k.id = newId();
            k.tripUuid = uuid;
            k.plannerId = t.plannerId;
            a.tickets.add(k);
            t.ticketId = k.id;
        }
        k.messages.add(new Msg(content, false));
        // the ticket as the user just sent it: the planner's answer comes after, still unread
        JSONObject sent = ticketJson(a, k);
        reply(k);
        return sent;
    }

    private Object messages(Req r) {
        Account a = user(r).account;
        Ticket k = ticket(r);
        k.unread = 0;
        Trip t = a.trips.get(k.tripUuid);
        return j("trip", t == null ? null : tripJson(t, false), "planner", plannerJson(planners.get(k.plannerId)),
                "items", jsonList(k.messages, m -> j("content", m.content, "created_at", m.createdAt, "is_reply", m.reply)));
    }

    private Object postMessage(Req r) {
        Ticket k = ticket(r);
        k.messages.add(new Msg(need(r, "content"), false));
        reply(k);
        return null;
    }

    // ------------------------------------------------------------------ orders

    private static String channel(Req r) {
        String ch = need(r, "channel");
        if (!ch.equals("wx") && !ch.equals("alipay")) throw err(422, "Unknown payment channel: " + ch);
        return ch;
    }

    private Order newOrder(Account a, String product, String channel, String amount, String title) {
        Order o = new Order();
        o.id = newId();
        o.orderNo = String.format("VB%tY%<tm%<td%06d", new Date(), o.id);
        o.product = product;
        o.channel = channel;
        o.amount = amount;
        o.title = title;
        o.createdAt = System.currentTimeMillis() / 1000;
        a.orders.add(o);
        return o;
    }

    /** A Ping++-like charge object for an unpaid order. */
    private JSONObject chargeJson(Order o) {
        int cents = new BigDecimal(o.amount).movePointRight(2).intValueExact();
        // A real Ping++ charge carries the channel's signed payment parameters in credential and
        // the payer's address in client_ip. Here livemode and paid are always false, client_ip is
        // fixed, and the credential holds only the order number and the amount in cents, for
        // example "12.50" gives 1250.
        return j("id", "ch_" + token().substring(0, 24), "object", "charge", "created", System.currentTimeMillis() / 1000,
                "livemode", false, "paid", false, "refunded", false, "app", "app_valbenex", "channel", o.channel,
                "order_no", o.orderNo, "client_ip", "127.0.0.1", "amount", cents, "currency", "cny",
                "subject", o.title, "body", o.title, "time_paid", null, "transaction_no", null,
                "credential", j("object", "credential", o.channel, j("order_no", o.orderNo, "amount", cents)),
                "extra", j(), "metadata", j("order_id", o.id, "product", o.product));
    }

    private Object postOrder(Req r) {
        Account a = user(r).account;
        String product = need(r, "product");
        String ch = channel(r);
        JSONObject prices = cat.getJSONObject("prices");
        Order o;
        if (product.equals("chance")) {
            o = newOrder(a, product, ch, prices.getString("chance"), "One more trip plan");
        } else if (product.equals("plan")) {
            Trip t = trip(r, need(r, "trip_uuid"));
            o = newOrder(a, product, ch, prices.getString("plan"), "Planner help: " + t.title);
        } else {
            throw err(422, "Unknown product: " + product);
        }
        return chargeJson(o);
    }

    /** Newest first. No payment reaches this server (the Ping++ stand-in takes none): all are unpaid. */
    private Object orders(Req r) {
        List<Order> list = new ArrayList<>(user(r).account.orders);
        Collections.reverse(list);
        return jsonList(list, o -> j("id", o.id, "order_no", o.orderNo, "amount", o.amount, "product", o.product,
                "state", "unpaid", "title", o.title, "created_at", o.createdAt));
    }

    private Object charge(Req r) {
        int id = r.groupInt(1);
        Order o = found(user(r).account.orders, x -> x.id == id, "No such order");
        o.channel = channel(r);
        return chargeJson(o);
    }

    // ------------------------------------------------------------------ albums

    private Map<String, String> fields(Req r) {
        Map<String, String> f = new LinkedHashMap<>(r.params);
        f.keySet().removeAll(AUTH_PARAMS);
        return f;
    }

    /** Stores an album object as sent (id: the one sent, or a new one), under its parent if any. */
    private Object save(Req r, Map<String, JSONObject> into, String parentKey, Map<String, JSONObject> parents) {
        JSONObject o = new JSONObject(true);
        o.putAll(fields(r));
        if (parentKey != null) {
            if (!parents.containsKey(r.group(1))) throw err(404, "No such " + parentKey.replace("_id", ""));
            o.put(parentKey, r.group(1));
        }
        String id = blank(o.getString("id")) ? UUID.randomUUID().toString() : o.getString("id");
        if (into.containsKey(id)) throw err(422, "Already created: " + id);
        o.put("id", id);
        into.put(id, o);
        return o;
    }

    private JSONObject stored(Req r, Map<String, JSONObject> in) {
        return found(in, r.group(1), "Not found: " + r.group(1));
    }

    private Object update(Req r, Map<String, JSONObject> in) {
        JSONObject o = stored(r, in);
        Map<String, String> f = fields(r);
        f.remove("id");
        o.putAll(f);
        return o;
    }

    /** Removes a story or an image, and a story's images with it; answers nothing. */
    private Object delete(Req r, Map<String, JSONObject> in) {
        JSONObject o = stored(r, in);
        Account a = acc(r);
        in.remove(o.getString("id"));
        a.images.values().removeIf(i -> !a.stories.containsKey(i.getString("story_id")));
        return null;
    }

    private JSONObject book(Req r, String id) {
        return found(acc(r).books, id, "This book is not uploaded yet");
    }

    private static int printCount(Req r) {
        int n = intParam(r, "print_count", 1);
        if (n < 1) throw err(422, "Print at least one copy");
        return n;
    }

    /** Prices a book: pages from its days and stories (2 photos a page), at least the base pages. */
    private JSONObject price(Account a, JSONObject book, int printCount) {
        int days = 0, pages = 2, images = 0;
        for (JSONObject d : a.days.values()) {
            if (!book.getString("id").equals(d.getString("book_id"))) continue;
            days++;
            pages++;
            for (JSONObject s : a.stories.values()) {
                if (!d.getString("id").equals(s.getString("day_id"))) continue;
                int n = 0;
                for (JSONObject i : a.images.values()) {
                    if (s.getString("id").equals(i.getString("story_id"))) n++;
                }
                images += n;
                pages += Math.max(1, (n + 1) / 2);
            }
        }
        JSONObject prices = cat.getJSONObject("prices");
        int base = prices.getIntValue("album_base_pages");
        pages = Math.max(base, pages + pages % 2);
        BigDecimal unit = new BigDecimal(prices.getString("album_base"))
                .add(new BigDecimal(prices.getString("album_page")).multiply(BigDecimal.valueOf(pages - base)));
        BigDecimal total = unit.multiply(BigDecimal.valueOf(printCount));
        JSONArray detail = new JSONArray();
        detail.add(j("name", "Photo book, " + pages + " pages, " + days + " days", "price", money(unit)));
        detail.add(j("name", "Copies x " + printCount, "price", money(total)));
        detail.add(j("name", "Shipping", "price", "0.00"));
        return j("price", money(total), "page_count", pages, "image_count", images, "detail", detail);
    }

    private Object albumOrder(Req r) {
        Account a = user(r).account;
        JSONObject book = book(r, r.group(1));
        String product = need(r, "product");
        if (!product.equals("album_book")) throw err(422, "Unknown product: " + product);
        String ch = channel(r);
        consignee(a, intParam(r, "consignee_id", 0));
        int count = printCount(r);
        JSONObject quote = price(a, book, count);
        Order o = newOrder(a, product, ch, quote.getString("price"), "Photo book \"" + book.getString("title") + "\" x " + count);
        return chargeJson(o);
    }

    private Object recommendImages(Req r) {
        acc(r);
        Set<String> cities = new LinkedHashSet<>();
        for (String s : String.valueOf(r.p("list")).split(",")) {
            if (!blank(s)) cities.add(s.trim().toLowerCase(Locale.ROOT));
        }
        JSONArray out = new JSONArray();
        for (Object o : cat.getJSONArray("recommend_images")) {
            JSONObject img = (JSONObject) o;
            String city = img.getString("city");
            if (city.isEmpty() || cities.contains(city.toLowerCase(Locale.ROOT))) {
                out.add(j("thumbnail", url(img.getString("url")) + "!w360"));
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ places

    private static boolean inBox(JSONArray box, double lat, double lng) {
        return lat >= box.getDoubleValue(0) && lat <= box.getDoubleValue(1) && lng >= box.getDoubleValue(2) && lng <= box.getDoubleValue(3);
    }

    private boolean inChina(double lat, double lng) {
        for (Object b : cat.getJSONArray("china_exclude_boxes")) {
            if (inBox((JSONArray) b, lat, lng)) return false;
        }
        for (Object b : cat.getJSONArray("china_boxes")) {
            if (inBox((JSONArray) b, lat, lng)) return true;
        }
        return false;
    }

    private Object isChina(Req r) {
        acc(r);
        JSONArray list;
        try {
            list = JSON.parseArray(need(r, "list"));
        } catch (RuntimeException e) {
            throw err(422, "list must be [[lat,lng],...]");
        }
        List<Boolean> result = new ArrayList<>();
        for (Object o : list) {
            if (!(o instanceof JSONArray) || ((JSONArray) o).size() < 2) throw err(422, "list must be [[lat,lng],...]");
            result.add(inChina(((JSONArray) o).getDoubleValue(0), ((JSONArray) o).getDoubleValue(1)));
        }
        return j("result", result);
    }

    private Object placeSearch(Req r) {
        acc(r);
        String[] parts = need(r, "latlng").split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            throw err(422, "latlng must be lat,lng");
        }
        JSONObject best = null;
        double bestD = Double.MAX_VALUE;
        for (Object o : cat.getJSONArray("places")) {
            JSONObject p = (JSONObject) o;
            double dLat = Math.toRadians(p.getDoubleValue("lat") - lat);
            double dLng = Math.toRadians(p.getDoubleValue("lng") - lng) * Math.cos(Math.toRadians(lat));
            double d = dLat * dLat + dLng * dLng;
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return j("country", best.getString("country"), "province", best.getString("province"),
                "city", best.getString("city"), "route", best.getString("route"));
    }

    private Object locationSearch(Req r) {
        acc(r);
        String kw = need(r, "keyword").toLowerCase(Locale.ROOT);
        Set<String> names = new LinkedHashSet<>();
        for (Object o : cat.getJSONArray("places")) {
            JSONObject p = (JSONObject) o;
            for (String k : List.of("name", "route", "city", "province", "country")) {
                if (p.getString(k).toLowerCase(Locale.ROOT).contains(kw)) names.add(p.getString(k));
            }
        }
        for (JSONObject p : pois.values()) {
            if (p.getString("name").toLowerCase(Locale.ROOT).contains(kw) || p.getString("location").toLowerCase(Locale.ROOT).contains(kw)) {
                names.add(p.getString("name"));
            }
        }
        return jsonList(names, n -> j("name", n));
    }
}
