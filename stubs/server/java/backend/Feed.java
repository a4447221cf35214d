// Backend replacement: a class's feed (notes, exam results, forms, votes, files), reads and signatures, files by e-mail, translation.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tables: notes (one row a class notice; messageType 1 notice, 2 exam result with scores per student,
 * 3 link, 6 information form, 7 vote), noteReads and noteSigns (a parent read or signed a note for a
 * child), infoAnswers, votes, emails (files sent to a parent's address), ignoredFiles, glossary (the
 * words the translator knows). Private chats come from the chats table (see Chat); a parent's e-mail
 * address is the users table's email (bound through AccountJobs' user/bindEmail).
 */
class Feed {
    static final int PAGE = 10;

    static void register(Backend b) {
        // One page of the class feed for a child, newest first, older than startTime (0: the newest).
        // The first page also carries one row a teacher: the newest private chat of that thread.
        // Every row carries the class's unread total (notReadTotalNum): the app keeps the last row's.
        b.route("message/getMessageByTimeUser", req -> {
            JsonObject user = user(b, req);
            if (user == null) {
                return Backend.fail(1001, "用户不存在");
            }
            int childId = req.getInt("childId");
            int classId = req.getInt("classId");
            String error = checkChild(b, user, childId, classId);
            if (error != null) {
                return Backend.fail(1002, error);
            }
            int startTime = req.getInt("startTime");
            List<JsonObject> page = new ArrayList<>();
            int unread = 0;
            for (JsonElement e : b.table("notes")) {
                JsonObject note = e.getAsJsonObject();
                if (note.get("classId").getAsInt() != classId) {
                    continue;
                }
                if (!done(b, "noteReads", note, user, childId)) {
                    unread++;
                }
                if (startTime == 0 || note.get("noteAddTime").getAsInt() < startTime) {
                    page.add(note);
                }
            }
            page.sort((x, y) -> y.get("noteAddTime").getAsInt() - x.get("noteAddTime").getAsInt());
            JsonArray data = new JsonArray();
            for (JsonObject note : page.subList(0, Math.min(PAGE, page.size()))) {
                JsonObject row = new JsonObject();
                row.addProperty("objType", 1);
                JsonObject info = messageInfo(b, note, user, childId);
                info.addProperty("notReadTotalNum", unread);
                row.add("messageInfo", info);
                data.add(row);
            }
            if (startTime == 0) {
                for (JsonElement t : b.find("classes", "classId", classId).getAsJsonArray("teacherIds")) {
                    JsonObject chat = lastChat(b, user, childId, classId, t.getAsInt());
                    if (chat != null) {
                        chat.addProperty("notReadTotalNum", unread);
                        JsonObject row = new JsonObject();
                        row.addProperty("objType", 0);
                        row.add("commentInfo", chat);
                        data.add(row);
                    }
                }
            }
            return Backend.ok(data);
        });

        b.route("message/readNotRead", req -> {
            JsonObject user = user(b, req);
            if (user == null) {
                return Backend.fail(1001, "用户不存在");
            }
            JsonObject note = b.find("notes", "noteId", req.getInt("noteId"));
            if (note == null) {
                return Backend.fail(1003, "通知不存在");
            }
            int childId = req.getInt("childId");
            String error = checkChild(b, user, childId, note.get("classId").getAsInt());
            if (error != null) {
                return Backend.fail(1002, error);
            }
            if (!done(b, "noteReads", note, user, childId)) {
                b.table("noteReads").add(record(note, user, childId));
            }
            return Backend.ok(new JsonObject());
        });

        b.route("message/parentSignature", req -> {
            JsonObject user = user(b, req);
            if (user == null) {
                return Backend.fail(1001, "用户不存在");
            }
            JsonObject note = b.find("notes", "noteId", req.getInt("noteId"));
            if (note == null) {
                return Backend.fail(1003, "通知不存在");
            }
            int childId = req.getInt("childId");
            String error = checkChild(b, user, childId, note.get("classId").getAsInt());
            if (error != null) {
                return Backend.fail(1002, error);
            }
            if (note.get("isSignature").getAsInt() != 1) {
                return Backend.fail(1004, "该通知不需要签字");
            }
            if (signed(b, note, childId)) {
                return Backend.fail(1005, "家长已签字");
            }
            JsonObject sign = record(note, user, childId);
            sign.addProperty("signTime", req.getInt("applyTime"));
            b.table("noteSigns").add(sign);
            return Backend.ok(new JsonObject());
        });

        // informations: "id~&~text~#~id~&~text"; every item of the form needs an answer. Answering signs the form.
        b.route("information/submitInformation", req -> {
            JsonObject user = user(b, req);
            JsonObject note = b.find("notes", "noteId", req.getInt("noteId"));
            int childId = req.getInt("studentId");
            String error = user == null ? "用户不存在" : note == null || note.get("messageType").getAsInt() != 6
                    ? "信息收集不存在" : checkChild(b, user, childId, note.get("classId").getAsInt());
            if (error != null) {
                return Backend.fail(1002, error);
            }
            JsonArray answers = new JsonArray();
            for (String item : req.get("informations").split("~#~")) {
                String[] parts = item.split("~&~", 2);
                JsonObject answer = record(note, user, childId);
                answer.addProperty("informationId", Integer.parseInt(parts[0]));
                answer.addProperty("informationInfo", parts.length > 1 ? parts[1].trim() : "");
                answers.add(answer);
            }
            for (JsonElement item : note.getAsJsonArray("informationJsonAry")) {
                int id = item.getAsJsonObject().get("informationId").getAsInt();
                JsonObject answer = null;
                for (JsonElement a : answers) {
                    if (a.getAsJsonObject().get("informationId").getAsInt() == id) {
                        answer = a.getAsJsonObject();
                    }
                }
                if (answer == null || answer.get("informationInfo").getAsString().isEmpty()) {
                    return Backend.fail(1006, "请填写：" + item.getAsJsonObject().get("title").getAsString());
                }
            }
            remove(b, "infoAnswers", note, childId);
            b.table("infoAnswers").addAll(answers);
            if (!signed(b, note, childId)) {
                b.table("noteSigns").add(record(note, user, childId));
            }
            return Backend.ok(new JsonObject());
        });

        // voteIds: "id~&~text~#~…"; votingOptions 1 takes one choice. A child votes once.
        b.route("vote/submitVote", req -> {
            JsonObject user = user(b, req);
            JsonObject note = b.find("notes", "noteId", req.getInt("noteId"));
            int childId = req.getInt("studentId");
            String error = user == null ? "用户不存在" : note == null || note.get("messageType").getAsInt() != 7
                    ? "投票不存在" : checkChild(b, user, childId, note.get("classId").getAsInt());
            if (error != null) {
                return Backend.fail(1002, error);
            }
            if (signed(b, note, childId)) {
                return Backend.fail(1007, "已经投过票了");
            }
            List<Integer> chosen = new ArrayList<>();
            for (String item : req.get("voteIds").split("~#~")) {
                int id = Integer.parseInt(item.split("~&~")[0]);
                if (option(note, id) == null) {
                    return Backend.fail(1008, "投票选项不存在");
                }
                chosen.add(id);
            }
            if (note.get("votingOptions").getAsInt() == 1 && chosen.size() != 1) {
                return Backend.fail(1009, "只能选一项");
            }
            for (int id : chosen) {
                JsonObject vote = record(note, user, childId);
                vote.addProperty("voteId", id);
                b.table("votes").add(vote);
            }
            b.table("noteSigns").add(record(note, user, childId));
            return Backend.ok(new JsonObject());
        });

        // Word by word from the glossary into language (zh or en); unknown words stay as they are.
        b.route("message/translate", req -> {
            if (user(b, req) == null) {
                return Backend.fail(1001, "用户不存在");
            }
            String to = req.get("language").startsWith("zh") ? "zh" : "en";
            String from = to.equals("zh") ? "en" : "zh";
            String text = req.get("strQuery");
            List<JsonObject> words = new ArrayList<>();
            for (JsonElement e : b.table("glossary")) {
                words.add(e.getAsJsonObject());
            }
            words.sort((x, y) -> y.get(from).getAsString().length() - x.get(from).getAsString().length());
            for (JsonObject word : words) {
                text = text.replace(word.get(from).getAsString(), word.get(to).getAsString() + (to.equals("en") ? " " : ""));
            }
            JsonObject data = new JsonObject();
            data.addProperty("strQuery", text.trim());
            return Backend.ok(data);
        });

        b.route("message/sendFileToEmail", req -> {
            JsonObject user = user(b, req);
            if (user == null) {
                return Backend.fail(1001, "用户不存在");
            }
            if (user.get("email").getAsString().isEmpty()) {
                return Backend.fail(1011, "请先绑定邮箱");
            }
            JsonObject file = file(b, req.getInt("noteId"), req.getInt("fileId"));
            if (file == null) {
                return Backend.fail(1012, "文件不存在");
            }
            JsonObject mail = new JsonObject();
            mail.addProperty("userId", user.get("userId").getAsInt());
            mail.addProperty("email", user.get("email").getAsString());
            mail.addProperty("noteId", req.getInt("noteId"));
            mail.addProperty("fileId", req.getInt("fileId"));
            mail.addProperty("fileName", file.get("fileName").getAsString());
            b.table("emails").add(mail);
            return Backend.ok(new JsonObject());
        });

        b.route("message/ignoreFile", req -> {
            JsonObject user = user(b, req);
            if (user == null) {
                return Backend.fail(1001, "用户不存在");
            }
            JsonObject note = b.find("notes", "noteId", req.getInt("noteId"));
            if (note == null) {
                return Backend.fail(1003, "通知不存在");
            }
            JsonObject ignore = record(note, user, req.getInt("studentId"));
            ignore.addProperty("messageType", req.getInt("messageType"));
            b.table("ignoredFiles").add(ignore);
            return Backend.ok(new JsonObject());
        });
    }

