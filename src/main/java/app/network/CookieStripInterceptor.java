/*
 * Adds a Cookie header with an empty value to every outgoing request, leaving the rest of the
 * request unchanged.
 */
package app.network;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class CookieStripInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        builder.addHeader("Cookie", "");

        return chain.proceed(builder.build());
    }
}
