package com.valbenex.assistant.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valbenex.assistant.android.R;

public class EllipsizingTextView extends TextView {
    private CharSequence mEllipsis = "...";
    /**
     * Left without an initializer, which would run after the parent constructor and overwrite a
     * max lines value from the layout; init() sets the default 3 when none was given.
     */
    private int mMaxLines;
    /**
     * Set when the text changes from outside; the next draw truncates it once.
     */
    private boolean mStale;

    public EllipsizingTextView(Context context) {
        super(context);
        init();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    private void init() {
        mEllipsis = Html.fromHtml(getContext().getString(R.string.schesule_more_info));
        if (mMaxLines == 0) {
            mMaxLines = 3;
        }
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // Stored because getMaxLines returns this field.
        this.mMaxLines = maxlines;
    }

    @Override
    public int getMaxLines() {
        return mMaxLines;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before,
                                 int after) {
        super.onTextChanged(text, start, before, after);
        // Truncated at the next draw, when the layout matches the new text.
        mStale = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Turns off the built-in ellipsizing so that only resetText truncates.
        super.setEllipsize(null);
        if (mStale) {
            resetText();
        }
        super.onDraw(canvas);
    }

    public void resetText() {
        int maxLines = mMaxLines;
        CharSequence text = "";
        int lineCount = getLineCount();
        if (lineCount > maxLines) {
            int lineEndIndex = getLayout().getLineEnd(maxLines - 1);
            text = TextUtils.concat(getText().subSequence(0, Math.max(0, lineEndIndex - mEllipsis.length())), " ");
            setText(text);
            append(Html.fromHtml(getContext().getString(R.string.schesule_more_info)));
        }
        // The setText and append above mark the text stale again; their result is not truncated
        // twice.
        mStale = false;
    }

    /**
     * Ignored so that no caller can turn built-in ellipsizing back on.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
    }
}
