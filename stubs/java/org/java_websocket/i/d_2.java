// Stand-in for Java-WebSocket's WebSocketClient (obfuscated as org.java_websocket.i.d_2); hands on to Java-WebSocket 1.5.7.
package org.java_websocket.i;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.j.h;

import java.net.URI;

public abstract class d_2 extends WebSocketClient {
    /** the server URI */
    protected final URI b;

    public d_2(URI serverUri) {
        super(serverUri);
        b = serverUri;
    }

    /** onClose */
    public abstract void G(int code, String reason, boolean remote);

    /** onError */
    public abstract void J(Exception ex);

    /** onMessage */
    public abstract void K(String message);

    /** onOpen */
    public abstract void M(h handshake);

    /** connect */
    public void w() {
        connect();
    }

    /** send */
    public void N(String text) {
        send(text);
    }

    /** close */
    public void u() {
        close();
    }

    @Override
    public final void onOpen(ServerHandshake handshake) {
        M(new h(handshake));
    }

    @Override
    public final void onMessage(String message) {
        K(message);
    }

    @Override
    public final void onClose(int code, String reason, boolean remote) {
        G(code, reason, remote);
    }

    @Override
    public final void onError(Exception ex) {
        J(ex);
    }
}
