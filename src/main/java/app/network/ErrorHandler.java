/*
 * Maps a failed request's exception to a user-facing message, checked by type in this order:
 * timeout, then connection failure or unknown host, then JSON parse error.
 */
package app.network;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * The message shown for a request that got no usable reply.
 */
public class ErrorHandler {
    public static String messageOf(Throwable e) {
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时";
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return "网络连接失败";
        }
        if (e instanceof JsonParseException) {
            return "数据解析错误";
        }
        // Any other exception, such as VideoApi's IOException "HTTP 500", gets a generic prefix
        // followed by its own message.
        return "请求失败：" + e.getMessage();
    }
}
