package lib.app.chat.model;

/** A voice message; duration in seconds. */
public class AudioContent extends MessageContent {
    private int duration;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
