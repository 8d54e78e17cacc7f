// Stand-in for progresshint's SeekBar: an android.widget.SeekBar with a hint popup (see
// ProgressHintDelegate), shown while the bar is shown and refreshed as the progress changes.
package io.techery.progresshint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SeekBar extends android.widget.SeekBar {
    private ProgressHintDelegate mHintDelegate;
    private OnSeekBarChangeListener mUserListener;

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHintDelegate = new ProgressHintDelegate(this);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                mHintDelegate.showPopup();
                if (mUserListener != null) {
                    mUserListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                mHintDelegate.showPopup();
                if (mUserListener != null) {
                    mUserListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                if (mUserListener != null) {
                    mUserListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    public ProgressHintDelegate getHintDelegate() {
        return mHintDelegate;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mUserListener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (mHintDelegate != null && visibility != VISIBLE) {
            mHintDelegate.hidePopup();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mHintDelegate != null) {
            mHintDelegate.hidePopup();
        }
        super.onDetachedFromWindow();
    }
}
