/*
 * Sends one POST with a text/plain body through an OkHttp client that carries both
 * CookieStripInterceptor and FormBodyInterceptor. It then reads the request that actually reached
 * a MockWebServer. Each test starts with one canned response enqueued, enough for its single call.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InterceptorsTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start();
        server.enqueue(new MockResponse().setBody("{}"));
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void bodyIsResentAsItIsAsFormAndCookieHeaderIsBlank() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CookieStripInterceptor())
                .addInterceptor(new FormBodyInterceptor())
                .build();
        Request request = new Request.Builder().url(server.url("/user/login"))
                .post(RequestBody.create(MediaType.get("text/plain"), "name=a+b%26c%3D1&pwd=%E4%BD%A0"))
                .build();
        // Closing the response releases the connection; the response itself is not checked.
        client.newCall(request).execute().close();

        // takeRequest returns the request as the server received it, after both interceptors ran.
        RecordedRequest got = server.takeRequest();
        assertEquals("POST", got.getMethod());
        // still encoded, so an encoded & or = in a value splits no field
        assertEquals("name=a+b%26c%3D1&pwd=%E4%BD%A0", got.getBody().readUtf8());
        // The content type is rewritten to form-urlencoded with UTF-8 while the body bytes stay as
        // they were sent.
        assertEquals("application/x-www-form-urlencoded;charset=UTF-8", got.getHeader("Content-Type"));
        // The Cookie header must be present but empty; a missing header would return null and fail
        // against "".
        assertEquals("", got.getHeader("Cookie"));
    }
}
