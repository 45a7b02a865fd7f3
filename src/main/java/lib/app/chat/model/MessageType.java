/*
 * Message kinds; their lower-case names are the server's type strings.
 */
package lib.app.chat.model;

public enum MessageType {
    TEXT, IMAGE, AUDIO, VIDEO, FILE
}
