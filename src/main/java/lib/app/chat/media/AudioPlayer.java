package lib.app.chat.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/** Plays one voice message at a time. */
public class AudioPlayer {
    private static MediaPlayer player;

    /** Stops what plays and plays the file at path; onCompletion runs when it ends. */
    public static void play(Context context, String path, MediaPlayer.OnCompletionListener onCompletion) {
        stop();
        player = new MediaPlayer();
        player.setOnCompletionListener(onCompletion);
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Log.e("AudioPlayer", "cannot play " + path, e);
            release();
        }
    }

    public static void stop() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        release();
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
