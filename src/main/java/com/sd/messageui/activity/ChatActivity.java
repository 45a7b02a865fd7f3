/*
 * Runs a one-to-one chat screen that shows paged message history and sends text, image, video,
 * audio and file messages to one target user. start() packs a session id and the target user, as
 * JSON, into the intent; onCreate reads them back after binding the views and then loads the first
 * history page. Each outgoing message gets a random id and SENDING status and is appended to the
 * adapter at once. Text goes straight to the send API, while media is uploaded through
 * UploadHelper first, and onUploadSuccess stores the remote URL and then calls sendMessage. The
 * send result marks the row SENT or FAILED and redraws it. Tapping a media row opens or plays its
 * local file, downloading it to a per-type directory when no local path is set.
 */
package com.sd.messageui.activity;

import androidx.annotation.Nullable;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.network.ApiCallback;
import app.network.VideoApi;
import app.base.AppState;
import app.update.DownloadConfig;
import app.update.ImageLoader;
import app.update.ToastUtils;
import lib.downloader.CancelListener;
import lib.downloader.DownloadError;
import lib.downloader.DownloadListener;
import lib.downloader.DownloadProgress;
import lib.downloader.Downloader;
import lib.downloader.PauseListener;
import lib.downloader.ProgressListener;
import lib.downloader.StartOrResumeListener;
import lib.app.base.util.UploadCallback;
import lib.app.base.util.UploadHelper;
import lib.app.chat.adapter.ChatAdapter;
import lib.app.chat.media.AudioPlayer;
import lib.app.chat.model.AudioContent;
import lib.app.chat.model.ChatMessage;
import lib.app.chat.model.ImageContent;
import lib.app.chat.model.MessageBody;
import lib.app.chat.model.MessageContent;
import lib.app.chat.model.MessageStatus;
import lib.app.chat.model.MessageType;
import lib.app.chat.model.TextContent;
import lib.app.chat.model.VideoContent;
import lib.app.chat.util.DebugLog;
import com.app.main.util.FileUtils;
import lib.app.chat.util.KeyboardHelper;
import lib.app.chat.util.MediaPicker;
import lib.app.chat.util.MessageConverter;

import com.alibaba.sdk.android.oss.ClientException;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.sd.huolient.FireEntApplication;
import com.sd.huolient.R;
import com.sd.huolient.beans.MessageBean;
import com.sd.huolient.beans.SendMessageBean;
import com.sd.huolient.beans.SessionItemTargetBean;
import com.sd.huolient.globalstatic.BaseActivity;
import com.sd.messageui.widget.RecordButton;
import com.sd.messageui.widget.StateButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Serves as its own pull-to-refresh listener and as the UploadCallback handed to UploadHelper, so
 * every media upload reports back through the three onUpload methods below with the message object
 * it was started for.
 */
public class ChatActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, UploadCallback {

    /**
     * The signed-in user, read again each time a chat opens, so that a new login is not sent
     * under the user before.
     */
    public static String selfUid = AppState.getUid(FireEntApplication.instance);
    /**
     * Request codes given to the pickers and matched in onActivityResult; a result is only handled
     * when its result code is RESULT_OK.
     */
    public static final int REQUEST_IMAGE = 0;
    public static final int REQUEST_VIDEO = 1111;
    public static final int REQUEST_FILE = 2222;
    private static String FILE_PROVIDER_AUTHORITY = "com.zq.huolient.fileprovider";
    /**
     * Extra keys shared by start and onCreate; the user extra carries the target as a Gson JSON
     * string.
     */
    private static final String KEY_USER = "EXTRA_USER";
    private static final String KEY_SESSION_ID = "EXTRA_SESSION_ID";


    /**
     * New outgoing messages are appended at the end, which is why each send scrolls to
     * getItemCount() - 1, and history pages go in through addHistory.
     */
    private ChatAdapter chatAdapter;
    /**
     * Set in onCreate from the decoded target; stamped as recipient on each new message and passed
     * to the send API.
     */
    public String targetUid;
    /**
     * Read from the intent and used only as the session key of the history request.
     */
    private String sessionId;
    private SessionItemTargetBean targetUser;
    /**
     * Icon of the row whose audio is playing, or null when nothing plays; the child-click handler
     * uses null versus non-null to choose between starting and stopping playback.
     */
    private ImageView playingAudioIcon;

