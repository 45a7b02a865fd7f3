package app.tiktok.list;

import android.content.Context;
import android.os.Environment;

import c.k.a.i_2;

import java.io.File;

public class VideoCache {
    private static final String CACHE_DIR = "video-cache";

    /**
     * Created on the first getProxy call and reused after that.
     */
    private static i_2 proxyCache = null;

    private VideoCache() {
    }

    public static boolean isProxyEnabled(Context appContext) {
        return false;
    }

    /**
     * The file name comes from the same key generator that createProxy installs, so the two must
     * stay matched. Errors are printed, not thrown.
     */
    public static void deleteCachedVideo(Context appContext, String url) {
        try {
            VideoCacheKeyGenerator keyGenerator = new VideoCacheKeyGenerator();
            String cacheKey = keyGenerator.a(url);
            File cacheDir = getCacheDir(appContext);
            File videoFile = new File(cacheDir,cacheKey);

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
        // Uses the external cache when storage is mounted, otherwise the internal one. Files under
        // the other location are not looked at.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new File(context.getExternalCacheDir(), CACHE_DIR);
        }
        return new File(context.getCacheDir(), CACHE_DIR);
    }

    public static i_2 getProxy(Context context) {
        i_2 proxy;

        if (proxyCache == null) {
            proxy = createProxy(context);
            proxyCache = proxy;
        } else {
            proxy = proxyCache;
        }
        return proxy;
    }

    private static i_2 createProxy(Context context) {
        return new i_2.b_2(context)
                .i(1024L * 1024 * 1024) // 1 Gb for cache
                .f(new VideoCacheKeyGenerator())
                .b();
    }
}
