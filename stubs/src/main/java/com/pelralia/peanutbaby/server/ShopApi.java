/*
 * Part of the stand-in server (see StandInServer): the shop. Its groups with their carousels and
 * the products of a group, paged by next, come from standin/shop.json; a product's card opens its
 * page (shop/item), which the trade stand-in shows in CommodityDetailActivity's WebView.
 */
package com.pelralia.peanutbaby.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelralia.peanutbaby.server.StandInServer.ApiError;
import com.pelralia.peanutbaby.server.StandInServer.Raw;
import com.pelralia.peanutbaby.server.StandInServer.Req;

import java.util.ArrayList;
import java.util.List;

class ShopApi {
    private final StandInServer server;

    ShopApi(StandInServer server) {
        this.server = server;
        server.route("/peanut/api/shop/groupinfo610", req -> groups());
        server.route("/peanut/api/shop/products610", this::products);
        server.route("/peanut/shop/item", this::itemPage);
    }

    private JsonObject data() {
        return server.data("shop");
    }

    private Object groups() {
        JsonArray groups = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("id", g.get("id").getAsString());
            out.addProperty("name", g.get("name").getAsString());
            if (g.has("carousel")) {
                JsonArray carousel = new JsonArray();
                for (JsonElement b : g.getAsJsonArray("carousel")) {
                    carousel.add(server.consult.banner(b.getAsJsonObject()));
                }
                out.add("carousel", carousel);
            }
            groups.add(out);
        }
        JsonObject out = new JsonObject();
        out.add("groups", groups);
        return out;
    }

    private Object products(Req req) throws ApiError {
        String group = req.need("groupid");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : data().getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("group").getAsString().equals(group)) {
                items.add(product(p));
            }
        }
        return StandInServer.page(items, req.param("next"), data().get("page_size").getAsInt(), "products");
    }

    /** A product card as the app reads it; "try" products carry days left and applicants, others prices. */
    private JsonObject product(JsonObject p) {
        JsonObject out = new JsonObject();
        String id = p.get("id").getAsString();
        out.addProperty("id", id);
        if (p.has("title_icon")) {
            out.addProperty("title_icon", server.imageUrl(p.get("title_icon").getAsString()));
        }
        out.addProperty("imgurl", server.imageUrl(p.get("imgurl").getAsString()));
        out.addProperty("title", p.get("title").getAsString());
        out.addProperty("postage", p.get("postage").getAsBoolean());
        out.addProperty("user_buy", p.get("user_buy").getAsInt());
        out.addProperty("shop_type", p.get("shop_type").getAsString());
        if ("try".equals(p.get("shop_type").getAsString())) {
            out.addProperty("remain_day", p.get("remain_day").getAsInt());
            out.addProperty("applicants_num", p.get("applicants_num").getAsInt());
        } else {
            out.addProperty("price", p.get("price").getAsDouble());
            out.addProperty("ori_price", p.get("ori_price").getAsDouble());
        }
        JsonObject extra = new JsonObject();
        extra.addProperty("url", server.url() + "/peanut/shop/item?id=" + id);
        out.add("cmd", StandInServer.jump("shop_detail", extra));
        return out;
    }

    /** The product's page as the trade stand-in shows it in the screen's WebView. */
    private Object itemPage(Req req) {
        for (JsonElement e : data().getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsString().equals(req.param("id"))) {
                String body = "<img src=\"" + server.imageUrl(p.get("imgurl").getAsString()) + "\" width=\"100%\"><p>"
                        + ("try".equals(p.get("shop_type").getAsString())
                        ? "免费试用，剩余 " + p.get("remain_day").getAsInt() + " 天，已有 " + p.get("applicants_num").getAsInt() + " 人申请"
                        : "￥" + p.get("price").getAsDouble() + "（原价 ￥" + p.get("ori_price").getAsDouble() + "）"
                        + (p.get("postage").getAsBoolean() ? "，包邮" : "") + "，已有 " + p.get("user_buy").getAsInt() + " 人购买");
                return StandInServer.htmlPage(p.get("title").getAsString(), "<p>" + body + "</p>");
            }
        }
        return new Raw(404, "text/html;charset=utf-8", "<html><body>商品不存在</body></html>");
    }
}
