/*
 * Stand-in for mobile-ffmpeg (named lib.media in the app; c.c.a.* in the release build), not
 * served: hands each call on to the machine's ffmpeg / ffprobe programs through a process.
 */
package lib.media;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads a media file's format and streams with ffprobe. */
public final class MediaProbe {
    private MediaProbe() {
    }

    /** The file's information, or null when ffprobe cannot read it. */
    public static MediaInformation getMediaInformation(String path) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-print_format", "json",
                    "-show_format", "-show_streams", path).redirectErrorStream(false).start();
            ByteArrayOutputStream json = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) json.write(buffer, 0, read);
            }
            if (process.waitFor() != 0) return null;
            return new MediaInformation(new JSONObject(new String(json.toByteArray(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            Log.e(MediaCommand.TAG, "cannot probe " + path, e);
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
