/*
 * Stand-in for mobile-ffmpeg (named lib.media in the app; c.c.a.* in the release build), not
 * served: hands each call on to the machine's ffmpeg / ffprobe programs through a process.
 */
package lib.media;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** What ffprobe tells of one file. */
public class MediaInformation {
    private final JSONObject format;
    private final List<StreamInformation> streams = new ArrayList<>();

    MediaInformation(JSONObject probe) {
        format = probe.optJSONObject("format") == null ? new JSONObject() : probe.optJSONObject("format");
        JSONArray list = probe.optJSONArray("streams");
        for (int i = 0; list != null && i < list.length(); i++) {
            streams.add(new StreamInformation(list.optJSONObject(i)));
        }
    }

    /** Length in seconds as ffprobe writes it ("12.345000"), or null when unknown. */
    public String getDuration() {
        return format.has("duration") ? format.optString("duration") : null;
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }
}
