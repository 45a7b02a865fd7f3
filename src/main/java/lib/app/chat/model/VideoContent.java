package lib.app.chat.model;

/** A video; extra holds the path of its first frame on the device. */
public class VideoContent extends MessageContent {
    private String thumbUrl;

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
