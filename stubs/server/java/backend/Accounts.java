// Backend replacement: account endpoints (sign-in, first password, password reset, phone, e-mail, sign-out).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Accounts {
    static void register(Backend b) {
        // Sign-in: LoginActivity reads responseData.info{id, roleName, parentTypeId}; the older LoginCallback
        // reads responseData{userId, sendeeType}. The push keys sent with it are kept on the user.
        b.route("user/login", req -> {
            JsonObject user = b.find("users", "loginName", req.get("loginName"));
            if (user == null) {
                return Backend.fail(1001, "该手机号尚未注册");
            }
            if (user.get("userInit").getAsInt() == 0) {
                return Backend.fail(1003, "请先设置密码");
            }
            if (!user.get("password").getAsString().equals(req.get("password"))) {
                return Backend.fail(1002, "密码错误");
            }
            for (String key : new String[] {"jpushParentClientKey", "keyType", "pushKey", "keyType1"}) {
                user.addProperty(key, req.get(key));
            }
            JsonObject info = new JsonObject();
            info.add("id", user.get("userId"));
            info.add("roleName", user.get("sendeeType"));
            info.add("parentTypeId", user.get("sendeeType"));
            JsonObject data = new JsonObject();
            data.add("info", info);
            data.add("userId", user.get("userId"));
            data.add("sendeeType", user.get("sendeeType"));
            return Backend.ok(data);
        });
        // The user's children (through guardians), each with its classes and their teachers.
        b.route("child/getChildInfoUser", req -> {
            if (b.find("users", "userId", req.getInt("userId")) == null) {
                return Backend.fail(1001, "用户不存在");
            }
            JsonArray children = new JsonArray();
            for (JsonElement g : b.table("guardians")) {
                JsonObject guardian = g.getAsJsonObject();
                if (guardian.get("userId").getAsInt() != req.getInt("userId")) {
                    continue;
                }
                JsonObject student = b.find("students", "studentId", guardian.get("studentId").getAsInt());
                if (student != null) {
                    children.add(child(b, student, guardian));
                }
            }
            return Backend.ok(children);
        });
    }

    /**
     * A Student as the app reads it: the link's relation and whether it is verified (userCheckType), the other
     * guardians, classes with their teachers, the head teacher being the first.
     */
    static JsonObject child(Backend b, JsonObject student, JsonObject guardian) {
        JsonObject child = new JsonObject();
        for (String key : new String[] {"studentId", "studentName", "studentImg"}) {
            child.add(key, student.get(key));
        }
        child.add("guardianStatu", guardian.get("guardianStatu"));
        child.add("userCheckType", guardian.get("userCheckType"));
        child.add("otherParent", Children.otherParents(b, student.get("studentId").getAsInt(),
                guardian.get("userId").getAsInt()));
        JsonArray classes = new JsonArray();
        for (JsonElement id : student.getAsJsonArray("classIds")) {
            JsonObject cls = b.find("classes", "classId", id.getAsInt());
            if (cls == null) {
                continue;
            }
            JsonObject info = new JsonObject();
            for (String key : new String[] {"classId", "className", "classNumber", "classType"}) {
                info.add(key, cls.get(key));
            }
            int members = 0;
            for (JsonElement s : b.table("students")) {
                members += s.getAsJsonObject().getAsJsonArray("classIds").contains(id) ? 1 : 0;
            }
            info.addProperty("classQuantity", members);
            JsonArray teachers = new JsonArray();
            for (JsonElement t : cls.getAsJsonArray("teacherIds")) {
                JsonObject teacher = b.find("teachers", "teacherId", t.getAsInt());
                if (teacher != null) {
                    JsonObject row = new JsonObject();
                    row.add("teacherId", teacher.get("teacherId"));
                    row.add("teacherName", teacher.get("teacherName"));
                    row.addProperty("teacherType", teacher.get("teacherType").getAsInt());
                    teachers.add(row);
                }
            }
            if (teachers.size() > 0) {
                info.add("teacherName", teachers.get(0).getAsJsonObject().get("teacherName"));
            }
            info.add("classTeacher", teachers);
            classes.add(info);
        }
        child.add("studentClass", classes);
        return child;
    }
}
