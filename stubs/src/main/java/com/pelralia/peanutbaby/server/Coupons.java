/*
 * Part of the stand-in server (see StandInServer): the users' coupons, kept in memory. A user gets
 * the welcome coupons of standin/coupons.json the first time any area asks for their coupons; the
 * coupon list (Me) shows them and a consult order uses one up.
 */
package com.pelralia.peanutbaby.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Coupons {
    /** Type 0: a plain amount off; type 1: an amount off once the order reaches lowlimit. */
    public static class Coupon {
        public final String id;
        public final String userId;
        public final int type;
        public final double amount;
        public final double lowlimit;
        /** yyyy-MM-dd, both days included. */
        public final String datestart;
        public final String dateend;
        public boolean used;

        Coupon(String id, String userId, int type, double amount, double lowlimit, String datestart, String dateend) {
            this.id = id;
            this.userId = userId;
            this.type = type;
            this.amount = amount;
            this.lowlimit = lowlimit;
            this.datestart = datestart;
            this.dateend = dateend;
        }

        public boolean expired() {
            return dateend.compareTo(today()) < 0;
        }

        /** Not used, not expired, and the order total reaches the minimum spend. */
        public boolean usableFor(double total) {
            return !used && !expired() && (type != 1 || total >= lowlimit);
        }

        /** The fields the app reads (couponlist of consult/preinfo, coupons of coupon/list). */
        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("type", type);
            o.addProperty("amount", amount);
            o.addProperty("lowlimit", lowlimit);
            o.addProperty("datestart", datestart);
            o.addProperty("dateend", dateend);
            o.addProperty("used", used);
            return o;
        }
    }

    private final StandInServer server;
    private final List<Coupon> all = new ArrayList<>();
    private final Set<String> welcomed = new HashSet<>();

    Coupons(StandInServer server) {
        this.server = server;
    }

    static String today() {
        return day(0);
    }

    /** The date n days from today, yyyy-MM-dd. */
    static String day(int fromToday) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    /** Gives the user a coupon valid from today for the given number of days. */
    public synchronized Coupon grant(Users.User user, int type, double amount, double lowlimit, int days) {
        Coupon c = new Coupon(String.valueOf(5000 + all.size() + 1), user.id, type, amount, lowlimit, today(), day(days - 1));
        all.add(c);
        return c;
    }

    /** The user's coupons, newest first; the welcome coupons are granted on the first call. */
    public synchronized List<Coupon> of(Users.User user) {
        if (welcomed.add(user.id)) {
            for (JsonElement e : server.data("coupons").getAsJsonArray("welcome")) {
                JsonObject w = e.getAsJsonObject();
                grant(user, w.get("type").getAsInt(), w.get("amount").getAsDouble(), w.get("lowlimit").getAsDouble(), w.get("days").getAsInt());
            }
        }
        List<Coupon> mine = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).userId.equals(user.id)) {
                mine.add(all.get(i));
            }
        }
        return mine;
    }

    /** One of the user's coupons by id, or null. */
    public synchronized Coupon byId(Users.User user, String id) {
        for (Coupon c : of(user)) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }
}