    /** The signed-in user the request names (userId and loginName must agree), or null. */
    static JsonObject user(Backend b, Backend.Req req) {
        JsonObject user = b.find("users", "userId", req.getInt("userId"));
        return user != null && user.get("loginName").getAsString().equals(req.get("loginName")) ? user : null;
    }

    /** Why this user may not see this child's class, or null. */
    static String checkChild(Backend b, JsonObject user, int childId, int classId) {
        boolean guardian = false;
        for (JsonElement e : b.table("guardians")) {
            JsonObject g = e.getAsJsonObject();
            guardian |= g.get("userId").getAsInt() == user.get("userId").getAsInt() && g.get("studentId").getAsInt() == childId;
        }
        if (!guardian) {
            return "您不是该学生的家长";
        }
        JsonObject student = b.find("students", "studentId", childId);
        for (JsonElement c : student.getAsJsonArray("classIds")) {
            if (c.getAsInt() == classId) {
                return null;
            }
        }
        return "学生不在该班级";
    }

    static JsonObject record(JsonObject note, JsonObject user, int childId) {
        JsonObject o = new JsonObject();
        o.addProperty("noteId", note.get("noteId").getAsInt());
        o.addProperty("userId", user.get("userId").getAsInt());
        o.addProperty("studentId", childId);
        return o;
    }

