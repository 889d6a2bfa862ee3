/*
 * Part of the stand-in server (see StandInServer): accounts - SMS codes (kept here, never sent;
 * tests read them with lastCode), quick login, password login and registration, WeChat sign-in,
 * binding a phone, forgotten and changed passwords, logout, and the user's own data.
 */
package com.pelralia.peanutbaby.server;

import static com.pelralia.peanutbaby.server.StandInServer.need;
import static com.pelralia.peanutbaby.server.StandInServer.str;

import com.google.gson.JsonObject;
import com.pelralia.peanutbaby.server.StandInServer.ApiError;
import com.pelralia.peanutbaby.server.StandInServer.Req;
import com.pelralia.peanutbaby.server.Users.User;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class AccountApi {
    /** Codes stay good this long after they are "sent". */
    static final long CODE_LIFE_MS = 10 * 60 * 1000;
    static final int ERR_REGISTERED = 30001;
    static final int ERR_NOT_REGISTERED = 30002;
    static final int ERR_WRONG_CODE = 30003;
    static final int ERR_WRONG_PASSWORD = 30006;
    static final int ERR_STALE_CODE = 30008;
    static final int ERR_WRONG_CURRENT_PASSWORD = 30034;
    static final int ERR_PHONE_FORMAT = 30035;

    /** One code "sent" to a phone for one purpose (usefor: quicklogin, regist, resetpwd, bindph). */
    static class Code {
        String vcid, phone, usefor, code;
        long sent;
        boolean verified, used;

        boolean live() {
            return !used && System.currentTimeMillis() - sent <= CODE_LIFE_MS;
        }
    }

    private final StandInServer server;
    private final Map<String, Code> codes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    AccountApi(StandInServer server) {
        this.server = server;
        server.route("/peanut/api/vc/get", this::sendCode);
        server.route("/peanut/api/vc/verify", req -> {
            Code c = code(req.param("codeid"), req.param("code"), req.need("usefor"), null);
            c.verified = true;
            return new JsonObject();
        });
        server.route("/peanut/api/user/quicklogin", this::quickLogin);
        server.route("/peanut/api/user/login", this::login);
        server.route("/peanut/api/user/regist", this::register);
        server.route("/peanut/api/user/othlogin", this::weixinLogin);
        server.route("/peanut/api/user/bindph", this::bindPhone);
        server.route("/peanut/api/user/reset_passwd", this::resetPassword);
        server.route("/peanut/api/user/change_passwd", this::changePassword);
        server.route("/peanut/api/user/logout", req -> {
            server.users.logout(req.user());
            return new JsonObject();
        });
        server.route("/peanut/api/user/modify", this::modify);
        server.route("/peanut/api/user/getui", req -> {
            JsonObject out = new JsonObject();
            out.add("userinfo", req.user().userinfo());
            return out;
        });
    }

    /** The last code "sent" to the phone (any purpose), or null when none was. */
    public String lastCode(String phone) {
        synchronized (server) {
            String last = null;
            for (Code c : codes.values()) {
                if (c.phone.equals(phone)) {
                    last = c.code;
                }
            }
            return last;
        }
    }

    private Object sendCode(Req req) throws ApiError {
        if (!req.param("type").equals("mb")) {
            throw new ApiError(StandInServer.ERR_PARAM, "请求参数错误");
        }
        String phone = phone(req.param("target"));
        String usefor = req.need("usefor");
        User owner = server.users.byMobile(phone);
        switch (usefor) {
            case "quicklogin":
                break;
            case "regist":
            case "bindph":
                if (owner != null) {
                    throw new ApiError(ERR_REGISTERED, "该手机号已注册");
                }
                break;
            case "resetpwd":
                if (owner == null) {
                    throw new ApiError(ERR_NOT_REGISTERED, "该手机号尚未注册");
                }
                break;
            default:
                throw new ApiError(StandInServer.ERR_PARAM, "请求参数错误");
        }
        // A new code replaces the one the app had (oldid) and any earlier one for the same use
        for (Code old : codes.values()) {
            if (old.vcid.equals(req.param("oldid")) || (old.phone.equals(phone) && old.usefor.equals(usefor))) {
                old.used = true;
            }
        }
        Code c = new Code();
        c.vcid = String.valueOf(90000 + codes.size() + 1);
        c.phone = phone;
        c.usefor = usefor;
        c.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        c.sent = System.currentTimeMillis();
        codes.put(c.vcid, c);
        JsonObject out = new JsonObject();
        out.addProperty("vcid", c.vcid);
        return out;
    }

    /** The live code codeid for this use (and phone, when given) if code matches it: else 30008 or 30003. */
    private Code code(String codeid, String code, String usefor, String phone) throws ApiError {
        Code c = codes.get(codeid);
        if (c == null || !c.live() || !c.usefor.equals(usefor) || (phone != null && !c.phone.equals(phone))) {
            throw new ApiError(ERR_STALE_CODE, "验证码已过期，请重新获取");
        }
        if (!c.code.equals(code)) {
            throw new ApiError(ERR_WRONG_CODE, "验证码错误");
        }
        return c;
    }

    /** A live code for this use and phone that vc/verify has passed: codeid's, or the latest one when codeid is null. */
    private Code verified(String codeid, String usefor, String phone) throws ApiError {
        Code found = null;
        for (Code c : codes.values()) {
            if ((codeid == null || c.vcid.equals(codeid)) && c.usefor.equals(usefor) && c.phone.equals(phone)) {
                found = c;
            }
        }
        if (found == null || !found.live() || !found.verified) {
            throw new ApiError(ERR_STALE_CODE, "验证码已过期，请重新获取");
        }
        return found;
    }

    private Object quickLogin(Req req) throws ApiError {
        req.checkSig();
        String phone = phone(req.param("regstr"));
        code(req.param("codeid"), req.param("code"), "quicklogin", phone).used = true;
        User u = server.users.byMobile(phone);
        JsonObject out = new JsonObject();
        if (u == null) {
            u = newAccount(3);
            u.mobile = phone;
            out.add("points", MeApi.award(server, u, "register"));
        }
        server.users.login(u);
        out.add("userinfo", u.userinfo());
        out.add("accesstoken", u.accesstoken());
        return out;
    }

    private Object login(Req req) throws ApiError {
        req.checkSig();
        User u = server.users.byMobile(phone(req.param("userstr")));
        if (u == null) {
            throw new ApiError(ERR_NOT_REGISTERED, "该手机号尚未注册");
        }
        if (u.password.isEmpty() || !u.password.equals(str(req.bodyJson(), "password"))) {
            throw new ApiError(ERR_WRONG_PASSWORD, "手机号或密码错误");
        }
        server.users.login(u);
        JsonObject out = new JsonObject();
        out.add("userinfo", u.userinfo());
        out.add("accesstoken", u.accesstoken());
        return out;
    }

    /**
     * Registration with a password. RegisterActivity sends the code with it (codeid, code); the
     * RegisterPhone - RegisterCaptcha - RegisterSecret screens have it checked by vc/verify first.
     */
    private Object register(Req req) throws ApiError {
        req.checkSig();
        if (!req.param("type").equals("mb")) {
            throw new ApiError(StandInServer.ERR_PARAM, "请求参数错误");
        }
        String phone = phone(req.param("regstr"));
        String password = need(req.bodyJson(), "password");
        if (server.users.byMobile(phone) != null) {
            throw new ApiError(ERR_REGISTERED, "该手机号已注册");
        }
        Code c = req.params.containsKey("code") ? code(req.param("codeid"), req.param("code"), "regist", phone)
                : verified(null, "regist", phone);
        c.used = true;
        User u = newAccount(0);
        u.mobile = phone;
        u.password = password;
        server.users.login(u);
        JsonObject out = new JsonObject();
        out.addProperty("userid", u.id);
        out.add("accesstoken", u.accesstoken());
        out.add("points", MeApi.award(server, u, "register"));
        return out;
    }

    /** WeChat sign-in: pltid is the WeChat id, pltname and plthead the Base64 of its name and head URL. */
    private Object weixinLogin(Req req) throws ApiError {
        req.checkSig();
        if (!req.param("type").equals("weixin")) {
            throw new ApiError(StandInServer.ERR_PARAM, "请求参数错误");
        }
        String pltid = req.need("pltid");
        User u = server.users.byOpenid(pltid);
        JsonObject out = new JsonObject();
        if (u == null) {
            u = newAccount(2);
            u.openid = pltid;
            String name = base64(req.param("pltname"));
            if (!name.isEmpty()) {
                u.nickname = name;
                u.nicknameSet = true;
            }
            u.head = base64(req.param("plthead"));
            out.add("points", MeApi.award(server, u, "register"));
        }
        server.users.login(u);
        out.add("userinfo", u.userinfo());
        out.add("accesstoken", u.accesstoken());
        return out;
    }

    /** Binds a phone to the signed-in account; a number another account has answers 30001. */
    private Object bindPhone(Req req) throws ApiError {
        req.checkSig();
        User u = req.user();
        String phone = phone(req.param("ph"));
        User owner = server.users.byMobile(phone);
        if (owner != null && owner != u) {
            throw new ApiError(ERR_REGISTERED, "该手机号已注册");
        }
        code(req.param("codeid"), req.param("code"), "bindph", phone).used = true;
        u.mobile = phone;
        JsonObject out = new JsonObject();
        out.add("userinfo", u.userinfo());
        out.add("accesstoken", u.accesstoken());
        return out;
    }

    /** A forgotten password: the code (codeid) must have passed vc/verify for this phone; signs the user in. */
    private Object resetPassword(Req req) throws ApiError {
        req.checkSig();
        String phone = phone(req.param("phone"));
        User u = server.users.byMobile(phone);
        if (u == null) {
            throw new ApiError(ERR_NOT_REGISTERED, "该手机号尚未注册");
        }
        String password = need(req.bodyJson(), "new_password");
        verified(req.param("codeid"), "resetpwd", phone).used = true;
        u.password = password;
        server.users.login(u);
        JsonObject out = new JsonObject();
        out.addProperty("userid", u.id);
        out.add("accesstoken", u.accesstoken());
        return out;
    }

    private Object changePassword(Req req) throws ApiError {
        User u = req.user();
        JsonObject body = req.bodyJson();
        if (u.password.isEmpty() || !u.password.equals(str(body, "old_password"))) {
            throw new ApiError(ERR_WRONG_CURRENT_PASSWORD, "当前密码错误");
        }
        u.password = need(body, "new_password");
        server.users.login(u);
        JsonObject out = new JsonObject();
        out.addProperty("userid", u.id);
        out.add("accesstoken", u.accesstoken());
        return out;
    }

    /** Changes the nickname (body {"nickname"}) or the due date (body {"duedate": yyyy-MM-dd}). */
    private Object modify(Req req) throws ApiError {
        User u = req.user();
        JsonObject body = req.bodyJson();
        JsonObject out = new JsonObject();
        if (body.has("nickname")) {
            String nickname = str(body, "nickname").trim();
            if (nickname.isEmpty() || nickname.length() > 8) {
                throw new ApiError(StandInServer.ERR_PARAM, "请求参数错误");
            }
            u.nickname = nickname;
            if (!u.nicknameSet) {
                u.nicknameSet = true;
                out.add("points", MeApi.award(server, u, "nickname"));
            }
        }
        if (body.has("duedate")) {
            String duedate = str(body, "duedate");
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                format.setLenient(false);
                format.parse(duedate);
            } catch (java.text.ParseException e) {
                throw new ApiError(StandInServer.ERR_PARAM, "请求参数错误");
            }
            u.duedate = duedate;
        }
        return out;
    }

    private User newAccount(int regtype) {
        User u = server.users.create();
        u.regtype = regtype;
        return u;
    }

    /** An 11-digit mainland mobile number; else 30035. */
    static String phone(String phone) throws ApiError {
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(ERR_PHONE_FORMAT, "手机号格式不正确");
        }
        return phone;
    }

    private static String base64(String s) {
        try {
            return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
