/*
 * Builds a spanned text for the view: a bullet span over the whole string in the view's current
 * text colour, plus an optional highlight colour over one character range, then sets it as the
 * text.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text with a bullet in front, part of which can be highlighted.
 */
public class BulletTextView extends AppCompatTextView {
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#FF6A00");

    public BulletTextView(Context context) {
        super(context);
    }

    public BulletTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BulletTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Highlights [start, end); an empty or invalid range highlights nothing.
     */
    public void setTextWithHighlight(String text, int start, int end) {
        if (text == null) text = "";
        SpannableString span = new SpannableString(text);
        // The bullet gap is half the text size, truncated to an int. For example, a 30 px text
        // size gives a 15 px gap.
        int gap = (int) (getTextSize() / 2);
        span.setSpan(new BulletSpan(gap, getCurrentTextColor()), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The range is checked against the text so setSpan never gets out-of-bounds indices. For
        // "abc", (1, 3) is highlighted, while (2, 4) and (2, 2) are not.
        if (start >= 0 && end > start && end <= text.length()) {
            span.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(span);
    }
}
