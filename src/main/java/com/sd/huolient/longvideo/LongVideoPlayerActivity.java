/*
 * Plays a long video in ExoPlayer from two streams, a picture track and a sound track, both
 * fetched through the local HttpProxyCacheServer. When the id is shorter than 32 characters, the
 * two streams are merged into one source. onCreate reads the intent extras, builds both request
 * URLs from playHost and prepares the player. It also wires the buttons to favoriting, server
 * switching, related videos, the channel screen and the download dialog. Non-VIP users get a
 * membership dialog with playback paused. The channel id and name used by favoriting, the home
 * button and history reporting come from the intent, or else from the download view once it holds
 * a format.
 */
package com.sd.huolient.longvideo;

import androidx.annotation.Nullable;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.base.AppState;
import app.download.ui.FinishClickListener;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.tiktok.list.VideoCache;
import app.update.DownloadConfig;
import app.update.ImageLoader;
import app.update.ToastUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.soli.permissions.Permission;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.sd.huolient.FireEntApplication;
import com.sd.huolient.R;
import com.sd.huolient.beans.IsCollectBean;
import com.sd.huolient.beans.VideoFormatBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.huolient.playerui.CacheVideoView;
import com.soli.permissions.RxPermissions;

import java.io.File;

public class LongVideoPlayerActivity extends BaseActivity {
    private String videoId;
    private String videoTitle;
    private String videoLength;
    /**
     * Base of every play and download URL; initPlayHost must set it before buildFrameUrl or
     * buildAudioUrl run, or the URLs would start with "null".
     */
    private String playHost;
    private int formatId;
    /**
     * Starts from the isFav extra, is overwritten by the server answer in loadFavoriteState and by
     * each confirmed collect or uncollect; updateCollectIcon draws from it.
     */
    private boolean isFavorite = false;
    /**
     * Null when the launcher passed no channel; getChannelInfo then falls back to the download
     * view's format.
     */
    private String channelId, channelName;
    private CacheVideoView cacheVideoView;
    private PlayerView playerView;
    private SimpleExoPlayer player;
    private HttpProxyCacheServer proxyServer;
    /**
     * Unproxied URLs of the current tracks; switchServer rebuilds them with a chosen host.
     */
    private String frameUrl, audioUrl;
    private View actionView, downloadButton, homeButton;
    private ImageView collectButton;
    /**
     * Wall-clock start set at the end of onCreate; reportWatchProgress measures from it, so paused
     * time and dialog time count as watched.
     */
    private long startTime;
    private int   dataSource = -1;
    private Dialog        downloadDialog, memberDialog;
    private YouDownloadView downloadView;
    private Dialog           relateDialog;
    private Dialog           switchServerDialog;
    private YouSwitchServerView switchServerView;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // A launcher start into a task that already has other activities closes at once and
        // returns before the player is built, leaving player null for onDestroy.
        if (!isTaskRoot()
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction())) {
            finish();
            return;
        }

        // Must come before the URLs are built below, since both builders read playHost.
        initPlayHost();

        setContentView(R.layout.activity_long_video_player);
        // 状态栏样式
        com.gyf.immersionbar.ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .navigationBarColorInt(Color.WHITE)
                .init();
        playerView = findViewById(R.id.player);
        player = new SimpleExoPlayer.Builder(this)
                .setTrackSelector(new DefaultTrackSelector())
                .setLoadControl(createLoadControl()).build();
        playerView.setPlayer(player);
        playerView.setKeepScreenOn(true);

        videoId         = intent.getStringExtra("videoId");
        formatId        = intent.getIntExtra("formatId", -1);
        isFavorite      = intent.getBooleanExtra("isFav", false);
        videoTitle      = intent.getStringExtra("title");
        videoLength     = intent.getStringExtra("length");
        channelId       = intent.getStringExtra("channel_id");
        channelName     = intent.getStringExtra("channel_name");
        dataSource      = intent.getIntExtra("dataSource", -1);

        proxyServer = VideoCache.getProxy(getApplicationContext());
        // The host parameter starts empty; for videoId "abc" the picture URL becomes playHost +
        // "/you_host/frame?video_id=abc&format_id=247&host=".
        frameUrl    = buildFrameUrl("");
        audioUrl    = buildAudioUrl("");

        // The player reads through the local proxy URL, so fetched bytes go into the cache and
        // repeated plays of the same URL can come from it.
        Uri frameUri = Uri.parse(proxyServer.getProxyUrl(frameUrl));
        Uri audioUri = Uri.parse(proxyServer.getProxyUrl(audioUrl));

        MediaSource frameSource = buildMediaSource(frameUri);
        MediaSource audioSource = buildMediaSource(audioUri);

        // Loops the video when it ends, so the player never reaches a final ended state.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);

        // A missing videoId extra throws here. Shorter ids need both streams loaded together by
        // MergingMediaSource, which plays picture and sound side by side.
        if (videoId.length() >= 32) {
            // id 长度不小于 32 时只加载画面源
            player.prepare(frameSource);
        } else {
            player.prepare(new MergingMediaSource(frameSource, audioSource));
        }
        // Starts at once, but is paused again below for anyone below VIP.
        player.setPlayWhenReady(true);

        actionView     = findViewById(R.id.action);
        downloadButton = findViewById(R.id.player_download);
        downloadButton.setOnClickListener(view -> requestDownload());

        collectButton = findViewById(R.id.player_collect);
        collectButton.setOnClickListener(view -> {
            toggleCollect();
        });
        // Draws the icon from the isFav extra until loadFavoriteState answers.
        updateCollectIcon();

        findViewById(R.id.player_switch).setOnClickListener(view -> {
            showSwitchServerDialog();
        });

        findViewById(R.id.more).setOnClickListener(view -> {
            showRelateDialog();
        });

        findViewById(R.id.back).setOnClickListener(new FinishClickListener(this));

        homeButton = findViewById(R.id.player_home);
        homeButton.setOnClickListener(view -> {
            onHomeClick(view);
        });

        // Asynchronous; when the server replies, its answer replaces the intent value and the
        // icon.
        loadFavoriteState();

        boolean isLogin = AppState.isLoggedIn(getApplicationContext());
        int level;
        if (!isLogin) {
            // 游客。
            level = 0;
        } else if (AppState.isVip(getApplicationContext())) {
            // vip
            level = 2;
        } else {
            // 普通用户
            level = 1;
        }

        // Only level 2 plays without the dialog; guests and ordinary users stay paused, and level
        // is handed to showVipDialog.
        if (level < 2) {
            player.setPlayWhenReady(false);
            memberDialog = ImageLoader.showVipDialog(this, "只有会员才能观看", level);
            // Back on the dialog closes the whole screen; repeat count 0 limits this to the first
            // event of a press, and returning false lets the dialog's own key handling run as
            // well.
            memberDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        finish();
                    }
                    return false;
                }
            });
        }

        startTime = System.currentTimeMillis();
    }

    public void onBackButtonClick(View view) {
        finish();
    }

    /**
     * Keeps the built-in default unless the app config has a non-empty play host; each null level
     * of the config chain is checked before the next is read.
     */
    private void initPlayHost() {
        playHost = "http://video.example:82";
        if (AppState.getConfig(this) != null
                && AppState.getConfig(this).getYou_host() != null
                && !TextUtils.isEmpty(AppState.getConfig(this).getYou_host().getPlay_host())) {
            playHost = AppState.getConfig(this).getYou_host().getPlay_host();
        }
    }

    private void loadFavoriteState() {
        VideoApi.checkVideoCollected(getApplicationContext(), videoId, new ApiCallback<IsCollectBean>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String msg) {
                // Errors are only logged, leaving isFavorite and the icon as they were.
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            }

            @Override
            public void onSuccess(IsCollectBean isCollectBean) {
                // Only the string "1" counts as favorited; any other value, including null, clears
                // the flag.
                isFavorite = "1".equals(isCollectBean.getIs_fav());
                updateCollectIcon();
            }
        });
    }

    /**
     * Adds or removes depending on isFavorite, and both need a channel id. Without an intent extra
     * or a loaded download format, it only shows a please-wait toast. The flag flips only in the
     * success callbacks, after the server confirms.
     */
    private void toggleCollect() {
        VideoFormatBean formatBean = getChannelInfo();
        if (TextUtils.isEmpty(formatBean.getChannel_id())) {
            ToastUtils.show("加载中，请稍候！");
            return;
        }
        if (!isFavorite) {
            VideoApi.collectVideo(getApplicationContext(), videoId, videoTitle,
                    videoLength, formatBean.getChannel_id(), formatBean.getChannel_name(), new ApiCallback<Object>(getApplicationContext()) {
                        @Override
                        public void onError(Throwable e, String msg) {
                            Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                        }

                        @Override
                        public void onSuccess(Object object) {
                            isFavorite = true;
                            updateCollectIcon();
                        }
                    });
        } else {
            VideoApi.uncollectVideo(getApplicationContext(), videoId, new ApiCallback<Object>(getApplicationContext()) {
                @Override
                public void onError(Throwable e, String msg) {
                    Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                }

                @Override
                public void onSuccess(Object object) {
                    isFavorite = false;
                    updateCollectIcon();
                }
            });
        }
    }

    /**
     * Called after every change to isFavorite, so the icon follows the last known state.
     */
    private void updateCollectIcon() {
        if (!isFavorite) {
            collectButton.setImageResource(R.mipmap.player_collect);

        } else {
            collectButton.setImageResource(R.mipmap.player_collect_highlight);
        }
    }

    /**
     * The format id in this URL is fixed rather than taken from formatId; host is empty at start
     * or the server picked in switchServer.
     */
    private String buildFrameUrl(String host) {
        String frameUrl = playHost + "/you_host/frame?video_id="
                + videoId + "&format_id=" + "247" + "&host=" + host;
        Log.e("mamz", "画面：" + frameUrl);
        return frameUrl;
    }

    /**
     * Same shape as buildFrameUrl but for the sound path with its own fixed format id; only used
     * when the id is shorter than 32 characters.
     */
    private String buildAudioUrl(String host) {
        String audioUrl = playHost + "/you_host/audio?video_id="
                + videoId + "&format_id=" + "18" + "&host=" + host;
        Log.e("mamz", "声音：" + audioUrl);
        return audioUrl;
    }

    /**
     * Minimum and maximum are both 50 s, so the player keeps loading to stay at 50 s ahead. It
     * needs 2.5 s buffered to start and 5 s to resume after a stall.
     */
    private DefaultLoadControl createLoadControl() {
        return new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        /*最小缓存*/50000,
                        /*最大缓存*/50000,
                        /*开始播放前缓存*/2500,
                        /*重新载入缓存*/5000)
                .createDefaultLoadControl();
    }

    /**
     * Builds fresh factories on each call. HTTP connects and reads time out after 15 s each, and
     * http/https redirects are followed. DefaultDataSourceFactory also opens non-HTTP URIs, such
     * as a local file the proxy may return for fully cached media.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultBandwidthMeter bandwidthMeter =
                DefaultBandwidthMeter.getSingletonInstance(this);
        DefaultHttpDataSource.Factory httpDataSourceFactory =
                new DefaultHttpDataSource.Factory()
                        .setUserAgent("exoplayer-codelab")
                        .setConnectTimeoutMs(15 * 1000)
                        .setReadTimeoutMs(15 * 1000)
                        .setAllowCrossProtocolRedirects(true);
        DefaultDataSourceFactory defaultDataSourceFactory =
                new DefaultDataSourceFactory(this, bandwidthMeter, httpDataSourceFactory);
        return new ProgressiveMediaSource.Factory(
                defaultDataSourceFactory)
                .createMediaSource(uri);
    }

    /**
     * Always returns a new bean, never null. Its channel id stays empty until the intent supplied
     * one or the download view holds a format, so callers test it with TextUtils.isEmpty. Intent
     * values win over the download view's.
     */
    private VideoFormatBean getChannelInfo() {
        VideoFormatBean formatBean = new VideoFormatBean();
        if (!TextUtils.isEmpty(channelId)) {
            formatBean.setChannel_id(channelId);
            formatBean.setChannel_name(channelName);
        } else {
            // 下载弹窗未打开过时还没有格式信息
            VideoFormatBean currentFormat = downloadView != null ? downloadView.getFormat() : null;
            if (currentFormat != null) {
                formatBean.setChannel_id(currentFormat.getChannel_id());
                formatBean.setChannel_name(currentFormat.getChannel_name());
            }
        }
        return formatBean;
    }

    /**
     * Also runs right after onCreate; if the user became VIP while away, the dialog is dismissed
     * on return, but playback is not restarted here.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (AppState.isVip(getApplicationContext())
                && memberDialog != null && memberDialog.isShowing()) {
            memberDialog.dismiss();
        }
        // The VIP dialog can be closed (取消) while the player stays: its controls are a member's only.
        playerView.setUseController(AppState.isVip(getApplicationContext()));
    }

    @Override
    public void onDestroy() {
        // Must come before release(), because it reads player.getDuration().
        // A screen finished in onCreate before its player was built has nothing to report or release.
        if (player != null) {
        reportWatchProgress();
        player.release();
        }
        super.onDestroy();
    }

    /**
     * Returns early when the duration in seconds is not positive. Otherwise it reports when the
     * user stayed over 600 s or at least as long as the video. Example: a 300 s video kept open
     * 320 s is reported; a 3600 s video kept open 400 s is not. Without a length extra, the
     * duration in seconds is sent as text.
     */
    private void reportWatchProgress() {
        long watchMs = System.currentTimeMillis() - startTime;
        int watchSeconds = (int) (watchMs / 1000);
        int seconds = (int) (player.getDuration() / 1000);
        if (seconds <= 0) return;

        if (watchSeconds > 600 || watchSeconds >= seconds) {
            VideoFormatBean bean = getChannelInfo();
            if (bean != null) {
                reportHistory(videoId, videoTitle, TextUtils.isEmpty(videoLength) ? "" + seconds : videoLength,
                        bean.getChannel_id(), bean.getChannel_name());
            }
        }
    }

    /**
     * Uses the application instance as context because this runs from onDestroy, after which the
     * activity is gone; success is ignored and failures only logged.
     */
    private void reportHistory(String videoId, String title, String length,
                               String channel_id, String channel_name) {
        FireEntApplication instance = FireEntApplication.instance;
        VideoApi.addWatchHistory(instance, videoId, title, length, channel_id, channel_name, new ApiCallback<Object>(instance) {
            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
            }

            @Override
            public void onSuccess(Object model) {

            }
        });
    }

    /**
     * Passes null title, length and channel and dataSource -1, so channel-based actions wait until
     * the download view has a format.
     */
    public static void launch(Context context, String videoId, int formatId) {
        launchWithDetails(context, videoId, formatId, false, null, null, -1, null, null);
    }

    /**
     * The extra keys must match those read in onCreate. A non-activity context would need
     * FLAG_ACTIVITY_NEW_TASK, which is not added here.
     */
    public static void launchWithDetails(Context context,
                                         String videoId,
                                         int formatId,
                                         boolean isFav,
                                         String title,
                                         String length,
                                         int dataSource,
                                         String channel_id,
                                         String channel_name) {
        Intent intent = new Intent(context, LongVideoPlayerActivity.class);
        intent.putExtra("videoId", videoId);
        intent.putExtra("formatId", formatId);
        intent.putExtra("isFav", isFav);
        intent.putExtra("title", title);
        intent.putExtra("length", length);
        intent.putExtra("dataSource", dataSource);
        intent.putExtra("channel_id", channel_id);
        intent.putExtra("channel_name", channel_name);
        context.startActivity(intent);
    }

    /**
     * The dialog and list are built once and reused; each opening marks playHost as current.
     * switchServer never changes playHost, so this stays the configured host even after a switch.
     */
    private void showSwitchServerDialog() {
        Log.e("mamz", playHost);
        if (switchServerDialog == null) {
            switchServerDialog = ImageLoader.createDialog(this);
            View contentView = LayoutInflater.from(this).inflate(
                    R.layout.popup_you_switch_server, null);
            switchServerView = contentView.findViewById(R.id.list_container);
            switchServerView.setOnItemClickListener(server -> {
                switchServer(server);
            });
            contentView.findViewById(R.id.cancel).setOnClickListener(this::dismissSwitchServerDialog);
            switchServerDialog.setContentView(contentView);
        }
        switchServerView.setCurrentHost(playHost);
        switchServerDialog.show();
    }

    /**
     * Cached data for the new URLs is deleted first, so the proxy fetches from the chosen server
     * instead of replaying bytes stored under the same URL. prepare with a new source restarts
     * playback from the beginning, and the same id-length rule as onCreate picks which streams
     * load.
     */
    private void switchServer(String server) {
        frameUrl = buildFrameUrl(server);
        audioUrl = buildAudioUrl(server);
        VideoCache.deleteCachedVideo(getApplicationContext(), frameUrl);
        VideoCache.deleteCachedVideo(getApplicationContext(), audioUrl);
        Uri frameUri = Uri.parse(proxyServer.getProxyUrl(frameUrl));
        Uri audioUri = Uri.parse(proxyServer.getProxyUrl(audioUrl));
        MediaSource frameSource = buildMediaSource(frameUri);
        MediaSource audioSource = buildMediaSource(audioUri);
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        if (videoId.length() >= 32){
            // id 长度不小于 32 时只加载画面源
            player.prepare(frameSource);
        }else{
            player.prepare(new MergingMediaSource(frameSource, audioSource));
        }

        player.setPlayWhenReady(true);
        switchServerDialog.dismiss();
    }

    private void dismissSwitchServerDialog(View view) {
        switchServerDialog.dismiss();
    }

    /**
     * Built once; the list receives videoId only on the first opening, through the list's own
     * setId taking a string, not View.setId(int).
     */
    private void showRelateDialog() {
        if (relateDialog == null) {
            relateDialog = ImageLoader.createDialog(this);
            View contentView = LayoutInflater.from(this).inflate(
                    R.layout.popup_you_relate_video, null);
            contentView.findViewById(R.id.cancel).setOnClickListener(this::dismissRelateDialog);

            YouVideoListView listView = contentView.findViewById(R.id.list_container);
            listView.setId(videoId);
            relateDialog.setContentView(contentView);
        }
        relateDialog.show();
    }

    private void dismissRelateDialog(View view) {
        relateDialog.dismiss();
    }

    /**
     * Needs a channel id like toggleCollect. Playback is paused before the channel screen opens,
     * and this activity stays beneath it.
     */
    private void onHomeClick(View view) {
        VideoFormatBean formatBean = getChannelInfo();
        if (TextUtils.isEmpty(formatBean.getChannel_id())) {
            ToastUtils.show("加载中，请稍候！");
            return;
        }
        player.setPlayWhenReady(false);
        YouChannelActivity.launch(this, formatBean.getChannel_id(), formatBean.getChannel_name());
    }

    /**
     * The permission result does not gate the dialog: it is shown right away, while the
     * asynchronous result only creates the download directory or shows a toast. reset and refresh
     * run on every opening.
     */
    private void requestDownload() {
        new RxPermissions(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permission -> {
                    handleStoragePermission(permission);
                });

        if (downloadDialog == null) {
            initDownloadDialog();
        }

        downloadView.reset();
        downloadView.refresh();
        downloadDialog.show();
    }

    /**
     * Declared to throw so it fits the RxJava consumer; a failed mkdirs is only logged, and denial
     * shows a toast without closing the dialog.
     */
    private void handleStoragePermission(Permission permission) throws Exception {
        if (permission.granted) {
            File newPath = new File(DownloadConfig.downloadDir);
            if (!newPath.exists()) {
                boolean mkdirs = newPath.mkdirs();
                if (mkdirs) {
                    Log.d("DirCreate", "目录创建成功！路径：" + newPath.getAbsolutePath());
                } else {
                    Log.d("DirCreate", "目录创建失败！路径：" + newPath.getAbsolutePath());
                }
            }
        } else {
            showLongToast("请开启APP的存储权限。");
        }
    }

    /**
     * downloadView gets playHost, videoId and title only once. release runs on every dismiss, and
     * requestDownload calls reset and refresh before each reopening.
     */
    private void initDownloadDialog() {
        if (downloadDialog == null) {
            downloadDialog = ImageLoader.createDialog(this);
            View contentView = LayoutInflater.from(this).inflate(
                    R.layout.popup_long_video_download, null);
            downloadView = contentView.findViewById(R.id.download_view);
            downloadView.setup(playHost, videoId, videoTitle);

            contentView.findViewById(R.id.cancel).setOnClickListener(this::dismissDownloadDialog);
            downloadDialog.setContentView(contentView);
            downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    downloadView.release();
                }
            });
        }
    }

    private void dismissDownloadDialog(View view) {
        downloadDialog.dismiss();
    }
}
