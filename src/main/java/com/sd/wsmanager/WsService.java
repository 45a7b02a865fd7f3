package com.sd.wsmanager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.base.AppState;

import com.blankj.rxbus.RxBus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sd.huolient.R;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The push connection: one websocket to {@link #url} for the signed-in user (uid and auth_code in
 * the query). Each frame is a JSON object {"type": tag, "data": {...}}; its data (as JSON text) is
 * posted on RxBus under its tag (AppState.MSG_RECEIVE_GIFT, MSG_RECEIVE_SYS, MSG_RECEIVE_TOP,
 * MSG_ONLINE, MSG_PING, MSG_CALL_ING). A gift {id, num} shows the banner with its count; a system
 * or top message {uid, ks_uid, text, avatar, cancelable} shows the banner and a notification whose
 * tap reaches NotificationBroadcast. start() may be called any number of times: while the socket
 * is open for the signed-in uid it keeps it; once it failed or closed, or the uid changed (a
 * login or logout starts the service), the next start() connects again.
 */
public class WsService extends Service {
    /** Where the push server is; the start and the tests point it at the stand-in. */
    public static String url = System.getProperty("huolient.ws", "ws://push.huolient.invalid/ws");
    private static final String CHANNEL = "push";
    private static int notificationId;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OkHttpClient client;
    private WebSocket socket;
    /** Whose socket it is: a start after a login or logout connects again for the new uid. */
    private String socketUid;

    public static void start(Context context) {
        context.startService(new Intent(context, WsService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (socket != null && !AppState.getUid(this).equals(socketUid)) {
            socket.close(1000, null);
            socket = null;
        }
        if (socket == null) {
            connect();
        }
        return START_STICKY;
    }

    private void connect() {
        if (client == null) {
            client = new OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build();
        }
        socketUid = AppState.getUid(this);
        HttpUrl address = HttpUrl.get(url.replaceFirst("^ws", "http")).newBuilder()
                .addQueryParameter("uid", socketUid)
                .addQueryParameter("auth_code", AppState.getAuthCode(this))
                .build();
        socket = client.newWebSocket(new Request.Builder().url(address).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                main.post(() -> onFrame(text));
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                main.post(() -> forget(webSocket));
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.e("WsService", "push connection failed", t);
                main.post(() -> forget(webSocket));
            }
        });
    }

    private void forget(WebSocket closed) {
        if (socket == closed) {
            socket = null;
        }
    }

    private void onFrame(String text) {
        JsonObject frame;
        try {
            frame = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            Log.e("WsService", "not a frame: " + text);
            return;
        }
        String type = string(frame, "type");
        JsonObject data = frame.has("data") && frame.get("data").isJsonObject() ? frame.getAsJsonObject("data") : new JsonObject();
        RxBus.getDefault().post(data.toString(), type);
        if (AppState.MSG_RECEIVE_GIFT.equals(type)) {
            PushMessageDialogActivity.startWithNumber(this, string(data, "id"), string(data, "num"));
        } else if (AppState.MSG_RECEIVE_SYS.equals(type) || AppState.MSG_RECEIVE_TOP.equals(type)) {
            boolean cancelable = !data.has("cancelable") || data.get("cancelable").getAsBoolean();
            PushMessageDialogActivity.startWithText(this, string(data, "uid"), string(data, "ks_uid"),
                    string(data, "text"), string(data, "avatar"), cancelable);
            notify(data);
        }
    }

    private void notify(JsonObject data) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.msg_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent tap = new Intent(this, NotificationBroadcast.class)
                .putExtra("uid", string(data, "uid"))
                .putExtra("ks_uid", string(data, "ks_uid"))
                .putExtra("avatar", string(data, "avatar"));
        int id = ++notificationId;
        PendingIntent pending = PendingIntent.getBroadcast(this, id, tap, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(string(data, "text"))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    @Override
    public void onDestroy() {
        if (socket != null) {
            socket.close(1000, null);
            socket = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
