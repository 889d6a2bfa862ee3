/*
 * Part of the stand-in server (see StandInServer): the accounts it keeps in memory, their access
 * tokens, and the userinfo / accesstoken shapes the app reads after a login.
 */
package com.pelralia.peanutbaby.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Users {
    /** Seconds a token lives, as the app stores it in the "expire" pref. */
    public static final int TOKEN_LIFE = 30 * 24 * 3600;

    public static class User {
        public final String id;
        public String mobile = "";
        /** The password as the app sends it (Password.preEncrypt of what the user typed). */
        public String password = "";
        public String nickname = "";
        /** False while the nickname is still the one the account was given. */
        public boolean nicknameSet;
        public String head = "";
        /** yyyy-MM-dd, or "" when none is set. */
        public String duedate = "";
        /** How the account came to be (ConstData.RegistType_*): 0 phone and password, 2 WeChat, 3 SMS code. */
        public int regtype = 0;
        /** The WeChat id (pltid) of an account that signed in through WeChat. */
        public String openid = "";
        public int points;
        /** Balance in yuan. */
        public double balance;
        /** A super mom (is_super_user of the Me tab). */
        public boolean superUser;
        public String token = "";

        User(String id) {
            this.id = id;
        }

        public JsonObject userinfo() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            // No account is ever paid for (billing answers unpaid)
            o.addProperty("account_paid", false);
            o.addProperty("nickname", nickname);
            o.addProperty("head", head);
            // Left out when unset: without "mobile" the app asks to bind a phone, without "duedate" it sets its own
            if (!mobile.isEmpty()) {
                o.addProperty("mobile", mobile);
            }
            if (!duedate.isEmpty()) {
                o.addProperty("duedate", duedate);
            }
            o.addProperty("regtype", regtype);
            return o;
        }

        public JsonObject accesstoken() {
            JsonObject o = new JsonObject();
            o.addProperty("token", token);
            o.addProperty("expire", TOKEN_LIFE);
            return o;
        }
    }

    private final List<User> all = new ArrayList<>();

    public User create() {
        User u = new User(String.valueOf(10000 + all.size() + 1));
        u.nickname = "用户" + u.id;
        all.add(u);
        return u;
    }

    public User byId(String id) {
        for (User u : all) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    public User byMobile(String mobile) {
        for (User u : all) {
            if (!mobile.isEmpty() && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    public User byOpenid(String openid) {
        for (User u : all) {
            if (!openid.isEmpty() && u.openid.equals(openid)) {
                return u;
            }
        }
        return null;
    }

    public User byToken(String token, String userid) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : all) {
            if (u.token.equals(token) && (userid == null || userid.isEmpty() || u.id.equals(userid))) {
                return u;
            }
        }
        return null;
    }

    /** Signs the user in: a new token replaces the old one. */
    public String login(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return u.token;
    }

    public void logout(User u) {
        u.token = "";
    }
}
