/*
 * Stand-in for the app's fork of the PRDownloader library (lib.downloader, not served; c.l.* in
 * the release build): resumable HTTP downloads
 * over OkHttp with progress, pause, resume, cancel and status, and a repository of download items
 * kept in SQLite so that it survives a restart.
 */
package lib.downloader.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import lib.downloader.DownloaderConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** What Downloader.initialize sets up: the database, the HTTP client and the download threads. */
public class DownloaderComponents {
    private static final DownloaderComponents INSTANCE = new DownloaderComponents();

    private DbHelper dbHelper;
    private OkHttpClient httpClient;
    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "Downloader");
        t.setDaemon(true);
        return t;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DownloaderComponents getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, DownloaderConfig config) {
        if (dbHelper != null) dbHelper.close();
        dbHelper = new DbHelper(context.getApplicationContext(), config.isDatabaseEnabled() ? "downloader.db" : null);
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                .build();
    }

    public synchronized DbHelper getDbHelper() {
        if (dbHelper == null) throw new IllegalStateException("Downloader.initialize was not called");
        return dbHelper;
    }

    public synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) httpClient = new OkHttpClient();
        return httpClient;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /** Listeners are called on the main thread. */
    public void post(Runnable r) {
        mainHandler.post(r);
    }
}
