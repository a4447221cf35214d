// Backend replacement: news list and article pages, the parent app's version check and its package, app error reports.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class News {
    static final String HOST = "http://www.service.example/bjweb/";

    static void register(Backend b) {
        // The signed-in parent's news, newest first; each article is a page of this server.
        b.route("news/getNews", req -> {
            if (user(b, req) == null) {
                return Backend.fail(1001, "用户不存在");
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : b.table("news")) {
                JsonObject n = e.getAsJsonObject().deepCopy();
                n.addProperty("networkConnections", HOST + "news/detail?newsId=" + n.get("newsId").getAsInt());
                if (n.has("img1")) {
                    n.addProperty("img1", HOST + "upload/" + n.get("img1").getAsString());
                }
                list.add(n);
            }
            list.sort((x, y) -> y.get("createdTime").getAsInt() - x.get("createdTime").getAsInt());
            return Backend.ok(list);
        });

        b.route("news/detail", req -> {
            JsonObject n = b.find("news", "newsId", req.get("newsId"));
            if (n == null) {
                return page("资讯不存在", "该资讯已删除。");
            }
            return page(n.get("title").getAsString(), n.get("content").getAsString());
        });

        // The newest release when it is newer than the caller's version; otherwise an error that also
        // asks for the auto-start guide while the parent has neither set auto-start nor declined it.
        b.route("sysversion/getParentVersion", req -> {
            JsonObject latest = null;
            for (JsonElement e : b.table("parentVersions")) {
                JsonObject v = e.getAsJsonObject();
                if (latest == null || compare(v.get("sysversion").getAsString(), latest.get("sysversion").getAsString()) > 0) {
                    latest = v;
                }
            }
            if (latest != null && compare(latest.get("sysversion").getAsString(), req.get("sysVersion")) > 0) {
                File apk = apk(b, latest.get("sysversion").getAsString());
                JsonObject bean = new JsonObject();
                bean.addProperty("sysversion", latest.get("sysversion").getAsString());
                bean.addProperty("versionexplain", latest.get("versionexplain").getAsString());
                bean.addProperty("starttime", latest.get("starttime").getAsString());
                bean.addProperty("forcedType", latest.get("forcedType").getAsString());
                bean.addProperty("url", HOST + "upload/" + apk.getName());
                bean.addProperty("appSize", String.format("%.2fM", apk.length() / 1048576.0));
                return Backend.ok(bean);
            }
            JsonObject err = new JsonObject();
            err.addProperty("errorCode", 1201);
            err.addProperty("errorMsg", "当前已是最新版本");
            err.addProperty("userAutomaticType", req.getInt("automatic") != 1 && req.getInt("automaticType") != 1 ? 1 : 0);
            JsonObject o = new JsonObject();
            o.addProperty("responseStatus", 1);
            o.add("responseError", err);
            return o.toString();
        });

        b.route("apperrorlog/putAppErrorLog", req -> {
            JsonObject log = new JsonObject();
            for (String k : new String[] {"userId", "userType", "appInterface", "errorText", "appVersion",
                    "iosOrAndrion", "errorClassName", "errorMethodName"}) {
                log.addProperty(k, req.get(k));
            }
            log.addProperty("logId", b.nextId("appErrorLogs", "logId"));
            b.table("appErrorLogs").add(log);
            return Backend.ok(null);
        });
    }

    private static JsonObject user(Backend b, Backend.Req req) {
        JsonObject u = b.find("users", "userId", req.get("userId"));
        return u != null && u.get("loginName").getAsString().equals(req.get("loginName")) ? u : null;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2><p>" + body + "</p></body></html>";
    }

    /** Compares dotted versions number by number; a missing number counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** The release's package under bjweb/upload/, made once: a zip holding a placeholder manifest and code. */
    private static File apk(Backend b, String version) {
        File f = new File(b.uploads, "parentapp-" + version + ".apk");
        if (!f.isFile()) {
            byte[] code = new byte[300 * 1024];
            new Random(version.hashCode()).nextBytes(code);
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
                stored(zip, "AndroidManifest.xml", ("<manifest package=\"com.jalvitro.parent\" android:versionName=\""
                        + version + "\"/>").getBytes("UTF-8"));
                stored(zip, "classes.dex", code);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return f;
    }

    private static void stored(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setMethod(ZipEntry.STORED);
        e.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        e.setCrc(crc.getValue());
        zip.putNextEntry(e);
        zip.write(data);
        zip.closeEntry();
    }
}
