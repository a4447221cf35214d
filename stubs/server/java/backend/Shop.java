// Backend replacement: course catalogue, course and company details, comments, WeChat-pay orders and the shop's web pages.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

class Shop {
    static final String HOST = "http://www.school-app.example/bjweb/";
    static final String ORDERS_PAGE = HOST + "order/index.html";
    /** Order statuses as WXPayEntryActivity reads them: 1 unpaid (a failed or unfinished payment), 2 paid. */
    static final int UNPAID = 1, PAID = 2;
    /** Answered with status 0 when there is nothing to pay; the caller shows responseMsg. */
    static final int NOTHING_TO_PAY = 1151;
    static final int PAGE_SIZE = 10;
    /** The merchant the prepay orders are made for (WeChat's appid is the app's WxConfig.APP_ID). */
    static final String APP_ID = "YOUR_WX_APP_ID", PARTNER_ID = "YOUR_WX_MCH_ID";

    static void register(Backend b) {
        // The catalogue: nothing when the caller already has this version, else subjects, grades and every course.
        b.route("advertisement/getResources", req -> {
            JsonObject catalogue = b.table("catalogue").get(0).getAsJsonObject();
            String version = catalogue.get("version").getAsString();
            JsonObject data = new JsonObject();
            if (version.equals(req.get("version"))) {
                data.addProperty("version", "");
                return Backend.ok(data);
            }
            Set<String> subjects = new LinkedHashSet<>();
            Set<String> grades = new LinkedHashSet<>();
            JsonArray ads = new JsonArray();
            for (JsonElement e : b.table("courses")) {
                JsonObject c = e.getAsJsonObject();
                subjects.add(c.get("subjectName").getAsString());
                for (JsonElement g : c.getAsJsonArray("gradeArray")) {
                    grades.add(g.getAsString());
                }
                JsonObject ad = course(b, c);
                for (String detailOnly : new String[] {"contentDetails", "purchaseInstructions", "annexArray", "teacherArray"}) {
                    ad.remove(detailOnly);
                }
                ads.add(ad);
            }
            data.addProperty("version", version);
            data.addProperty("topImage", url(catalogue.get("topImage").getAsString()));
            data.add("subjectArray", new Gson().toJsonTree(subjects));
            data.add("gradeArray", new Gson().toJsonTree(grades));
            data.add("advertisementArray", ads);
            return Backend.ok(data);
        });

        b.route("advertisement/getAdvertisementDetail", req -> {
            JsonObject c = b.find("courses", "id", req.get("advertisementId"));
            if (c == null) {
                return Backend.fail(1, "课程不存在");
            }
            JsonObject ad = course(b, c);
            ad.add("commentJson", comments(b, "1", c.get("id").getAsString(), 0));
            JsonObject data = new JsonObject();
            data.add("advertisementJson", ad);
            return Backend.ok(data);
        });

        b.route("company/getCompanyDetail", req -> {
            JsonObject company = b.find("companies", "companyId", req.get("companyId"));
            if (company == null) {
                return Backend.fail(1, "机构不存在");
            }
            JsonObject info = company.deepCopy();
            info.addProperty("image", url(company.get("image").getAsString()));
            resolve(info.getAsJsonArray("annexArray"), "httpUrl", "httpBigUrl");
            resolve(info.getAsJsonArray("teacherArray"), "image");
            info.addProperty("commentNumber", commentCount(b, "2", req.get("companyId")));
            info.add("commentJson", comments(b, "2", req.get("companyId"), 0));
            JsonObject data = new JsonObject();
            data.add("companyInfo", info);
            return Backend.ok(data);
        });

        // Newest first, a page at a time: createTime 0 is the first page, else the comments older than it.
        b.route("comment/getCommentList", req -> {
            JsonObject data = new JsonObject();
            data.add("commentArray", comments(b, req.get("state"), req.get("companyId"), req.getInt("createTime")));
            return Backend.ok(data);
        });

        // A comment on a course (state 1) or a company (state 2): four scores of 1 to 5, text, photos as noteImg.
        b.route("comment/putComment", req -> {
            JsonObject user = b.find("users", "userId", req.getInt("userId"));
            if (user == null) {
                return Backend.fail(1001, "用户不存在");
            }
            String state = req.get("state");
            if (!(state.equals("1") ? b.find("courses", "id", req.get("companyId")) != null
                    : state.equals("2") && b.find("companies", "companyId", req.get("companyId")) != null)) {
                return Backend.fail(1, "评论的课程或机构不存在");
            }
            String[] names = {"effectiveScore", "teacherScore", "environmentScore", "serviceScore"};
            int total = 0;
            for (String name : names) {
                int score = req.getInt(name);
                if (score < 1 || score > 5) {
                    return Backend.fail(1, "请为每一项评分");
                }
                total += score;
            }
            if (req.get("comment").trim().isEmpty()) {
                return Backend.fail(1, "请填写评论内容");
            }
            JsonObject c = new JsonObject();
            c.addProperty("commentId", b.nextId("comments", "commentId"));
            c.addProperty("state", state);
            c.addProperty("targetId", req.get("companyId"));
            c.addProperty("userId", req.getInt("userId"));
            c.addProperty("userName", user.get("loginName").getAsString());
            c.addProperty("image", "");
            c.addProperty("comment", req.get("comment").trim());
            for (String name : names) {
                c.addProperty(name, req.getInt(name));
            }
            c.addProperty("totalityScore", Math.round(total / 4f));
            c.addProperty("createTime", (int) (System.currentTimeMillis() / 1000));
            JsonArray annex = new JsonArray();
            for (String stored : req.files.getOrDefault("noteImg", new ArrayList<>())) {
                JsonObject image = new JsonObject();
                image.addProperty("httpUrl", HOST + "upload/" + stored);
                image.addProperty("httpBigUrl", HOST + "upload/" + stored);
                annex.add(image);
            }
            c.add("annexArray", annex);
            b.table("comments").add(c);
            JsonObject data = new JsonObject();
            data.addProperty("commentId", c.get("commentId").getAsInt());
            return withMessage(Backend.ok(data), 0, "评论成功");
        });

        // A new order for a course, or the payment of one of the caller's orders (orderNumber); the reply is the
        // WeChat prepay the app hands to WeChat. The price is the course's, whatever fee the caller sends.
        b.route("order/createOrder", req -> {
            int userId = req.getInt("userId");
            if (b.find("users", "userId", userId) == null) {
                return Backend.fail(1001, "用户不存在");
            }
            JsonObject order;
            if (!req.get("orderNumber").isEmpty()) {
                order = b.find("orders", "outTradeNo", req.get("orderNumber"));
                if (order == null || order.get("userId").getAsInt() != userId) {
                    return Backend.fail(1, "订单不存在");
                }
                if (order.get("orderStrStatus").getAsInt() == PAID) {
                    return withMessage(Backend.ok(new JsonObject()), NOTHING_TO_PAY, "该订单已支付");
                }
                // paid from the orders page: the result goes back to that page's script
                order.addProperty("loadType", 0);
            } else {
                JsonObject course = b.find("courses", "id", req.get("advertisementsId"));
                if (course == null) {
                    return Backend.fail(1, "课程不存在");
                }
                for (JsonElement e : b.table("orders")) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.get("userId").getAsInt() == userId && o.get("advertisementsId").getAsString().equals(req.get("advertisementsId"))
                            && o.get("orderStrStatus").getAsInt() == PAID) {
                        return withMessage(Backend.ok(new JsonObject()), NOTHING_TO_PAY, "您已购买过该课程");
                    }
                }
                int id = b.nextId("orders", "orderId");
                order = new JsonObject();
                order.addProperty("orderId", id);
                order.addProperty("outTradeNo", String.format("HX%04d", id));
                order.addProperty("userId", userId);
                order.addProperty("advertisementsId", req.get("advertisementsId"));
                order.addProperty("companyId", course.get("companyId").getAsString());
                order.addProperty("resourcesId", req.get("resourcesId"));
                order.addProperty("totalFee", course.get("price").getAsString());
                order.addProperty("orderSource", req.get("orderSource"));
                order.addProperty("orderStrStatus", UNPAID);
                order.addProperty("orderTime", String.valueOf(System.currentTimeMillis() / 1000));
                // bought from a course: a paid result opens the orders page
                order.addProperty("loadType", 1);
                b.table("orders").add(order);
            }
            int seq = 0;
            for (JsonElement e : b.table("orders")) {
                JsonObject o = e.getAsJsonObject();
                seq = Math.max(seq, o.has("prepaySeq") ? o.get("prepaySeq").getAsInt() : 0);
            }
            order.addProperty("prepaySeq", seq + 1);
            order.addProperty("loadUrl", ORDERS_PAGE + "?userId=" + userId);
            JsonObject pay = new JsonObject();
            pay.addProperty("appid", APP_ID);
            pay.addProperty("noncestr", Long.toHexString(System.nanoTime()));
            pay.addProperty("package", "Sign=WXPay");
            pay.addProperty("partnerid", PARTNER_ID);
            // The prepayid is made here from the order number and the prepay sequence, for example
            // "wxHX0007_3" for order HX0007 on the third prepay, whereas a real WeChat prepay id
            // is issued by WeChat's unified-order service.
            pay.addProperty("prepayid", "wx" + order.get("outTradeNo").getAsString() + "_" + (seq + 1));
            pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder signed = new StringBuilder();
            for (String key : pay.keySet()) {
                signed.append(signed.length() == 0 ? "" : "&").append(key).append('=').append(pay.get(key).getAsString());
            }
            pay.addProperty("sign", md5(signed.toString()));
            order.addProperty("prepayId", pay.get("prepayid").getAsString());
            return Backend.ok(pay);
        });

        // What WeChat's pay result means: the status of the caller's order last handed to WeChat, as the server knows it.
        b.route("order/getOrderStatus", req -> {
            JsonObject last = null;
            for (JsonElement e : b.table("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("prepaySeq") && o.get("userId").getAsInt() == req.getInt("userId") && (last == null || o.get("prepaySeq").getAsInt() > last.get("prepaySeq").getAsInt())) {
                    last = o;
                }
            }
            if (last == null) {
                return Backend.fail(1, "没有待确认的订单");
            }
            JsonObject data = new JsonObject();
            for (String key : new String[] {"loadType", "loadUrl", "orderStrStatus", "outTradeNo", "orderTime"}) {
                data.add(key, last.get(key));
            }
            return Backend.ok(data);
        });

        // ClassAdActivity's page (AppConfig.RESOURCE_URL): buy through an hxpay:// link or the jsBridge.
        b.route("resource/index.html", req -> {
            JsonObject c = b.find("courses", "id", req.get("advertisementId"));
            if (c == null) {
                return page("课程资源", "<p>课程不存在</p>");
            }
            String order = "{\"advertisementsId\":\"" + c.get("id").getAsString() + "\",\"companyId\":\"" + c.get("companyId").getAsString()
                    + "\",\"orderNumber\":\"\",\"orderSource\":\"" + c.get("orderSource").getAsString() + "\"}";
            return page(c.get("title").getAsString(), "<h3>" + esc(c.get("title").getAsString()) + "</h3>"
                    + "<p>" + esc(c.get("advertisementProfile").getAsString()) + "</p><p>￥" + esc(c.get("price").getAsString()) + "</p>"
                    + "<p><a href=\"hxpay://pay?companyId=" + c.get("companyId").getAsString() + "&total_fee=" + c.get("price").getAsString()
                    + "&advertisementsId=" + c.get("id").getAsString() + "\">购买本课程</a></p>"
                    + "<p><button " + bridge("jsBridge", 4, order) + ">微信支付</button> <button " + bridge("jsBridge", 5, "") + ">关闭</button></p>");
        });

        // MyOrdersActivity's page: the orders (of userId when given), each unpaid one with a pay button.
        b.route("order/index.html", req -> {
            StringBuilder rows = new StringBuilder();
            for (JsonElement e : b.table("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (!req.get("userId").isEmpty() && o.get("userId").getAsInt() != req.getInt("userId")) {
                    continue;
                }
                JsonObject c = b.find("courses", "id", o.get("advertisementsId").getAsString());
                boolean paid = o.get("orderStrStatus").getAsInt() == PAID;
                String pay = "{\"advertisementsId\":\"" + o.get("advertisementsId").getAsString() + "\",\"companyId\":\"" + o.get("companyId").getAsString()
                        + "\",\"orderNumber\":\"" + o.get("outTradeNo").getAsString() + "\",\"orderSource\":\"" + o.get("orderSource").getAsString() + "\"}";
                rows.append("<li>").append(esc(o.get("outTradeNo").getAsString())).append(" ")
                        .append(esc(c == null ? "" : c.get("title").getAsString())).append(" ￥").append(esc(o.get("totalFee").getAsString()))
                        .append(paid ? " 已支付" : " 待支付 <button " + bridge("jsBridge", 4, pay) + ">支付</button>")
                        .append("</li>");
            }
            return page("我的订单", "<ul>" + rows + "</ul><p id=\"result\"></p>"
                    + "<button " + bridge("jsBridge", 5, "") + ">返回</button>"
                    + "<script>function gotoPayResult(orderTime){document.getElementById('result').innerText ="
                    + " orderTime ? '支付成功 ' + orderTime : '支付未完成';}</script>");
        });

        // AdActivity's promotion page: its share button asks the app to share natively.
        b.route("advertisement/promo.html", req -> {
            JsonObject c = b.find("courses", "id", req.get("advertisementId"));
            if (c == null) {
                return page("课程推广", "<p>课程不存在</p>");
            }
            return page(c.get("title").getAsString(), "<h3>" + esc(c.get("title").getAsString()) + "</h3><p>"
                    + esc(c.get("advertisementProfile").getAsString()) + "</p>"
                    + "<button " + bridge("android_share", 0, "") + ">分享给好友</button>");
        });
    }

    /** A course as the app reads it: full image addresses, its company's name and its comment count. */
    static JsonObject course(Backend b, JsonObject c) {
        JsonObject ad = c.deepCopy();
        ad.addProperty("image", url(c.get("image").getAsString()));
        ad.addProperty("logoImage", url(c.get("logoImage").getAsString()));
        JsonObject company = b.find("companies", "companyId", c.get("companyId").getAsString());
        ad.addProperty("companyName", company == null ? "" : company.get("companyName").getAsString());
        ad.addProperty("commentNumber", commentCount(b, "1", c.get("id").getAsString()));
        resolve(ad.getAsJsonArray("annexArray"), "httpUrl", "httpBigUrl");
        resolve(ad.getAsJsonArray("teacherArray"), "image");
        return ad;
    }

    static int commentCount(Backend b, String state, String targetId) {
        int n = 0;
        for (JsonElement e : b.table("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("state").getAsString().equals(state) && c.get("targetId").getAsString().equals(targetId)) {
                n++;
            }
        }
        return n;
    }

    /** One page of comments, newest first, older than before (0: from the newest). */
    static JsonArray comments(Backend b, String state, String targetId, int before) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.table("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("state").getAsString().equals(state) && c.get("targetId").getAsString().equals(targetId)
                    && (before == 0 || c.get("createTime").getAsInt() < before)) {
                list.add(c);
            }
        }
        list.sort((x, y) -> y.get("createTime").getAsInt() - x.get("createTime").getAsInt());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        JsonArray page = new JsonArray();
        for (JsonObject c : list.subList(0, Math.min(PAGE_SIZE, list.size()))) {
            JsonObject out = c.deepCopy();
            out.addProperty("displayTime", format.format(new Date(c.get("createTime").getAsLong() * 1000)));
            resolve(out.getAsJsonArray("annexArray"), "httpUrl", "httpBigUrl");
            page.add(out);
        }
        return page;
    }

    static void resolve(JsonArray items, String... fields) {
        for (JsonElement e : items) {
            for (String field : fields) {
                e.getAsJsonObject().addProperty(field, url(e.getAsJsonObject().get(field).getAsString()));
            }
        }
    }

    /** A file of the upload folder by its full address; a full address stays as it is. */
    static String url(String name) {
        return name.isEmpty() || name.contains("://") ? name : HOST + "upload/" + name;
    }

    static String withMessage(String reply, int code, String msg) {
        JsonObject o = com.google.gson.JsonParser.parseString(reply).getAsJsonObject();
        o.addProperty("responseCode", code);
        o.addProperty("responseMsg", msg);
        return o.toString();
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** An onclick attribute that sends the message to the app's bridge (CustomWebView: postMessage(flag, message)). */
    static String bridge(String name, int flag, String message) {
        return "onclick=\"window." + name + ".postMessage(" + flag + ", '" + message.replace("\"", "&quot;") + "')\"";
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d)).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
