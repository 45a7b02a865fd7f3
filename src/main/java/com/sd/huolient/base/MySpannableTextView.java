/*
 * A TextView that, once laid out, cuts long text to fit three lines or 140 characters and appends
 * a clickable "...更多". Clicking it swaps in the full text followed by "...收起", which swaps back.
 * The two SpannableStrings each carry a span that points to the other, and LinkMovementMethod
 * makes those spans respond to taps. Only the constructor that takes attributes sets this up; the
 * one-argument constructor leaves the text as it is.
 */
package com.sd.huolient.base;

import androidx.annotation.Nullable;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class MySpannableTextView extends AppCompatTextView {

    public MySpannableTextView(Context context) {
        super(context, null);
    }

    public MySpannableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Posting lets layout run first so getWidth returns the real width; the text at that
        // moment is the one that gets cut.
        post(() -> setupExpandable());
    }

    /**
     * 设置可展开的文本
     */
    private void setupExpandable() {
        // The listener passed here does nothing, so clicks only swap the text.
        setExpandableText(getText().toString(), 140, MySpannableTextView.this, new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void setExpandableText(String textString, int maxFirstShowCharCount, TextView mTopTopicTextView, final OnClickListener listener) {
        //            基本样式   -----------------------------------------------------

        System.currentTimeMillis();
        if (mTopTopicTextView == null) {
            return;
        }

        //测量的工作. 一旦视图展示在屏幕上面了.那么这个视图一定有一个 宽度.
        int textWidth = mTopTopicTextView.getWidth();
        // Before layout the width is 0, so a fixed 1000 px is used for measuring.
        if (textWidth == 0) {
            textWidth = 1000;
        }
        //我计算完了之后的断点
        int ellipsisIndex = computeEllipsisIndex(mTopTopicTextView, textString, textWidth, 3);


        //第一种情况.  不需要折叠的情况.
        if (ellipsisIndex < 0 && textString.length() <= maxFirstShowCharCount) {
            mTopTopicTextView.setText(textString);
            return;
        }

        mTopTopicTextView.setMovementMethod(LinkMovementMethod.getInstance());

        //第二种情况.  显示 “更多”
        if (ellipsisIndex > maxFirstShowCharCount || ellipsisIndex < 0) {
        } else {
            // The cut point is the smaller of the character limit and the line-based index. For
            // example, 500 characters overflowing at index 120 cut at 120, while a 200-character
            // text that fits in three lines (-1) cuts at 140.
            maxFirstShowCharCount = ellipsisIndex;
        }

        String firstShowString = null;
        // Each branch takes the characters before the cut index; the character at that index
        // starts the hidden part.
        if (textString.charAt(maxFirstShowCharCount) == '\n') {
            firstShowString = textString.substring(0, maxFirstShowCharCount - 0);
        } else {
            if (maxFirstShowCharCount > 12) {
                firstShowString = textString.substring(0, maxFirstShowCharCount - 0);
            } else {
                firstShowString = textString.substring(0, maxFirstShowCharCount - 0);
            }
        }

        // Marks where the suffix starts so the span covers only "...更多".
        int tipStart = firstShowString.length();

        firstShowString = firstShowString + "..." + "更多";
        SpannableString tipSpans = new SpannableString(firstShowString);

        String tipToHideString = textString + "..." + "收起";
        SpannableString mSpannableMoreHideTip = new SpannableString(tipToHideString);

        // The collapse span covers "...收起" at the end of the full text and points to tipSpans.
        // That object gets its own span on the next line, so the two strings end up referring to
        // each other.
        mSpannableMoreHideTip.setSpan(new CollapseSpan(this, mTopTopicTextView, tipSpans, listener), textString.length(), tipToHideString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipSpans.setSpan(new ExpandSpan(this, mTopTopicTextView, mSpannableMoreHideTip, listener), tipStart, firstShowString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTopTopicTextView.setText(tipSpans);

    }

    /**
     * Lays the text out with a StaticLayout at the given width and with this view's line spacing.
     * If there are more lines than maxLines, it returns the start of the first hidden line minus
     * enough characters to make room for "...更多".
     */
    private int computeEllipsisIndex(TextView tv, String textString, int textViewWidth, final int maxLines) {

        final TextPaint textPaint = tv.getPaint();
        final StaticLayout staticLayout = new StaticLayout(textString, textPaint,
                textViewWidth, Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), false);

        int lines = staticLayout.getLineCount();

        if (lines > maxLines) {

            //超出部分第一行的起点
            final int lineStart = staticLayout.getLineStart(maxLines);
            final float eWidth = textPaint.measureText("...更多");

            //向前回退, 直到腾出 "...更多" 的宽度
            int e = 0;
            // Steps back one character at a time until the characters just before lineStart are at
            // least as wide as the suffix. For example, if the suffix is 40 px and each character
            // is 14 px, e reaches 3, so a line that starts at 90 gives a cut at 87.
            for (float w = 0f; w < eWidth; w = textPaint.measureText(textString, lineStart - e, lineStart)) {
                e++;
            }

            return lineStart - e;

        } else {
            // -1 tells the caller that no line-based cut is needed.
            return -1;
        }
    }

    /**
     * "...更多": shows the full text with its "...收起" (other) in the TextView.
     */
    static class ExpandSpan extends ClickableSpan {
        private final TextView textView;
        private final SpannableString other;
        private final OnClickListener listener;

        ExpandSpan(MySpannableTextView owner, TextView textView, SpannableString other, OnClickListener listener) {
            this.textView = textView;
            this.other = other;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            // Replacing the text switches to the other state; the listener, if any, is told
            // afterwards.
            textView.setText(other);
            if (listener != null) {
                listener.onClick(widget);
            }
        }
    }

    /**
     * "...收起": shows the cut text with its "...更多" (other) again.
     */
    static class CollapseSpan extends ExpandSpan {
        /**
         * Behaves like ExpandSpan; the separate type only marks the span that collapses the text.
         */
        CollapseSpan(MySpannableTextView owner, TextView textView, SpannableString other, OnClickListener listener) {
            super(owner, textView, other, listener);
        }
    }
}
