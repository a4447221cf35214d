// Backend replacement: children and class membership (join a class, relations, child details, guardians, leave a class, areas).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * State: students {studentId, studentName, studentImg, studentCode, classIds}, classes {classId, className,
 * classNumber, classType, teacherIds}, teachers, guardians {userId, studentId, guardianStatu (the relation:
 * 爸爸/妈妈/其他监护人), parentNumber (that guardian's phone)}, areas {areaName, initial}.
 * A user's children are the students of his guardian rows.
 */
class Children {
    /** addChildToClass with a class number no class has (the caller shows its class_number_error text). */
    static final int CLASS_NUMBER_INVALID = 1045;

    static void register(Backend b) {
        b.route("child/addChildToClass", req -> addChildToClass(b, req));
        b.route("user/prefectingInfomation", req -> prefectingInfo(b, req));
        b.route("child/updateChildGuardianStatu", req -> updateGuardianStatu(b, req));
        b.route("bjstudent/updateStudentInfo", req -> updateStudentInfo(b, req));
        b.route("child/removeParentByChild", req -> removeParent(b, req));
        b.route("child/userExitClass", req -> exitClass(b, req));
        b.route("child/userExitTwoClass", req -> exitTwoClass(b, req));
        b.route("area/getAreas", req -> areas(b));
    }

    // ---- join a class ----

    /**
     * applyType "0": join by name (same-name students in the class: objType 1 with them); "1": the user is
     * another guardian of the picked studentId (objType 3 when his relation is taken, else 2); "2": the user is
     * the first parent: same-name students and no studentCode: objType 4, with a studentCode the student of
     * that code (objType 0).
     */
    private static String addChildToClass(Backend b, Backend.Req req) {
        int userId = req.getInt("userId");
        String name = req.get("childName").trim();
        String relation = req.get("guardianStatu");
        JsonObject cls = b.find("classes", "classNumber", req.get("classNumber"));
        if (cls == null) {
            return Backend.fail(CLASS_NUMBER_INVALID, "班级编号不存在");
        }
        int classId = cls.get("classId").getAsInt();
        String applyType = req.get("applyType");
        if (applyType.equals("1")) {
            JsonObject student = b.find("students", "studentId", req.getInt("studentId"));
            if (student == null) {
                return Backend.fail(1, "孩子不存在");
            }
            if (roleTaken(b, student, relation, userId)) {
                return Backend.ok(objType(3));
            }
            addGuardian(b, userId, student, relation);
            JsonObject data = objType(2);
            data.add("studentObject", studentJson(b, student, userId));
            return Backend.ok(data);
        }
        List<JsonObject> sameName = sameName(b, classId, name, 0);
        for (JsonObject s : sameName) {
            if (guardian(b, userId, s.get("studentId").getAsInt()) != null) {
                return Backend.fail(1046, "孩子" + name + "已在" + cls.get("className").getAsString());
            }
        }
        JsonObject student;
        String code = req.get("studentCode");
        if (applyType.equals("2") && !code.equals("0") && !code.isEmpty()) {
            student = byCode(b, classId, code);
            if (student != null && !student.get("studentName").getAsString().equals(name)) {
                return Backend.fail(1, "学号与孩子姓名不符");
            }
        } else if (!sameName.isEmpty()) {
            if (applyType.equals("2")) {
                return Backend.ok(objType(4));
            }
            JsonObject data = objType(1);
            data.addProperty("className", cls.get("className").getAsString());
            JsonArray infos = new JsonArray();
            for (JsonObject s : sameName) {
                infos.add(candidate(b, s));
            }
            data.add("studentInfo", infos);
            return Backend.ok(data);
        } else {
            student = null;
        }
        if (student == null) {
            student = newStudent(b, name, code.equals("0") ? "" : code, classId);
        }
        addGuardian(b, userId, student, relation);
        JsonObject data = studentJson(b, student, userId);
        data.addProperty("objType", 0);
        return Backend.ok(data);
    }

    /**
     * Completes the user's relation to his student studentId in class classId. applyType "0": other
     * students of that name in the class: objType 1 with them, else the name and relation are saved
     * (objType 0); "1": the picked selectedStudentId is the same child, the user's guardianship moves to it
     * (objType 3 when the relation is taken, else 2); "2": the user confirms his own student, with a
     * studentCode when other students share the name (objType 4 without it).
     */
    private static String prefectingInfo(Backend b, Backend.Req req) {
        int userId = req.getInt("userId");
        String relation = req.get("guardianStatu");
        int classId = req.getInt("classId");
        JsonObject student = b.find("students", "studentId", req.getInt("studentId"));
        JsonObject own = student == null ? null : guardian(b, userId, student.get("studentId").getAsInt());
        if (own == null) {
            return Backend.fail(1, "您不是该孩子的监护人");
        }
        String name = req.get("childName").trim();
        String applyType = req.get("applyType");
        if (applyType.equals("1")) {
            JsonObject picked = b.find("students", "studentId", req.getInt("selectedStudentId"));
            if (picked == null) {
                return Backend.fail(1, "孩子不存在");
            }
            if (roleTaken(b, picked, relation, userId)) {
                return Backend.ok(objType(3));
            }
            b.table("guardians").remove(own);
            if (guardians(b, student.get("studentId").getAsInt()).isEmpty()) {
                b.table("students").remove(student);
            }
            addGuardian(b, userId, picked, relation);
            JsonObject data = objType(2);
            data.add("studentObject", studentJson(b, picked, userId));
            return Backend.ok(data);
        }
        List<JsonObject> others = sameName(b, classId, name, student.get("studentId").getAsInt());
        String code = req.get("studentCode");
        if (!others.isEmpty() && applyType.equals("0")) {
            JsonObject data = objType(1);
            JsonArray infos = new JsonArray();
            for (JsonObject s : others) {
                infos.add(candidate(b, s));
            }
            data.add("studentInfo", infos);
            return Backend.ok(data);
        }
        if (!others.isEmpty() && (code.equals("0") || code.isEmpty())) {
            return Backend.ok(objType(4));
        }
        if (!code.equals("0") && !code.isEmpty()) {
            JsonObject coded = byCode(b, classId, code);
            String ownCode = student.get("studentCode").getAsString();
            if ((coded != null && coded != student) || (!ownCode.isEmpty() && !ownCode.equals(code))) {
                return Backend.fail(1, "学号不正确");
            }
            student.addProperty("studentCode", code);
        }
        student.addProperty("studentName", name);
        own.addProperty("guardianStatu", relation);
        own.addProperty("userCheckType", 1);
        return Backend.ok(objType(0));
    }

    // ---- child information ----

    private static String updateGuardianStatu(Backend b, Backend.Req req) {
        int userId = req.getInt("userId");
        JsonObject own = guardian(b, userId, req.getInt("childId"));
        if (own == null) {
            return Backend.fail(1, "您不是该孩子的监护人");
        }
        String relation = req.get("guardianStatu");
        if (roleTaken(b, b.find("students", "studentId", req.getInt("childId")), relation, userId)) {
            return Backend.fail(1, "该孩子已有" + relation);
        }
        own.addProperty("guardianStatu", relation);
        return Backend.ok(new JsonObject());
    }

    /** Renames the child (studentName not empty) and takes the uploaded noteImg as his avatar. */
    private static String updateStudentInfo(Backend b, Backend.Req req) {
        int studentId = req.getInt("studentId");
        JsonObject student = b.find("students", "studentId", studentId);
        if (student == null || guardian(b, req.getInt("userId"), studentId) == null) {
            return Backend.fail(1, "您不是该孩子的监护人");
        }
        if (!req.get("studentName").trim().isEmpty()) {
            student.addProperty("studentName", req.get("studentName").trim());
        }
        List<String> images = req.files.get("noteImg");
        if (images != null) {
            student.addProperty("studentImg", images.get(0));
        }
        JsonObject data = new JsonObject();
        data.addProperty("headImg", student.get("studentImg").getAsString());
        JsonObject reply = JsonParser.parseString(Backend.ok(data)).getAsJsonObject();
        reply.addProperty("responseMsg", "修改成功");
        return reply.toString();
    }

    /** Removes the guardian of phone userPhone from the child; the requester must be a guardian of it. */
    private static String removeParent(Backend b, Backend.Req req) {
        int studentId = req.getInt("studentId");
        if (guardian(b, req.getInt("userId"), studentId) == null) {
            return Backend.fail(1, "您不是该孩子的监护人");
        }
        for (JsonObject g : guardians(b, studentId)) {
            if (g.get("parentNumber").getAsString().equals(req.get("userPhone"))) {
                b.table("guardians").remove(g);
                return Backend.ok(new JsonObject());
            }
        }
        return Backend.fail(1, "该监护人已不是孩子的监护人");
    }

    // ---- leave a class ----

    private static String exitClass(Backend b, Backend.Req req) {
        JsonObject cls = b.find("classes", "classNumber", req.get("classNumber"));
        return leave(b, req.getInt("userId"), req.getInt("childId"), cls);
    }

    private static String exitTwoClass(Backend b, Backend.Req req) {
        JsonObject cls = b.find("classes", "classId", req.getInt("twoClassId"));
        return leave(b, req.getInt("userId"), req.getInt("studentId"), cls);
    }

    private static String leave(Backend b, int userId, int studentId, JsonObject cls) {
        JsonObject student = b.find("students", "studentId", studentId);
        if (student == null || guardian(b, userId, studentId) == null) {
            return Backend.fail(1, "您不是该孩子的监护人");
        }
        JsonArray classIds = student.getAsJsonArray("classIds");
        if (cls == null || !classIds.remove(cls.get("classId"))) {
            return Backend.fail(1, "孩子不在该班级");
        }
        return Backend.ok(new JsonObject());
    }

    // ---- areas ----

    /** Area names grouped by their initial: {"B": ["北京", ...], ...}. */
    private static String areas(Backend b) {
        JsonObject data = new JsonObject();
        for (JsonElement e : b.table("areas")) {
            JsonObject a = e.getAsJsonObject();
            String initial = a.get("initial").getAsString();
            if (!data.has(initial)) {
                data.add(initial, new JsonArray());
            }
            data.getAsJsonArray(initial).add(a.get("areaName").getAsString());
        }
        return Backend.ok(data);
    }

    // ---- state helpers ----

    private static JsonObject objType(int type) {
        JsonObject data = new JsonObject();
        data.addProperty("objType", type);
        return data;
    }

    static JsonObject guardian(Backend b, int userId, int studentId) {
        for (JsonObject g : guardians(b, studentId)) {
            if (g.get("userId").getAsInt() == userId) {
                return g;
            }
        }
        return null;
    }

    static List<JsonObject> guardians(Backend b, int studentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.table("guardians")) {
            if (e.getAsJsonObject().get("studentId").getAsInt() == studentId) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** 爸爸 and 妈妈 are one guardian each; 其他监护人 may be several. */
    private static boolean roleTaken(Backend b, JsonObject student, String relation, int userId) {
        if (!relation.equals("爸爸") && !relation.equals("妈妈")) {
            return false;
        }
        for (JsonObject g : guardians(b, student.get("studentId").getAsInt())) {
            if (g.get("userId").getAsInt() != userId && g.get("guardianStatu").getAsString().equals(relation)) {
                return true;
            }
        }
        return false;
    }

    private static void addGuardian(Backend b, int userId, JsonObject student, String relation) {
        int studentId = student.get("studentId").getAsInt();
        JsonObject g = guardian(b, userId, studentId);
        if (g == null) {
            JsonObject user = b.find("users", "userId", userId);
            g = new JsonObject();
            g.addProperty("userId", userId);
            g.addProperty("studentId", studentId);
            g.addProperty("parentNumber", user.get("loginName").getAsString());
            b.table("guardians").add(g);
        }
        g.addProperty("guardianStatu", relation);
        g.addProperty("userCheckType", 1);
    }

    private static List<JsonObject> sameName(Backend b, int classId, String name, int exceptStudentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.table("students")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("studentName").getAsString().equals(name) && inClass(s, classId)
                    && s.get("studentId").getAsInt() != exceptStudentId) {
                list.add(s);
            }
        }
        return list;
    }

    private static JsonObject byCode(Backend b, int classId, String code) {
        for (JsonElement e : b.table("students")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("studentCode").getAsString().equals(code) && inClass(s, classId)) {
                return s;
            }
        }
        return null;
    }

    private static boolean inClass(JsonObject student, int classId) {
        for (JsonElement id : student.getAsJsonArray("classIds")) {
            if (id.getAsInt() == classId) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject newStudent(Backend b, String name, String code, int classId) {
        JsonObject s = new JsonObject();
        s.addProperty("studentId", b.nextId("students", "studentId"));
        s.addProperty("studentName", name);
        s.addProperty("studentImg", "");
        s.addProperty("studentCode", code);
        JsonArray classIds = new JsonArray();
        classIds.add(classId);
        s.add("classIds", classIds);
        b.table("students").add(s);
        return s;
    }

    /** A same-name student as the choice list shows it: name and his guardians' phones. */
    private static JsonObject candidate(Backend b, JsonObject s) {
        JsonObject c = new JsonObject();
        c.add("studentId", s.get("studentId"));
        c.add("studentName", s.get("studentName"));
        JsonArray parents = new JsonArray();
        for (JsonObject g : guardians(b, s.get("studentId").getAsInt())) {
            JsonObject p = new JsonObject();
            p.add("userId", g.get("userId"));
            p.add("parentNumber", g.get("parentNumber"));
            p.add("guardianstatu", g.get("guardianStatu"));
            parents.add(p);
        }
        c.add("parentInfo", parents);
        return c;
    }

    /** A child as the app's Student reads it, seen by guardian userId: his relation, classes, other guardians. */
    static JsonObject studentJson(Backend b, JsonObject s, int userId) {
        int studentId = s.get("studentId").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("studentId", studentId);
        o.add("studentName", s.get("studentName"));
        o.add("studentImg", s.get("studentImg"));
        JsonObject own = guardian(b, userId, studentId);
        o.add("guardianStatu", own == null ? null : own.get("guardianStatu"));
        JsonArray classes = new JsonArray();
        for (JsonElement id : s.getAsJsonArray("classIds")) {
            classes.add(classJson(b, b.find("classes", "classId", id.getAsInt())));
        }
        o.add("studentClass", classes);
        o.add("otherParent", otherParents(b, studentId, userId));
        return o;
    }

    /** The child's guardians other than userId, as the app's Guardian reads them. */
    static JsonArray otherParents(Backend b, int studentId, int userId) {
        JsonArray others = new JsonArray();
        for (JsonObject g : guardians(b, studentId)) {
            if (g.get("userId").getAsInt() != userId) {
                JsonObject p = new JsonObject();
                p.add("userId", g.get("userId"));
                p.add("parentNumber", g.get("parentNumber"));
                p.add("guardianStatu", g.get("guardianStatu"));
                others.add(p);
            }
        }
        return others;
    }

    /** A class as ClassInfo reads it; teacherName is its head teacher (teacherType 0), else its first teacher. */
    static JsonObject classJson(Backend b, JsonObject c) {
        JsonObject o = new JsonObject();
        o.add("classId", c.get("classId"));
        o.add("className", c.get("className"));
        o.add("classNumber", c.get("classNumber"));
        o.add("classType", c.get("classType"));
        JsonArray teachers = new JsonArray();
        String head = null;
        for (JsonElement id : c.getAsJsonArray("teacherIds")) {
            JsonObject t = b.find("teachers", "teacherId", id.getAsInt());
            teachers.add(t.deepCopy());
            if (head == null || t.get("teacherType").getAsInt() == 0) {
                head = t.get("teacherName").getAsString();
            }
        }
        o.addProperty("teacherName", head);
        o.add("classTeacher", teachers);
        return o;
    }
}
