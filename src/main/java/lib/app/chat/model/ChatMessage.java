/*
 * Holds one conversation row as plain fields with unchecked getters and setters. MessageConverter
 * fills one per server item: it copies the sender, recipient, avatar and ids, converts time to
 * milliseconds, and picks a content kind that matches type. Nothing here keeps content, type and
 * status consistent with each other.
 */
package lib.app.chat.model;

/**
 * One row of a conversation. id is a local UUID until the server gives the message its mid;
 * time is in milliseconds.
 */
public class ChatMessage {
    private String id;
    private String mid;
    private String fromUid;
    private String toUid;
    private long time;
    /**
     * SENDING, SENT or FAILED; every row MessageConverter builds from server items is SENT.
     */
    private MessageStatus status;
    private MessageType type;
    private String avatar;
    /**
     * A TextContent for TEXT rows and a MessageContent subclass for the other kinds, as
     * MessageConverter builds them; the setter accepts any MessageBody regardless of type.
     */
    private MessageBody content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public MessageBody getContent() {
        return content;
    }

    public void setContent(MessageBody content) {
        this.content = content;
    }
}
