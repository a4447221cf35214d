// Backend replacement: account jobs (register check, first password, SMS codes, password reset, phone change, e-mail, sign-out).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

/**
 * SMS codes are kept in the table "smsCodes" ({phone, loginName, code}): one row per number the code was
 * sent to, replaced by each new request. A user's push client key is "jpushParentClientKey"
 * (user/login keeps it there too).
 */
class AccountJobs {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend b) {
        // Registration step 1: a number not yet known gets an account without a password (userInit 0).
        b.route("user/checkUserInit", req -> {
            String loginName = req.get("loginName");
            if (!loginName.matches("\\d{11}")) {
                return Backend.fail(1001, "请输入正确的手机号");
            }
            JsonObject user = b.find("users", "loginName", loginName);
            if (user == null) {
                user = new JsonObject();
                user.addProperty("userId", b.nextId("users", "userId"));
                user.addProperty("loginName", loginName);
                user.addProperty("password", "");
                user.addProperty("userInit", 0);
                user.addProperty("sendeeType", "2");
                user.addProperty("email", "");
                b.table("users").add(user);
            }
            JsonObject data = new JsonObject();
            data.addProperty("userId", user.get("userId").getAsInt());
            data.addProperty("userInit", user.get("userInit").getAsInt());
            return Backend.ok(data);
        });

        // Registration step 2: the first password of an account that has none.
        b.route("user/initPassword", req -> {
            JsonObject user = b.find("users", "userId", req.getInt("userId"));
            if (user == null || !user.get("loginName").getAsString().equals(req.get("loginName"))) {
                return Backend.fail(1004, "用户不存在");
            }
            if (user.get("userInit").getAsInt() == 1) {
                return Backend.fail(1005, "该账号已经设置过密码，请直接登录");
            }
            if (!req.get("initPassword").matches("[0-9A-Za-z]{6,18}")) {
                return Backend.fail(1006, "密码必须是6-18位的数字或字母");
            }
            user.addProperty("password", req.get("initPassword"));
            user.addProperty("userInit", 1);
            user.addProperty("jpushParentClientKey", req.get("jpushParentClientKey"));
            JsonObject data = new JsonObject();
            data.addProperty("sendeeType", user.get("sendeeType").getAsString());
            data.addProperty("childrenNum", children(b, user.get("userId").getAsInt()));
            return Backend.ok(data);
        });

        // An SMS code for the account (newPhonenumber empty) or for the new number of a phone change.
        b.route("systemuser/getUserRandomNumber", req -> {
            String loginName = req.get("loginName");
            String newPhone = req.get("newPhonenumber");
            if (b.find("users", "loginName", loginName) == null) {
                return Backend.fail(1002, "该手机号尚未注册");
            }
            if (!newPhone.isEmpty() && !newPhone.matches("\\d{11}")) {
                return Backend.fail(1001, "请输入正确的手机号");
            }
            if (!newPhone.isEmpty() && b.find("users", "loginName", newPhone) != null) {
                return Backend.fail(1003, "该手机号已被注册");
            }
            String phone = newPhone.isEmpty() ? loginName : newPhone;
            JsonObject row = b.find("smsCodes", "phone", phone);
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            if (row == null) {
                row = new JsonObject();
                row.addProperty("phone", phone);
                row.addProperty("code", code);
                b.table("smsCodes").add(row);
            }
            row.addProperty("loginName", loginName);
            row.addProperty("code", code);
            JsonObject data = new JsonObject();
            data.addProperty("RandomNumber", code);
            data.addProperty("loginName", loginName);
            return Backend.ok(data);
        });

