/*
 * Stand-in for the video trimmer com.marvhong.videoeditor (a video editor, not served and not
 * rebuilt): it shows the chosen video's path and, on 完成, returns the video untrimmed with a
 * cover made of its first frame by the machine's ffmpeg (lib.media).
 */
package com.marvhong.videoeditor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import lib.media.MediaCommand;

public class TrimVideoActivity extends AppCompatActivity {
    public static final int VIDEO_TRIM_REQUEST_CODE = 101;
    public static final String EXTRA_VIDEO_PATH = "video_path";
    public static final String EXTRA_COVER_PATH = "cover_path";

    /** Opens the trimmer; the result comes back under request code 101. */
    public static void start(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, TrimVideoActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        activity.startActivityForResult(intent, VIDEO_TRIM_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView path = new TextView(this);
        path.setText(videoPath);
        root.addView(path);
        final Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> {
            done.setEnabled(false);
            new Thread(() -> {
                File cover = new File(getCacheDir(), "trim_cover_" + System.currentTimeMillis() + ".jpg");
                int rc = MediaCommand.execute(new String[]{"-i", videoPath, "-frames:v", "1", cover.getPath()});
                runOnUiThread(() -> {
                    Intent result = new Intent();
                    result.putExtra(EXTRA_VIDEO_PATH, videoPath);
                    result.putExtra(EXTRA_COVER_PATH, rc == MediaCommand.RETURN_CODE_SUCCESS ? cover.getPath() : null);
                    setResult(RESULT_OK, result);
                    finish();
                });
            }).start();
        });
        root.addView(done);
        setContentView(root);
    }
}
