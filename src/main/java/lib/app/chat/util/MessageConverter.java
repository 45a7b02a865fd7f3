/*
 * Turns the server's message list into ChatMessage rows and translates type names in both
 * directions. convertList walks the items in order, maps each type string through toType and each
 * time string through parseTime, then chooses the body. TEXT gets a TextContent; any other type
 * gets the matching MessageContent subclass, holding the content as its remote URL.
 */
package lib.app.chat.util;

import com.sd.huolient.beans.MessageBean;

import lib.app.chat.model.AudioContent;
import lib.app.chat.model.ChatMessage;
import lib.app.chat.model.ImageContent;
import lib.app.chat.model.MessageContent;
import lib.app.chat.model.MessageStatus;
import lib.app.chat.model.MessageType;
import lib.app.chat.model.TextContent;
import lib.app.chat.model.VideoContent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Between the server's message items and the chat's rows. The server names a type by the lower
 * case of MessageType ("text", "image", "audio", "video", "file"); content is the text, or the
 * file's URL.
 */
public class MessageConverter {

    public static String toTypeString(MessageType type) {
        return type.name().toLowerCase(Locale.US);
    }

    public static MessageType toType(String type) {
        for (MessageType t : MessageType.values()) {
            if (toTypeString(t).equals(type)) return t;
        }
        // A null or unknown name falls back to TEXT, so its content is shown as text rather than
        // rejected.
        return MessageType.TEXT;
    }

    /** Keeps the server's order; each row is SENT, its id the server's mid. */
    public static List<ChatMessage> convertList(List<MessageBean.Item> items) {
        List<ChatMessage> list = new ArrayList<>();
        // A null list gives an empty list, never null.
        if (items == null) return list;
        for (MessageBean.Item item : items) {
            ChatMessage message = new ChatMessage();
            // Server rows already have their mid, so id and mid start out equal.
            message.setId(item.getMid());
            message.setMid(item.getMid());
            message.setFromUid(item.getFrom_uid());
            message.setToUid(item.getTo_uid());
            message.setTime(parseTime(item.getTime()));
            message.setStatus(MessageStatus.SENT);
            message.setType(toType(item.getType()));
            message.setAvatar(item.getAvatar());
            if (message.getType() == MessageType.TEXT) {
                TextContent text = new TextContent();
                text.setMessage(item.getContent());
                message.setContent(text);
            } else {
                // FILE gets the base MessageContent, with no subclass fields.
                MessageContent content = message.getType() == MessageType.IMAGE ? new ImageContent()
                        : message.getType() == MessageType.AUDIO ? new AudioContent()
                        : message.getType() == MessageType.VIDEO ? new VideoContent() : new MessageContent();
                content.setRemoteUrl(item.getContent());
                message.setContent(content);
            }
            list.add(message);
        }
        return list;
    }

    /** "yyyy-MM-dd HH:mm:ss", or seconds since 1970; 0 when neither. */
    static long parseTime(String time) {
        if (time == null) return 0;
        // A string of digits only is read as seconds: "90" becomes 90000 ms.
        if (time.matches("\\d+")) return Long.parseLong(time) * 1000;
        try {
            // Parsed in the device's default time zone, since the format sets none; an empty
            // string fails here and gives 0.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
