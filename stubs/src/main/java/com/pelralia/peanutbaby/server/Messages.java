/*
 * Part of the stand-in server (see StandInServer): the messages each user's message center holds.
 * Areas write them (the Q&A area when someone answers a question: server.messages.add(...)); the
 * Me area lists them (message/my) and marks them read (message/read).
 */
package com.pelralia.peanutbaby.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Messages {
    static class Msg {
        String id, userId, type, title, subtitle, summary, thumbnail;
        JsonObject cmd;
        long created;
        boolean read;
    }

    private final List<Msg> all = new ArrayList<>();

    /**
     * Gives a user a new unread message and returns its msgid. type is the kind the message center
     * shows ("qa_answer": an answer to the user's question, "qa_appraise": a like of the user's
     * answer); thumbnail may be "" and cmd null (an item that opens nothing).
     */
    public synchronized String add(String userId, String type, String title, String subtitle, String summary,
                                   String thumbnail, JsonObject cmd) {
        Msg m = new Msg();
        m.id = String.valueOf(70000 + all.size() + 1);
        m.userId = userId;
        m.type = type;
        m.title = title;
        m.subtitle = subtitle;
        m.summary = summary;
        m.thumbnail = thumbnail == null ? "" : thumbnail;
        m.cmd = cmd;
        m.created = System.currentTimeMillis();
        all.add(m);
        return m.id;
    }

    /** The user's messages, newest first, as the entries of message/my's msglist. */
    public synchronized List<JsonObject> of(String userId) {
        List<JsonObject> out = new ArrayList<>();
        SimpleDateFormat shown = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
        for (int i = all.size() - 1; i >= 0; i--) {
            Msg m = all.get(i);
            if (!m.userId.equals(userId)) {
                continue;
            }
            JsonObject data = new JsonObject();
            data.addProperty("type", m.type);
            data.addProperty("unknown", false);
            data.addProperty("msgid", m.id);
            data.addProperty("read", m.read);
            data.addProperty("title", m.title);
            data.addProperty("subtitle", m.subtitle);
            data.addProperty("summary", m.summary);
            data.addProperty("timestamp", m.created / 1000);
            data.addProperty("displaytime", shown.format(new Date(m.created)));
            if (!m.thumbnail.isEmpty()) {
                data.addProperty("thumbnail", m.thumbnail);
            }
            if (m.cmd != null) {
                data.add("cmd", m.cmd);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("type", "msg");
            entry.add("data", data);
            out.add(entry);
        }
        return out;
    }

    /** Marks one of the user's messages read; false when the user has no such message. */
    public synchronized boolean read(String userId, String msgid) {
        for (Msg m : all) {
            if (m.id.equals(msgid) && m.userId.equals(userId)) {
                m.read = true;
                return true;
            }
        }
        return false;
    }

    /** How many of the user's messages are unread. */
    public synchronized int unread(String userId) {
        int n = 0;
        for (Msg m : all) {
            if (m.userId.equals(userId) && !m.read) {
                n++;
            }
        }
        return n;
    }
}
