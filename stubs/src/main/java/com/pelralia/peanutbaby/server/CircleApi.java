/*
 * Part of the stand-in server (see StandInServer): the circles (forum). Groups, circles and the
 * seed posts with their replies come from standin/circle.json; membership, new posts, replies
 * and favourites are kept in memory and show where they belong. A new account starts in
 * the circles marked "default"; the dynamic feed is the posts of the user's circles (of the
 * default circles when logged out). The post share page answers at the path of ConstData.SharePostUrl.
 * discussItems is the hook of the daily article's discussions.
 */
package com.pelralia.peanutbaby.server;

import static com.pelralia.peanutbaby.server.StandInServer.esc;
import static com.pelralia.peanutbaby.server.StandInServer.str;
import static com.pelralia.peanutbaby.server.StandInServer.time;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelralia.peanutbaby.server.StandInServer.ApiError;
import com.pelralia.peanutbaby.server.StandInServer.Req;
import com.pelralia.peanutbaby.server.Users.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CircleApi {
    static final int ERR_NO_CIRCLE = 30021, ERR_JOINED = 30022, ERR_NOT_MEMBER = 30023,
            ERR_DELETED = 30024, ERR_COLLECTED = 30027;
    static final int PAGE = 10;

    static class Circle {
        String id, group, title, desc, imgurl;
        boolean byDefault;
    }

    static class Reply {
        String id, userId, author, authorTag, authorHead, content, replyInfo;
        int floor;
        long created;
        final List<String[]> images = new ArrayList<>();
    }

    static class Post {
        String id, userId, title, content, author, authorTag, authorHead;
        Circle circle;
        long created;
        boolean essence, top, deleted;
        /** Each picture as {thumbnail URL, original URL}. */
        final List<String[]> images = new ArrayList<>();
        /** In floor order: reply i is floor i + 1. */
        final List<Reply> replies = new ArrayList<>();
    }

    private final StandInServer server;
    final List<Circle> circles = new ArrayList<>();
    /** Newest first. */
    final List<Post> posts = new ArrayList<>();
    /** Each user's circles, made from the default circles on first use. */
    private final Map<String, Set<String>> members = new HashMap<>();
    /** Each user's favourite post ids, newest first. */
    private final Map<String, List<String>> favourites = new HashMap<>();
    private int nextPost = 1000, nextReply = 1000;

    CircleApi(StandInServer server) {
        this.server = server;
        load();
        server.route("/peanut/api/forum/article/list", this::postList);
        server.route("/peanut/api/forum/circle/list", this::circleList);
        server.route("/peanut/api/forum/circle/groups", req -> {
            JsonObject out = new JsonObject();
            out.add("groups", server.data("circle").getAsJsonArray("groups"));
            return out;
        });
        server.route("/peanut/api/forum/circle/add", this::joinOrQuit);
        server.route("/peanut/api/forum/circle/detail", this::circleDetail);
        server.route("/peanut/api/forum/toptopics", this::topTopics);
        server.route("/peanut/api/forum/article/detail", this::postDetail);
        server.route("/peanut/api/forum/reply/list", this::replyList);
        server.route("/peanut/api/forum/article/collect", this::collect);
        server.route("/peanut/api/forum/article/report", this::report);
        server.route("/peanut/api/forum/article/my", this::myTopics);
        server.route("/peanut/api/forum/reply/create", this::reply);
        server.route("/peanut/api/forum/article/create/finish", this::publish);
        // the post share page, at the path of ConstData.SharePostUrl ("...share_video.jsp?" + "id=")
        server.route("/app/share_video.jsp", this::sharePage);
    }

    private void load() {
        JsonObject data = server.data("circle");
        for (JsonElement e : data.getAsJsonArray("circles")) {
            JsonObject o = e.getAsJsonObject();
            Circle c = new Circle();
            c.id = o.get("id").getAsString();
            c.group = o.get("group").getAsString();
            c.title = o.get("title").getAsString();
            c.desc = o.get("desc").getAsString();
            c.imgurl = server.imageUrl("circle_" + c.id);
            c.byDefault = o.has("default") && o.get("default").getAsBoolean();
            circles.add(c);
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : data.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.id = o.get("id").getAsString();
            p.circle = circleOrNull(o.get("circle").getAsString());
            p.title = o.get("title").getAsString();
            p.content = o.get("content").getAsString();
            p.author = o.get("author").getAsString();
            p.authorTag = o.get("author_tag").getAsString();
            p.authorHead = server.imageUrl("head_" + p.author);
            p.created = now - o.get("hours_ago").getAsLong() * 3600000L;
            p.essence = o.get("essence").getAsBoolean();
            p.top = o.get("top").getAsBoolean();
            p.deleted = o.has("deleted") && o.get("deleted").getAsBoolean();
            server.seedPictures(o, p.images);
            for (JsonElement re : o.getAsJsonArray("replies")) {
                JsonObject ro = re.getAsJsonObject();
                Reply r = new Reply();
                server.seedPictures(ro, r.images);
                r.id = "r" + (++nextReply);
                r.author = ro.get("author").getAsString();
                r.authorTag = ro.has("author_tag") ? ro.get("author_tag").getAsString() : "";
                r.authorHead = server.imageUrl("head_" + r.author);
                r.content = ro.get("content").getAsString();
                r.created = p.created + 600000L * (p.replies.size() + 1);
                r.floor = p.replies.size() + 1;
                p.replies.add(r);
            }
            posts.add(p);
        }
        posts.sort((a, b) -> Long.compare(b.created, a.created));
    }

    private StandInServer.Raw sharePage(Req req) throws ApiError {
        Post p = post(req.need("id"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(p.title)).append("</title></head><body><h1>").append(esc(p.title))
                .append("</h1><p>").append(esc(p.author)).append(" · ").append(esc(p.circle.title))
                .append(" · ").append(time(p.created)).append("</p><p>").append(esc(p.content)).append("</p>");
        for (String[] img : p.images) {
            html.append("<img src=\"").append(img[1]).append("\">");
        }
        for (Reply r : p.replies) {
            html.append("<div><b>").append(r.floor).append("楼 ").append(esc(r.author)).append("</b><p>")
                    .append(esc(r.content)).append("</p></div>");
        }
        return new StandInServer.Raw("text/html;charset=utf-8", html.append("</body></html>").toString());
    }

    // ------------------------------------------------------------------ hooks

    /** The newest essence posts in the shape of the daily article's discussion items (the content area's hook). */
    public JsonArray discussItems(int max) {
        JsonArray items = new JsonArray();
        for (Post p : posts) {
            if (items.size() < max && p.essence && !p.deleted) {
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.addProperty("title", p.title);
                o.addProperty("circle", p.circle.title);
                o.addProperty("circleid", p.circle.id);
                o.addProperty("picture", !p.images.isEmpty());
                o.addProperty("essence", p.essence);
                o.addProperty("replynum", p.replies.size());
                o.addProperty("author_head", p.authorHead);
                items.add(o);
            }
        }
        return items;
    }

    // ------------------------------------------------------------------ circles

    private Circle circleOrNull(String id) {
        for (Circle c : circles) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private Circle circle(String id) throws ApiError {
        Circle c = circleOrNull(id);
        if (c == null) {
            throw new ApiError(ERR_NO_CIRCLE, "圈子不存在");
        }
        return c;
    }

    /** The user's circles; a user never seen before starts in the default circles. */
    Set<String> membership(User u) {
        return members.computeIfAbsent(u.id, k -> {
            Set<String> s = new LinkedHashSet<>();
            for (Circle c : circles) {
                if (c.byDefault) {
                    s.add(c.id);
                }
            }
            return s;
        });
    }

    private boolean added(User u, Circle c) {
        return u != null && membership(u).contains(c.id);
    }

    private JsonObject circleJson(Circle c, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("title", c.title);
        o.addProperty("desc", c.desc);
        o.addProperty("imgurl", c.imgurl);
        o.addProperty("added", added(viewer, c));
        return o;
    }

    /** groupid "" is "my circles" (the default circles, not joined, when logged out); else the circles of one group. */
    private Object circleList(Req req) {
        User u = req.optionalUser();
        String group = req.param("groupid");
        JsonArray list = new JsonArray();
        if (group.isEmpty() && u != null) {
            for (String id : membership(u)) {
                list.add(circleJson(circleOrNull(id), u));
            }
        } else {
            for (Circle c : circles) {
                if (group.isEmpty() ? c.byDefault : c.group.equals(group)) {
                    list.add(circleJson(c, u));
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    private Object joinOrQuit(Req req) throws ApiError {
        User u = req.user();
        Circle c = circle(req.need("circleid"));
        Set<String> mine = membership(u);
        switch (req.param("op")) {
            case "add":
                if (!mine.add(c.id)) {
                    throw new ApiError(ERR_JOINED, "您已加入该圈子");
                }
                break;
            case "quit":
                if (!mine.remove(c.id)) {
                    throw new ApiError(ERR_NOT_MEMBER, "请先加入该圈子");
                }
                break;
            default:
                throw new ApiError(StandInServer.ERR_PARAM, "op 无效");
        }
        return new JsonObject();
    }

    private Object circleDetail(Req req) throws ApiError {
        JsonObject out = new JsonObject();
        out.add("circle", circleJson(circle(req.need("circleid")), req.optionalUser()));
        return out;
    }

    private Object topTopics(Req req) throws ApiError {
        Circle c = circle(req.need("circleid"));
        JsonArray topics = new JsonArray();
        for (Post p : posts) {
            if (p.circle == c && p.top && !p.deleted) {
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.addProperty("title", p.title);
                topics.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.add("topics", topics);
        return out;
    }

    // ------------------------------------------------------------------ posts

    private Post post(String id) throws ApiError {
        for (Post p : posts) {
            if (p.id.equals(id) && !p.deleted) {
                return p;
            }
        }
        throw new ApiError(ERR_DELETED, "帖子已被删除");
    }

    private JsonObject listItem(Post p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("title", p.title);
        o.addProperty("is_essence", p.essence);
        o.addProperty("has_img", !p.images.isEmpty());
        o.addProperty("time", time(p.created));
        o.addProperty("author", p.author);
        o.addProperty("author_tag", p.authorTag);
        o.addProperty("reply_num", p.replies.size());
        o.addProperty("content", p.content);
        o.addProperty("circleid", p.circle.id);
        o.addProperty("circle", p.circle.title);
        o.addProperty("author_head", p.authorHead);
        return o;
    }

    /** One circle's posts (type "essence": only essence), or with no circleid the feed of the user's circles. */
    private Object postList(Req req) throws ApiError {
        String circleId = req.param("circleid");
        boolean essence = req.param("type").equals("essence");
        Set<String> shown = new HashSet<>();
        if (!circleId.isEmpty()) {
            shown.add(circle(circleId).id);
        } else if (req.optionalUser() != null) {
            shown.addAll(membership(req.optionalUser()));
        } else {
            for (Circle c : circles) {
                if (c.byDefault) {
                    shown.add(c.id);
                }
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (Post p : posts) {
            if (!p.deleted && shown.contains(p.circle.id) && (!essence || p.essence)) {
                items.add(listItem(p));
            }
        }
        return StandInServer.pageOn(items, req.param("next"), PAGE, "list");
    }

    private Object postDetail(Req req) throws ApiError {
        Post p = post(req.param("id"));
        User u = req.optionalUser();
        JsonObject a = listItem(p);
        a.remove("has_img");
        a.addProperty("collected", u != null && favourites(u).contains(p.id));
        a.add("imglist", images(p.images));
        JsonObject out = new JsonObject();
        out.add("article", a);
        return out;
    }

    private static JsonArray images(List<String[]> list) {
        JsonArray arr = new JsonArray();
        for (String[] img : list) {
            JsonArray pair = new JsonArray();
            pair.add(img[0]);
            pair.add(img[1]);
            arr.add(pair);
        }
        return arr;
    }

    private Object replyList(Req req) throws ApiError {
        Post p = post(req.param("id"));
        List<JsonObject> items = new ArrayList<>();
        for (Reply r : p.replies) {
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.addProperty("time", time(r.created));
            o.addProperty("author", r.author);
            o.addProperty("author_tag", r.authorTag);
            o.add("imglist", images(r.images));
            o.addProperty("author_head", r.authorHead);
            o.addProperty("content", r.content);
            if (r.replyInfo != null) {
                o.addProperty("replyinfo", r.replyInfo);
            }
            o.addProperty("sensitive", false);
            items.add(o);
        }
        return StandInServer.pageOn(items, req.param("next"), PAGE, "replys");
    }

    private List<String> favourites(User u) {
        return favourites.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    private Object collect(Req req) throws ApiError {
        User u = req.user();
        Post p = post(req.need("id"));
        List<String> fav = favourites(u);
        switch (req.param("op")) {
            case "collect":
                if (fav.contains(p.id)) {
                    throw new ApiError(ERR_COLLECTED, "已经收藏过了");
                }
                fav.add(0, p.id);
                break;
            case "decollect":
                fav.remove(p.id);
                break;
            default:
                throw new ApiError(StandInServer.ERR_PARAM, "op 无效");
        }
        return new JsonObject();
    }

    /** A report of a post or a reply that exists; nothing else comes of it here. */
    private Object report(Req req) throws ApiError {
        req.user();
        String type = req.param("type");
        String id = req.need("id");
        if (type.equals("article")) {
            post(id);
        } else if (!type.equals("reply") || replyOrNull(id) == null) {
            throw new ApiError(StandInServer.ERR_PARAM, "举报对象不存在");
        }
        return new JsonObject();
    }

    private Reply replyOrNull(String id) {
        for (Post p : posts) {
            for (Reply r : p.replies) {
                if (r.id.equals(id)) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The user's favourites, the posts they replied to (latest reply first) or the posts they wrote. */
    private Object myTopics(Req req) throws ApiError {
        User u = req.user();
        List<Post> picked = new ArrayList<>();
        switch (req.param("type")) {
            case "collect":
                for (String id : favourites(u)) {
                    for (Post p : posts) {
                        if (p.id.equals(id) && !p.deleted) {
                            picked.add(p);
                        }
                    }
                }
                break;
            case "reply":
                List<Reply> mine = new ArrayList<>();
                Map<Reply, Post> of = new HashMap<>();
                for (Post p : posts) {
                    for (Reply r : p.replies) {
                        if (u.id.equals(r.userId) && !p.deleted) {
                            mine.add(r);
                            of.put(r, p);
                        }
                    }
                }
                mine.sort((a, b) -> Long.compare(b.created, a.created));
                for (Reply r : mine) {
                    if (!picked.contains(of.get(r))) {
                        picked.add(of.get(r));
                    }
                }
                break;
            case "publish":
                for (Post p : posts) {
                    if (u.id.equals(p.userId) && !p.deleted) {
                        picked.add(p);
                    }
                }
                break;
            default:
                throw new ApiError(StandInServer.ERR_PARAM, "type 无效");
        }
        List<JsonObject> items = new ArrayList<>();
        for (Post p : picked) {
            items.add(listItem(p));
        }
        return StandInServer.pageOn(items, req.param("next"), PAGE, "list");
    }

    /** A reply to the post (replyto "") or to one of its floors; only members of the post's circle may reply. */
    private Object reply(Req req) throws ApiError {
        User u = req.user();
        Post p = post(req.need("articleid"));
        if (!added(u, p.circle)) {
            throw new ApiError(ERR_NOT_MEMBER, "请先加入该圈子");
        }
        JsonObject body = req.bodyJson();
        String content = str(body, "content").trim();
        if (content.isEmpty()) {
            throw new ApiError(StandInServer.ERR_PARAM, "回复内容不能为空");
        }
        Reply r = new Reply();
        String to = req.param("replyto");
        if (!to.isEmpty()) {
            Reply target = null;
            for (Reply x : p.replies) {
                if (x.id.equals(to)) {
                    target = x;
                }
            }
            if (target == null) {
                throw new ApiError(StandInServer.ERR_PARAM, "回复的楼层不存在");
            }
            r.replyInfo = "回复" + target.floor + "楼 " + target.author;
        }
        r.id = "r" + (++nextReply);
        r.userId = u.id;
        r.author = u.nickname;
        r.authorTag = "";
        r.authorHead = server.head(u);
        r.content = content;
        r.created = System.currentTimeMillis();
        r.floor = p.replies.size() + 1;
        r.images.addAll(server.pictures(body, "imglist"));
        p.replies.add(r);
        JsonObject out = new JsonObject();
        out.addProperty("id", r.id);
        out.addProperty("floor", r.floor);
        return out;
    }

    private Object publish(Req req) throws ApiError {
        User u = req.user();
        Circle c = circle(req.need("circleid"));
        if (!added(u, c)) {
            throw new ApiError(ERR_NOT_MEMBER, "请先加入该圈子");
        }
        JsonObject body = req.bodyJson();
        String title = str(body, "title").trim();
        String content = str(body, "content").trim();
        if (title.isEmpty() || content.isEmpty()) {
            throw new ApiError(StandInServer.ERR_PARAM, "标题和内容不能为空");
        }
        Post p = new Post();
        p.id = "p" + (++nextPost);
        p.userId = u.id;
        p.circle = c;
        p.title = title;
        p.content = content;
        p.author = u.nickname;
        p.authorTag = "";
        p.authorHead = server.head(u);
        p.created = System.currentTimeMillis();
        p.images.addAll(server.pictures(body, "imglist"));
        posts.add(0, p);
        JsonObject out = new JsonObject();
        out.addProperty("id", p.id);
        return out;
    }
}
