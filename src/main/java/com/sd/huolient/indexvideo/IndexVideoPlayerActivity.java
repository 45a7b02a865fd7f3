package com.sd.huolient.indexvideo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.update.ImageLoader;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sd.huolient.R;
import com.sd.huolient.globalstatic.BaseActivity;

/**
 * Plays one index-feed video from its src, looping, over its cover picture, which goes away once
 * the first frames are ready.
 */
public class IndexVideoPlayerActivity extends BaseActivity {
    private SimpleExoPlayer player;

    /**
     * Packs the three strings as extras under the keys onCreate reads back (pic and src), so
     * renaming a key must change both sides.
     */
    public static void launch(Context context, String id, String src, String pic) {
        Intent intent = new Intent(context, IndexVideoPlayerActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("src", src);
        intent.putExtra("pic", pic);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_video_player);
        ImageView cover = findViewById(R.id.pic);
        ImageLoader.loadImage(getApplicationContext(), getIntent().getStringExtra("pic"), cover);
        findViewById(R.id.back).setOnClickListener(view -> finish());

        player = new SimpleExoPlayer.Builder(this).build();
        ((PlayerView) findViewById(R.id.player)).setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) {
                    // The cover is hidden on the first ready state, and nothing here shows it
                    // again; later rebuffering leaves the player view exposed, not the picture.
                    cover.setVisibility(View.GONE);
                }
            }
        });
        // REPEAT_MODE_ONE replays the same item endlessly, so playback never ends on its own.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        // Uri.parse throws on a null string, so launch must always be given a non-null src.
        player.setMediaItem(MediaItem.fromUri(Uri.parse(getIntent().getStringExtra("src"))));
        player.prepare();
        // Playback starts once prepare has buffered enough; that same STATE_READY fires the
        // listener that hides the cover.
        player.setPlayWhenReady(true);
    }

    @Override
    public void onDestroy() {
        // Releasing before super frees the player's resources; after this the player cannot be
        // used again.
        player.release();
        super.onDestroy();
    }
}
