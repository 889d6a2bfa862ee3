/*
 * Part of the stand-in server (see StandInServer): the phone consult. The consult home's config
 * and the banners (carousel/get serves every position from standin/banners.json), the order form,
 * the orders with their status, cancel and redial, the recording, the doctor's advice, evaluations
 * and complaints, and the small web pages these screens open.
 * An order moves on by time - it queues for the minutes the app asked to wait, then the doctor's
 * call lasts the booked minutes - and by advance(id, status), which tests and runs call.
 */
package com.pelralia.peanutbaby.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelralia.peanutbaby.server.StandInServer.ApiError;
import com.pelralia.peanutbaby.server.StandInServer.Raw;
import com.pelralia.peanutbaby.server.StandInServer.Req;
import com.pelralia.peanutbaby.server.Users.User;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsultApi {
    /** Order status as the app reads it. */
    public static final int WAITING = 0, CALLING = 1, DONE = 2, CLOSED = 3, FAILED = 4, CANCELLED = 5, SYSTEM_CLOSED = 6;
    /** Complaint status as the app reads it. */
    public static final int COMPLAINT_NEW = 0, COMPLAINT_ACCEPTED = 10, COMPLAINT_CHECKING = 20,
            COMPLAINT_REFUNDED = 30, COMPLAINT_REJECTED = 40, COMPLAINT_FINISHED = 50;
    /** A completed order can be rated and complained about for a week; then it is closed. */
    static final long RATING_WINDOW = 7 * 86400000L;
    /** A failed call the user neither redials nor cancels is closed (and refunded) after this. */
    static final long FAILED_KEPT = 30 * 60000L;
    /** A complaint is accepted, checked and settled after these times from its filing. */
    static final long[] COMPLAINT_STEPS = {10 * 60000L, 3600000L, 86400000L};
    static final int ERR_NO_ORDER = 30012, ERR_BALANCE = 30013, ERR_COUPON = 30014, ERR_POINTS = 30015,
            ERR_NO_DOCTOR = 30016, ERR_STATE = 30018, ERR_APPRAISED = 30019, ERR_COMPLAINED = 30020, ERR_PHONE = 30035;

    public static class Complaint {
        public final long created;
        public int status = COMPLAINT_NEW;
        public final String reason;
        public final String phone;
        public final boolean refund;
        /** {time, status} of each step, oldest first. */
        final List<long[]> steps = new ArrayList<>();

        Complaint(long created, String reason, String phone, boolean refund) {
            this.created = created;
            this.reason = reason;
            this.phone = phone;
            this.refund = refund;
            steps.add(new long[] {created, COMPLAINT_NEW});
        }
    }

    public static class Order {
        public final String id;
        public final String userId;
        public final long created;
        public int status = WAITING;
        /** When the current status began. */
        public long statusAt;
        /** Booked minutes, price per minute, minutes to wait in the queue. */
        public final int dur;
        public final double price;
        public int waitMin;
        public String phone;
        public final int points;
        public final double pointsMoney;
        public final String couponId;
        public final double couponAmount;
        /** What was taken from the balance and not yet given back. */
        public double paid;
        public long queuedAt;
        public long callStart;
        /** Call length in seconds, and what the call cost in the end. */
        public int callDur;
        public double actcost;
        public boolean appraised;
        public int sum = -1;
        public final JsonObject stars = new JsonObject();
        public String comment = "";
        public Complaint complaint;

        Order(String id, String userId, long created, int dur, double price, int waitMin, String phone,
              int points, double pointsMoney, String couponId, double couponAmount, double paid) {
            this.id = id;
            this.userId = userId;
            this.created = created;
            this.dur = dur;
            this.price = price;
            this.waitMin = waitMin;
            this.phone = phone;
            this.points = points;
            this.pointsMoney = pointsMoney;
            this.couponId = couponId;
            this.couponAmount = couponAmount;
            this.paid = paid;
            this.statusAt = created;
            this.queuedAt = created;
        }

        public double precost() {
            return round2(price * dur);
        }
    }

    private final StandInServer server;
    private final List<Order> orders = new ArrayList<>();
    /** Whether doctors take calls now (in_service of the order form). */
    private final boolean inService;
    /** When each user last opened the consult history (history from=my), by user id. */
    private final Map<String, Long> historyOpened = new HashMap<>();

    ConsultApi(StandInServer server) {
        this.server = server;
        inService = data().get("in_service").getAsBoolean();
        server.route("/peanut/api/carousel/get", this::banners);
        server.route("/peanut/api/consult/main/config", req -> config());
        server.route("/peanutsvr/api/consult/preinfo", this::preinfo);
        server.route("/peanutsvr/api/consult/new", this::submit);
        server.route("/peanutsvr/api/consult/close", this::cancel);
        server.route("/peanut/api/consult/detail", req -> {
            JsonObject out = new JsonObject();
            out.add("consultinfo", detail(find(req.user(), req.need("id"))));
            return out;
        });
        server.route("/peanut/api/consult/history", this::history);
        server.route("/peanut/api/consult/audiorecord", this::recording);
        server.route("/peanut/api/consult/appraise/items", req -> {
            JsonObject out = new JsonObject();
            out.add("items", data().getAsJsonArray("appraise_items"));
            return out;
        });
        server.route("/peanut/api/consult/appraise", this::appraise);
        server.route("/peanut/api/consult/complain/new", this::complain);
        server.route("/peanut/api/consult/complain/detail", this::complaintDetail);
        server.route("/peanut/consult/advice", this::advicePage);
        for (Map.Entry<String, JsonElement> page : data().getAsJsonObject("pages").entrySet()) {
            final JsonObject p = page.getValue().getAsJsonObject();
            server.route(page.getKey(), req -> StandInServer.htmlPage(p.get("title").getAsString(),
                    "<p>" + p.get("body").getAsString() + "</p>"));
        }
    }

    JsonObject data() {
        return server.data("consult");
    }

    // ------------------------------------------------------------------ test and run hooks

    /** The order with this id, brought up to date, or null. */
    public Order order(String id) {
        synchronized (server) {
            for (Order o : orders) {
                if (o.id.equals(id)) {
                    update(o, System.currentTimeMillis());
                    return o;
                }
            }
            return null;
        }
    }

    /**
     * Moves an order on now, as if that had just happened: 1 the doctor calls, 2 the call ends (it
     * is charged by the started minute), 3 the order is closed, 4 the call failed, 5 cancelled and
     * 6 closed by the system (both refunded), 0 back in the queue.
     */
    public Order advance(String id, int status) {
        synchronized (server) {
            Order o = order(id);
            if (o == null) {
                throw new IllegalArgumentException("no order " + id);
            }
            long now = System.currentTimeMillis();
            if (status == DONE && o.status == WAITING) {
                enter(o, CALLING, now);
            }
            enter(o, status, now);
            return o;
        }
    }

    /** Moves a complaint on now (10 accepted, 20 checking, 30 refunded, 40 rejected, 50 finished). */
    public Complaint advanceComplaint(String cstid, int status) {
        synchronized (server) {
            Order o = order(cstid);
            if (o == null || o.complaint == null) {
                throw new IllegalArgumentException("no complaint for " + cstid);
            }
            complaintEnter(o, status, System.currentTimeMillis());
            return o.complaint;
        }
    }

    /** consult_badge: the user's orders that ended (completed, failed, refunded) since the user last opened the history. */
    int endedUnseen(User u) {
        int n = 0;
        for (Order o : orders) {
            if (o.userId.equals(u.id)) {
                update(o, System.currentTimeMillis());
                if ((o.status == DONE || o.status == FAILED || o.status == CANCELLED || o.status == SYSTEM_CLOSED)
                        && o.statusAt > historyOpened.getOrDefault(u.id, 0L)) {
                    n++;
                }
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ order state

    /** Applies what time has brought since the last look, each step at the moment it fell due. */
    void update(Order o, long now) {
        while (true) {
            if (o.status == WAITING && now >= o.queuedAt + o.waitMin * 60000L) {
                enter(o, CALLING, o.queuedAt + o.waitMin * 60000L);
            } else if (o.status == CALLING && now >= o.callStart + o.dur * 60000L) {
                enter(o, DONE, o.callStart + o.dur * 60000L);
            } else if (o.status == DONE && now >= o.statusAt + RATING_WINDOW) {
                enter(o, CLOSED, o.statusAt + RATING_WINDOW);
            } else if (o.status == FAILED && now >= o.statusAt + FAILED_KEPT) {
                enter(o, SYSTEM_CLOSED, o.statusAt + FAILED_KEPT);
            } else {
                break;
            }
        }
        if (o.complaint != null) {
            Complaint c = o.complaint;
            int[] next = {COMPLAINT_ACCEPTED, COMPLAINT_CHECKING, c.refund ? COMPLAINT_REFUNDED : COMPLAINT_FINISHED};
            for (int i = 0; i < next.length; i++) {
                if (c.status < next[i] && c.status < COMPLAINT_REFUNDED && now >= c.created + COMPLAINT_STEPS[i]) {
                    complaintEnter(o, next[i], c.created + COMPLAINT_STEPS[i]);
                }
            }
        }
    }

    private void enter(Order o, int status, long at) {
        User u = server.users.byId(o.userId);
        switch (status) {
            case WAITING:
                o.queuedAt = at;
                o.callStart = 0;
                break;
            case CALLING:
                o.callStart = at;
                break;
            case DONE:
                // Charged by the started minute, at least one, at most the booked minutes; the
                // coupon and the points count first, the rest of what was paid goes back.
                o.callDur = (int) Math.max(0, (at - o.callStart) / 1000);
                int minutes = Math.min(o.dur, Math.max(1, (o.callDur + 59) / 60));
                o.actcost = Math.max(0, round2(o.price * minutes - o.couponAmount - o.pointsMoney));
                if (u != null) {
                    u.balance = round2(u.balance + o.paid - o.actcost);
                }
                o.paid = o.actcost;
                break;
            case CANCELLED:
            case SYSTEM_CLOSED:
                if (u != null) {
                    u.balance = round2(u.balance + o.paid);
                    u.points += o.points;
                    Coupons.Coupon c = o.couponId.isEmpty() ? null : server.coupons.byId(u, o.couponId);
                    if (c != null) {
                        c.used = false;
                    }
                }
                o.paid = 0;
                o.actcost = 0;
                break;
            default:
                break;
        }
        o.status = status;
        o.statusAt = at;
    }

    private void complaintEnter(Order o, int status, long at) {
        Complaint c = o.complaint;
        if (status == COMPLAINT_REFUNDED && c.status != COMPLAINT_REFUNDED) {
            User u = server.users.byId(o.userId);
            if (u != null) {
                u.balance = round2(u.balance + o.actcost);
            }
        }
        c.status = status;
        c.steps.add(new long[] {at, status});
    }

    private Order find(User u, String id) throws ApiError {
        Order o = order(id);
        if (o == null || !o.userId.equals(u.id)) {
            throw new ApiError(ERR_NO_ORDER, "订单不存在");
        }
        return o;
    }

    private Order active(User u) {
        for (Order o : orders) {
            if (o.userId.equals(u.id)) {
                update(o, System.currentTimeMillis());
                if (o.status == WAITING || o.status == CALLING) {
                    return o;
                }
            }
        }
        return null;
    }

    /** consultinfo of the detail reply (and of the submit reply). */
    JsonObject detail(Order o) {
        JsonObject i = new JsonObject();
        i.addProperty("id", o.id);
        i.addProperty("timestamp", o.created / 1000);
        i.addProperty("status", o.status);
        i.addProperty("desc", data().getAsJsonObject("status_desc").get(String.valueOf(o.status)).getAsString());
        i.addProperty("phone", o.phone);
        i.addProperty("waitdur", o.waitMin);
        i.addProperty("duedur", o.dur);
        i.addProperty("price", o.price);
        i.addProperty("precost", o.precost());
        i.addProperty("actcost", o.actcost);
        i.addProperty("callstart", o.callStart / 1000);
        i.addProperty("calldur", o.callDur);
        if (!o.couponId.isEmpty()) {
            i.addProperty("coupon", o.couponId);
        }
        boolean done = o.status == DONE || o.status == CLOSED;
        i.addProperty("appraised", o.appraised);
        i.addProperty("complained", o.complaint != null);
        i.addProperty("complain_enabled", o.status == DONE && o.complaint == null);
        i.addProperty("audio_ready", done);
        i.addProperty("audio_text_exist", done);
        if (done) {
            i.addProperty("audio_text_url", server.url() + "/peanut/consult/advice?cstid=" + o.id);
        }
        return i;
    }

    // ------------------------------------------------------------------ endpoints

    private Object banners(Req req) {
        JsonArray carousel = new JsonArray();
        JsonArray entries = server.data("banners").getAsJsonArray(req.param("position"));
        if (entries != null) {
            for (JsonElement e : entries) {
                carousel.add(banner(e.getAsJsonObject()));
            }
        }
        JsonObject out = new JsonObject();
        out.add("carousel", carousel);
        return out;
    }

    /** A carousel entry as the app reads it: the picture's URL and the command with full URLs. */
    JsonObject banner(JsonObject entry) {
        JsonObject b = new JsonObject();
        b.addProperty("imgurl", server.imageUrl(entry.get("imgurl").getAsString()));
        b.add("cmd", withUrls(entry.getAsJsonObject("cmd")));
        return b;
    }

    /** A copy in which each string starting with "/" (a page of this server) gets the server's head. */
    JsonObject withUrls(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                copy.add(e.getKey(), withUrls(v.getAsJsonObject()));
            } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/")) {
                copy.addProperty(e.getKey(), server.url() + v.getAsString());
            } else {
                copy.add(e.getKey(), v);
            }
        }
        return copy;
    }

    private Object config() {
        return withUrls(data().getAsJsonObject("config"));
    }

    private Object preinfo(Req req) throws ApiError {
        JsonObject d = data();
        User u = req.param("access").isEmpty() ? null : req.user();
        JsonObject out = new JsonObject();
        if (u != null) {
            Order active = active(u);
            if (active != null) {
                out.addProperty("active_cstid", active.id);
                return out;
            }
        }
        out.addProperty("price", d.get("price").getAsDouble());
        out.add("durs", d.get("durs"));
        out.addProperty("showleft", d.get("showleft").getAsBoolean());
        out.addProperty("left", placesLeft());
        out.addProperty("show_origin_price", d.get("show_origin_price").getAsBoolean());
        out.addProperty("origin_price", d.get("origin_price").getAsDouble());
        if (u != null) {
            out.addProperty("phone", u.mobile);
            out.addProperty("userbalance", u.balance);
            out.addProperty("in_service", inService);
            out.addProperty("points", u.points);
            out.addProperty("points_money_rate", d.get("points_money_rate").getAsInt());
            out.addProperty("show_desc_section", d.get("show_desc_section").getAsBoolean());
            JsonArray list = new JsonArray();
            for (Coupons.Coupon c : server.coupons.of(u)) {
                if (!c.used && !c.expired()) {
                    list.add(c.toJson());
                }
            }
            out.add("couponlist", list);
        }
        return out;
    }

    /** Today's places less the orders taken today. */
    int placesLeft() {
        String today = Coupons.today();
        int taken = 0;
        for (Order o : orders) {
            if (day(o.created).equals(today) && o.status != CANCELLED) {
                taken++;
            }
        }
        return Math.max(0, data().get("daily_places").getAsInt() - taken);
    }

    private Object submit(Req req) throws ApiError {
        req.checkSig();
        User u = req.user();
        JsonObject d = data();
        long now = System.currentTimeMillis();
        String phone = req.param("phone");
        if (!phone.matches("\\d{11}")) {
            throw new ApiError(ERR_PHONE, "手机号格式不正确");
        }
        if (!inService) {
            throw new ApiError(ERR_NO_DOCTOR, "现在没有医生接诊，请稍后再试");
        }
        JsonObject out = new JsonObject();
        if ("true".equals(req.param("redial"))) {
            // The failed call goes back into the queue as the same order, already paid.
            Order o = find(u, req.need("cstid"));
            if (o.status != FAILED) {
                throw new ApiError(ERR_STATE, "当前订单状态不能重新呼叫");
            }
            o.phone = phone;
            o.waitMin = req.intParam("wait", o.waitMin);
            enter(o, WAITING, now);
            out.add("consultinfo", detail(o));
            return out;
        }
        if (active(u) != null) {
            JsonObject tips = new JsonObject();
            tips.addProperty("msg", d.get("active_tips").getAsString());
            out.add("tips", tips);
            return out;
        }
        int dur = req.intParam("dur", -1);
        boolean bookable = false;
        for (JsonElement e : d.getAsJsonArray("durs")) {
            bookable |= e.getAsInt() == dur;
        }
        int points = req.intParam("points", 0);
        int rate = d.get("points_money_rate").getAsInt();
        if (!bookable || points < 0 || points % rate != 0) {
            throw new ApiError(StandInServer.ERR_PARAM, "请求参数错误");
        }
        if (points > u.points) {
            throw new ApiError(ERR_POINTS, "积分不足");
        }
        double price = d.get("price").getAsDouble();
        double total = round2(price * dur);
        Coupons.Coupon coupon = null;
        if (!req.param("coupon").isEmpty()) {
            coupon = server.coupons.byId(u, req.param("coupon"));
            if (coupon == null || !coupon.usableFor(total)) {
                throw new ApiError(ERR_COUPON, "优惠券不可用");
            }
        }
        double couponAmount = coupon == null ? 0 : Math.min(coupon.amount, total);
        double pointsMoney = points / rate;
        if (pointsMoney > total - couponAmount) {
            throw new ApiError(StandInServer.ERR_PARAM, "积分抵扣超过应付金额");
        }
        double pay = Math.max(0, round2(total - couponAmount - pointsMoney));
        if (pay > u.balance + 0.001) {
            throw new ApiError(ERR_BALANCE, "账户余额不足");
        }
        u.balance = round2(u.balance - pay);
        u.points -= points;
        if (coupon != null) {
            coupon.used = true;
        }
        Order o = new Order(String.valueOf(80000 + orders.size() + 1), u.id, now, dur, price,
                req.intParam("wait", d.get("wait_minutes").getAsInt()), phone, points, pointsMoney,
                coupon == null ? "" : coupon.id, couponAmount, pay);
        orders.add(o);
        out.add("consultinfo", detail(o));
        return out;
    }

    private Object cancel(Req req) throws ApiError {
        req.checkSig();
        Order o = find(req.user(), req.need("cstid"));
        if (o.status != WAITING && o.status != FAILED) {
            throw new ApiError(ERR_STATE, "当前订单状态不能取消");
        }
        enter(o, CANCELLED, System.currentTimeMillis());
        JsonObject out = new JsonObject();
        out.add("consultinfo", detail(o));
        return out;
    }

    private Object history(Req req) throws ApiError {
        User u = req.user();
        if (req.param("from").equals("my")) {
            historyOpened.put(u.id, System.currentTimeMillis());
        }
        int page = Math.max(0, req.intParam("page", 0));
        List<Order> mine = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).userId.equals(u.id)) {
                update(orders.get(i), System.currentTimeMillis());
                mine.add(orders.get(i));
            }
        }
        int size = 10;
        if (page * size >= mine.size()) {
            throw new ApiError(StandInServer.ERR_NO_MORE, "没有更多数据了");
        }
        JsonArray list = new JsonArray();
        for (Order o : mine.subList(page * size, Math.min(mine.size(), page * size + size))) {
            JsonObject item = new JsonObject();
            JsonObject full = detail(o);
            for (String key : new String[] {"id", "timestamp", "status", "actcost", "duedur", "precost", "appraised", "desc", "calldur"}) {
                item.add(key, full.get(key));
            }
            list.add(item);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.addProperty("page", page);
        return out;
    }

    /** The call's recording: a short WAV, refused with an HTTP error so nothing lands in the file. */
    private Object recording(Req req) {
        User u = req.optionalUser();
        Order o = order(req.param("consultid"));
        if (u == null) {
            return new Raw(403, "text/plain", "login required");
        }
        if (o == null || !o.userId.equals(u.id) || (o.status != DONE && o.status != CLOSED)) {
            return new Raw(404, "text/plain", "no recording");
        }
        return new Raw("audio/wav", wav(Math.max(1, Math.min(3, o.callDur))));
    }

    /** A mono 8 kHz 8-bit WAV of a 440 Hz tone. */
    static byte[] wav(int seconds) {
        int rate = 8000;
        int n = rate * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + n, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, n, 4);
        for (int i = 0; i < n; i++) {
            out.write(128 + (int) (60 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(v >>> (8 * i));
        }
    }

    private Object appraise(Req req) throws ApiError {
        req.checkSig();
        User u = req.user();
        Order o = find(u, req.need("cstid"));
        String comment = req.body.length == 0 ? "" : StandInServer.str(req.bodyJson(), "comment");
        if (o.status != DONE && o.status != CLOSED) {
            throw new ApiError(ERR_STATE, "咨询完成后才能评价");
        }
        if (o.appraised) {
            throw new ApiError(ERR_APPRAISED, "该订单已评价");
        }
        int sum = req.intParam("sum", -1);
        if (sum < 0 || sum > 2) {
            throw new ApiError(StandInServer.ERR_PARAM, "请求参数错误");
        }
        JsonObject stars = new JsonObject();
        for (JsonElement e : data().getAsJsonArray("appraise_items")) {
            String item = e.getAsJsonObject().get("id").getAsString();
            int n = req.intParam(item, 0);
            if (n < 1 || n > 5) {
                throw new ApiError(StandInServer.ERR_PARAM, "请求参数错误");
            }
            stars.addProperty(item, n);
        }
        o.appraised = true;
        o.sum = sum;
        o.stars.entrySet().clear();
        for (Map.Entry<String, JsonElement> e : stars.entrySet()) {
            o.stars.add(e.getKey(), e.getValue());
        }
        o.comment = comment;
        int award = data().get("appraise_points").getAsInt();
        u.points += award;
        JsonObject points = new JsonObject();
        points.addProperty("description", "评价成功，获得" + award + "积分");
        JsonObject out = new JsonObject();
        out.add("points", points);
        return out;
    }

    private Object complain(Req req) throws ApiError {
        req.checkSig();
        User u = req.user();
        Order o = find(u, req.need("cstid"));
        String reason = req.body.length == 0 ? "" : StandInServer.str(req.bodyJson(), "reason");
        String phone = req.param("phone");
        if (o.status != DONE) {
            throw new ApiError(ERR_STATE, "当前订单状态不能投诉");
        }
        if (o.complaint != null) {
            throw new ApiError(ERR_COMPLAINED, "该订单已投诉");
        }
        if (reason.length() < 10) {
            throw new ApiError(StandInServer.ERR_PARAM, "投诉内容至少10个字");
        }
        if (!phone.matches("\\d{11}")) {
            throw new ApiError(ERR_PHONE, "手机号格式不正确");
        }
        o.complaint = new Complaint(System.currentTimeMillis(), reason, phone, "true".equals(req.param("refund")));
        return complaintJson(o, false);
    }

    private Object complaintDetail(Req req) throws ApiError {
        Order o = find(req.user(), req.need("cstid"));
        if (o.complaint == null) {
            throw new ApiError(ERR_NO_ORDER, "没有投诉记录");
        }
        return complaintJson(o, "true".equals(req.param("history")));
    }

    private JsonObject complaintJson(Order o, boolean withHistory) {
        Complaint c = o.complaint;
        JsonObject info = new JsonObject();
        info.addProperty("timestamp", c.created / 1000);
        info.addProperty("status", c.status);
        try {
            info.addProperty("reason", URLEncoder.encode(c.reason, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        info.addProperty("refund", c.refund);
        info.addProperty("phone", c.phone);
        JsonObject out = new JsonObject();
        out.add("complaininfo", info);
        if (withHistory) {
            JsonArray history = new JsonArray();
            JsonObject texts = data().getAsJsonObject("complaint_steps");
            for (int i = c.steps.size() - 1; i >= 0; i--) {
                long[] step = c.steps.get(i);
                JsonObject text = texts.getAsJsonObject(String.valueOf(step[1]));
                JsonObject h = new JsonObject();
                h.addProperty("timestamp", step[0] / 1000);
                h.addProperty("status", step[1]);
                h.addProperty("title", text.get("title").getAsString());
                h.addProperty("desc", text.get("desc").getAsString());
                history.add(h);
            }
            out.add("history", history);
        }
        return out;
    }

    /** The doctor's advice after a completed call (the page CompleteConsultActivity opens). */
    private Object advicePage(Req req) {
        Order o = order(req.param("cstid"));
        if (o == null || (o.status != DONE && o.status != CLOSED)) {
            return new Raw(404, "text/html;charset=utf-8", "<html><body>没有找到这次咨询</body></html>");
        }
        return StandInServer.htmlPage("医生建议", "<p>通话时间：" + StandInServer.time(o.callStart) + "，通话 " + o.callDur / 60
                + " 分 " + o.callDur % 60 + " 秒。<p>" + data().get("advice").getAsString() + "</p>");
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
