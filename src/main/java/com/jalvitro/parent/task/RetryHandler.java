/*
 * Retry policy for Apache HttpClient that decides, from the failed attempt's exception and the
 * attempt count, whether to resend a request. Unknown hosts and protocol errors stop at once.
 * Timeouts, SSL errors, missing responses and any other IOException are retried.
 */
package com.jalvitro.parent.task;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.HttpContext;

public class RetryHandler implements HttpRequestRetryHandler {

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {

        // This check comes first, so no exception type can exceed the cap; counts 1 and 2 allow a
        // retry, so a request is tried at most three times.
        if (executionCount >= 3) {
            // 如果超过最大重试次数, 那么就不要继续了
            return false;
        }
        if (exception instanceof UnknownHostException) {
            // 如果服务器丢掉了, 那么就不要再重试了
            return false;
        }
        if (exception instanceof SocketTimeoutException) {
            // 超时
            return true;
        }
        if (exception instanceof ConnectTimeoutException) {
            // 连接超时
            return true;
        }
        if (exception instanceof SSLException) {
            // SSL异常
            return true;
        }

        if (exception  instanceof NoHttpResponseException) {
            return true;
        }
        if (exception instanceof ClientProtocolException) {
            // 如果协议错误, 那么就不要继续了
            return false;
        }
        
        return true;

    }

}
