package lib.app.chat.model;

/**
 * A file message: its path on the device (once picked, recorded or downloaded) and its URL on the
 * server (once uploaded or received).
 */
public class MessageContent implements MessageBody {
    private String localPath;
    private String remoteUrl;
    private String extra;
    private String displayName;
    private long size;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
