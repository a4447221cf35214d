/*
 * Remembers up to MAX_SIZE recent push times in arrival order and reports whether one was already
 * seen.
 */
package com.jalvitro.parent.push;

import java.util.LinkedHashSet;
import java.util.Iterator;

/**
 * 推送去重：同一条消息可能经长连接和各推送通道先后到达，按 pushTime 只处理第一次
 */
public class PushDeduplicator {

    /** 记住的最近推送时间个数 */
    private static final int MAX_SIZE = 100;
    private static final PushDeduplicator instance = new PushDeduplicator();

    private final LinkedHashSet<Long> pushTimes = new LinkedHashSet<Long>();

    public static PushDeduplicator getInstance() {
        return instance;
    }

    /**
     * 之前收到过这个 pushTime 时返回 true，否则记下它并返回 false
     */
    public synchronized boolean isDuplicate(long pushTime) {
        if (!pushTimes.add(pushTime)) {
            return true;
        }
        // Adding the 101st time evicts the oldest, so that earlier time would count as new again.
        if (pushTimes.size() > MAX_SIZE) {
            Iterator<Long> oldest = pushTimes.iterator();
            oldest.next();
            oldest.remove();
        }
        return false;
    }
}
