package lib.app.chat.model;

/**
 * What a chat message carries: a text (TextContent) or a file kept on the device and/or on the
 * server (MessageContent and its image, audio and video kinds).
 */
public interface MessageBody {
}