        // Forgotten password (https): the code sent to the account's number sets a new password.
        b.route("user/userNewPasswd", req -> {
            String loginName = req.get("userLoginName");
            JsonObject user = b.find("users", "loginName", loginName);
            if (user == null) {
                return Backend.fail(1002, "该手机号尚未注册");
            }
            if (!codeMatches(b, loginName, loginName, req.get("randomNumber"))) {
                return Backend.fail(1007, "验证码错误");
            }
            if (!req.get("newPassword").matches("[0-9A-Za-z]{6,18}")) {
                return Backend.fail(1006, "密码必须是6-18位的数字或字母");
            }
            user.addProperty("password", req.get("newPassword"));
            user.addProperty("userInit", 1);
            b.table("smsCodes").remove(b.find("smsCodes", "phone", loginName));
            return Backend.ok(new JsonObject());
        });

        // Phone change: the code sent to the new number moves the account (its login name) to it.
        b.route("user/updateUserPhoneNumber", req -> {
            JsonObject user = signedIn(b, req);
            String newPhone = req.get("newPhoneNumber");
            if (user == null) {
                return Backend.fail(1004, "用户不存在");
            }
            if (b.find("users", "loginName", newPhone) != null) {
                return Backend.fail(1003, "该手机号已被注册");
            }
            if (!codeMatches(b, newPhone, user.get("loginName").getAsString(), req.get("randomNumber"))) {
                return Backend.fail(1007, "验证码错误");
            }
            user.addProperty("loginName", newPhone);
            // the guardian rows carry the number too (other guardians see it; removing a guardian matches it)
            for (JsonElement g : b.table("guardians")) {
                if (g.getAsJsonObject().get("userId").getAsInt() == user.get("userId").getAsInt()) {
                    g.getAsJsonObject().addProperty("parentNumber", newPhone);
                }
            }
            b.table("smsCodes").remove(b.find("smsCodes", "phone", newPhone));
            return Backend.ok(new JsonObject());
        });

        b.route("user/getUserInfo", req -> {
            JsonObject user = signedIn(b, req);
            if (user == null) {
                return Backend.fail(1004, "用户不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("userId", user.get("userId").getAsInt());
            data.addProperty("loginName", user.get("loginName").getAsString());
            data.addProperty("userMail", user.has("email") ? user.get("email").getAsString() : "");
            return Backend.ok(data);
        });

        b.route("user/bindEmail", req -> {
            JsonObject user = signedIn(b, req);
            String email = req.get("userMail");
            if (user == null) {
                return Backend.fail(1004, "用户不存在");
            }
            if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                return Backend.fail(1008, "邮箱格式不正确");
            }
            JsonObject owner = b.find("users", "email", email);
            if (owner != null && owner != user) {
                return Backend.fail(1009, "该邮箱已被其他账号绑定");
            }
            user.addProperty("email", email);
            JsonObject data = new JsonObject();
            data.addProperty("userMail", email);
            return Backend.ok(data);
        });

        // Sign-out: the device's push key no longer receives this account's messages.
        b.route("user/logout", req -> {
            JsonObject user = signedIn(b, req);
            if (user == null) {
                return Backend.fail(1004, "用户不存在");
            }
            if (user.has("jpushParentClientKey") && user.get("jpushParentClientKey").getAsString().equals(req.get("clientKey"))) {
                user.remove("jpushParentClientKey");
            }
            return Backend.ok(new JsonObject());
        });
    }

    /** The user a signed request names by userId and loginName, or null. */
    private static JsonObject signedIn(Backend b, Backend.Req req) {
        JsonObject user = b.find("users", "userId", req.getInt("userId"));
        return user != null && user.get("loginName").getAsString().equals(req.get("loginName")) ? user : null;
    }

    private static boolean codeMatches(Backend b, String phone, String loginName, String code) {
        JsonObject row = b.find("smsCodes", "phone", phone);
        return row != null && row.get("loginName").getAsString().equals(loginName)
                && row.get("code").getAsString().equals(code);
    }

    private static int children(Backend b, int userId) {
        int n = 0;
        for (JsonElement e : b.table("guardians")) {
            if (e.getAsJsonObject().get("userId").getAsInt() == userId) {
                n++;
            }
        }
        return n;
    }
}
