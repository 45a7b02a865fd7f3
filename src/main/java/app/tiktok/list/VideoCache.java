/*
 * Static helper around one HttpProxyCacheServer, built on first use with VideoCacheKeyGenerator
 * naming its files. getProxy creates the server on the first call and returns that same instance
 * afterwards. deleteCachedVideo builds the file name for a URL with the same generator and removes
 * that file from the folder that getCacheDir picks.
 */
package app.tiktok.list;

import android.content.Context;
import android.os.Environment;

import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

public class VideoCache {
    private static final String CACHE_DIR = "video-cache";

    /**
     * Shared by all callers; the Context from the first getProxy call is the one the server is
     * built with.
     */
    private static HttpProxyCacheServer proxyCache = null;

    private VideoCache() {
    }

    public static boolean isProxyEnabled(Context appContext) {
        return false;
    }

    public static void deleteCachedVideo(Context appContext, String url) {
        try {
            VideoCacheKeyGenerator keyGenerator = new VideoCacheKeyGenerator();
            String cacheKey = keyGenerator.generate(url);
            File cacheDir = getCacheDir(appContext);
            File videoFile = new File(cacheDir,cacheKey);

            // When no file has that name, nothing is done.
            if (videoFile.exists()) {
                videoFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isCached(Context appContext, String url) {
        return false;
    }

    private static File getCacheDir(Context context) {
        // The external cache is used only while external storage is mounted; otherwise the app's
        // internal cache directory holds the folder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new File(context.getExternalCacheDir(), CACHE_DIR);
        }
        return new File(context.getCacheDir(), CACHE_DIR);
    }

    public static HttpProxyCacheServer getProxy(Context context) {
        if (proxyCache == null) {
            proxyCache = createProxy(context);
        }
        return proxyCache;
    }

    private static HttpProxyCacheServer createProxy(Context context) {
        return new HttpProxyCacheServer.Builder(context)
                .maxCacheSize(1024L * 1024 * 1024) // 1 Gb for cache
                .fileNameGenerator(new VideoCacheKeyGenerator())
                .build();
    }
}
