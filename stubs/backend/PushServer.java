/*
 * Stand-in for the app's push server (the websocket that com.sd.wsmanager.WsService holds), which
 * cannot be had: OkHttp's MockWebServer on loopback upgrades every request to a websocket and
 * keeps it under the uid the app names in the query (?uid=...&auth_code=...). push() sends a frame
 * {"type": tag, "data": {...}} to each open socket of a user, as the real server's console would.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PushServer {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, List<WebSocket>> sockets = new HashMap<>();

    /** Starts a server on a free loopback port. */
    public static PushServer start() throws IOException {
        return new PushServer();
    }

    private PushServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String uid = String.valueOf(request.getRequestUrl().queryParameter("uid"));
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket socket, Response response) {
                        synchronized (sockets) {
                            if (!sockets.containsKey(uid)) sockets.put(uid, new ArrayList<>());
                            sockets.get(uid).add(socket);
                        }
                    }

                    @Override
                    public void onClosing(WebSocket socket, int code, String reason) {
                        socket.close(1000, null);
                        forget(uid, socket);
                    }

                    @Override
                    public void onFailure(WebSocket socket, Throwable t, Response response) {
                        forget(uid, socket);
                    }
                });
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    private void forget(String uid, WebSocket socket) {
        synchronized (sockets) {
            if (sockets.containsKey(uid)) sockets.get(uid).remove(socket);
        }
    }

    /** The address to point WsService.url at, e.g. ws://127.0.0.1:40124/ws. */
    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/ws";
    }

    /** The sockets open for this user. */
    public int connections(String uid) {
        synchronized (sockets) {
            return sockets.containsKey(uid) ? sockets.get(uid).size() : 0;
        }
    }

    /** Sends {"type": type, "data": data} to the user's open sockets; how many took it. */
    public int push(String uid, String type, JsonObject data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.add("data", data);
        int sent = 0;
        synchronized (sockets) {
            if (!sockets.containsKey(uid)) return 0;
            for (WebSocket socket : sockets.get(uid)) {
                if (socket.send(frame.toString())) sent++;
            }
        }
        return sent;
    }

    public void stop() throws IOException {
        server.shutdown();
    }
}
