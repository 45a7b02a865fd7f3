/*
 * A plain text message body; message holds the text itself.
 */
package lib.app.chat.model;

public class TextContent implements MessageBody {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
