/*
 * Runs PlayerActivity on one-second clips generated with MediaCommand in
 * DownloadConfig.downloadDir, next to an audio file named after the videoId. A valid audio track
 * is muxed into the video and its file removed; a broken one is deleted, a toast is shown and the
 * video keeps its single stream. MediaProbe counts the streams afterwards.
 */
package com.sd.messageui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.update.DownloadConfig;
import lib.media.MediaCommand;
import lib.media.MediaProbe;

import com.dueeeke.videoplayer.player.VideoView;
import com.sd.huolient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /** A one-second clip made by ffmpeg: a picture only, or a tone only. */
    private static File clip(String name, String source) {
        // Clips are written to the download directory, created here if needed, because that is
        // where the activity looks for the matching audio file.
        File file = new File(DownloadConfig.downloadDir, name);
        file.getParentFile().mkdirs();
        // Runs the generator with a lavfi input; -y overwrites a clip left from an earlier run,
        // and an exit code of 0 is required.
        assertEquals(0, MediaCommand.execute(new String[]{"-y", "-loglevel", "error", "-f", "lavfi", "-i", source, file.getPath()}));
        return file;
    }

    private static PlayerActivity play(File video, String videoId) {
        // Registers a 1000 ms duration for the path with the shadow media player, which otherwise
        // has no media info for that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("url", video.getPath()).putExtra("videoId", videoId);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Idles the main looper so the work the activity posts during setup runs before the test
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** A downloaded video without sound plays with its downloaded track muxed in. */
    @Test
    public void aDownloadedFilePlaysWithItsAudioTrackRepaired() {
        File video = clip("pa1.mp4", "testsrc=size=80x60:rate=5:duration=1");
        File audio = clip("pa1.mp3", "sine=frequency=440:duration=1");
        PlayerActivity activity = play(video, "pa1");

        // The audio file is consumed: it is gone, and the video now has 2 streams, the picture and
        // the tone.
        assertFalse(audio.exists());
        assertEquals(2, MediaProbe.getMediaInformation(video.getPath()).getStreams().size());
        VideoView view = activity.findViewById(R.id.player);
        assertEquals(VideoView.STATE_PLAYING, view.getCurrentPlayState());
    }

    /** A track that holds no sound is thrown away (its own length is read, not the video's) and asked for anew. */
    @Test
    public void aBrokenTrackIsDroppedAndDownloadedAgain() throws Exception {
        File video = clip("pa2.mp4", "testsrc=size=80x60:rate=5:duration=1");
        File audio = new File(DownloadConfig.downloadDir, "pa2.mp3");
        // Three arbitrary bytes make a file that holds no sound.
        Files.write(audio.toPath(), new byte[]{1, 2, 3});
        play(video, "pa2");

        assertFalse(audio.exists());
        assertEquals("音频下载中，稍后播放就有声音了！", ShadowToast.getTextOfLatestToast());
        // The broken file is deleted without being muxed, so the video still has its single
        // stream.
        assertEquals(1, MediaProbe.getMediaInformation(video.getPath()).getStreams().size());
    }
}
