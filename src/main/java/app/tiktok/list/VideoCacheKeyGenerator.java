/*
 * Builds a cache file name of the form videoId_formatId.tmp from a video URL's video_id and
 * format_id query parameters.
 */
package app.tiktok.list;

import android.net.Uri;

import app.update.UrlKeys;
import com.danikula.videocache.file.FileNameGenerator;

public class VideoCacheKeyGenerator implements FileNameGenerator {
    @Override
    public String generate(String url) {
        Uri uri = Uri.parse(url);
        String videoId = uri.getQueryParameter("video_id");
        String formatId = uri.getQueryParameter("format_id");

        // Without video_id, the whole URL goes through UrlKeys.toKey with an empty format, giving
        // key_.tmp.
        if (videoId == null) {
            videoId = UrlKeys.toKey(url, false);
            formatId = "";
        } else {
            if (formatId != null) {
                // Format 140 is named as 18, so abc with 140 and abc with 18 both map to
                // abc_18.tmp.
                if (formatId.equals("140")) {
                    formatId = "18";
                }
            }
        }
        return videoId + "_" + formatId + ".tmp";
    }
}
