/*
 * An image message: it keeps the file fields of MessageContent and adds a thumbnail's device path
 * and server URL.
 */
package lib.app.chat.model;

public class ImageContent extends MessageContent {
    private String thumbPath;
    private String thumbUrl;

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
