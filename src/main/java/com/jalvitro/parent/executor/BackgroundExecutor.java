/*
 * Runs submitted tasks one at a time on one shared background thread, in the order execute is
 * called.
 */
package com.jalvitro.parent.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务队列：长连接收到的消息按到达顺序在一个后台线程上逐个处理
 */
public class BackgroundExecutor {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