    @BindView(R.id.swipe_chat)
    public SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.rv_chat_list)
    public RecyclerView mRvChat;
    @BindView(R.id.et_content)
    public EditText mEtContent;
    @BindView(R.id.btn_send)
    public StateButton mBtnSend;
    @BindView(R.id.bottom_layout)
    public RelativeLayout mRlBottomLayout;
    @BindView(R.id.ivAdd)
    public ImageView mIvAdd;
    @BindView(R.id.ivEmo)
    public ImageView mIvEmo;
    @BindView(R.id.btnAudio)
    public RecordButton mBtnAudio;
    @BindView(R.id.rlEmotion)
    public LinearLayout mLlEmotion;
    @BindView(R.id.llAdd)
    public LinearLayout mLlAdd;
    @BindView(R.id.ivAudio)
    public ImageView mIvAudio;
    @BindView(R.id.llContent)
    public LinearLayout mLlContent;

    /**
     * Never set back to false while the activity lives, so after a short page every further pull
     * only stops the spinner.
     */
    private boolean noMoreMessages = false;

    /**
     * Builds the same sender, recipient, time, random id and SENDING status as createSendMessage,
     * but sets no avatar.
     */
    private ChatMessage createOutgoing(MessageType type) {
        ChatMessage message = new ChatMessage();
        message.setId(UUID.randomUUID() + "");
        message.setToUid(targetUid);
        message.setTime(System.currentTimeMillis());
        message.setFromUid(selfUid);
        message.setStatus(MessageStatus.SENDING);
        message.setType(type);
        return message;
    }

    /**
     * The random UUID identifies the row locally until sendMessage replaces it with the server
     * mid. The avatar comes from the stored user info and is left unset when no user info is
     * stored.
     */
    private ChatMessage createSendMessage(MessageType type) {

        ChatMessage message = new ChatMessage();

        message.setId(UUID.randomUUID() + "");
        message.setToUid(targetUid);
        message.setTime(System.currentTimeMillis());
        message.setFromUid(selfUid);
        message.setStatus(MessageStatus.SENDING);
        message.setType(type);
        if (AppState.getUserInfo(getApplicationContext()) != null)
            message.setAvatar(AppState.getUserInfo(getApplicationContext()).getCdn_avatar());
        return message;
    }

    /**
     * Hands every input widget to KeyboardHelper, which switches between the keyboard, the emotion
     * panel, the add panel and the audio button. Must run after ButterKnife binding, since each
     * view passed here is a bound field.
     */
    private void setupInput() {
        //设置聊天键盘
        final KeyboardHelper keyboardHelper = KeyboardHelper.attach(this);
        keyboardHelper
                .setContentLayout(mLlContent)//主内容
                .setSendButton(mBtnSend)  //发送按钮
                .setInputView(mEtContent) //输入框
                .setBottomLayout(mRlBottomLayout) //底部布局
                .setEmotionLayout(mLlEmotion) //表情布局
                .setAddLayout(mLlAdd) //添加布局
                .setAddButton(mIvAdd) //添加按钮
                .setEmotionButton(mIvEmo) //表情按钮
                .setAudioButton(mBtnAudio) //语音按钮
                .setAudioIconView(mIvAudio) //语音动画图标
                .build();

        //拦截rv的OnLayoutChange事件，使列表滚到最后一项
        mRvChat.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The list only gets shorter when the keyboard or a panel opens below it. The
                // scroll is posted so it runs after this layout pass, once the new height applies.
                // For example, bottom going from 1800 to 1100 scrolls, while growing back does
                // nothing.
                if (bottom < oldBottom) {
                    mRvChat.post(new Runnable() {
                        @Override
                        public void run() {
                            //rv向下滚动到正好可以显示全部子项
                            if (chatAdapter.getItemCount() > 0) {
                                mRvChat.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                            }
                        }
                    });
                }
            }
        });

        // Any touch on the list collapses the keyboard and panels and resets the emoji icon;
        // returning false leaves the touch to the RecyclerView, so scrolling and row clicks still
        // work.
        mRvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboardHelper.setEmotionVisible(false);
                keyboardHelper.hideAll();
                mEtContent.clearFocus();
                mIvEmo.setImageResource(R.mipmap.ic_emoji);
                return false;
            }
        });

        mBtnAudio.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, int time) {
                DebugLog.log("录音结束回调");
                File file = new File(audioPath);
                // Only a recording whose file exists is sent; time is the duration reported by the
                // button and stored as the audio length.
                if (file.exists()) {
                    sendAudio(audioPath, time);
                }
            }
        });

    }

    /**
     * The content's local path must already be set. Any current playback is stopped first, then
     * the row's animation starts and the file plays.
     */
    private void playAudio(View view, final int position) {
        playingAudioIcon = view.findViewById(R.id.ivAudio);
        AudioPlayer.stop();
        playingAudioIcon.setBackgroundResource(R.drawable.audio_animation_right_list);
        AnimationDrawable animation = (AnimationDrawable) playingAudioIcon.getBackground();
        animation.start();

        // Reads the row by adapter position, so when this runs after a download the position must
        // still point at the same row.
        AudioPlayer.play(this, ((AudioContent) chatAdapter.getData().get(position).getContent()).getLocalPath(), new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                DebugLog.log("开始播放结束");
                // On completion the icon returns to its still frame and the field is cleared, so
                // the next tap starts playback again; then the player is released.
                playingAudioIcon.setBackgroundResource(R.mipmap.audio_animation_list_right_3);
                playingAudioIcon = null;
                AudioPlayer.release();
            }
        });

    }

    /**
     * Looks for a cached copy in the per-type directory under the name ImageLoader.getFileName
     * derives from the URL. A hit records that path and opens or plays it; a miss starts a
     * download into the same path. For example, a name f for audio is checked as audioDir + "/f".
     */
    private void downloadContent(MessageContent content, View view, int position) {
        String downloadUrl = content.getRemoteUrl();
        String fileName = ImageLoader.getFileName(downloadUrl);
        boolean isExist;

        if (content instanceof ImageContent) {
            String imageLocalDir = DownloadConfig.imageDir;
            isExist = new File(imageLocalDir + "/" + fileName).exists();
            if (isExist) {
                content.setLocalPath(imageLocalDir + "/" + fileName);
                openImage(imageLocalDir + "/" + fileName, view);
                return;
            }
            downloadContent(content, downloadUrl, view, position, imageLocalDir, fileName, "图片下载失败");
        } else if (content instanceof AudioContent) {
            String audioLocalDir = DownloadConfig.audioDir;
            isExist = new File(audioLocalDir + "/" + fileName).exists();
            if (isExist) {
                content.setLocalPath(audioLocalDir + "/" + fileName);
                playAudio(view, position);
                return;
            }
            downloadContent(content, downloadUrl, view, position, audioLocalDir, fileName, "音频下载失败");
        } else if (content instanceof VideoContent) {
            String videoLocalDir = DownloadConfig.videoDir;
            isExist = new File(videoLocalDir + "/" + fileName).exists();
            if (isExist) {
                content.setLocalPath(videoLocalDir + "/" + fileName);
                openVideo(videoLocalDir + "/" + fileName);
                return;
            }
            downloadContent(content, downloadUrl, view, position, videoLocalDir, fileName, "视频下载失败");
        } else {
            // Other content types get an empty directory and an empty failure text, and on
            // completion nothing is opened for them.
            downloadContent(content, downloadUrl, view, position, "", fileName, "");
        }


    }

    /**
     * Start, pause, cancel and progress listeners do nothing; only completion and error act. On
     * completion the local path is stored before opening, so later taps on the row skip the
     * download.
     */
    private void downloadContent(MessageContent content, String downloadUrl, View view, int position, String localDir, String fileName, String failureMessage) {
        Downloader.download(downloadUrl, localDir, fileName).build().setOnStartOrResumeListener(new StartOrResumeListener() {
            @Override
            public void onStartOrResume(int downloadId) {
            }
        }).setOnPauseListener(new PauseListener() {
            @Override
            public void onPause(int downloadId) {
            }
        }).setOnCancelListener(new CancelListener() {
            @Override
            public void onCancel(int downloadId) {
            }
        }).setOnProgressListener(new ProgressListener() {
            @Override
            public void onProgress(int downloadId, DownloadProgress progress) {
            }
        }).start(new DownloadListener() {
            @Override
            public void onDownloadComplete(int downloadId) {
                content.setLocalPath(localDir + "/" + fileName);
                if (content instanceof ImageContent) {
                    openImage(content.getLocalPath(), view);
                } else if (content instanceof AudioContent) {
                    playAudio(view, position);
                } else if (content instanceof VideoContent) {
                    openVideo(content.getLocalPath());
                }
            }

            @Override
            public void onError(int downloadId, DownloadError downloadError) {
                // The local path stays empty after an error, so tapping the row again retries the
                // download.
                Log.e("mamz", "onError" + downloadError.getServerErrorMessage());
                // failureMessage is the text chosen by the caller for this content type.
                ToastUtils.show(failureMessage);
            }

            @Override
            public void onQueued(int downloadId) {

            }
        });


    }

    /**
     * PhotoActivity gets a one-item list at position 0, plus the tapped view's screen position and
     * size.
     */
    private void openImage(String localPath, View itemView) {
        Intent intent = new Intent(ChatActivity.this, PhotoActivity.class);
        List<String> list = new ArrayList<>();
        list.add(localPath);
        intent.putExtra("images", (ArrayList<String>) list);
        intent.putExtra("position", 0);
        //将点击到的图片位置在整个屏幕的位置坐标传递到大图界面，方便做"展开"动画效果
        int[] location = new int[2];
        itemView.getLocationOnScreen(location);
        int locationX = location[0];
        int locationY = location[1];
        intent.putExtra("locationX", locationX);
        intent.putExtra("locationY", locationY);
        intent.putExtra("width", itemView.getWidth());
        intent.putExtra("height", itemView.getHeight());
        startActivity(intent);
        //禁用默认的动画效果
        overridePendingTransition(0, 0);
    }

    /**
     * The local file path travels in the extra named url.
     */
    private void openVideo(String filePath) {
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("url", filePath);
        startActivity(intent);
    }

    /**
     * Entry point for other screens. onCreate decodes the user JSON and reads its uid, so item
     * must not be null.
     */
    public static void start(Context context, String sessionId, SessionItemTargetBean item) {
        Intent intent = new Intent(context, ChatActivity.class);
        Gson gson = new Gson();
        String json = gson.toJson(item);
        intent.putExtra(KEY_SESSION_ID, sessionId);
        intent.putExtra(KEY_USER, json);
        context.startActivity(intent);
    }


    @OnClick({R.id.rlPhoto, R.id.rlVideo, R.id.btn_send})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rlPhoto:
                MediaPicker.pickImage(this, REQUEST_IMAGE);
                break;
            case R.id.rlVideo:
                MediaPicker.pickVideo(this, REQUEST_VIDEO);
                break;
            case R.id.btn_send:
                // The text is read into a local string and passed to sendText before the field is
                // cleared.
                String message = mEtContent.getText().toString();
                sendText(message);
                mEtContent.setText("");
                break;
        }
    }

    /**
     * Loads one page of history. The page size is 30 and the cursor comes from the entry at the
     * first list position, the oldest shown; with an empty list lastMid stays empty. Once a page comes back short,
     * later pulls return at once without a request.
     */
    private void loadHistory() {
        // The spinner is still stopped, so a pull after the last page does not leave it turning.
        if (noMoreMessages) {
            mSwipeRefresh.setRefreshing(false);
            return;
        }
        String lastMid = "";
        if (chatAdapter.getData() != null && chatAdapter.getData().size() > 0) {
            lastMid = chatAdapter.getItem(0).getMid();
        }
        VideoApi.getMessageList(getApplicationContext(), sessionId, lastMid, "0", "30", new ApiCallback<MessageBean>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                mSwipeRefresh.setRefreshing(false);
            }

            @Override
            public void onSuccess(MessageBean data) {
                // For example, a page of 30 keeps loading possible and a page of 12 marks the end.
                // A last page of exactly 30 costs one more request, which comes back empty.
                if (data.getList().size() < 30) {
                    noMoreMessages = true;
                }
                List<ChatMessage> history = MessageConverter.convertList(data.getList());
                chatAdapter.addHistory(history);
                // A full redraw is used because prepending shifts every row's position.
                chatAdapter.notifyDataSetChanged();
                //滚动到最底部
                mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
                mSwipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * 发送音频
     */
    private void sendAudio(final String localPath, int time) {
        final ChatMessage message = createSendMessage(MessageType.AUDIO);
        AudioContent content = new AudioContent();
        content.setLocalPath(localPath);
        content.setDuration(time);
        message.setContent(content);
        // The row is shown before the upload starts; onUploadSuccess or onUploadFailed later
        // updates this same object.
        chatAdapter.addMessage(message);
        mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
        uploadMessage(message);
    }


    private void sendFile(String from, String to, String path) {
        // Unlike the media senders, no upload or send request is made; markSentDelayed switches
        // the row to SENT after 2 seconds.
        final ChatMessage message = createSendMessage(MessageType.FILE);
        MessageContent content = new MessageContent();
        content.setLocalPath(path);
        content.setDisplayName(FileUtils.getFileName(path));
        content.setSize(FileUtils.getFileSize(path));
        message.setContent(content);
        chatAdapter.addMessage(message);
        markSentDelayed(message);
    }


    /**
     * 发送图片
     */
    private void sendImage(final LocalMedia localMedia) {
        ChatMessage message = createSendMessage(MessageType.IMAGE);
        ImageContent content = new ImageContent();
        // The compressed file is shown as the thumbnail, while the original path is what
        // uploadMessage sends.
        content.setThumbPath(localMedia.getCompressPath());
        content.setLocalPath(localMedia.getPath());
        message.setContent(content);
        chatAdapter.addMessage(message);
        mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
        uploadMessage(message);
    }

    /**
     * Chooses the payload by type: the text itself for TEXT, and for media and files the remote
     * URL that onUploadSuccess stored. The type string comes from MessageConverter, and content
     * stays empty for a type not listed in the switch.
     */
    private void sendMessage(ChatMessage chatMessage) {
        String type = MessageConverter.toTypeString(chatMessage.getType());
        String content = "";
        switch (chatMessage.getType()) {
            case TEXT:
                TextContent textContent = (TextContent) chatMessage.getContent();
                content = textContent.getMessage();
                break;
            case IMAGE:
                ImageContent imageContent = ((ImageContent) chatMessage.getContent());
                content = imageContent.getRemoteUrl();
                break;
            case AUDIO:
                content = ((AudioContent) chatMessage.getContent()).getRemoteUrl();
                break;
            case VIDEO:
                VideoContent videoContent = ((VideoContent) chatMessage.getContent());
                videoContent.getRemoteUrl();
                content = ((MessageContent) chatMessage.getContent()).getRemoteUrl();
                break;
            case FILE:
                content = ((MessageContent) chatMessage.getContent()).getRemoteUrl();
                break;
        }


        VideoApi.sendMessage(getApplicationContext(), targetUid, content, type, new ApiCallback<SendMessageBean>(getApplicationContext()) {
            @Override
            public void onError(Throwable e, String msg) {
                Log.e("mamz", "onError: e:" + e + " msg:" + msg);
                // The row is redrawn with its failed mark.
                chatMessage.setStatus(MessageStatus.FAILED);
                chatAdapter.notifyItemChanged(chatAdapter.getData().indexOf(chatMessage));
            }

            @Override
            public void onSuccess(SendMessageBean data) {
                // The row is found by the local UUID before the id is overwritten. The last match
                // wins, and row 0 is redrawn when nothing matches.
                int index = 0;
                for (int j = 0; j < chatAdapter.getData().size(); j++) {
                    ChatMessage item = chatAdapter.getData().get(j);
                    if (chatMessage.getId().equals(item.getId())) {
                        index = j;
                    }
                }
                // The mid is also the cursor loadHistory reads from the first row, and the id now
                // equals it.
                chatMessage.setMid(data.getMid());
                chatMessage.setStatus(MessageStatus.SENT);
                chatMessage.setId(data.getMid());
                chatAdapter.notifyItemChanged(index);
            }
        });

    }

    /**
     * 发送文本
     */
    private void sendText(String message) {
        // Text needs no upload, so it is shown and then sent directly.
        ChatMessage chatMessage = createSendMessage(MessageType.TEXT);
        TextContent content = new TextContent();
        content.setMessage(message);
        chatMessage.setContent(content);
        chatAdapter.addMessage(chatMessage);
        mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
        sendMessage(chatMessage);
    }


    /**
     * 发送视频
     */
    private void sendVideo(final LocalMedia localMedia) {
        // Grabs a frame with MediaMetadataRetriever and writes it to a file named after the
        // current time in milliseconds in the external storage root. That path is stored as the
        // content's extra.
        ChatMessage baseMessage = createSendMessage(MessageType.VIDEO);
        String localPath = localMedia.getPath();

        //截取第一帧作为视频的缩略图
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(localPath);
        Bitmap bitmap = media.getFrameAtTime();
        String imgPath = System.currentTimeMillis() + ".jpg";
        String path = Environment.getExternalStorageDirectory() + "/" + imgPath;
        File file = new File(path);
        // A failure while writing the frame is only logged; the extra path is set and the video is
        // uploaded either way.
        try {
            media.release();
            if (file.exists()) {
                file.delete();
            }
            // The old file of the same name is deleted first, and try-with-resources closes the
            // stream after the flush.
            try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            }
        } catch (Exception e) {
            DebugLog.log("视频缩略图路径获取失败：" + e.toString());
            e.printStackTrace();
        }


        MessageContent content = new VideoContent();
        content.setExtra(path);
        content.setLocalPath(localPath);
        baseMessage.setContent(content);

        chatAdapter.addMessage(baseMessage);
        mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
        uploadMessage(baseMessage);
    }

    /**
     * Binds the views and creates the adapter over an empty list. setupInput and the row listeners
     * need both, so this must run before loadHistory.
     */
    public void initViews() {
        ButterKnife.bind(this);
        chatAdapter = new ChatAdapter(this, new ArrayList<ChatMessage>());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRvChat.setLayoutManager(linearLayoutManager);
        mRvChat.setAdapter(chatAdapter);
        mSwipeRefresh.setOnRefreshListener(this);

        setupInput();

        //长按复制文本
        chatAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Only text rows are copied; returning false leaves the long press unconsumed.
                MessageBody message = chatAdapter.getData().get(position).getContent();
                if (message instanceof TextContent) {
                    ImageLoader.copyToClipboard(getApplicationContext(), ((TextContent) message).getMessage());
                    showLongToast("复制成功");
                }
                return false;
            }
        });

        chatAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MessageContent content = (MessageContent) chatAdapter.getData().get(position).getContent();
                // Audio taps toggle. If any row is playing, the tap stops it, whichever row was
                // tapped. Otherwise the tapped row plays, after a download when it has no local
                // path.
                if (content instanceof AudioContent) {
                    if (playingAudioIcon != null) {
                        playingAudioIcon.setBackgroundResource(R.mipmap.audio_animation_list_right_3);
                        playingAudioIcon = null;
                        AudioPlayer.stop();
                    } else {
                        if (TextUtils.isEmpty(content.getLocalPath())) {
                            downloadContent(content, view, position);
                        } else {
                            playAudio(view, position);
                        }
                    }
                } else if (content instanceof VideoContent) {
                    // Video and image taps open the local file, or download it first and then open
                    // it.
                    if (TextUtils.isEmpty(content.getLocalPath())) {
                        downloadContent(content, view, position);
                    } else {
                        openVideo(content.getLocalPath());
                    }
                } else if (content instanceof ImageContent) {

                    if (TextUtils.isEmpty(content.getLocalPath())) {
                        downloadContent(content, view, position);
                    } else {
                        openImage(content.getLocalPath(), view);
                    }
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        loadHistory();
    }


    /**
     * 设置延时标记消息已发送状态
     */
    private void markSentDelayed(final ChatMessage baseMessage) {
        mRvChat.scrollToPosition(chatAdapter.getItemCount() - 1);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                baseMessage.setStatus(MessageStatus.SENT);
                int index = 0;
                for (int j = 0; j < chatAdapter.getData().size(); j++) {
                    ChatMessage item = chatAdapter.getData().get(j);
                    if (baseMessage.getId().equals(item.getId())) {
                        index = j;
                    }
                }
                chatAdapter.notifyItemChanged(index);
            }
        }, 2000);
    }


    /**
     * Passes the message itself to UploadHelper, and each callback gets it back, so the right row
     * is updated however many uploads are running.
     */
    private void uploadMessage(ChatMessage message) {

        MessageContent content = (MessageContent) message.getContent();
        String filePath = content.getLocalPath();

        UploadHelper.upload(getApplicationContext(), message, filePath, this);
    }

    @Override
    public void onUploadFailed(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException, ChatMessage message) {
        message.setStatus(MessageStatus.FAILED);
        chatAdapter.notifyItemChanged(chatAdapter.getData().indexOf(message));
        if (message.getContent() instanceof ImageContent) {
            showLongToast("图片上传失败");
        } else if (message.getContent() instanceof VideoContent) {
            showLongToast("视频上传失败");
        } else if (message.getContent() instanceof AudioContent) {
            showLongToast("音频上传失败");
        }
        Log.e("mamz", "clientExcepion=" + clientExcepion + " serviceException=" + serviceException);
    }

    @Override
    public void onUploadProgress(PutObjectRequest request, long currentSize, long totalSize, ChatMessage message) {
        Log.e("mamz", "currentSize=" + currentSize);
    }

    @Override
    public void onUploadSuccess(PutObjectRequest request, PutObjectResult result, String url, ChatMessage message) {
        MessageContent content = (MessageContent) message.getContent();
        content.setRemoteUrl(url);
        if (message.getContent() instanceof ImageContent) {
            ((ImageContent) message.getContent()).setThumbUrl(url + "?x-oss-process=image/resize,w_200,h_200");
        } else if (message.getContent() instanceof VideoContent) {
            ((VideoContent) message.getContent()).setThumbUrl(url + "?x-oss-process=image/resize,w_200,h_200");
        }
        sendMessage(message);
        Log.e("mamz", "result=" + result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker returns here without doing anything.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_IMAGE:
                // Each selected item becomes its own message, in the order the picker returns
                // them.
                List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia localMedia : localMediaList) {
                    DebugLog.log("获取图片路径成功:" + localMedia.getPath());
                    sendImage(localMedia);
                }
                break;
            case REQUEST_VIDEO:
                List<LocalMedia> localVideoMedia = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia localMedia : localVideoMedia) {
                    DebugLog.log("获取视频路径成功:" + localMedia.getPath());
                    sendVideo(localMedia);
                }
                break;
            case REQUEST_FILE:
                // The path comes from the result_file_path extra of the returned intent.
                String filePath = data.getStringExtra("result_file_path");
                DebugLog.log("获取到的文件路径:" + filePath);
                sendFile(selfUid, targetUid, filePath);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the views and messages are built, so every message created in this chat
        // carries this uid.
        selfUid = AppState.getUid(this);
        setContentView(R.layout.activity_chat);

        // Gives the status and navigation bars the same color with dark status icons;
        // keyboardEnable lets the bar library adjust the layout when the keyboard opens.
        ImmersionBar.with(this)
                .statusBarColorInt(0xFFF3F3F3)
                .statusBarDarkFont(true)
                .navigationBarColorInt(0xFFF3F3F3)
                .fitsSystemWindows(true)
                .keyboardEnable(true)
                .init();

        // Views and the adapter exist before the extras are read; targetUid is only needed once a
        // message is sent.
        initViews();


        sessionId = getIntent().getStringExtra(KEY_SESSION_ID);
        String json = getIntent().getStringExtra(KEY_USER);
        Gson gson = new Gson();
        targetUser = gson.fromJson(json, SessionItemTargetBean.class);
        // The decoded target supplies the recipient uid and the toolbar title.
        targetUid = targetUser.getUid();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.personal_back);
        setToolbarBackClick();
        setToolbarTitle(targetUser.getUsername());
        // Loads the first page; older pages come from pulls on the swipe layout through onRefresh.
        loadHistory();

    }
}
