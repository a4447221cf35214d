// Backend replacement: private chats between parents and teachers, the class-helper team's messages, homework.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Tables: chats (one row a message: fromUserId 0 is the teacher, readBy/signedBy the parents who read
 * or signed it), chatSettings (a teacher who takes no replies, and the tip shown), sysMessages
 * (userId 0 is the team writing to every parent), homework. Pictures and clips arrive in req.files
 * and are answered by their bjweb/upload/ names.
 */
class Chat {
    static final int PAGE = 10;

    static void register(Backend b) {
        // One row a teacher of the class: the newest message of the thread, unread and signing state.
        b.route("bjcomment/getClassChatList", req -> {
            int userId = req.getInt("userId");
            if (b.find("users", "userId", userId) == null) {
                return Backend.fail(1001, "用户不存在");
            }
            JsonObject cls = b.find("classes", "classId", req.getInt("classId"));
            if (cls == null) {
                return Backend.fail(1002, "班级不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonElement t : cls.getAsJsonArray("teacherIds")) {
                JsonObject teacher = b.find("teachers", "teacherId", t.getAsInt());
                JsonObject row = new JsonObject();
                row.addProperty("objType", 0);
                row.addProperty("teacherId", teacher.get("teacherId").getAsInt());
                row.addProperty("teacherName", teacher.get("teacherName").getAsString());
                row.addProperty("headImgHttp", "");
                row.addProperty("isReply", isReply(b, teacher.get("teacherId").getAsInt()));
                int unread = 0;
                JsonObject last = null;
                for (JsonObject c : thread(b, req.getInt("studentId"), req.getInt("classId"), teacher.get("teacherId").getAsInt())) {
                    if (c.get("fromUserId").getAsInt() == 0 && !has(c, "readBy", userId)) {
                        unread++;
                    }
                    if (last == null || c.get("noteAddTime").getAsInt() >= last.get("noteAddTime").getAsInt()) {
                        last = c;
                    }
                }
                row.addProperty("notReadNum", unread);
                if (last != null) {
                    row.addProperty("noteId", last.get("noteId").getAsInt());
                    row.addProperty("noteAddTime", last.get("noteAddTime").getAsInt());
                    row.addProperty("isSignature", last.get("isSignature").getAsInt());
                    row.addProperty("signtype", has(last, "signedBy", userId) ? 1 : 0);
                    row.addProperty("remindSignature", last.get("remindSignature").getAsInt());
                }
                list.add(row);
            }
            return Backend.ok(list);
        });

        // One page of a thread, older than startTime (0: the newest); the teacher's messages count as
        // read by the caller from then on. This caller reads responseStatu and responseMsg.
        b.route("bjcomment/getCommentUser", req -> {
            int userId = req.getInt("userId");
            JsonObject reply = new JsonObject();
            if (b.find("users", "userId", userId) == null) {
                reply.addProperty("responseStatu", 1);
                JsonObject err = new JsonObject();
                err.addProperty("errorCode", 1001);
                err.addProperty("errorMsg", "用户不存在");
                reply.add("responseError", err);
                return reply.toString();
            }
            int teacherId = req.getInt("teacherId");
            int startTime = req.getInt("startTime");
            List<JsonObject> older = new ArrayList<>();
            for (JsonObject c : thread(b, req.getInt("studentId"), req.getInt("classId"), teacherId)) {
                if (startTime == 0 || c.get("noteAddTime").getAsInt() < startTime) {
                    older.add(c);
                }
            }
            older.sort((x, y) -> y.get("noteAddTime").getAsInt() - x.get("noteAddTime").getAsInt());
            JsonArray page = new JsonArray();
            for (JsonObject c : older.subList(0, Math.min(PAGE, older.size()))) {
                page.add(chatItem(b, c, userId));
            }
            for (JsonObject c : thread(b, req.getInt("studentId"), req.getInt("classId"), teacherId)) {
                if (c.get("fromUserId").getAsInt() == 0 && !has(c, "readBy", userId)) {
                    c.getAsJsonArray("readBy").add(userId);
                }
            }
            JsonObject setting = b.find("chatSettings", "teacherId", teacherId);
            reply.addProperty("responseStatu", 0);
            reply.addProperty("responseMsg", setting == null ? "" : setting.get("tip").getAsString());
            reply.add("responseData", page);
            return reply.toString();
        });

        // A parent signs a teacher's note that asks for it.
        b.route("bjcomment/parentSignatureUser", req -> {
            int userId = req.getInt("userId");
            if (b.find("users", "userId", userId) == null) {
                return Backend.fail(1001, "用户不存在");
            }
            JsonObject c = b.find("chats", "noteId", req.getInt("commentId"));
            if (c == null || c.get("studentId").getAsInt() != req.getInt("childId")) {
                return Backend.fail(1003, "留言不存在");
            }
            if (c.get("isSignature").getAsInt() != 1) {
                return Backend.fail(1004, "该留言不需要签字");
            }
            if (!has(c, "signedBy", userId)) {
                c.getAsJsonArray("signedBy").add(userId);
            }
            return Backend.ok(new JsonObject());
        });

        // A parent's reply: text, pictures (noteImg) and clips (noteAudio, with audioTime giving each
        // clip's seconds in the order they were sent).
        b.route("bjcomment/putCommentUser", req -> {
            int userId = req.getInt("userId");
            if (b.find("users", "userId", userId) == null) {
                return Backend.fail(1001, "用户不存在");
            }
            int teacherId = req.getInt("teacherId");
            if (isReply(b, teacherId) == 1) {
                return Backend.fail(1005, b.find("chatSettings", "teacherId", teacherId).get("tip").getAsString());
            }
            JsonObject c = new JsonObject();
            c.addProperty("noteId", b.nextId("chats", "noteId"));
            c.addProperty("studentId", req.getInt("studentId"));
            c.addProperty("classId", req.getInt("classId"));
            c.addProperty("teacherId", teacherId);
            c.addProperty("fromUserId", userId);
            c.addProperty("messageType", 1);
            c.addProperty("noteText", req.get("replyMessage"));
            c.addProperty("noteAddTime", now(b, "chats", "noteAddTime"));
            c.addProperty("isSignature", 0);
            c.addProperty("remindSignature", 0);
            c.add("images", images(b, req));
            c.add("audios", audios(b, req));
            c.add("readBy", new JsonArray());
            c.add("signedBy", new JsonArray());
            b.table("chats").add(c);
            JsonObject data = new JsonObject();
            data.addProperty("replyId", c.get("noteId").getAsInt());
            data.addProperty("replyTime", c.get("noteAddTime").getAsInt());
            data.add("noteImgUrl", c.get("images"));
            data.add("noteAudioUrl", c.get("audios"));
            return Backend.ok(data);
        });

        // The team's messages to every parent and this parent's own, one page older than startTime.
        b.route("systemtouser/getSystemCommentUser", req -> {
            int userId = req.getInt("userId");
            if (b.find("users", "userId", userId) == null) {
                return Backend.fail(1001, "用户不存在");
            }
            int startTime = req.getInt("startTime");
            List<JsonObject> older = new ArrayList<>();
            for (JsonElement e : b.table("sysMessages")) {
                JsonObject m = e.getAsJsonObject();
                int owner = m.get("userId").getAsInt();
                if ((owner == 0 || owner == userId) && (startTime == 0 || m.get("createdTime").getAsInt() < startTime)) {
                    older.add(m);
                }
            }
            older.sort((x, y) -> y.get("createdTime").getAsInt() - x.get("createdTime").getAsInt());
            JsonArray page = new JsonArray();
            for (JsonObject m : older.subList(0, Math.min(PAGE, older.size()))) {
                JsonObject o = new JsonObject();
                o.addProperty("sysMessageType", m.get("sysMessageType").getAsInt());
                o.addProperty("from", m.get("userId").getAsInt() == 0 ? "班级助手团队" : "我");
                o.addProperty("content", m.get("content").getAsString());
                o.addProperty("noteID", m.get("noteID").getAsInt());
                o.addProperty("createdTime", m.get("createdTime").getAsInt());
                o.add("noteImgUrl", m.get("images"));
                page.add(o);
            }
            return Backend.ok(page);
        });

        // A parent writes to the team: text and pictures.
        b.route("systemtouser/putSystemCommentUser", req -> {
            int userId = req.getInt("userId");
            if (b.find("users", "userId", userId) == null) {
                return Backend.fail(1001, "用户不存在");
            }
            JsonObject m = new JsonObject();
            m.addProperty("noteID", b.nextId("sysMessages", "noteID"));
            m.addProperty("userId", userId);
            m.addProperty("sysMessageType", 0);
            m.addProperty("content", req.get("replyMessage"));
            m.addProperty("createdTime", now(b, "sysMessages", "createdTime"));
            m.add("images", images(b, req));
            b.table("sysMessages").add(m);
            JsonObject data = new JsonObject();
            data.addProperty("replyId", m.get("noteID").getAsInt());
            data.addProperty("replyTime", m.get("createdTime").getAsInt());
            data.add("noteImgUrl", m.get("images"));
            return Backend.ok(data);
        });

        // A child's homework for a task: text, pictures and clips.
        b.route("bjhomework/putHomeworkUser", req -> {
            int userId = req.getInt("userId");
            if (b.find("users", "userId", userId) == null) {
                return Backend.fail(1001, "用户不存在");
            }
            if (b.find("students", "studentId", req.getInt("studentId")) == null) {
                return Backend.fail(1006, "学生不存在");
            }
            JsonObject h = new JsonObject();
            h.addProperty("homeworkId", b.nextId("homework", "homeworkId"));
            h.addProperty("userId", userId);
            h.addProperty("studentId", req.getInt("studentId"));
            h.addProperty("taskId", req.getInt("taskId"));
            h.addProperty("content", req.get("content"));
            h.addProperty("applyTime", req.getInt("applyTime"));
            h.add("images", images(b, req));
            h.add("audios", audios(b, req));
            b.table("homework").add(h);
            JsonObject data = new JsonObject();
            data.addProperty("homeworkId", h.get("homeworkId").getAsInt());
            return Backend.ok(data);
        });
    }

    /** 1 when the teacher takes no replies. */
    static int isReply(Backend b, int teacherId) {
        JsonObject setting = b.find("chatSettings", "teacherId", teacherId);
        return setting == null ? 0 : setting.get("isReply").getAsInt();
    }

    static List<JsonObject> thread(Backend b, int studentId, int classId, int teacherId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.table("chats")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("studentId").getAsInt() == studentId && c.get("classId").getAsInt() == classId
                    && c.get("teacherId").getAsInt() == teacherId) {
                list.add(c);
            }
        }
        return list;
    }

    static boolean has(JsonObject row, String field, int userId) {
        for (JsonElement e : row.getAsJsonArray(field)) {
            if (e.getAsInt() == userId) {
                return true;
            }
        }
        return false;
    }

    /** A message as the caller sees it: its own are from "我", a teacher's name the title 教师. */
    static JsonObject chatItem(Backend b, JsonObject c, int userId) {
        JsonObject o = new JsonObject();
        int from = c.get("fromUserId").getAsInt();
        for (String f : new String[] {"noteId", "studentId", "classId", "teacherId", "messageType", "noteAddTime",
                "isSignature", "remindSignature"}) {
            o.add(f, c.get(f));
        }
        for (String f : new String[] {"noteText", "title", "shortTitle", "img", "url"}) {
            o.addProperty(f, c.has(f) ? c.get(f).getAsString() : "");
        }
        if (from == 0) {
            o.addProperty("from", b.find("teachers", "teacherId", c.get("teacherId").getAsInt()).get("teacherName").getAsString() + "（教师）");
        } else if (from == userId) {
            o.addProperty("from", "我");
        } else {
            o.addProperty("from", relation(b, from, c.get("studentId").getAsInt()));
        }
        o.addProperty("isNew", "0");
        o.addProperty("headImg", "");
        o.addProperty("signType", has(c, "signedBy", userId) ? 1 : 0);
        o.add("noteImgUrl", c.get("images"));
        o.add("noteAudioUrl", c.get("audios"));
        JsonObject aux = new JsonObject();
        List<String> signed = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("signedBy")) {
            signed.add(relation(b, e.getAsInt(), c.get("studentId").getAsInt()));
        }
        aux.addProperty("userSignType", signed.isEmpty() ? "" : String.join("、", signed) + "已签字");
        JsonArray read = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("readBy")) {
            read.add(relation(b, e.getAsInt(), c.get("studentId").getAsInt()) + "已阅读");
        }
        aux.add("commentRead", read);
        o.add("commentAuxiliary", aux);
        return o;
    }

    /** The parent's relation to the child ("爸爸"), as the guardians table has it. */
    static String relation(Backend b, int userId, int studentId) {
        for (JsonElement e : b.table("guardians")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("userId").getAsInt() == userId && g.get("studentId").getAsInt() == studentId) {
                return g.get("guardianStatu").getAsString();
            }
        }
        return "家长";
    }

    /** Seconds now, and later than every row of the table, so a new row sorts last. */
    static int now(Backend b, String table, String field) {
        int t = (int) (System.currentTimeMillis() / 1000);
        for (JsonElement e : b.table(table)) {
            t = Math.max(t, e.getAsJsonObject().get(field).getAsInt() + 1);
        }
        return t;
    }

    static JsonArray images(Backend b, Backend.Req req) {
        JsonArray list = new JsonArray();
        int id = 1;
        for (String name : req.files.getOrDefault("noteImg", new ArrayList<>())) {
            JsonObject img = new JsonObject();
            img.addProperty("imgId", id++);
            img.addProperty("smallUrl", name);
            img.addProperty("bigUrl", name);
            list.add(img);
        }
        return list;
    }

    /**
     * The clips are kept as "Audio" + name, the address the app downloads a clip's name from; the
     * seconds come from audioTime ({"audioTime":[{"<file>":"<sec>"},…]}), one entry a clip, in order.
     */
    static JsonArray audios(Backend b, Backend.Req req) {
        JsonElement sent = req.get("audioTime").isEmpty() ? new JsonObject() : JsonParser.parseString(req.get("audioTime"));
        JsonArray times = sent.getAsJsonObject().has("audioTime") ? sent.getAsJsonObject().getAsJsonArray("audioTime") : new JsonArray();
        JsonArray list = new JsonArray();
        List<String> names = req.files.getOrDefault("noteAudio", new ArrayList<>());
        for (int i = 0; i < names.size(); i++) {
            new File(b.uploads, names.get(i)).renameTo(new File(b.uploads, "Audio" + names.get(i)));
            JsonObject audio = new JsonObject();
            audio.addProperty("audioId", i + 1);
            audio.addProperty("url", names.get(i));
            audio.addProperty("audioTime", i < times.size()
                    ? times.get(i).getAsJsonObject().entrySet().iterator().next().getValue().getAsString() : "0");
            list.add(audio);
        }
        return list;
    }
}
