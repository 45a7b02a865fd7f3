/*
 * Rewrites every request as a POST whose body is the original body read back as UTF-8 text, sent
 * as application/x-www-form-urlencoded with UTF-8 charset. A request with no body goes out with an
 * empty body.
 */
package app.network;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import java.io.IOException;

public class FormBodyInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // re-sends the body as it is (already form-encoded) under the form-encoded type
        Request.Builder builder = request.newBuilder().post(RequestBody.create(MediaType.get("application/x-www-form-urlencoded;charset=UTF-8"),
                readBody(request.body())));
        return chain.proceed(builder.build());
    }

    /**
     * Serialises the body into an okio Buffer and reads it back as UTF-8; a null body yields an
     * empty string, and a write failure yields the fixed text below instead of an exception.
     */
    private static String readBody(final RequestBody body) {
        try {
            final Buffer buffer = new Buffer();
            if (body != null)
                body.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }
}
