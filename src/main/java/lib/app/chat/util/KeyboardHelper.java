/*
 * Wires the chat input bar's views once. attach creates the helper, the chained setters store each
 * view, and build() adds the listeners and sets the starting state. build() and the methods it
 * calls use every stored view, so each setter must run before build(). Panel state lives only in
 * view visibility: showPanel reads it to decide whether to open or close, and hideAll resets the
 * bottom layout, the add panel, the emoji panel and the keyboard together.
 */
package lib.app.chat.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.update.KeyboardUtils;
import app.widget.emoji.EmojiUtils;

import com.sd.messageui.widget.RecordButton;

/**
 * The chat's input bar: the send button shows only while the input holds text (the add button
 * takes its place otherwise); the add and emoji buttons open their panel in the bottom layout in
 * place of the soft keyboard; the voice icon swaps the input for the hold-to-talk button.
 */
public class KeyboardHelper {
    private final Activity activity;
    private View sendButton, bottomLayout, emotionLayout, addLayout, addButton;
    private EditText inputView;
    private ImageView emotionButton, audioIconView;
    private RecordButton audioButton;

    private KeyboardHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The only way to create a helper; the activity is kept for the keyboard calls and for
     * creating the emoji item views.
     */
    public static KeyboardHelper attach(Activity activity) {
        return new KeyboardHelper(activity);
    }

    /** The message list above the bar; the bar's panels take their room from it by layout. */
    public KeyboardHelper setContentLayout(View contentLayout) {
        return this;
    }

    public KeyboardHelper setSendButton(View sendButton) {
        this.sendButton = sendButton;
        return this;
    }

    public KeyboardHelper setInputView(EditText inputView) {
        this.inputView = inputView;
        return this;
    }

    public KeyboardHelper setBottomLayout(View bottomLayout) {
        this.bottomLayout = bottomLayout;
        return this;
    }

    public KeyboardHelper setEmotionLayout(View emotionLayout) {
        this.emotionLayout = emotionLayout;
        return this;
    }

    public KeyboardHelper setAddLayout(View addLayout) {
        this.addLayout = addLayout;
        return this;
    }

    public KeyboardHelper setAddButton(View addButton) {
        this.addButton = addButton;
        return this;
    }

    public KeyboardHelper setEmotionButton(ImageView emotionButton) {
        this.emotionButton = emotionButton;
        return this;
    }

    public KeyboardHelper setAudioButton(RecordButton audioButton) {
        this.audioButton = audioButton;
        return this;
    }

    public KeyboardHelper setAudioIconView(ImageView audioIconView) {
        this.audioIconView = audioIconView;
        return this;
    }

    public KeyboardHelper build() {
        // Recomputes the send/add swap after every edit, so typing, pasting and clearing all flip
        // the buttons.
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showSend(s.length() > 0);
            }
        });
        // Sets the swap for any text already in the input, because the watcher only fires on later
        // changes.
        showSend(inputView.length() > 0);
        // Tapping the input runs hideAll, which closes both panels and their bottom container.
        inputView.setOnClickListener(v -> hideAll());
        addButton.setOnClickListener(v -> showPanel(addLayout));
        emotionButton.setOnClickListener(v -> {
            // The emoji items are built when the panel is first opened, not in build(); later
            // opens reuse them.
            fillEmotions();
            showPanel(emotionLayout);
        });
        audioIconView.setOnClickListener(v -> {
            // The talk button's current visibility sets the direction: if it is already visible,
            // the tap switches back to the text input.
            boolean talk = audioButton.getVisibility() != View.VISIBLE;
            // The panels and the keyboard close before the swap so that none of them stays open
            // beside the talk button.
            hideAll();
            audioButton.setVisibility(talk ? View.VISIBLE : View.GONE);
            inputView.setVisibility(talk ? View.GONE : View.VISIBLE);
        });
        // Starts with the bottom layout and both panels closed, whatever their visibility in the
        // layout file.
        hideAll();
        return this;
    }

    /**
     * Shows or hides only the emoji panel; it leaves the bottom container as it is.
     */
    public void setEmotionVisible(boolean visible) {
        emotionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Closes the panels and the soft keyboard. */
    public void hideAll() {
        bottomLayout.setVisibility(View.GONE);
        addLayout.setVisibility(View.GONE);
        setEmotionVisible(false);
        KeyboardUtils.hideKeyboard(activity, inputView);
    }

    private void showSend(boolean hasText) {
        sendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
        addButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
    }

    /** Opens the panel, or closes it when it is open already. */
    private void showPanel(View panel) {
        // The panel counts as open only when both the container and this panel are visible.
        // Example: the add panel is shown and add is tapped again, so open is true, hideAll closes
        // it and nothing reopens. If emoji is tapped instead, open is false, and after hideAll the
        // container and the emoji panel are shown.
        boolean open = bottomLayout.getVisibility() == View.VISIBLE && panel.getVisibility() == View.VISIBLE;
        hideAll();
        if (!open) {
            bottomLayout.setVisibility(View.VISIBLE);
            if (panel == emotionLayout) setEmotionVisible(true);
            else panel.setVisibility(View.VISIBLE);
        }
    }

    /** One tappable emoji per registered one, each typed into the input. */
    private void fillEmotions() {
        ViewGroup panel = (ViewGroup) emotionLayout;
        // Rebuilds only when the child count differs from the number of registered emoji. Repeated
        // opens therefore reuse the views, and any mismatch leads to a full rebuild.
        if (panel.getChildCount() == EmojiUtils.EMOJIS.size()) return;
        panel.removeAllViews();
        for (String emoji : EmojiUtils.EMOJIS) {
            TextView item = new TextView(activity);
            item.setText(emoji);
            // Text size is 28 in the default scaled unit; the padding is 16 pixels on each side.
            item.setTextSize(28);
            item.setPadding(16, 16, 16, 16);
            // Inserts at the cursor. getSelectionStart is -1 when the input has no selection, and
            // Math.max turns that into position 0.
            item.setOnClickListener(v -> inputView.getText().insert(Math.max(0, inputView.getSelectionStart()), emoji));
            panel.addView(item);
        }
    }
}
