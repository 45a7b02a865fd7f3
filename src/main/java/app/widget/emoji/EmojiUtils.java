package app.widget.emoji;

import java.util.ArrayList;
import java.util.List;

/**
 * The emojis the chat offers, in the order they were registered.
 */
public class EmojiUtils {
    public static final List<String> EMOJIS = new ArrayList<>();

    public static void register(String emoji) {
        if (!EMOJIS.contains(emoji)) {
            EMOJIS.add(emoji);
        }
    }
}