    static boolean done(Backend b, String table, JsonObject note, JsonObject user, int childId) {
        for (JsonObject r : rows(b, table, note, childId)) {
            if (r.get("userId").getAsInt() == user.get("userId").getAsInt()) {
                return true;
            }
        }
        return false;
    }

    /** A note is signed for a child once any of the child's parents signed it. */
    static boolean signed(Backend b, JsonObject note, int childId) {
        return !rows(b, "noteSigns", note, childId).isEmpty();
    }

    static List<JsonObject> rows(Backend b, String table, JsonObject note, int childId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.table(table)) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("noteId").getAsInt() == note.get("noteId").getAsInt() && r.get("studentId").getAsInt() == childId) {
                list.add(r);
            }
        }
        return list;
    }

    static void remove(Backend b, String table, JsonObject note, int childId) {
        JsonArray rows = b.table(table);
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject r = rows.get(i).getAsJsonObject();
            if (r.get("noteId").getAsInt() == note.get("noteId").getAsInt() && r.get("studentId").getAsInt() == childId) {
                rows.remove(i);
            }
        }
    }

    /** "王小明爸爸" for a parent of a child. */
    static String who(Backend b, int userId, int childId) {
        String relation = "";
        for (JsonElement e : b.table("guardians")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("userId").getAsInt() == userId && g.get("studentId").getAsInt() == childId) {
                relation = g.get("guardianStatu").getAsString();
            }
        }
        return b.find("students", "studentId", childId).get("studentName").getAsString() + relation;
    }

    /** The note as the feed sends it to this parent of this child. */
    static JsonObject messageInfo(Backend b, JsonObject note, JsonObject user, int childId) {
        JsonObject info = note.deepCopy();
        info.remove("scores");
        JsonObject teacher = b.find("teachers", "teacherId", note.get("teacherId").getAsInt());
        info.addProperty("fromTeacher", teacher.get("teacherName").getAsString());
        info.addProperty("teacherName", teacher.get("teacherName").getAsString());
        info.addProperty("childId", childId);
        info.addProperty("isRead", done(b, "noteReads", note, user, childId) ? 1 : 0);
        info.addProperty("signatureType", signed(b, note, childId) ? 1 : 0);
        JsonObject auxiliary = new JsonObject();
        JsonArray read = new JsonArray();
        for (JsonObject r : rows(b, "noteReads", note, childId)) {
            read.add(who(b, r.get("userId").getAsInt(), childId) + "已阅读");
        }
        auxiliary.add("messageRead", read);
        for (JsonObject s : rows(b, "noteSigns", note, childId)) {
            auxiliary.addProperty("userSignType", who(b, s.get("userId").getAsInt(), childId) + "已签字");
        }
        info.add("messageAuxiliary", auxiliary);
        if (note.has("scores")) {
            info.add("studentFraction", note.getAsJsonObject("scores").get(String.valueOf(childId)));
        }
        if (note.has("informationJsonAry")) {
            for (JsonElement item : info.getAsJsonArray("informationJsonAry")) {
                for (JsonObject a : rows(b, "infoAnswers", note, childId)) {
                    if (a.get("informationId").getAsInt() == item.getAsJsonObject().get("informationId").getAsInt()) {
                        item.getAsJsonObject().addProperty("informationInfo", a.get("informationInfo").getAsString());
                    }
                }
            }
        }
        if (note.has("voteInformationArray")) {
            // voteNum: 1 for the options this child chose (the vote screen marks them), else 0
            for (JsonElement option : info.getAsJsonArray("voteInformationArray")) {
                int chosen = 0;
                for (JsonObject v : rows(b, "votes", note, childId)) {
                    chosen |= v.get("voteId").getAsInt() == option.getAsJsonObject().get("voteId").getAsInt() ? 1 : 0;
                }
                option.getAsJsonObject().addProperty("voteNum", chosen);
            }
        }
        return info;
    }

    static JsonObject option(JsonObject note, int voteId) {
        for (JsonElement o : note.getAsJsonArray("voteInformationArray")) {
            if (o.getAsJsonObject().get("voteId").getAsInt() == voteId) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject file(Backend b, int noteId, int fileId) {
        JsonObject note = b.find("notes", "noteId", noteId);
        if (note == null || !note.has("noteAnnexList")) {
            return null;
        }
        for (JsonElement f : note.getAsJsonObject("noteAnnexList").getAsJsonArray("noteFileUrl")) {
            if (f.getAsJsonObject().get("fileId").getAsInt() == fileId) {
                return f.getAsJsonObject();
            }
        }
        return null;
    }

    /** The newest private chat with a teacher, as the feed's chat row, or null when there is none. */
    static JsonObject lastChat(Backend b, JsonObject user, int childId, int classId, int teacherId) {
        JsonObject last = null;
        int unread = 0;
        int userId = user.get("userId").getAsInt();
        for (JsonElement e : b.table("chats")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("studentId").getAsInt() != childId || c.get("classId").getAsInt() != classId
                    || c.get("teacherId").getAsInt() != teacherId) {
                continue;
            }
            if (c.get("fromUserId").getAsInt() == 0 && !contains(c.getAsJsonArray("readBy"), userId)) {
                unread++;
            }
            if (last == null || c.get("noteAddTime").getAsInt() >= last.get("noteAddTime").getAsInt()) {
                last = c;
            }
        }
        if (last == null) {
            return null;
        }
        JsonObject teacher = b.find("teachers", "teacherId", teacherId);
        JsonObject row = new JsonObject();
        row.addProperty("teacherId", teacherId);
        row.addProperty("teacherName", teacher.get("teacherName").getAsString());
        row.addProperty("classId", classId);
        row.addProperty("noteId", last.get("noteId").getAsInt());
        row.addProperty("noteAddTime", last.get("noteAddTime").getAsInt());
        row.addProperty("notReadNum", unread);
        row.addProperty("isSignature", last.get("isSignature").getAsInt());
        row.addProperty("signtype", contains(last.getAsJsonArray("signedBy"), userId) ? 1 : 0);
        row.addProperty("remindSignature", last.get("remindSignature").getAsInt());
        row.addProperty("isReply", Chat.isReply(b, teacherId));
        return row;
    }

    static boolean contains(JsonArray array, int value) {
        for (JsonElement e : array) {
            if (e.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }
}
