/*
 * Part of the stand-in server (see StandInServer): the content area - the home page, courses and
 * their albums, finishing a course, the encyclopedia, search, the daily articles, the must-read
 * list, the knowledge repository, the delivery package, the heads the older lesson screens call,
 * and the pages, test pages and videos these screens open. Content comes from
 * standin/content.json; what users do (finished courses, video votes) is kept in memory.
 * Questions come from the Q&A area (server.qa), the daily article's discussions from the circle
 * area (server.circle).
 */
package com.pelralia.peanutbaby.server;

import static com.pelralia.peanutbaby.server.StandInServer.esc;
import static com.pelralia.peanutbaby.server.StandInServer.jump;
import static com.pelralia.peanutbaby.server.StandInServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelralia.peanutbaby.server.StandInServer.ApiError;
import com.pelralia.peanutbaby.server.StandInServer.Raw;
import com.pelralia.peanutbaby.server.StandInServer.Req;
import com.pelralia.peanutbaby.server.Users.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class ContentApi {
    /** Search results per page, and how many of them the All tab shows. */
    static final int SEARCH_PAGE = 5, SEARCH_SHOW = 3;
    /** Albums per page of the older album list, articles per page of the must-read list. */
    static final int ALBUM_PAGE = 2, MUST_PAGE = 5;
    static final String API = "/peanut/api/";

    private final StandInServer server;
    /** The courses each user has finished, by user id. */
    final Map<String, Set<String>> finished = new HashMap<>();
    /** Useful and useless votes per course id. */
    final Map<String, int[]> votes = new HashMap<>();

    ContentApi(StandInServer server) {
        this.server = server;
        server.route(API + "page/home", this::home);
        server.route(API + "course/detail", this::courseDetail);
        server.route(API + "user/complete", this::complete);
        server.route(API + "course/album", this::albums);
        server.route(API + "course/list", this::albumCourses);
        server.route(API + "lore/period", this::periods);
        server.route(API + "lore/topic", this::topics);
        server.route(API + "lore/point", this::points);
        server.route(API + "lore/detail", this::pointDetail);
        server.route(API + "search/keyword", req -> {
            JsonObject out = new JsonObject();
            out.add("keywordList", data().get("keywords"));
            return out;
        });
        server.route(API + "search/search", this::search);
        server.route(API + "period/suggest", this::suggestion);
        server.route(API + "period/tip_info", this::day);
        server.route(API + "post/list", this::mustRead);
        server.route(API + "kownledge/classify", this::knowledgeClasses);
        server.route(API + "kownledge/subclass", this::knowledgeItems);
        server.route(API + "tool/deliveryPackageList", this::deliveryPackage);
        server.route(API + "vd/vd_tag_list", req -> {
            JsonObject out = new JsonObject();
            out.add("tags", data().get("lessonTags"));
            return out;
        });
        server.route(API + "vd/detail", this::lessonDetail);
        server.route(API + "vd/op", this::vote);
        server.route("/peanut/courseQuestion.jsp", this::testPage);
        server.route("/peanut/courseShare.jsp", req -> coursePage(course(req.need("id"))));
        server.route("/peanut/course/article", req -> coursePage(course(req.need("id"))));
        server.route("/peanut/article", req -> {
            JsonObject a = byId("articles", req.need("id"), "文章不存在");
            return page(str(a, "title"), str(a, "summary"));
        });
        server.route("/peanut/tool/detail/", this::toolPage);
        server.route("/peanut/page/", this::itemPage);
        server.route("/peanut/video/", req -> new Raw("video/mp4", video(req.path)));
    }

    // ------------------------------------------------------------------ home

    private Object home(Req req) {
        int week = week(req, "predict_today_date_left");
        String stage = stage(week);
        Set<String> done = finishedBy(req.optionalUser());
        JsonObject out = new JsonObject();

        JsonArray tools = new JsonArray();
        List<JsonObject> toolList = list("homeTools");
        for (int i = 0; i < toolList.size(); i++) {
            JsonObject t = new JsonObject();
            t.addProperty("title", str(toolList.get(i), "title"));
            t.addProperty("img", server.imageUrl("tool_" + (i + 1)));
            t.add("cmd", cmd(toolList.get(i).getAsJsonObject("cmd")));
            tools.add(t);
        }
        out.add("tools", tools);

        // 推荐知识点：当前孕期各主题的知识点
        JsonArray recommend = new JsonArray();
        for (JsonObject topic : topicsOf(periodOf(week))) {
            for (JsonObject p : pointsOf(str(topic, "id"))) {
                if (recommend.size() < 6) {
                    JsonObject r = new JsonObject();
                    r.addProperty("id", str(p, "id"));
                    r.addProperty("name", str(p, "name"));
                    r.addProperty("img", server.imageUrl("point_" + str(p, "id")));
                    recommend.add(r);
                }
            }
        }
        out.add("recommend", recommend);

        // 本阶段的课程专辑和学习进度，推荐本阶段还没学完的课程
        JsonArray classes = new JsonArray();
        JsonArray courses = new JsonArray();
        for (JsonObject album : list("albums")) {
            if (!str(album, "stage").equals(stage)) {
                continue;
            }
            List<JsonObject> inAlbum = coursesOf(str(album, "id"));
            JsonObject c = albumItem(album, inAlbum, done);
            JsonObject current = null;
            for (JsonObject course : inAlbum) {
                if (!done.contains(str(course, "id"))) {
                    if (current == null) {
                        current = course;
                    }
                    if (courses.size() < 4) {
                        courses.add(courseItem(course));
                    }
                }
            }
            // 学过这个专辑的课程、又没学完时，显示“当前课程”
            if (current != null && c.get("complete").getAsInt() > 0) {
                c.addProperty("current_id", str(current, "id"));
                c.addProperty("current_title", str(current, "title"));
            }
            classes.add(c);
        }
        out.add("classes", classes);
        out.add("courses", courses);

        JsonArray questions = new JsonArray();
        for (QaApi.Question q : server.qa.questions) {
            if (questions.size() < 3) {
                JsonObject item = server.qa.listItem(q);
                JsonObject o = new JsonObject();
                for (String key : new String[] {"id", "title", "content", "create_period"}) {
                    o.add(key, item.get(key));
                }
                questions.add(o);
            }
        }
        out.add("questions", questions);

        JsonArray activities = new JsonArray();
        for (JsonObject a : list("activities")) {
            JsonObject o = new JsonObject();
            o.addProperty("title", str(a, "title"));
            o.addProperty("img", server.imageUrl(str(a, "id")));
            o.add("cmd", cmd(a.getAsJsonObject("cmd")));
            activities.add(o);
        }
        out.add("activities", activities);

        JsonArray goods = new JsonArray();
        for (JsonObject g : list("goods")) {
            JsonObject o = new JsonObject();
            o.addProperty("title", str(g, "title"));
            o.addProperty("desc", str(g, "desc"));
            o.addProperty("img", server.imageUrl(str(g, "id")));
            o.add("cmd", cmd(g.getAsJsonObject("cmd")));
            goods.add(o);
        }
        out.add("goods", goods);
        return out;
    }

    // ------------------------------------------------------------------ courses

    private Object courseDetail(Req req) throws ApiError {
        JsonObject course = course(req.need("id"));
        String id = str(course, "id");
        JsonObject album = byId("albums", str(course, "album"), "专辑不存在");

        JsonObject detail = new JsonObject();
        detail.addProperty("title", str(course, "title"));
        detail.addProperty("cert", str(data(), "cert"));
        detail.addProperty("desc", str(course, "desc"));
        detail.addProperty("question_group_id", str(course, "test"));
        detail.addProperty("finish", finishedBy(req.optionalUser()).contains(id));
        detail.addProperty("img", server.imageUrl("course_" + id));
        detail.addProperty("share_url", server.url() + "/peanut/courseShare.jsp?id=" + id);
        detail.addProperty("article_url", server.url() + "/peanut/course/article?id=" + id);
        if (course.has("video")) {
            String video = server.url() + "/peanut/video/" + id + ".mp4";
            detail.addProperty("video_url", video);
            detail.addProperty("video_download", video);
            detail.addProperty("video_duration", str(course, "video"));
            detail.addProperty("video_img", server.imageUrl("course_" + id));
        }
        JsonObject out = new JsonObject();
        out.add("course_detail", detail);

        JsonObject a = new JsonObject();
        a.addProperty("id", str(album, "id"));
        a.addProperty("title", str(album, "title"));
        a.addProperty("img", server.imageUrl("album_" + str(album, "id")));
        out.add("course_album", a);

        JsonArray lore = new JsonArray();
        for (JsonElement pointId : course.getAsJsonArray("lore")) {
            JsonObject p = byId("points", pointId.getAsString(), "知识点不存在");
            JsonObject tag = new JsonObject();
            tag.addProperty("id", str(p, "id"));
            tag.addProperty("name", str(p, "name"));
            lore.add(tag);
        }
        out.add("lore_point", lore);

        // 相关推荐：专辑里的下一节课，和整个专辑
        JsonArray relation = new JsonArray();
        List<JsonObject> all = list("courses");
        int at = all.indexOf(course);
        JsonObject next = all.get((at + 1) % all.size());
        JsonObject nextCourse = new JsonObject();
        nextCourse.addProperty("img", server.imageUrl("course_" + str(next, "id")));
        nextCourse.addProperty("title", str(next, "title"));
        nextCourse.add("cmd", courseCmd(str(next, "id")));
        relation.add(nextCourse);
        JsonObject albumEntry = new JsonObject();
        albumEntry.addProperty("img", server.imageUrl("album_" + str(album, "id")));
        albumEntry.addProperty("title", str(album, "title"));
        albumEntry.add("cmd", albumCmd(album));
        relation.add(albumEntry);
        out.add("relation", relation);
        return out;
    }

    /** UserFinish: POST {id, type: "course"} marks the course finished for the signed-in user. */
    private Object complete(Req req) throws ApiError {
        User u = req.user();
        JsonObject body = req.bodyJson();
        if (!"course".equals(str(body, "type"))) {
            throw new ApiError(StandInServer.ERR_PARAM, "type 无效");
        }
        finishedBy(u).add(str(course(str(body, "id")), "id"));
        return new JsonObject();
    }

    /**
     * LessonVideoAlbums, read in two shapes: data.course_album (all albums with the user's
     * progress; CourseAlbumActivity) and albumsData (a page from the next cursor; the older lesson
     * screens). position (a lesson tag) keeps the albums of one stage.
     */
    private Object albums(Req req) throws ApiError {
        Set<String> done = finishedBy(req.optionalUser());
        String position = req.param("position");
        JsonArray courseAlbum = new JsonArray();
        List<JsonObject> older = new ArrayList<>();
        for (JsonObject album : list("albums")) {
            if (!position.isEmpty() && !position.equals("all") && !position.equals(str(album, "stage"))) {
                continue;
            }
            List<JsonObject> inAlbum = coursesOf(str(album, "id"));
            courseAlbum.add(albumItem(album, inAlbum, done));
            JsonObject o = new JsonObject();
            o.addProperty("id", str(album, "id"));
            o.addProperty("imgurl", server.imageUrl("album_" + str(album, "id")));
            o.addProperty("title", str(album, "title"));
            JsonArray vdids = new JsonArray();
            for (JsonObject c : inAlbum) {
                vdids.add(str(c, "id"));
            }
            o.add("vdids", vdids);
            older.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("course_album", courseAlbum);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "ok");
        reply.add("data", data);
        reply.add("albumsData", StandInServer.page(older, req.param("next"), ALBUM_PAGE, "albums"));
        return new Raw("application/json;charset=utf-8", StandInServer.GSON.toJson(reply));
    }

    private Object albumCourses(Req req) throws ApiError {
        JsonObject album = byId("albums", req.need("albumId"), "专辑不存在");
        JsonArray course = new JsonArray();
        for (JsonObject c : coursesOf(str(album, "id"))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(c, "id"));
            o.addProperty("title", str(c, "title"));
            course.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("course", course);
        return out;
    }

    // ------------------------------------------------------------------ encyclopedia

    private Object periods(Req req) {
        JsonArray period = new JsonArray();
        for (JsonObject p : list("periods")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(p, "id"));
            o.addProperty("name", str(p, "name"));
            period.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("period", period);
        out.addProperty("default_id", str(periodOf(week(req, "predict_today_date_left")), "id"));
        return out;
    }

    private Object topics(Req req) throws ApiError {
        JsonObject period = byId("periods", req.need("periodId"), "孕期不存在");
        JsonArray topic = new JsonArray();
        for (JsonObject t : topicsOf(period)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(t, "id"));
            o.addProperty("name", str(t, "name"));
            topic.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("topic", topic);
        out.addProperty("default_id", topic.get(0).getAsJsonObject().get("id").getAsString());
        return out;
    }

    private Object points(Req req) throws ApiError {
        JsonObject topic = byId("topics", req.need("topicId"), "主题不存在");
        JsonObject focus = new JsonObject();
        focus.addProperty("img", server.imageUrl("topic_" + str(topic, "id")));
        focus.add("cmd", albumCmd(byId("albums", str(topic, "album"), "专辑不存在")));
        JsonArray imgPoint = new JsonArray();
        JsonArray normalPoint = new JsonArray();
        // 前两个知识点带图，其余只列名称
        for (JsonObject p : pointsOf(str(topic, "id"))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(p, "id"));
            o.addProperty("name", str(p, "name"));
            if (imgPoint.size() < 2) {
                o.addProperty("img", server.imageUrl("point_" + str(p, "id")));
                o.addProperty("desc1", str(p, "desc1"));
                o.addProperty("desc2", str(p, "desc2"));
                imgPoint.add(o);
            } else {
                normalPoint.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.add("focus_map", focus);
        out.add("img_point", imgPoint);
        out.add("normal_point", normalPoint);
        return out;
    }

    /** A knowledge point: the courses tagged with it and the questions that name it (or its "ask" word). */
    private Object pointDetail(Req req) throws ApiError {
        JsonObject point = byId("points", req.need("pointId"), "知识点不存在");
        JsonArray course = new JsonArray();
        for (JsonObject c : list("courses")) {
            if (c.getAsJsonArray("lore").contains(point.get("id"))) {
                course.add(courseItem(c));
            }
        }
        JsonArray question = new JsonArray();
        for (JsonObject q : server.qa.searchQuestions(point.has("ask") ? str(point, "ask") : str(point, "name"))) {
            JsonObject o = new JsonObject();
            o.add("id", q.get("id"));
            o.add("title", q.get("title"));
            o.add("create_period", q.get("create_period"));
            if (q.has("answer")) {
                o.add("answer", q.get("answer"));
            }
            question.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("course", course);
        out.add("question", question);
        return out;
    }

    // ------------------------------------------------------------------ search

    /**
     * SearchResult: type (course, question or both), page from 0, keyword. Matches are wrapped in
     * <aaa></aaa>. A list that has nothing on this page is left out, which the app reads as the end.
     */
    private Object search(Req req) {
        String[] words = req.param("keyword").trim().split("\\s+");
        Set<String> types = new HashSet<>();
        Collections.addAll(types, req.param("type").split(","));
        int page = Math.max(0, req.intParam("page", 0));
        JsonObject out = new JsonObject();
        if (types.contains("course")) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject c : list("courses")) {
                if (matches(words, str(c, "title"), str(c, "desc"))) {
                    JsonObject o = courseItem(c);
                    o.addProperty("title", mark(str(c, "title"), words));
                    o.addProperty("desc", mark(str(c, "desc"), words));
                    found.add(o);
                }
            }
            putPage(out, found, page, "course");
        }
        if (types.contains("question")) {
            List<JsonObject> found = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (String w : words) {
                for (JsonObject q : server.qa.searchQuestions(w)) {
                    if (seen.add(str(q, "id"))) {
                        q.addProperty("title", mark(str(q, "title"), words));
                        q.addProperty("content", mark(str(q, "content"), words));
                        if (q.has("answer")) {
                            JsonObject a = q.getAsJsonObject("answer");
                            a.addProperty("content", mark(str(a, "content"), words));
                        }
                        found.add(q);
                    }
                }
            }
            putPage(out, found, page, "question");
        }
        return out;
    }

    private static void putPage(JsonObject out, List<JsonObject> found, int page, String kind) {
        int from = page * SEARCH_PAGE;
        int to = Math.min(found.size(), from + SEARCH_PAGE);
        if (from < to) {
            JsonArray items = new JsonArray();
            for (JsonObject o : found.subList(from, to)) {
                items.add(o);
            }
            out.add(kind + "List", items);
        }
        out.addProperty(kind + "HasNext", to < found.size() ? 1 : 0);
        out.addProperty(kind + "ShowNum", Math.min(SEARCH_SHOW, Math.max(0, to - from)));
    }

    private static boolean matches(String[] words, String... texts) {
        for (String w : words) {
            for (String t : texts) {
                if (!w.isEmpty() && t.toLowerCase(Locale.ROOT).contains(w.toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text with every occurrence of the words (case aside) wrapped in <aaa></aaa>. */
    static String mark(String text, String[] words) {
        String lower = text.toLowerCase(Locale.ROOT);
        boolean[] hit = new boolean[text.length()];
        for (String w : words) {
            String lw = w.toLowerCase(Locale.ROOT);
            for (int i = lw.isEmpty() ? -1 : lower.indexOf(lw); i >= 0; i = lower.indexOf(lw, i + 1)) {
                for (int j = i; j < i + lw.length(); j++) {
                    hit[j] = true;
                }
            }
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (hit[i] && (i == 0 || !hit[i - 1])) {
                out.append("<aaa>");
            }
            out.append(text.charAt(i));
            if (hit[i] && (i == text.length() - 1 || !hit[i + 1])) {
                out.append("</aaa>");
            }
        }
        return out.toString();
    }

    // ------------------------------------------------------------------ articles

    /** DailySuggestion: the article id (or, without one, the article of the week of dayleft), its related reads and discussions. */
    private Object suggestion(Req req) throws ApiError {
        String id = req.param("id");
        JsonObject article = id.isEmpty() ? articleOfWeek(week(req, "dayleft"), "") : byId("articles", id, "文章不存在");
        int week = article.get("week").getAsInt();
        JsonObject out = new JsonObject();
        out.addProperty("must", true);
        JsonObject sections = new JsonObject();

        JsonObject suggest = new JsonObject();
        suggest.addProperty("share", server.url() + "/peanut/article?id=" + str(article, "id"));
        suggest.addProperty("pageurl", server.url() + "/peanut/article?id=" + str(article, "id"));
        suggest.addProperty("title", str(article, "title"));
        suggest.addProperty("imgurl", server.imageUrl("article_" + str(article, "id")));
        suggest.addProperty("dayleft", Math.max(0, 280 - week * 7));
        sections.add("suggest", section(suggest));

        JsonObject album = byId("albums", str(albumOfWeek(week), "id"), "专辑不存在");
        JsonObject video = new JsonObject();
        video.addProperty("id", str(album, "id"));
        video.addProperty("title", str(album, "title"));
        video.addProperty("thumbnail", server.imageUrl("album_" + str(album, "id")));
        video.add("cmd", albumCmd(album));
        sections.add("video_album", section(video));

        // 相关阅读：先是必读文章，再是前后几周的文章
        JsonArray items = new JsonArray();
        for (JsonObject a : list("articles")) {
            boolean near = Math.abs(a.get("week").getAsInt() - week) <= 8;
            if (a != article && (a.has("must") && a.get("must").getAsBoolean() || near) && items.size() < 6) {
                JsonObject o = articleItem(a);
                o.addProperty("must", a.has("must") && a.get("must").getAsBoolean());
                items.add(o);
            }
        }
        JsonObject read = new JsonObject();
        read.add("items", items);
        sections.add("read", section(read));

        JsonObject discuss = new JsonObject();
        discuss.add("items", server.circle.discussItems(3));
        sections.add("discuss", section(discuss));
        out.add("sections", sections);
        return out;
    }

    private static JsonObject section(JsonObject content) {
        JsonObject s = new JsonObject();
        s.add("content", content);
        return s;
    }

    /** TodayData (DailyFragment): the tip, the article and the recipe of the day's week. */
    private Object day(Req req) {
        int left = Math.max(0, Math.min(279, req.intParam("predict_today_date_left", 140)));
        int week = (280 - left) / 7;
        String tip = "";
        for (JsonObject t : list("tips")) {
            if (t.get("week").getAsInt() <= week) {
                tip = str(t, "text");
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("tip", "孕" + week + "周" + (280 - left) % 7 + "天：" + tip);
        JsonArray articles = new JsonArray();
        JsonObject a = articleOfWeek(week, "");
        JsonObject article = new JsonObject();
        article.addProperty("id", str(a, "id"));
        article.addProperty("title", str(a, "title"));
        article.addProperty("desc", str(a, "summary"));
        article.addProperty("img", server.imageUrl("article_" + str(a, "id")));
        article.addProperty("page_url", server.url() + "/peanut/article?id=" + str(a, "id"));
        articles.add(article);
        out.add("articles", articles);
        JsonArray recipes = new JsonArray();
        JsonObject r = articleOfWeek(week, "recipe");
        JsonObject recipe = new JsonObject();
        recipe.addProperty("id", str(r, "id"));
        recipe.addProperty("title", str(r, "title"));
        recipe.addProperty("desc", str(r, "summary"));
        recipe.addProperty("url", server.url() + "/peanut/article?id=" + str(r, "id"));
        recipe.addProperty("thumbnail", server.imageUrl("article_" + str(r, "id") + "_s"));
        recipe.addProperty("image", server.imageUrl("article_" + str(r, "id")));
        recipes.add(recipe);
        out.add("recipes", recipes);
        return out;
    }

    /**
     * GetArticleList: type (must for the must-read list), lastid ("null" for the first page) and
     * gettype (down: the articles after lastid, up: those before it). Past the end the list is empty.
     */
    private Object mustRead(Req req) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject a : list("articles")) {
            if (!"must".equals(req.param("type")) || a.has("must") && a.get("must").getAsBoolean()) {
                all.add(a);
            }
        }
        int at = -1;
        for (int i = 0; i < all.size(); i++) {
            if (str(all.get(i), "id").equals(req.param("lastid"))) {
                at = i;
            }
        }
        int from = at + 1;
        int to = Math.min(all.size(), from + MUST_PAGE);
        if ("up".equals(req.param("gettype")) && at >= 0) {
            to = at;
            from = Math.max(0, at - MUST_PAGE);
        }
        JsonArray posts = new JsonArray();
        for (int i = from; i < to; i++) {
            posts.add(articleItem(all.get(i)));
        }
        JsonObject out = new JsonObject();
        out.add("posts", posts);
        return out;
    }

    private JsonObject articleItem(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(a, "id"));
        o.addProperty("imgurl", server.imageUrl("article_" + str(a, "id")));
        o.addProperty("summary", str(a, "summary"));
        o.addProperty("title", str(a, "title"));
        o.addProperty("tag", str(a, "tag"));
        o.addProperty("tag_2", a.has("must") && a.get("must").getAsBoolean() ? "必读" : "推荐");
        return o;
    }

    /** The article of this kind ("" for the daily suggestion) of the latest week not after week (else the earliest). */
    private JsonObject articleOfWeek(int week, String kind) {
        JsonObject best = null;
        for (JsonObject a : list("articles")) {
            if (!str(a, "kind").equals(kind)) {
                continue;
            }
            int w = a.get("week").getAsInt();
            int bw = best == null ? 0 : best.get("week").getAsInt();
            if (best == null || (w <= week ? bw > week || w > bw : bw > week && w < bw)) {
                best = a;
            }
        }
        return best;
    }

    // ------------------------------------------------------------------ knowledge, tools

    private Object knowledgeClasses(Req req) {
        JsonArray classify = new JsonArray();
        for (JsonObject k : list("knowledge")) {
            JsonObject o = new JsonObject();
            o.addProperty("name", str(k, "name"));
            o.addProperty("title", str(k, "title"));
            o.addProperty("imgurl", server.imageUrl("knowledge_" + str(k, "name")));
            classify.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("classify", classify);
        return out;
    }

    private Object knowledgeItems(Req req) throws ApiError {
        String name = req.need("name");
        for (JsonObject k : list("knowledge")) {
            if (str(k, "name").equals(name)) {
                JsonArray subclass = new JsonArray();
                int n = 0;
                for (JsonElement e : k.getAsJsonArray("items")) {
                    JsonObject item = e.getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.addProperty("imgurl", server.imageUrl("knowledge_" + name + "_" + ++n));
                    o.addProperty("title", str(item, "title"));
                    o.add("cmd", cmd(item.getAsJsonObject("cmd")));
                    subclass.add(o);
                }
                JsonObject out = new JsonObject();
                out.add("subclass", subclass);
                return out;
            }
        }
        throw new ApiError(StandInServer.ERR_PARAM, "分类不存在");
    }

    /** The delivery package; an item without a command opens its own page. */
    private Object deliveryPackage(Req req) {
        JsonArray items = new JsonArray();
        for (JsonObject p : list("deliveryPackage")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(p, "id"));
            o.addProperty("title", str(p, "title"));
            o.addProperty("imgUrl", server.imageUrl("package_" + str(p, "id")));
            o.addProperty("desc", str(p, "desc"));
            o.add("cmd", p.has("cmd") ? cmd(p.getAsJsonObject("cmd"))
                    : webviewCmd("/peanut/page/pkg_" + str(p, "id"), str(p, "title")));
            items.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("deliveryPackageList", items);
        return out;
    }

    // ------------------------------------------------------------------ older lesson screens

    /**
     * LessonDetail of the older screens: {"result", "content": {id, title, summary, has_slides,
     * items}}; every section reads the same items, so each related course carries the fields of
     * all of them.
     */
    private Object lessonDetail(Req req) throws ApiError {
        JsonObject course = course(req.need("id"));
        JsonObject album = byId("albums", str(course, "album"), "专辑不存在");
        JsonArray items = new JsonArray();
        for (JsonObject c : coursesOf(str(album, "id"))) {
            if (c == course) {
                continue;
            }
            String id = str(c, "id");
            JsonObject o = courseItem(c);
            o.addProperty("circle", str(album, "title"));
            o.addProperty("circleid", str(album, "id"));
            o.addProperty("picture", false);
            o.addProperty("essence", false);
            o.addProperty("replynum", 0);
            o.addProperty("imgurl", server.imageUrl("course_" + id));
            o.addProperty("summary", str(c, "desc"));
            o.addProperty("content", str(c, "desc"));
            o.addProperty("thumbnail", server.imageUrl("course_" + id));
            o.addProperty("type", "video");
            o.addProperty("value", id);
            o.addProperty("sig", false);
            items.add(o);
        }
        JsonObject content = new JsonObject();
        content.addProperty("id", str(course, "id"));
        content.addProperty("title", str(course, "title"));
        content.addProperty("summary", str(course, "desc"));
        content.addProperty("has_slides", course.has("slides") && course.get("slides").getAsBoolean());
        content.add("items", items);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", "ok");
        reply.add("content", content);
        return new Raw("application/json;charset=utf-8", StandInServer.GSON.toJson(reply));
    }

    /** ClickUsefulOrUseless: vid, op (useful_click, useful_unclick, unuseful_click, unuseful_unclick). */
    private Object vote(Req req) throws ApiError {
        String vid = req.need("vid");
        int[] counts = votes.computeIfAbsent(vid, k -> new int[2]);
        switch (req.param("op")) {
            case "useful_click":
                counts[0]++;
                break;
            case "useful_unclick":
                counts[0] = Math.max(0, counts[0] - 1);
                break;
            case "unuseful_click":
                counts[1]++;
                break;
            case "unuseful_unclick":
                counts[1] = Math.max(0, counts[1] - 1);
                break;
            default:
                throw new ApiError(StandInServer.ERR_PARAM, "op 无效");
        }
        JsonObject out = new JsonObject();
        out.addProperty("useful", counts[0]);
        out.addProperty("unuseful", counts[1]);
        return out;
    }

    // ------------------------------------------------------------------ pages and files

    private Object testPage(Req req) throws ApiError {
        JsonObject test = data().getAsJsonObject("tests").getAsJsonObject(req.need("id"));
        if (test == null) {
            throw new ApiError(StandInServer.ERR_PARAM, "测试不存在");
        }
        StringBuilder body = new StringBuilder("<form>");
        JsonArray items = test.getAsJsonArray("items");
        StringBuilder answers = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            body.append("<p>").append(i + 1).append(". ").append(esc(str(item, "q"))).append("</p>");
            JsonArray options = item.getAsJsonArray("options");
            for (int j = 0; j < options.size(); j++) {
                body.append("<label><input type=\"radio\" name=\"q").append(i).append("\" value=\"").append(j)
                        .append("\">").append(esc(options.get(j).getAsString())).append("</label><br>");
            }
            answers.append(answers.length() == 0 ? "" : ",").append(item.get("answer").getAsInt());
        }
        body.append("<p><button type=\"button\" onclick=\"var a=[").append(answers).append("],n=0;")
                .append("for(var i=0;i<a.length;i++){var c=document.querySelector('input[name=q'+i+']:checked');")
                .append("if(c&&c.value==a[i])n++;}document.getElementById('r').innerHTML='答对 '+n+' / '+a.length;\">")
                .append("提交</button></p><p id=\"r\"></p></form>");
        return new Raw("text/html;charset=utf-8", html(str(test, "title"), body.toString()));
    }

    private Raw coursePage(JsonObject course) {
        return page(str(course, "title"), str(course, "desc") + "（" + str(data(), "cert") + "）");
    }

    /** The explanation pages the tools open: /peanut/tool/detail/<name>.jsp. */
    private Object toolPage(Req req) throws ApiError {
        String name = req.path.substring("/peanut/tool/detail/".length()).replace(".jsp", "");
        JsonElement p = data().getAsJsonObject("pages").get(name);
        if (p == null) {
            return new Raw(404, "text/html;charset=utf-8", html("页面不存在", ""));
        }
        return page(p.getAsJsonArray().get(0).getAsString(), p.getAsJsonArray().get(1).getAsString());
    }

    /** The pages of delivery-package items (pkg_<id>), activities and goods: /peanut/page/<name>. */
    private Object itemPage(Req req) {
        String name = req.path.substring("/peanut/page/".length());
        for (JsonObject p : list("deliveryPackage")) {
            if (name.equals("pkg_" + str(p, "id"))) {
                return page(str(p, "title"), str(p, "desc"));
            }
        }
        List<JsonObject> items = new ArrayList<>(list("activities"));
        items.addAll(list("goods"));
        for (JsonObject o : items) {
            if (name.equals(str(o, "id"))) {
                return page(str(o, "title"), str(o, "text"));
            }
        }
        return new Raw(404, "text/html;charset=utf-8", html("页面不存在", ""));
    }

    /** A course's video: a few bytes in an MP4 box (nothing decodes them; the player is a stand-in). */
    static byte[] video(String path) {
        byte[] name = path.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[4096];
        byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(head, 0, bytes, 0, head.length);
        System.arraycopy(name, 0, bytes, head.length, Math.min(name.length, bytes.length - head.length));
        return bytes;
    }

    private static Raw page(String title, String text) {
        return new Raw("text/html;charset=utf-8", html(title, "<p>" + esc(text) + "</p>"));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject data() {
        return server.data("content");
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data().getAsJsonArray(name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject byId(String listName, String id, String missing) throws ApiError {
        for (JsonObject o : list(listName)) {
            if (str(o, "id").equals(id)) {
                return o;
            }
        }
        throw new ApiError(StandInServer.ERR_PARAM, missing);
    }

    private JsonObject course(String id) throws ApiError {
        return byId("courses", id, "课程不存在");
    }

    private List<JsonObject> coursesOf(String albumId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list("courses")) {
            if (str(c, "album").equals(albumId)) {
                out.add(c);
            }
        }
        return out;
    }

    private List<JsonObject> topicsOf(JsonObject period) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : list("topics")) {
            if (str(t, "period").equals(str(period, "id"))) {
                out.add(t);
            }
        }
        return out;
    }

    /** A topic's points: their ids are the topic id and one more digit. */
    private List<JsonObject> pointsOf(String topicId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : list("points")) {
            String id = str(p, "id");
            if (id.length() == topicId.length() + 1 && id.startsWith(topicId)) {
                out.add(p);
            }
        }
        return out;
    }

    private JsonObject periodOf(int week) {
        JsonObject found = null;
        for (JsonObject p : list("periods")) {
            if (found == null || p.get("fromWeek").getAsInt() <= week) {
                found = p;
            }
        }
        return found;
    }

    private JsonObject albumOfWeek(int week) {
        for (JsonObject a : list("albums")) {
            if (str(a, "stage").equals(stage(week))) {
                return a;
            }
        }
        return list("albums").get(0);
    }

    private JsonObject albumItem(JsonObject album, List<JsonObject> inAlbum, Set<String> done) {
        int complete = 0;
        for (JsonObject c : inAlbum) {
            if (done.contains(str(c, "id"))) {
                complete++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", str(album, "id"));
        o.addProperty("img", server.imageUrl("album_" + str(album, "id")));
        o.addProperty("title", str(album, "title"));
        o.addProperty("complete", complete);
        o.addProperty("all", inAlbum.size());
        return o;
    }

    private JsonObject courseItem(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(c, "id"));
        o.addProperty("title", str(c, "title"));
        o.addProperty("desc", str(c, "desc"));
        o.addProperty("img", server.imageUrl("course_" + str(c, "id")));
        return o;
    }

    private Set<String> finishedBy(User u) {
        return u == null ? Collections.<String>emptySet() : finished.computeIfAbsent(u.id, k -> new HashSet<>());
    }

    private static JsonObject courseCmd(String id) {
        JsonObject extra = new JsonObject();
        extra.addProperty("id", id);
        return jump("course_detail_v2", extra);
    }

    private JsonObject albumCmd(JsonObject album) {
        JsonObject extra = new JsonObject();
        extra.addProperty("albumid", str(album, "id"));
        extra.addProperty("title", str(album, "title"));
        extra.addProperty("img", server.imageUrl("album_" + str(album, "id")));
        return jump("video_album", extra);
    }

    private JsonObject webviewCmd(String path, String title) {
        JsonObject cmd = new JsonObject();
        cmd.addProperty("action", "webview");
        cmd.addProperty("target", server.url() + path);
        JsonObject extra = new JsonObject();
        extra.addProperty("title", title);
        cmd.add("extra", extra);
        return cmd;
    }

    /** A command from the data with this server's paths made whole and an album's picture added. */
    private JsonObject cmd(JsonObject c) {
        JsonObject out = c.deepCopy();
        if (str(out, "target").startsWith("/")) {
            out.addProperty("target", server.url() + str(out, "target"));
        }
        JsonObject extra = out.getAsJsonObject("extra");
        if (extra != null && str(extra, "url").startsWith("/")) {
            extra.addProperty("url", server.url() + str(extra, "url"));
        }
        if (extra != null && str(out, "target").equals("video_album") && !extra.has("img")) {
            extra.addProperty("img", server.imageUrl("album_" + str(extra, "albumid")));
        }
        return out;
    }

    /** The pregnancy week from the days left the app sends under name (0..279, 280 days in all). */
    static int week(Req req, String name) {
        int left = Math.max(0, Math.min(279, req.intParam(name, 140)));
        return (280 - left) / 7;
    }

    static String stage(int week) {
        return week <= 12 ? "early" : week <= 27 ? "middle" : "late";
    }
}
