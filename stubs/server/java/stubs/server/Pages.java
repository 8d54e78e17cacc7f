/*
 * Replacement of the app's API server: the small HTML pages the app opens in its WebView or the
 * browser (GET /pages/<name>): about, pay, share, tickets, planner-<id>, trip, hotel, visa, ...
 */
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Pages {

    private static final Map<String, String[]> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put("about", new String[]{"About Valbenex", "Valbenex plans your trip abroad: pick countries, like places, and a planner builds the days."});
        PAGES.put("pay", new String[]{"Planner help", "For a deposit a planner books with you: flights, hotels, visas and tickets."});
        PAGES.put("share", new String[]{"A trip planned with Valbenex", "Plan your own trip with the Valbenex app."});
        String[] flights = {"Flight tickets", "Compare flights for your dates here."};
        PAGES.put("tickets", flights);
        PAGES.put("flights", flights);
        PAGES.put("hotel", new String[]{"Hotels", "Hotels for your stay."});
        PAGES.put("map", new String[]{"Map", "The place on the map."});
        PAGES.put("visa", new String[]{"Visa", "What you need for your visa application."});
        PAGES.put("traffic", new String[]{"Getting around", "Trains, buses and car rental."});
        PAGES.put("event", new String[]{"Tickets", "Book entrance tickets ahead."});
        PAGES.put("trip", new String[]{"Your trip", "The day-by-day plan of this trip."});
    }

    private Pages() {
    }

    /** The page; planner-<id> is built from that planner's catalogue entry (its bio is HTML). */
    static ApiServer.Raw page(String name, Map<String, String> params, Api api) {
        String key = name.replaceAll("[/.].*$", "");
        String[] page = PAGES.get(key);
        JSONObject planner = key.matches("planner-\\d{1,9}") ? api.plannerEntry(Integer.parseInt(key.substring(8))) : null;
        if (planner != null) {
            page = new String[]{planner.getString("name"), planner.getString("sub_title") + ": " + planner.getString("destination"),
                    planner.getString("bio")};
        }
        if (page == null) throw new ApiServer.ApiException(404, "No such page: " + name);
        StringBuilder extra = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().startsWith("user_") && !e.getKey().equals("udid")) {
                extra.append("<li>").append(esc(e.getKey())).append(": ").append(esc(e.getValue())).append("</li>");
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(page[0]) + "</title></head>"
                + "<body><h1>" + esc(page[0]) + "</h1><p>" + esc(page[1]) + "</p>" + (page.length > 2 ? page[2] : "")
                + (extra.length() > 0 ? "<ul>" + extra + "</ul>" : "") + "</body></html>";
        return new ApiServer.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
