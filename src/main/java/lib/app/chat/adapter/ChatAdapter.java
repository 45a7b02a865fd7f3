/*
 * Lists chat messages for a RecyclerView through BaseQuickAdapter. Each row's view type comes from
 * comparing the sender uid with the signed-in uid read at construction, which picks the send or
 * receive layout. convert sets the avatar, hides all four content views, then shows only the one
 * matching the content class. New messages are appended at the end, and history pages are inserted
 * at the start.
 */
package lib.app.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.AppState;
import app.update.ImageLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sd.huolient.R;

import lib.app.chat.model.AudioContent;
import lib.app.chat.model.ChatMessage;
import lib.app.chat.model.ImageContent;
import lib.app.chat.model.MessageContent;
import lib.app.chat.model.MessageStatus;
import lib.app.chat.model.TextContent;
import lib.app.chat.model.VideoContent;

import java.util.List;

/**
 * The conversation, oldest first: the signed-in user's messages on the right (item_chat_send, with
 * their sending / failed mark), the partner's on the left (item_chat_receive). A picture, a voice
 * message or a video reports its tap to the OnItemChildClickListener.
 */
public class ChatAdapter extends BaseQuickAdapter<ChatMessage, BaseViewHolder> {
    private static final int TYPE_SEND = 1;
    private static final int TYPE_RECEIVE = 2;
    /**
     * Read once at construction; a login change afterwards takes effect only in a new adapter.
     */
    private final String selfUid;

    public ChatAdapter(Context context, List<ChatMessage> data) {
        super(data);
        selfUid = AppState.getUid(context);
    }

    public void addMessage(ChatMessage message) {
        mData.add(message);
        // The new message is the last row, so only that position is notified.
        notifyItemInserted(mData.size() - 1);
    }

    /** An older page goes above the rows shown. */
    public void addHistory(List<ChatMessage> history) {
        mData.addAll(0, history);
        // The rows go in at positions 0 to size-1 and the existing rows shift down. Example: with
        // 20 rows shown, a page of 10 moves the old first row to position 10.
        notifyItemRangeInserted(0, history.size());
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Any other sender, including a null sender uid, gets the receive layout.
        return selfUid.equals(mData.get(position).getFromUid()) ? TYPE_SEND : TYPE_RECEIVE;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_SEND ? R.layout.item_chat_send : R.layout.item_chat_receive;
        return createBaseViewHolder(mLayoutInflater.inflate(layout, parent, false));
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatMessage item) {
        ImageView avatar = helper.getView(R.id.chat_item_header);
        if (TextUtils.isEmpty(item.getAvatar())) {
            avatar.setImageResource(R.mipmap.personal_default_head);
        } else {
            ImageLoader.loadImage(mContext, item.getAvatar(), avatar);
        }
        TextView text = helper.getView(R.id.chat_item_content_text);
        ImageView picture = helper.getView(R.id.bivPic);
        View audio = helper.getView(R.id.rlAudio);
        ImageView video = helper.getView(R.id.ivVideo);
        // Rows are recycled, so every content view is hidden first. Otherwise a row reused from a
        // picture would still show the old picture beside new text.
        text.setVisibility(View.GONE);
        picture.setVisibility(View.GONE);
        audio.setVisibility(View.GONE);
        video.setVisibility(View.GONE);
        if (item.getContent() instanceof TextContent) {
            show(text).setText(((TextContent) item.getContent()).getMessage());
        } else if (item.getContent() instanceof ImageContent) {
            ImageContent content = (ImageContent) item.getContent();
            // Sources in order of preference: local thumbnail, local file, remote thumbnail,
            // remote file.
            load(show(picture), content.getThumbPath(), content.getLocalPath(), content.getThumbUrl(), content.getRemoteUrl());
        } else if (item.getContent() instanceof AudioContent) {
            show(audio);
            helper.<TextView>getView(R.id.tvDuration).setText(((AudioContent) item.getContent()).getDuration() + "\"");
            // The same fixed frame is set on every bind, so a recycled row starts on the still
            // image.
            helper.getView(R.id.ivAudio).setBackgroundResource(R.mipmap.audio_animation_list_right_3);
        } else if (item.getContent() instanceof VideoContent) {
            VideoContent content = (VideoContent) item.getContent();
            // For video, the extra field is tried before the thumbnail and remote URLs.
            load(show(video), content.getExtra(), content.getThumbUrl(), content.getRemoteUrl());
        } else if (item.getContent() instanceof MessageContent) {
            // Tested last, so content that matches an earlier branch never reaches it. It shows
            // the display name, or the remote URL when the name is null.
            MessageContent content = (MessageContent) item.getContent();
            show(text).setText("[文件] " + (content.getDisplayName() != null ? content.getDisplayName() : content.getRemoteUrl()));
        }
        // Registered for every row. Hidden views cannot be tapped, so only the visible one reports
        // to the OnItemChildClickListener.
        helper.addOnClickListener(R.id.bivPic, R.id.rlAudio, R.id.ivVideo);
        View sending = helper.getView(R.id.chat_item_progress);
        View failed = helper.getView(R.id.chat_item_fail);
        // A null progress view means the row's layout has no status marks, and the failed view is
        // then left untouched as well.
        if (sending != null) {
            sending.setVisibility(item.getStatus() == MessageStatus.SENDING ? View.VISIBLE : View.GONE);
            failed.setVisibility(item.getStatus() == MessageStatus.FAILED ? View.VISIBLE : View.GONE);
        }
    }

    private static <V extends View> V show(V view) {
        view.setVisibility(View.VISIBLE);
        return view;
    }

    /** The first of the sources that is set: the file on the device, else the server's. */
    private void load(ImageView view, String... sources) {
        // Example: sources ("", null, a URL) load the URL. When every source is empty, the image
        // is cleared so a recycled row shows nothing stale.
        for (String source : sources) {
            if (!TextUtils.isEmpty(source)) {
                ImageLoader.loadImage(mContext, source, view);
                return;
            }
        }
        view.setImageDrawable(null);
    }
}
