// Small working replacement for Flipboard's BottomSheetLayout (bottomsheet library, not served):
// a FrameLayout that wraps the screen's content and shows a sheet view at its bottom over a dimmed
// backdrop; a tap on the backdrop dismisses the sheet. No drag gestures or peek states.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {

    public interface OnSheetDismissedListener {
        void onDismissed(BottomSheetLayout bottomSheetLayout);
    }

    private View mDimView;
    private View mSheetView;
    private OnSheetDismissedListener mDismissedListener;

    /**
     * This stub has only the constructor used when inflating from XML; the library's
     * BottomSheetLayout also has a Context-only constructor.
     */
    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the view as the sheet, replacing any sheet already shown. */
    public void showWithSheetView(View sheetView, OnSheetDismissedListener listener) {
        if (isSheetShowing()) {
            dismissSheet();
        }
        mDimView = new View(getContext());
        mDimView.setBackgroundColor(0x80000000);
        mDimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(mDimView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (sheetView.getParent() instanceof ViewGroup) {
            ((ViewGroup) sheetView.getParent()).removeView(sheetView);
        }
        mSheetView = sheetView;
        mDismissedListener = listener;
        addView(sheetView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public boolean isSheetShowing() {
        return mSheetView != null;
    }

    public View getSheetView() {
        return mSheetView;
    }

    /**
     * This stub removes the views and calls the listener at once, whereas the library first
     * animates the sheet off screen and calls its dismissed listeners when that animation ends.
     */
    public void dismissSheet() {
        if (mSheetView == null) {
            return;
        }
        removeView(mSheetView);
        removeView(mDimView);
        mSheetView = null;
        mDimView = null;
        OnSheetDismissedListener listener = mDismissedListener;
        mDismissedListener = null;
        if (listener != null) {
            listener.onDismissed(this);
        }
    }
}
