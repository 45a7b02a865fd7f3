/*
 * The three send states a ChatMessage row can be in.
 */
package lib.app.chat.model;

public enum MessageStatus {
    SENDING, SENT, FAILED
}
