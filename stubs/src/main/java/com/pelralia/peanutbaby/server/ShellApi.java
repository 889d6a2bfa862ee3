/*
 * Part of the stand-in server (see StandInServer): what the start and the shell ask for - the
 * startup document, the token check, the device report and the Me-tab badge.
 */
package com.pelralia.peanutbaby.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShellApi {
    private final StandInServer server;
    /** The device reports taken (their parameters), oldest first. */
    public final List<Map<String, String>> reports = java.util.Collections.synchronizedList(new ArrayList<>());

    ShellApi(StandInServer server) {
        this.server = server;
        server.route("/peanut/api/config/startup", req -> new StandInServer.Raw("text/xml;charset=utf-8", startupXml()));
        server.route("/peanut/api/user/access/validate", req -> {
            Users.User u = req.user();
            JsonObject out = new JsonObject();
            out.add("accesstoken", u.accesstoken());
            return out;
        });
        server.route("/peanut/api/user/updev", req -> {
            // A report that names a user needs that user's valid token (30005 otherwise).
            if (!req.param("userid").isEmpty()) {
                req.user();
            }
            reports.add(new HashMap<>(req.params));
            return new JsonObject();
        });
        server.route("/peanut/api/user/getsumbadge", req -> {
            JsonObject out = new JsonObject();
            // What the user hasn't seen yet: the unread messages
            out.addProperty("badge", server.messages.unread(req.user().id));
            return out;
        });
    }

    /**
     * The startup data file's sections as the XML the app's StartupDataHandler reads (the
     * settings section carries the elements WelcomeActivity reads besides); "{server}" in a value
     * becomes this server's head.
     */
    String startupXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>");
        for (Map.Entry<String, JsonElement> section : server.data("shell").getAsJsonObject("startup").entrySet()) {
            xml.append('<').append(section.getKey()).append('>');
            for (Map.Entry<String, JsonElement> field : section.getValue().getAsJsonObject().entrySet()) {
                xml.append('<').append(field.getKey()).append('>')
                        .append(StandInServer.esc(field.getValue().getAsString().replace("{server}", server.url())))
                        .append("</").append(field.getKey()).append('>');
            }
            xml.append("</").append(section.getKey()).append('>');
        }
        return xml.append("</data>").toString();
    }
}
