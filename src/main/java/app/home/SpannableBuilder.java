package app.home;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Helper class for building {@link SpannableStringBuilder} easily.
 */
public class SpannableBuilder extends SpannableStringBuilder {
    /**
     * Flags for every span this builder applies. setSpanFlags affects only spans applied after the
     * call.
     */
    private int spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

    /**
     * A functional interface that is responsible for providing a span. The result of
     * {@code provide()} will be applied as a span to all matches while using {@link
     * SpannableBuilder#spanAllMatches(CharSequence, SpanProvider)} method.
     */
    public interface SpanProvider {
        /** Return an object that will be applied to all found matches as a span. */
        Object provide();
    }

    public SpannableBuilder() {
        super("");
    }

    public SpannableBuilder(CharSequence text) {
        super(text);
    }

    public SpannableBuilder(CharSequence text, Object span) {
        super(text);
        applySpan(span, 0, text.length());
    }

    /**
     * Each span covers the whole initial text.
     */
    public SpannableBuilder(CharSequence text, Object... spans) {
        super(text);
        for (Object span : spans) {
            applySpan(span, 0, length());
        }
    }

    private void applySpan(Object span, int start, int end) {
        setSpan(span, start, end, spanFlags);
    }

    /** Creates a SpannableString from the given text with a span applied. */
    public static SpannableString createSpannedText(CharSequence text, Object span) {
        // The static helpers always use SPAN_EXCLUSIVE_EXCLUSIVE and ignore setSpanFlags.
        SpannableString result = new SpannableString(text);
        result.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * Creates a SpannableString from the given text to which all the given spans are applied in
     * the given order.
     */
    public static SpannableString createSpannedTextWithSpans(CharSequence text, Object... spans) {
        SpannableString spannableString = new SpannableString(text);
        for (Object span : spans) {
            spannableString.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /** Append a piece of text without any spans applied to it. */
    @Override
    public SpannableBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    /**
     * Appends a dot followed by the given text, with the {@link android.text.style.ImageSpan}
     * applied to the dot only.
     */
    public SpannableBuilder appendImage(CharSequence text, ImageSpan imageSpan) {
        append("." + text);
        // The span covers only the dot. Appending "ab" at length 4 gives ".ab", and the span runs
        // from 4 to 5.
        applySpan(imageSpan, length() - ("." + text).length(), length() - ("." + text).length() + 1);
        return this;
    }

    /** Appends a piece of text with a single span applied to it. */
    public SpannableBuilder appendSpan(CharSequence text, Object span) {
        append(text);
        // The span range is exactly the appended text, from the old length to the new one.
        applySpan(span, length() - text.length(), length());
        return this;
    }

    /** Appends a piece of text with multiple spans applied to it in the given order. */
    public SpannableBuilder appendSpans(CharSequence text, Object... spans) {
        append(text);
        for (Object span : spans) {
            applySpan(span, length() - text.length(), length());
        }
        return this;
    }

    /** Appends a piece of text without any span applied to it. */
    @Deprecated
    public SpannableBuilder appendText(CharSequence text) {
        append(text);
        return this;
    }

    /** Applies a new span to every occurrence of the provided text. */
    public SpannableBuilder spanAllMatches(CharSequence text, SpanProvider getSpan) {
        int startIndex = 0;
        while (startIndex != -1) {
            // Matches never overlap: searching "aa" in "aaa" spans only 0 to 2.
            startIndex = this.toString().indexOf(text.toString(), startIndex);

            if (startIndex != -1) {
                // provide() is called once per match, because setting the same span object again
                // moves it instead of adding a second copy.
                applySpan(getSpan.provide(), startIndex, startIndex + text.length());
                startIndex += text.length();
            }
        }

        return this;
    }

    public void setSpanFlags(int flag) {
        spanFlags = flag;
    }
}
