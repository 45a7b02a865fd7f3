/*
 * Stand-in for mobile-ffmpeg (named lib.media in the app; c.c.a.* in the release build), not
 * served: hands each call on to the machine's ffmpeg / ffprobe programs through a process.
 */
package lib.media;

import org.json.JSONObject;

/** One stream of a media file. */
public class StreamInformation {
    private final JSONObject stream;

    StreamInformation(JSONObject stream) {
        this.stream = stream == null ? new JSONObject() : stream;
    }

    /** "video", "audio", ... */
    public String getType() {
        return stream.optString("codec_type", null);
    }
}
