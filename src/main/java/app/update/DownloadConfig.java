package app.update;

import android.os.Environment;

/**
 * Folders on external storage: downloads (videos, their audio, APKs) and the chat's media.
 */
public class DownloadConfig {
    public static final String DOWNLOAD_SUBDIR = "huolient/download";
    public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/huolient";
    public static final String downloadDir = ROOT + "/download";
    public static final String imageDir = ROOT + "/image";
    public static final String audioDir = ROOT + "/audio";
    public static final String videoDir = ROOT + "/video";
}
