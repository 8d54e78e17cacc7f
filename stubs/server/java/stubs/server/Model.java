/*
 * Replacement of the app's API server (the maker's server can't be had): the state it keeps in
 * memory. Users, devices (anonymous accounts known by udid) and everything each of them owns.
 */
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.util.*;

final class Model {

    private Model() {
    }

    /** A registered user; owns one Account. */
    static final class User {
        int id;
        /** name, phone, gender, birthdate, country, province, city, county, avatar_url */
        final Map<String, String> profile = new LinkedHashMap<>();
        String provider, providerUid;
        final Set<String> tokens = new HashSet<>();
        Account account = new Account();
    }

    /** Everything a device or a user owns. A new one starts with one trip chance. */
    static final class Account {
        int chances = 1;
        final Map<String, Trip> trips = new LinkedHashMap<>();
        final List<Ticket> tickets = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        final Map<Integer, Consignee> consignees = new LinkedHashMap<>();
        final List<Gift> gifts = new ArrayList<>();
        /** tour id -> the last day (yyyy-MM-dd) this account rushed that tour's gift. */
        final Map<Integer, String> rushDays = new LinkedHashMap<>();
        /** Album books, days, stories and images as sent, by id. */
        final Map<String, JSONObject> books = new LinkedHashMap<>(), days = new LinkedHashMap<>(),
                stories = new LinkedHashMap<>(), images = new LinkedHashMap<>();
    }

    static final class Trip {
        int seq, days, plannerId, countdown, ticketId;
        String uuid, title, arriveDate;
        List<Integer> countryIds = new ArrayList<>();
        /** Liked POI ids in trip order. */
        List<Integer> liked = new ArrayList<>();
        boolean selfDrive, read;
        long createdMs;
        final List<Task> tasks = new ArrayList<>();
    }

    static final class Task {
        int id, startDay, endDay;
        String group, icon, content, link;
        boolean done;
    }

    static final class Ticket {
        int id, plannerId, unread;
        String tripUuid;
        final List<Msg> messages = new ArrayList<>();
    }

    static final class Msg {
        final String content;
        final long createdAt = System.currentTimeMillis() / 1000;
        final boolean reply;

        Msg(String content, boolean reply) {
            this.content = content;
            this.reply = reply;
        }
    }

    static final class Order {
        int id;
        String orderNo, product, channel, amount, title;
        long createdAt;
    }

    static final class Consignee {
        int id;
        boolean isDefault;
        final Map<String, String> fields = new LinkedHashMap<>();
    }

    static final class Gift {
        int id, tourId, consigneeId;
        String takenDate;
    }
}
