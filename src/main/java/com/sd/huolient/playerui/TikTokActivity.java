package com.sd.huolient.playerui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AppState;
import app.network.ApiCallback;
import app.network.VideoApi;
import app.tiktok.list.CommentListAdapter;
import app.tiktok.list.MixedVideoAdapter;
import app.tiktok.list.PlaybackListener;
import app.tiktok.list.PlayerActionClickListener;
import app.tiktok.list.VideoCache;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.sd.huolient.R;
import com.sd.huolient.beans.BaseListBean;
import com.sd.huolient.beans.HotVideoListItemBean;
import com.sd.huolient.beans.PersonalVideoListItemBean;
import com.sd.huolient.beans.SendMessageBean;
import com.sd.huolient.globalstatic.BaseActivity;

import lib.app.chat.model.MessageType;
import lib.app.chat.util.MessageConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Short-video player: a vertical pager over the AppState list of the grid that opened it, where the
 * page in view plays (through the video cache) and the others show their cover. Paging past the
 * end loads the list's next page into that same list. Over the videos sits a list of comments:
 * the app's own first, then the user's, which can be added, edited and deleted; a tap sends one to
 * the author of the video in view as a chat message.
 */
public class TikTokActivity extends BaseActivity implements PlaybackListener {
    /** resultCode bits the grids read: 1 redraws a grid, 4 reloads the personal centre's lists. */
    public static final int RESULT_REDRAW = 1;
    public static final int RESULT_RELOAD = 4;
    /** The list path of each AppState source type that opens the player (1 to 5). */
    private static final String[] LIST_PATHS = {null, "/hot_video/getList", "/fav/getList",
            "/hot_video/getRandList", "/feeds/getPublicList", "/feeds/getPrivateList"};
    private static final String PREFS = "tiktok_comments";

    private int sourceType;
    private boolean isSelf;
    private String uid;
    private ViewPagerLayoutManager layoutManager;
    private MixedVideoAdapter<Object> adapter;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private int currentPosition = -1;
    private final List<String> comments = new ArrayList<>();
    private int systemCount;
    private CommentListAdapter commentAdapter;

    public static void launch(Fragment fragment, int requestCode, int sourceType, int position) {
        launch(fragment, requestCode, sourceType, position, false);
    }

