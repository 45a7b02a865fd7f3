/*
 * Stand-in for Alibaba OSS object storage, which cannot be had: OkHttp's MockWebServer on
 * loopback keeps what is PUT under its path and serves it back on GET. Point
 * com.app.main.util.OssUploader's endpoint at url() (the start and the tests do).
 */
package oss;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

public class ObjectStore {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, ByteString> objects = new ConcurrentHashMap<>();

    /** Starts a store on a free loopback port. */
    public static ObjectStore start() throws IOException {
        return new ObjectStore();
    }

    private ObjectStore() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The uploader's object URLs may carry a doubled slash: the key is the path without them.
                String key = request.getPath().replaceAll("^/+", "").replaceAll("\\?.*$", "");
                switch (request.getMethod()) {
                    case "PUT":
                        ByteString body = request.getBody().readByteString();
                        objects.put(key, body);
                        return new MockResponse().setHeader("ETag", "\"" + body.md5().hex().toUpperCase() + "\"")
                                .setHeader("x-oss-request-id", Long.toHexString(System.nanoTime()));
                    case "GET":
                        ByteString object = objects.get(key);
                        return object == null ? new MockResponse().setResponseCode(404)
                                : new MockResponse().setBody(new Buffer().write(object));
                    default:
                        return new MockResponse().setResponseCode(405);
                }
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    /** The endpoint to point the uploader at. */
    public String url() {
        return "http://" + server.getHostName() + ":" + server.getPort();
    }

    public void stop() throws IOException {
        server.shutdown();
    }
}
