/*
 * Part of the stand-in server (see StandInServer): the Me tab - the user's summary and red dots,
 * head picture, picture uploads (shared by every area: image/upload), feedback, the message center,
 * points and their rules (standin/me.json), balance, coupons and recharge orders. A recharge order
 * moves no money until the app reports it paid (points/notify op=pay after the payment SDK says
 * "9000"); the payment stand-ins answer unpaid, so normally it never is.
 */
package com.pelralia.peanutbaby.server;

import static com.pelralia.peanutbaby.server.StandInServer.esc;
import static com.pelralia.peanutbaby.server.StandInServer.htmlPage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelralia.peanutbaby.server.StandInServer.ApiError;
import com.pelralia.peanutbaby.server.StandInServer.Raw;
import com.pelralia.peanutbaby.server.StandInServer.Req;
import com.pelralia.peanutbaby.server.Users.User;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class MeApi {
    static final int PAGE_SIZE = 10;

    /** A recharge the app asked for (fortune/payorder). */
    static class Order {
        String id, userId;
        double money;
        boolean paid;
    }

    private final StandInServer server;
    final List<Order> orders = new ArrayList<>();
    /** The day ("yyyy-MM-dd") each user last got points for each daily task, by userId + "/" + op. */
    private final Map<String, String> lastAwarded = new HashMap<>();
    /** Coupons the user has seen in the coupon list (the rest count for coupon_badge). */
    private final Set<String> seenCoupons = new HashSet<>();

    MeApi(StandInServer server) {
        this.server = server;
        server.route("/peanut/api/user/getsumui", this::summary);
        server.route("/peanut/api/user/change_headimg", req -> {
            User u = req.user();
            u.head = server.fileUrl(upload(req));
            JsonObject out = new JsonObject();
            out.addProperty("url", u.head);
            return out;
        });
        server.route("/peanut/api/image/upload", req -> {
            // Feedback may be sent signed out; pictures for questions, posts and replies need a user
            if (!req.param("for").equals("user_feedback")) {
                req.user();
            }
            JsonObject out = new JsonObject();
            out.addProperty("imgid", upload(req));
            return out;
        });
        server.route("/peanut/api/feedback/create", this::writeFeedback);
        server.route("/peanut/api/message/my", this::messages);
        server.route("/peanut/api/message/read", req -> {
            if (!server.messages.read(req.user().id, req.need("msgid"))) {
                throw new ApiError(StandInServer.ERR_PARAM, "消息不存在");
            }
            return new JsonObject();
        });
        server.route("/peanutsvr/api/points/get", req -> {
            User u = req.user();
            JsonObject out = new JsonObject();
            out.addProperty("point", u.points);
            out.addProperty("point_money_rate", moneyRate());
            out.addProperty("description_url", server.url() + "/peanut/points_explain.jsp");
            return out;
        });
        server.route("/peanutsvr/api/points/notify", this::pointsNotify);
        server.route("/peanut/api/fortune/balance", req -> {
            JsonObject out = new JsonObject();
            out.addProperty("balance", req.user().balance);
            return out;
        });
        server.route("/peanut/api/coupon/list", this::coupons);
        server.route("/peanutsvr/api/fortune/payorder", this::payOrder);
        server.route("/peanut/help_redirect.jsp", req -> htmlPage("帮助", paragraphs("help")));
        server.route("/peanut/super_mom.jsp", req -> htmlPage("超级妈妈", paragraphs("super_mom")));
        server.route("/peanut/points_explain.jsp", req -> pointsPage());
        server.route("/peanut/profile.jsp", req -> profilePage(req.optionalUser()));
    }

    /** Gives the user the points of one rule of standin/me.json and says so in the app's points.description. */
    static JsonObject award(StandInServer server, User u, String rule) {
        JsonObject r = server.data("me").getAsJsonObject("points").getAsJsonObject("rules").getAsJsonObject(rule);
        int n = r.get("points").getAsInt();
        u.points += n;
        JsonObject points = new JsonObject();
        points.addProperty("description", r.get("text").getAsString() + "，获得" + n + "积分");
        return points;
    }

    /** How many points make one yuan: the rate consult orders use (standin/consult.json). */
    private int moneyRate() {
        return server.data("consult").get("points_money_rate").getAsInt();
    }

    private Object summary(Req req) throws ApiError {
        User u = req.user();
        int unseenCoupons = 0;
        for (Coupons.Coupon c : server.coupons.of(u)) {
            if (!c.used && !c.expired() && !seenCoupons.contains(c.id)) {
                unseenCoupons++;
            }
        }
        JsonObject sum = new JsonObject();
        sum.addProperty("consult_badge", server.consult.endedUnseen(u));
        sum.addProperty("coupon_badge", unseenCoupons);
        sum.addProperty("is_super_user", u.superUser);
        sum.addProperty("super_user_desc_url", server.url() + "/peanut/super_mom.jsp");
        sum.addProperty("is_head_set", !u.head.isEmpty());
        sum.addProperty("is_nickname_set", u.nicknameSet);
        JsonObject out = new JsonObject();
        out.add("sumuserinfo", sum);
        return out;
    }

    /** Stores the raw picture of an upload (format, length as the app sends them) and returns its id. */
    private String upload(Req req) throws ApiError {
        String length = req.param("length");
        if (req.body.length == 0 || (!length.isEmpty() && !length.equals(String.valueOf(req.body.length)))) {
            throw new ApiError(StandInServer.ERR_UPLOAD, "图片上传失败");
        }
        return server.store(req.body);
    }

    /** Feedback (may be sent signed out): the text and at most three uploaded pictures. */
    private Object writeFeedback(Req req) throws ApiError {
        req.checkSig();
        JsonObject body = req.bodyJson();
        StandInServer.need(body, "content");
        if (server.pictures(body, "imglist").size() > 3) {
            throw new ApiError(StandInServer.ERR_PARAM, "请求参数错误");
        }
        return new JsonObject();
    }

    /** message/my: the user's messages, newest first, paged by next; past the last page 30007. */
    private Object messages(Req req) throws ApiError {
        List<JsonObject> all = server.messages.of(req.user().id);
        JsonObject page = StandInServer.page(all, req.param("next"), PAGE_SIZE, "msglist");
        // The app asks again with the cursor it was given, so the last page points past the end
        if (page.get("next").getAsString().isEmpty() && !all.isEmpty()) {
            page.addProperty("next", String.valueOf(all.size()));
        }
        return page;
    }

    /** coupon/list: page 0, 1 ... of the user's coupons; past the last page 30007. */
    private Object coupons(Req req) throws ApiError {
        User u = req.user();
        List<Coupons.Coupon> all = server.coupons.of(u);
        int page = Math.max(0, req.intParam("page", 0));
        if (page > 0 && page * PAGE_SIZE >= all.size()) {
            throw new ApiError(StandInServer.ERR_NO_MORE, "没有更多数据了");
        }
        JsonArray list = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(all.size(), (page + 1) * PAGE_SIZE); i++) {
            Coupons.Coupon c = all.get(i);
            seenCoupons.add(c.id);
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("amount", c.amount);
            o.addProperty("datestart", c.datestart);
            o.addProperty("dateend", c.dateend);
            o.addProperty("used", c.used);
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("coupons", list);
        out.addProperty("page", page);
        return out;
    }

    /** fortune/payorder: a new unpaid order for money yuan and what the payment SDK needs to pay it. */
    private Object payOrder(Req req) throws ApiError {
        req.checkSig();
        User u = req.user();
        String platform = req.need("platform");
        String money = req.need("money");
        if (!money.matches("\\d{1,7}(\\.\\d{1,2})?") || new BigDecimal(money).signum() <= 0
                || !(platform.equals("alipay") || platform.equals("wx"))) {
            throw new ApiError(StandInServer.ERR_PARAM, "请求参数错误");
        }
        Order o = new Order();
        o.id = "R" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format(Locale.US, "%04d", orders.size() + 1);
        o.userId = u.id;
        o.money = new BigDecimal(money).doubleValue();
        orders.add(o);
        JsonObject channel = server.data("me").getAsJsonObject("recharge").getAsJsonObject(platform).deepCopy();
        if (platform.equals("alipay")) {
            String orderInfo = "partner=\"" + channel.remove("partner").getAsString() + "\"&seller_id=\""
                    + channel.remove("seller_id").getAsString() + "\"&out_trade_no=\"" + o.id
                    + "\"&subject=\"余额充值\"&body=\"账户余额充值\"&total_fee=\"" + money
                    + "\"&notify_url=\"" + server.url() + "/peanutsvr/api/fortune/notify\"&service=\"mobile.securitypay.pay\""
                    + "&payment_type=\"1\"&_input_charset=\"utf-8\"";
            channel.addProperty("orderInfo", orderInfo);
            channel.addProperty("sign", sha256(orderInfo));
            channel.addProperty("sign_type", "sign_type=\"RSA\"");
        } else {
            channel.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            channel.addProperty("package", "Sign=WXPay");
            channel.addProperty("prepayid", "wx" + o.id);
            channel.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            channel.addProperty("sign", sha256(channel.toString()).substring(0, 32).toUpperCase(Locale.US));
        }
        JsonObject out = new JsonObject();
        out.addProperty("orderid", o.id);
        out.add("channel_data", channel);
        return out;
    }

    /**
     * points/notify: what the user just did (op). Reading, watching and sharing earn points once a
     * day each; "pay" (sent when the payment SDK reports the recharge paid) pays the user's latest
     * open order into the balance and earns points. Nothing earned: no "points" in the reply.
     */
    private Object pointsNotify(Req req) throws ApiError {
        req.checkSig();
        User u = req.user();
        String op = req.need("op");
        JsonObject out = new JsonObject();
        if (op.equals("pay")) {
            for (int i = orders.size() - 1; i >= 0; i--) {
                Order o = orders.get(i);
                if (o.userId.equals(u.id) && !o.paid) {
                    o.paid = true;
                    u.balance = BigDecimal.valueOf(u.balance).add(BigDecimal.valueOf(o.money)).setScale(2, java.math.RoundingMode.HALF_UP).doubleValue();
                    out.add("points", award(server, u, "pay"));
                    break;
                }
            }
            return out;
        }
        JsonObject rules = server.data("me").getAsJsonObject("points").getAsJsonObject("rules");
        if (!rules.has(op) || !rules.getAsJsonObject(op).has("daily")) {
            throw new ApiError(StandInServer.ERR_PARAM, "请求参数错误");
        }
        String today = Coupons.today();
        if (!today.equals(lastAwarded.put(u.id + "/" + op, today))) {
            out.add("points", award(server, u, op));
        }
        return out;
    }

    private String paragraphs(String name) {
        StringBuilder html = new StringBuilder();
        for (JsonElement p : server.data("me").getAsJsonArray(name)) {
            html.append("<p>").append(esc(p.getAsString())).append("</p>");
        }
        return html.toString();
    }

    private Raw pointsPage() {
        StringBuilder html = new StringBuilder("<p>").append(moneyRate()).append(" 积分可抵 1 元咨询费用。</p><ul>");
        for (Map.Entry<String, JsonElement> rule : server.data("me").getAsJsonObject("points").getAsJsonObject("rules").entrySet()) {
            JsonObject r = rule.getValue().getAsJsonObject();
            html.append("<li>").append(esc(r.get("text").getAsString())).append("：").append(r.get("points").getAsInt())
                    .append(" 积分").append(r.has("daily") ? "（每天一次）" : "").append("</li>");
        }
        return htmlPage("积分说明", html.append("</ul>").append(paragraphs("points_explain")).toString());
    }

    private Raw profilePage(User u) {
        if (u == null) {
            return htmlPage("个人档案", "<p>登录后可查看个人档案。</p>");
        }
        return htmlPage("个人档案", "<p>昵称：" + esc(u.nickname) + "</p><p>手机：" + (u.mobile.isEmpty() ? "未绑定" : u.mobile)
                + "</p><p>预产期：" + (u.duedate.isEmpty() ? "未设置" : u.duedate) + "</p><p>积分：" + u.points + "</p>");
    }

    private static String sha256(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