    /**
     * Started from the fragment so that the result comes back to it. isSelf: the list is the
     * user's own, whose personal centre reloads when the list has grown here.
     */
    public static void launch(Fragment fragment, int requestCode, int sourceType, int position, boolean isSelf) {
        Intent intent = new Intent(fragment.getContext(), TikTokActivity.class);
        intent.putExtra("sourceType", sourceType);
        intent.putExtra("position", position);
        intent.putExtra("isSelf", isSelf);
        // The personal lists hold their owner's uid as the "uid" argument; their next pages need it.
        if (fragment.getArguments() != null) {
            intent.putExtra("uid", fragment.getArguments().getString("uid"));
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tik_tok);
        sourceType = getIntent().getIntExtra("sourceType", AppState.SOURCE_HOT);
        isSelf = getIntent().getBooleanExtra("isSelf", false);
        uid = getIntent().getStringExtra("uid");

        player = new SimpleExoPlayer.Builder(this).build();
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        playerView = new PlayerView(this);
        playerView.setUseController(false);
        // The cover under it stays visible until the first frame.
        playerView.setShutterBackgroundColor(Color.TRANSPARENT);
        playerView.setPlayer(player);

        RecyclerView recyclerView = findViewById(R.id.recycler);
        layoutManager = new ViewPagerLayoutManager(this, RecyclerView.VERTICAL);
        layoutManager.setOnViewPagerListener(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MixedVideoAdapter<Object>(this, AppState.getVideoList(sourceType));
        adapter.setOnLoadMoreListener(this::loadMore, recyclerView);
        recyclerView.setAdapter(adapter);
        int position = getIntent().getIntExtra("position", 0);
        recyclerView.scrollToPosition(position);
        // The pager reports a page only when a scroll settles; the first one plays after layout.
        recyclerView.post(() -> onItemChanged(position, false));

        loadComments();
        commentAdapter = new CommentListAdapter(this, R.layout.tik_tok_comment_item, comments, systemCount,
                getResources().getDisplayMetrics().widthPixels);
        ((ListView) findViewById(R.id.comment_list)).setAdapter(commentAdapter);
        findViewById(R.id.action).setOnClickListener(new PlayerActionClickListener(this));
    }

    @Override
    public void onItemChanged(int position, boolean isAutoAction) {
        View page = layoutManager.findViewByPosition(position);
        String src = adapter.getSrc(position);
        if (page == null || src == null || position == currentPosition) {
            return;
        }
        currentPosition = position;
        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
        ((ViewGroup) page).addView(playerView);
        player.setMediaItem(MediaItem.fromUri(VideoCache.getProxy(getApplicationContext()).getProxyUrl(src)));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, int position) {
    }

    /** A page left the screen: when it was the playing one, playback stops. */
    @Override
    public void onRefresh() {
        if (currentPosition >= 0 && layoutManager.findViewByPosition(currentPosition) == null) {
            player.stop();
            if (playerView.getParent() != null) {
                ((ViewGroup) playerView.getParent()).removeView(playerView);
            }
            currentPosition = -1;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        player.setPlayWhenReady(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        player.setPlayWhenReady(currentPosition >= 0);
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    /** The next page of the list the grid showed, as the grid pages it (30 a page). */
    private void loadMore() {
        String page = String.valueOf(AppState.getPageCount(sourceType) + 1);
        String size = String.valueOf(AppState.PAGE_SIZE);
        if (sourceType == AppState.SOURCE_TYPE_4 || sourceType == AppState.SOURCE_TYPE_5) {
            VideoApi.getPersonalVideoList(getApplicationContext(), LIST_PATHS[sourceType], uid, page, size,
                    new ApiCallback<BaseListBean<PersonalVideoListItemBean>>(getApplicationContext()) {
                        @Override
                        public void onSuccess(BaseListBean<PersonalVideoListItemBean> result) {
                            onPageLoaded(result.getList());
                        }

                        @Override
                        public void onError(Throwable e, String msg) {
                            adapter.loadMoreFail();
                        }
                    });
        } else {
            VideoApi.getPagedList(getApplicationContext(), LIST_PATHS[sourceType], page, size,
                    new ApiCallback<BaseListBean<HotVideoListItemBean>>(getApplicationContext()) {
                        @Override
                        public void onSuccess(BaseListBean<HotVideoListItemBean> result) {
                            onPageLoaded(result.getList());
                        }

                        @Override
                        public void onError(Throwable e, String msg) {
                            adapter.loadMoreFail();
                        }
                    });
        }
    }

    private void onPageLoaded(List<?> videos) {
        adapter.addData(new ArrayList<Object>(videos));
        // The grid shows the same list, so it must redraw.
        setResult(isSelf ? RESULT_REDRAW | RESULT_RELOAD : RESULT_REDRAW);
        if (videos.size() == AppState.PAGE_SIZE) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd(true);
        }
    }

    /**
     * What the comment rows and the action button hand on: 1 add a comment (position -1), 2 edit,
     * 3 delete, 4 send the comment at position.
     */
    public void handleAction(int action, int position) {
        switch (action) {
            case 1:
            case 2:
                editComment(position);
                break;
            case 3:
                comments.remove(position);
                saveComments();
                commentAdapter.notifyDataSetChanged();
                break;
            case 4:
                sendComment(comments.get(position));
                break;
        }
    }

    /** The app's comments, then the user's own as last saved. */
    private void loadComments() {
        String[] system = getResources().getStringArray(R.array.tiktok_system_comments);
        systemCount = system.length;
        comments.addAll(Arrays.asList(system));
        String saved = getSharedPreferences(PREFS, MODE_PRIVATE).getString("comments", null);
        if (saved != null) {
            comments.addAll(Arrays.asList(new Gson().fromJson(saved, String[].class)));
        }
    }

    private void saveComments() {
        String own = new Gson().toJson(comments.subList(systemCount, comments.size()));
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("comments", own).apply();
    }

    /** A dialog with the comment at position (-1: a new one); an empty text changes nothing. */
    private void editComment(int position) {
        EditText input = new EditText(this);
        if (position >= 0) {
            input.setText(comments.get(position));
        }
        new AlertDialog.Builder(this)
                .setTitle(position >= 0 ? "编辑评论" : "添加评论")
                .setView(input)
                .setPositiveButton("确定", (dialog, which) -> {
                    String text = input.getText().toString().trim();
                    if (text.isEmpty()) {
                        return;
                    }
                    if (position >= 0) {
                        comments.set(position, text);
                    } else {
                        comments.add(text);
                    }
                    saveComments();
                    commentAdapter.notifyDataSetChanged();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void sendComment(String text) {
        if (currentPosition < 0) {
            return;
        }
        VideoApi.sendMessage(getApplicationContext(), adapter.getUid(currentPosition), text,
                MessageConverter.toTypeString(MessageType.TEXT), new ApiCallback<SendMessageBean>(getApplicationContext()) {
                    @Override
                    public void onSuccess(SendMessageBean data) {
                        showToast("已发送");
                    }
                });
    }
}
