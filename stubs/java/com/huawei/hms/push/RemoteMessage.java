// Stand-in for the Huawei HMS Core push SDK's RemoteMessage: the data the push carried.
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
