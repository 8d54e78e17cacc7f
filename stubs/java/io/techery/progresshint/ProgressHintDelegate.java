// Stand-in for progresshint's ProgressHintDelegate: a small popup above the seek bar's thumb showing
// the hint adapter's text for the current progress, shown while the bar is shown (as progresshint's
// always-shown popup) and kept up to date when the progress or the adapter changes.
package io.techery.progresshint;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ProgressHintDelegate {
    private final android.widget.SeekBar mSeekBar;
    private SeekBarHintAdapter mHintAdapter;
    private PopupWindow mPopup;
    private TextView mHintView;

    public ProgressHintDelegate(android.widget.SeekBar seekBar) {
        mSeekBar = seekBar;
    }

    public void setHintAdapter(SeekBarHintAdapter adapter) {
        mHintAdapter = adapter;
        showPopup();
    }

    /**
     * Shows (or refreshes) the popup; while the bar is not shown in a window only the hint is computed.
     */
    public void showPopup() {
        String hint = getHint();
        if (mSeekBar.getWindowToken() == null || !mSeekBar.isShown()) {
            return;
        }
        if (mPopup == null) {
            float density = mSeekBar.getResources().getDisplayMetrics().density;
            int padding = (int) (6 * density);
            mHintView = new TextView(mSeekBar.getContext());
            mHintView.setTextColor(Color.WHITE);
            mHintView.setPadding(padding * 2, padding, padding * 2, padding);
            mHintView.setBackgroundDrawable(new ColorDrawable(0xCC333333));
            mPopup = new PopupWindow(mHintView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
            mPopup.setTouchable(false);
        }
        mHintView.setText(hint);
        mHintView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = mHintView.getMeasuredWidth();
        int height = mHintView.getMeasuredHeight();
        int track = mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight();
        int max = mSeekBar.getMax();
        int thumbX = mSeekBar.getPaddingLeft() + (max > 0 ? track * mSeekBar.getProgress() / max : 0);
        int x = thumbX - width / 2;
        int y = -(mSeekBar.getHeight() + height);
        if (mPopup.isShowing()) {
            mPopup.update(mSeekBar, x, y, width, height);
        } else {
            mPopup.showAsDropDown(mSeekBar, x, y);
        }
    }

    void hidePopup() {
        if (isPopupShowing()) {
            mPopup.dismiss();
        }
    }

    private boolean isPopupShowing() {
        return mPopup != null && mPopup.isShowing();
    }

    private String getHint() {
        int progress = mSeekBar.getProgress();
        return mHintAdapter == null ? String.valueOf(progress) : mHintAdapter.getHint(mSeekBar, progress);
    }

    public interface SeekBarHintAdapter {
        String getHint(android.widget.SeekBar seekBar, int progress);
    }
}
