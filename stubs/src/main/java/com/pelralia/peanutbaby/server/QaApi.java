/*
 * Part of the stand-in server (see StandInServer): questions and answers. The seed questions with
 * their doctor and user answers come from standin/qa.json; what users ask, answer, follow, like and
 * report is kept in memory and shows in the lists and details that follow. An answer leaves a
 * message for the asker in the message center, a like one for the answer's writer. The writes are
 * signed by the app (BasicTool.getSidUrlWithBody) and checked here. searchQuestions is the hook of
 * the search.
 */
package com.pelralia.peanutbaby.server;

import static com.pelralia.peanutbaby.server.StandInServer.esc;
import static com.pelralia.peanutbaby.server.StandInServer.str;
import static com.pelralia.peanutbaby.server.StandInServer.time;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelralia.peanutbaby.server.StandInServer.ApiError;
import com.pelralia.peanutbaby.server.StandInServer.Raw;
import com.pelralia.peanutbaby.server.StandInServer.Req;
import com.pelralia.peanutbaby.server.Users.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class QaApi {
    static final int ERR_NO_QUESTION = 30037, ERR_FOLLOWED = 30036, ERR_REPORTED = 30038;
    /** The shortest answer the server takes, as AnswerQuestion enforces on the screen. */
    static final int MIN_ANSWER = 5;
    static final int PAGE = 10;

    static class Answer {
        String id;
        Question question;
        /** "doctor" or "user". */
        String authorType;
        /** The writer's account id, or null for seed answers. */
        String userId;
        String userName, userHead, content;
        long created;
        int seedLikes;
        final Set<String> likedBy = new HashSet<>();
    }

    static class Question {
        String id, title, content, userName, userHead, period;
        /** The asker's account id, or null for seed questions. */
        String userId;
        long created;
        int seedFollow;
        /** Each picture as {thumbnail URL, full URL}. */
        final List<String[]> images = new ArrayList<>();
        final Set<String> followers = new LinkedHashSet<>();
        final List<Answer> answers = new ArrayList<>();
    }

    private final StandInServer server;
    /** Newest first. */
    final List<Question> questions = new ArrayList<>();
    /** "question:<id>" / "answer:<id>" -> the users who reported it. */
    private final java.util.Map<String, Set<String>> reports = new java.util.HashMap<>();
    private int nextQuestion = 1000, nextAnswer = 1000;

    QaApi(StandInServer server) {
        this.server = server;
        load();
        server.route("/peanut/api/qa/questionList", req -> list(questions, req));
        server.route("/peanut/api/qa/questionDetail", this::detail);
        server.route("/peanut/api/qa/createQuestion", this::ask);
        server.route("/peanut/api/qa/createAnswer", this::answer);
        server.route("/peanut/api/qa/appraiseAnswer", this::like);
        server.route("/peanut/api/qa/followQuestion", this::follow);
        server.route("/peanut/api/qa/report", this::report);
        server.route("/peanut/api/qa/myQuestion", this::mine);
        server.route("/peanut/questionShare.jsp", this::sharePage);
        server.route("/peanut/questionNotice.jsp", req -> noticePage());
    }

    private void load() {
        long now = System.currentTimeMillis();
        for (JsonElement e : server.data("qa").getAsJsonArray("questions")) {
            JsonObject o = e.getAsJsonObject();
            Question q = new Question();
            q.id = o.get("id").getAsString();
            q.title = o.get("title").getAsString();
            q.content = o.get("content").getAsString();
            q.userName = o.get("user_name").getAsString();
            q.userHead = server.imageUrl("head_" + q.userName);
            q.period = o.get("create_period").getAsString();
            q.created = now - o.get("hours_ago").getAsLong() * 3600000L;
            q.seedFollow = o.get("follow").getAsInt();
            server.seedPictures(o, q.images);
            seedAnswers(q, o.getAsJsonArray("doctor_answers"), "doctor");
            seedAnswers(q, o.getAsJsonArray("user_answers"), "user");
            questions.add(q);
        }
    }

    private void seedAnswers(Question q, JsonArray list, String type) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            Answer a = new Answer();
            a.id = "a" + (++nextAnswer);
            a.question = q;
            a.authorType = type;
            a.userName = o.get("user_name").getAsString();
            a.userHead = server.imageUrl("head_" + a.userName);
            a.content = o.get("content").getAsString();
            a.created = q.created + 1800000L * (q.answers.size() + 1);
            a.seedLikes = o.get("likes").getAsInt();
            q.answers.add(a);
        }
    }

    // ------------------------------------------------------------------ reading

    /** The questions whose title or content holds the keyword, newest first, in the list shape (the search's hook). */
    public List<JsonObject> searchQuestions(String keyword) {
        List<JsonObject> found = new ArrayList<>();
        String k = keyword == null ? "" : keyword.trim();
        for (Question q : questions) {
            if (!k.isEmpty() && (q.title.contains(k) || q.content.contains(k))) {
                found.add(listItem(q));
            }
        }
        return found;
    }

    private Object list(List<Question> qs, Req req) throws ApiError {
        List<JsonObject> items = new ArrayList<>();
        for (Question q : qs) {
            items.add(listItem(q));
        }
        return StandInServer.pageOn(items, req.param("next"), PAGE, "question_list");
    }

    JsonObject listItem(Question q) {
        JsonObject o = new JsonObject();
        o.addProperty("id", q.id);
        o.addProperty("title", q.title);
        o.addProperty("content", q.content);
        o.addProperty("doctor_answer", count(q, "doctor"));
        o.addProperty("user_answer", count(q, "user"));
        o.addProperty("follow", followCount(q));
        o.addProperty("user_name", q.userName);
        o.addProperty("user_head", q.userHead);
        o.addProperty("create_period", q.period);
        // 列表里展示一条回答：专家的优先，否则最新的妈妈回答
        Answer shown = null;
        for (Answer a : q.answers) {
            shown = a;
            if (a.authorType.equals("doctor")) {
                break;
            }
        }
        if (shown != null) {
            JsonObject a = new JsonObject();
            a.addProperty("user_name", shown.userName);
            a.addProperty("user_head", shown.userHead);
            a.addProperty("content", shown.content);
            o.add("answer", a);
        }
        return o;
    }

    private static int count(Question q, String type) {
        int n = 0;
        for (Answer a : q.answers) {
            if (a.authorType.equals(type)) {
                n++;
            }
        }
        return n;
    }

    private static int followCount(Question q) {
        return q.seedFollow + q.followers.size();
    }

    private Question question(String id) throws ApiError {
        for (Question q : questions) {
            if (q.id.equals(id)) {
                return q;
            }
        }
        throw new ApiError(ERR_NO_QUESTION, "问题不存在或已被删除");
    }

    private Answer answerById(String id) throws ApiError {
        for (Question q : questions) {
            for (Answer a : q.answers) {
                if (a.id.equals(id)) {
                    return a;
                }
            }
        }
        throw new ApiError(StandInServer.ERR_PARAM, "回答不存在");
    }

    private Object detail(Req req) throws ApiError {
        Question q = question(req.param("questionId"));
        User viewer = req.optionalUser();
        JsonObject question = new JsonObject();
        question.addProperty("id", q.id);
        question.addProperty("title", q.title);
        question.addProperty("content", q.content);
        question.addProperty("user_name", q.userName);
        question.addProperty("user_head", q.userHead);
        question.addProperty("create_period", q.period);
        question.addProperty("followed", viewer != null && q.followers.contains(viewer.id));
        question.addProperty("follow", followCount(q));
        JsonArray full = new JsonArray();
        JsonArray thumbs = new JsonArray();
        for (String[] img : q.images) {
            thumbs.add(img[0]);
            full.add(img[1]);
        }
        question.add("img_list", full);
        question.add("thumb_img_list", thumbs);
        question.addProperty("user_answer", count(q, "user"));
        question.addProperty("doctor_answer", count(q, "doctor"));
        JsonArray doctors = new JsonArray();
        JsonArray users = new JsonArray();
        for (Answer a : q.answers) {
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id);
            o.addProperty("like_num", a.seedLikes + a.likedBy.size());
            o.addProperty("appraise_status", viewer != null && a.likedBy.contains(viewer.id) ? "like" : "initial");
            o.addProperty("user_name", a.userName);
            o.addProperty("user_head", a.userHead);
            o.addProperty("content", a.content);
            o.addProperty("create_time", time(a.created));
            (a.authorType.equals("doctor") ? doctors : users).add(o);
        }
        JsonObject out = new JsonObject();
        out.add("question", question);
        out.add("doctor_answer_list", doctors);
        out.add("user_answer_list", users);
        return out;
    }

    private Object mine(Req req) throws ApiError {
        User u = req.user();
        String type = req.param("type");
        List<Question> picked = new ArrayList<>();
        for (Question q : questions) {
            boolean in;
            switch (type) {
                case "my_follow":
                    in = q.followers.contains(u.id);
                    break;
                case "my_answer":
                    in = false;
                    for (Answer a : q.answers) {
                        in |= u.id.equals(a.userId);
                    }
                    break;
                case "my_create":
                    in = u.id.equals(q.userId);
                    break;
                default:
                    throw new ApiError(StandInServer.ERR_PARAM, "type 无效");
            }
            if (in) {
                picked.add(q);
            }
        }
        return list(picked, req);
    }

    private Raw sharePage(Req req) throws ApiError {
        Question q = question(req.param("id"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(q.title)).append("</title></head><body><h1>").append(esc(q.title)).append("</h1><p>")
                .append(esc(q.content)).append("</p><p>").append(esc(q.userName)).append(" 提问于")
                .append(esc(q.period)).append("</p>");
        for (Answer a : q.answers) {
            html.append("<div><b>").append(a.authorType.equals("doctor") ? "专家回答 " : "妈妈回答 ")
                    .append(esc(a.userName)).append("</b><p>").append(esc(a.content)).append("</p></div>");
        }
        return new Raw("text/html;charset=utf-8", html.append("</body></html>").toString());
    }

    /** 问答须知 (WebViewActivity type 2, from the ask and answer screens): the rules in standin/qa.json. */
    private Raw noticePage() {
        StringBuilder html = new StringBuilder("<ol>");
        for (JsonElement rule : server.data("qa").getAsJsonArray("notice")) {
            html.append("<li>").append(esc(rule.getAsString())).append("</li>");
        }
        return StandInServer.htmlPage("问答须知", html.append("</ol>").toString());
    }

    // ------------------------------------------------------------------ writing

    private Object ask(Req req) throws ApiError {
        req.checkSig();
        User u = req.user();
        JsonObject body = req.bodyJson();
        String title = str(body, "title");
        if (title.isEmpty()) {
            throw new ApiError(StandInServer.ERR_PARAM, "问题不能为空");
        }
        Question q = new Question();
        q.id = "q" + (++nextQuestion);
        q.title = title;
        q.content = str(body, "content");
        q.userId = u.id;
        q.userName = u.nickname;
        q.userHead = server.head(u);
        q.period = period(req);
        q.created = System.currentTimeMillis();
        q.images.addAll(server.pictures(body, "img_list"));
        questions.add(0, q);
        JsonObject out = new JsonObject();
        out.addProperty("id", q.id);
        return out;
    }

    private Object answer(Req req) throws ApiError {
        req.checkSig();
        User u = req.user();
        JsonObject body = req.bodyJson();
        Question q = question(str(body, "question_id"));
        String content = str(body, "content").trim();
        if (content.length() < MIN_ANSWER || !"user".equals(str(body, "author_type"))) {
            throw new ApiError(StandInServer.ERR_PARAM, "回答至少" + MIN_ANSWER + "个字");
        }
        Answer a = new Answer();
        a.id = "a" + (++nextAnswer);
        a.question = q;
        a.authorType = "user";
        a.userId = u.id;
        a.userName = u.nickname;
        a.userHead = server.head(u);
        a.content = content;
        a.created = System.currentTimeMillis();
        q.answers.add(a);
        if (q.userId != null && !q.userId.equals(u.id)) {
            leaveMessage(q.userId, "qa_answer", a.userName + " 回答了你的问题", q, a);
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", a.id);
        return out;
    }

    /** A message center entry (qa_answer: to the asker, qa_appraise: to the answer's writer) that opens the question. */
    private void leaveMessage(String userId, String type, String title, Question q, Answer a) {
        JsonObject extra = new JsonObject();
        extra.addProperty("question_id", q.id);
        server.messages.add(userId, type, title, q.title, a.content, a.userHead, StandInServer.jump("qa_question", extra));
    }

    private Object like(Req req) throws ApiError {
        req.checkSig();
        User u = req.user();
        JsonObject body = req.bodyJson();
        Answer a = answerById(str(body, "answer_id"));
        switch (str(body, "action")) {
            case "like":
                if (a.likedBy.add(u.id) && a.userId != null && !a.userId.equals(u.id)) {
                    leaveMessage(a.userId, "qa_appraise", u.nickname + " 赞了你的回答", a.question, a);
                }
                break;
            case "initial":
                a.likedBy.remove(u.id);
                break;
            default:
                throw new ApiError(StandInServer.ERR_PARAM, "action 无效");
        }
        JsonObject out = new JsonObject();
        out.addProperty("like_num", a.seedLikes + a.likedBy.size());
        return out;
    }

    private Object follow(Req req) throws ApiError {
        req.checkSig();
        User u = req.user();
        JsonObject body = req.bodyJson();
        Question q = question(str(body, "question_id"));
        switch (str(body, "action")) {
            case "follow":
                if (!q.followers.add(u.id)) {
                    throw new ApiError(ERR_FOLLOWED, "已经关注过了");
                }
                break;
            case "cancel":
                q.followers.remove(u.id);
                break;
            default:
                throw new ApiError(StandInServer.ERR_PARAM, "action 无效");
        }
        JsonObject out = new JsonObject();
        out.addProperty("follow", followCount(q));
        return out;
    }

    private Object report(Req req) throws ApiError {
        req.checkSig();
        User u = req.user();
        JsonObject body = req.bodyJson();
        String type = str(body, "object_type");
        String id = str(body, "object_id");
        if (type.equals("question")) {
            question(id);
        } else if (type.equals("answer")) {
            answerById(id);
        } else {
            throw new ApiError(StandInServer.ERR_PARAM, "object_type 无效");
        }
        Set<String> by = reports.computeIfAbsent(type + ":" + id, k -> new HashSet<>());
        if (!by.add(u.id)) {
            throw new ApiError(ERR_REPORTED, "已经举报过了");
        }
        return new JsonObject();
    }

    // ------------------------------------------------------------------ helpers

    /** The pregnancy week from the predict_today_date_left the app sends (280 days in all). */
    static String period(Req req) {
        int left = req.intParam("predict_today_date_left", -1);
        if (left < 0 || left > 280) {
            return "孕期";
        }
        return "孕" + Math.max(1, Math.min(40, (280 - left) / 7)) + "周";
    }
}
