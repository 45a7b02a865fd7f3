/*
 * Stand-in for AndroidVideoCache (com.danikula.videocache, not served): a small HTTP proxy on the
 * loopback address that streams a video from its origin (OkHttp) and keeps a copy in the cache
 * folder, so a later request, or the app, gets the cached file. Called members only.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final long maxCacheSize;
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private ServerSocket serverSocket;

    public HttpProxyCacheServer(Context context) {
        this(new Builder(context));
    }

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.fileNameGenerator = builder.fileNameGenerator;
        this.maxCacheSize = builder.maxCacheSize;
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            workers.submit(this::acceptLoop);
        } catch (IOException e) {
            Log.e(TAG, "proxy not started, urls are handed on as they are", e);
            serverSocket = null;
        }
    }

    public String getProxyUrl(String url) {
        return getProxyUrl(url, true);
    }

    /** The cached file's uri when the whole video is cached, else a proxy url (or the url itself). */
    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        File cached = cacheFile(url);
        if (allowCachedFileUri && cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        if (serverSocket == null || serverSocket.isClosed()) return url;
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    public void shutdown() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
    }

    private File cacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                workers.submit(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null) return;
            String range = null;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase(Locale.US).startsWith("range:")) range = line.substring(6).trim();
            }
            String[] parts = requestLine.split(" ");
            String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            File cached = cacheFile(url);
            if (cached.exists()) {
                serveFile(cached, range, s.getOutputStream());
            } else {
                serveOrigin(url, range, cached, s.getOutputStream());
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "request failed", e);
        }
    }

    private static void serveFile(File file, String range, OutputStream out) throws IOException {
        long length = file.length();
        long start = 0;
        long end = length - 1;
        Matcher m = range == null ? null : RANGE.matcher(range);
        boolean partial = m != null && m.matches();
        if (partial) {
            start = Long.parseLong(m.group(1));
            // This stub honours the end offset of a byte range. AndroidVideoCache reads only the
            // start offset from the Range header and answers from there to the end of the file.
            if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
        }
        StringBuilder head = new StringBuilder(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n")
                .append("Accept-Ranges: bytes\r\nContent-Length: ").append(Math.max(0, end - start + 1)).append("\r\n");
        if (partial) head.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length).append("\r\n");
        // A cached-file answer here carries no Content-Type. AndroidVideoCache adds the source's
        // MIME type to its response headers when that type is known.
        out.write(head.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(start);
            byte[] buffer = new byte[8192];
            long left = end - start + 1;
            int read;
            while (left > 0 && (read = raf.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                out.write(buffer, 0, read);
                left -= read;
            }
        }
        out.flush();
    }

    /** Streams from the origin; a whole (not ranged) answer is written to the cache on the way. */
    private void serveOrigin(String url, String range, File cached, OutputStream out) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        if (range != null) request.header("Range", range);
        try (Response response = client.newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.code()).append(' ')
                    .append(response.message().isEmpty() ? "OK" : response.message()).append("\r\n");
            for (String name : new String[]{"Content-Type", "Content-Length", "Content-Range", "Accept-Ranges"}) {
                String value = response.header(name);
                if (value != null) head.append(name).append(": ").append(value).append("\r\n");
            }
            out.write(head.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            if (body == null) return;
            // Only a whole 200 answer is copied to the cache in this stub, and a copy that is cut
            // short is deleted at the end. AndroidVideoCache keeps the partial .download file and
            // goes on filling it on later requests, ranged ones included.
            boolean caching = response.code() == 200;
            File temp = new File(cached.getPath() + ".download");
            long expected = body.contentLength();
            long written = 0;
            boolean clientOpen = true;
            if (caching) cacheRoot.mkdirs();
            try (InputStream source = body.byteStream();
                 OutputStream copy = caching ? new FileOutputStream(temp) : null) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = source.read(buffer)) != -1) {
                    if (copy != null) copy.write(buffer, 0, read);
                    written += read;
                    if (clientOpen) {
                        try {
                            out.write(buffer, 0, read);
                        } catch (IOException clientGone) {
                            // the player went away: finish filling the cache if it is being filled
                            if (copy == null) throw clientGone;
                            clientOpen = false;
                        }
                    }
                }
            }
            if (caching && (expected < 0 || written == expected) && temp.renameTo(cached)) {
                trim();
            } else {
                temp.delete();
            }
        }
    }

    /** Drops the least recently used files until the cache fits its size. */
    private synchronized void trim() {
        File[] files = cacheRoot.listFiles();
        if (files == null) return;
        long total = 0;
        for (File f : files) total += f.length();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File f : files) {
            if (total <= maxCacheSize) break;
            if (f.getName().endsWith(".download")) continue;
            total -= f.length();
            f.delete();
        }
    }

    public static final class Builder {
        private File cacheRoot;
        private FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
        private long maxCacheSize = 512 * 1024 * 1024;

        /** The cache folder is video-cache in the external cache when storage is mounted, else in the internal one. */
        public Builder(Context context) {
            File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            this.cacheRoot = new File(base, "video-cache");
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
