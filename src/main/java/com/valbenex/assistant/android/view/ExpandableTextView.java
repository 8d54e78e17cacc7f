/*
 * TextView that toggles between three lines with an ellipsis at the end and its full text. setText
 * and onClick both raise mRelayout. The next onMeasure then measures with no line limit to count
 * the lines, sets clickability, and measures again capped at three lines when the text is long and
 * collapsed. Other measure passes keep the current max lines.
 */
package com.valbenex.assistant.android.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Text that shows its first lines only and opens in full on a tap (a second tap closes it again).
 * Short text that fits those lines is not clickable, so taps reach the row under it. New text
 * starts collapsed.
 */
public class ExpandableTextView extends AppCompatTextView implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 3;

    private boolean mCollapsed = true;
    /**
     * Raised whenever the text or the collapsed state changes and cleared by onMeasure, so the
     * double measure runs once per change.
     */
    private boolean mRelayout = true;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(this);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // New text always starts collapsed, even when the previous text was expanded.
        mCollapsed = true;
        mRelayout = true;
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mRelayout) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mRelayout = false;
        // Measured in full first, to learn whether the text needs more than the collapsed lines.
        setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: text that takes five lines at this width becomes clickable and, while
        // collapsed, is measured again at three lines. Text of two lines stays as it is and is not
        // clickable.
        boolean expandable = getLineCount() > COLLAPSED_LINES;
        setClickable(expandable);
        if (expandable && mCollapsed) {
            setMaxLines(COLLAPSED_LINES);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onClick(View v) {
        mCollapsed = !mCollapsed;
        mRelayout = true;
        // requestLayout brings onMeasure back with mRelayout raised, and there the new state takes
        // effect.
        requestLayout();
    }
}
