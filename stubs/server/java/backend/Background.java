// Backend replacement: the background jobs' endpoints (unread counts, push ids, language) and the WebSocket the app keeps open.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Endpoints: message/getUserRedNum (each of the user's children's classes with its unread and unsigned note counts),
 * user/updatePushKey (a push channel's id, kept on the user as pushKeys{keyType: id}), user/updateLanguage.
 * The WebSocket (ws://www.socket-server.example:8090/bjweb/websocket) asks every new connection for its status; the
 * status_update answer names the user, who is then sent that user's pushes: {"msg": {infoType, pushTime, ...}}.
 * Each answer is kept in the table socketStatus.
 */
public class Background {
    public static final int SOCKET_PORT = 8090;
    public static final String SOCKET_PATH = "/bjweb/websocket";

    private static Sockets sockets;
    private static final AtomicLong lastPushTime = new AtomicLong();

    static void register(Backend b) {
        b.route("message/getUserRedNum", req -> unreadCounts(b, req.getInt("userId")));
        b.route("user/updatePushKey", req -> {
            JsonObject user = b.find("users", "userId", req.getInt("userId"));
            if (user == null) {
                return Backend.fail(1, "用户不存在");
            }
            if (!user.has("pushKeys")) {
                user.add("pushKeys", new JsonObject());
            }
            user.getAsJsonObject("pushKeys").addProperty(req.get("keyType"), req.get("pushKey"));
            return Backend.ok(new JsonObject());
        });
        b.route("user/updateLanguage", req -> {
            JsonObject user = b.find("users", "userId", req.getInt("userId"));
            if (user == null) {
                return Backend.fail(1, "用户不存在");
            }
            user.addProperty("language", req.get("language"));
            return Backend.ok(new JsonObject());
        });
        sockets = new Sockets(b);
        sockets.setReuseAddr(true);
        sockets.start();
    }

    /**
     * For each child of the user (guardians), each of the child's classes: notes of that class (or addressed to that
     * child) that the user has not read, and those to be signed (isSignature 1) that no parent has signed for the
     * child (the feed's noteReads and noteSigns records).
     */
    private static String unreadCounts(Backend b, int userId) {
        JsonObject user = b.find("users", "userId", userId);
        JsonArray data = new JsonArray();
        for (JsonElement g : b.table("guardians")) {
            if (g.getAsJsonObject().get("userId").getAsInt() != userId) {
                continue;
            }
            int studentId = g.getAsJsonObject().get("studentId").getAsInt();
            JsonObject student = b.find("students", "studentId", studentId);
            JsonArray classes = new JsonArray();
            for (JsonElement c : student.getAsJsonArray("classIds")) {
                int notRead = 0;
                int notSigned = 0;
                for (JsonElement n : b.table("notes")) {
                    JsonObject note = n.getAsJsonObject();
                    int to = note.has("studentId") ? note.get("studentId").getAsInt() : 0;
                    if (note.get("classId").getAsInt() != c.getAsInt() || (to != 0 && to != studentId)) {
                        continue;
                    }
                    if (!Feed.done(b, "noteReads", note, user, studentId)) {
                        notRead++;
                    }
                    if (note.has("isSignature") && note.get("isSignature").getAsInt() == 1
                            && !Feed.signed(b, note, studentId)) {
                        notSigned++;
                    }
                }
                JsonObject cls = new JsonObject();
                cls.addProperty("classId", c.getAsInt());
                cls.addProperty("notReadMessageNum", notRead);
                cls.addProperty("notSignMessageNum", notSigned);
                classes.add(cls);
            }
            JsonObject o = new JsonObject();
            o.addProperty("studentId", studentId);
            o.add("studentClass", classes);
            data.add(o);
        }
        return Backend.ok(data);
    }

    /**
     * Sends msg to every open connection of the user, stamped with a new pushTime unless it has one; returns how
     * many connections it went to.
     */
    public static int push(int userId, JsonObject msg) {
        if (!msg.has("pushTime")) {
            msg.addProperty("pushTime", lastPushTime.updateAndGet(t -> Math.max(t + 1, System.currentTimeMillis())));
        }
        JsonObject frame = new JsonObject();
        frame.add("msg", msg);
        int sent = 0;
        for (Map.Entry<WebSocket, Integer> e : sockets.users.entrySet()) {
            if (e.getValue() == userId && e.getKey().isOpen()) {
                e.getKey().send(frame.toString());
                sent++;
            }
        }
        return sent;
    }

    /** Closes the user's connections from the server side with the given reason. */
    public static void disconnect(int userId, String reason) {
        for (Map.Entry<WebSocket, Integer> e : sockets.users.entrySet()) {
            if (e.getValue() == userId) {
                e.getKey().close(1001, reason);
            }
        }
    }

    /** How many open connections have told the server they are this user's. */
    public static int connections(int userId) {
        int n = 0;
        for (Map.Entry<WebSocket, Integer> e : sockets.users.entrySet()) {
            if (e.getValue() == userId && e.getKey().isOpen()) {
                n++;
            }
        }
        return n;
    }

    static class Sockets extends WebSocketServer {
        final Backend b;
        final Map<WebSocket, Integer> users = new ConcurrentHashMap<>();

        Sockets(Backend b) {
            super(new InetSocketAddress("127.0.0.1", SOCKET_PORT));
            this.b = b;
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            if (!SOCKET_PATH.equals(handshake.getResourceDescriptor())) {
                conn.close(1008, "no socket at " + handshake.getResourceDescriptor());
                return;
            }
            conn.send("{\"cmd\":\"get_status\"}");
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            JsonObject o = JsonParser.parseString(message).getAsJsonObject();
            if (o.has("cmd") && o.get("cmd").getAsString().equals("status_update")) {
                synchronized (b) {
                    b.table("socketStatus").add(o);
                }
                users.put(conn, o.get("userId").getAsInt());
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            users.remove(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }

        @Override
        public void onStart() {
        }
    }
}
