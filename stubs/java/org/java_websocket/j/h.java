// Stand-in for Java-WebSocket's ServerHandshake (obfuscated as org.java_websocket.j.h); wraps Java-WebSocket 1.5.7's handshake.
package org.java_websocket.j;

import org.java_websocket.handshake.ServerHandshake;

import java.util.Iterator;

public class h implements ServerHandshake {
    private final ServerHandshake handshake;

    public h(ServerHandshake handshake) {
        this.handshake = handshake;
    }

    @Override public short getHttpStatus() { return handshake.getHttpStatus(); }
    @Override public String getHttpStatusMessage() { return handshake.getHttpStatusMessage(); }
    @Override public Iterator<String> iterateHttpFields() { return handshake.iterateHttpFields(); }
    @Override public String getFieldValue(String name) { return handshake.getFieldValue(name); }
    @Override public boolean hasFieldValue(String name) { return handshake.hasFieldValue(name); }
    @Override public byte[] getContent() { return handshake.getContent(); }
}
