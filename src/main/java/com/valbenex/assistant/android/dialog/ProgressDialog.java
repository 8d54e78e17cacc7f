/*
 * Progress dialog that shows a percentage, a bar and a stage label chosen from the value. Back
 * presses and outside touches are both ignored, so it closes only through calls made in code.
 */
package com.valbenex.assistant.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valbenex.assistant.android.R;

public class ProgressDialog extends Dialog {

    private TextView mValueView;
    private ProgressBar mProgressBar;
    private TextView mTextView;

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getContext(), R.layout.dialog_process, null);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        initViews(view);
    }

    @Override
    public void onBackPressed() {
        //防止用户手动打断生成过程
    }

    private void initViews(View view) {
        mValueView = (TextView) view.findViewById(R.id.progress_value);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mTextView = (TextView) view.findViewById(R.id.progress_text);
    }

    /**
     * Views are looked up in onCreate, so call this only after the dialog has been shown. The
     * stage label follows the range: up to 10 is read_album, 11–20 is filter_photo, 21–80 is
     * process and 81–100 is generate. For example, 15 gives filter_photo and 95 gives generate.
     * Values above 100 keep the previous label but still update the number and the bar, and
     * negative values fall in the first range.
     */
    public void setProgress(int value) {
        mValueView.setText(value + "%");
        if (value <= 10) {
            mTextView.setText(R.string.read_album);
        } else if (value <= 20) {
            mTextView.setText(R.string.filter_photo);
        } else if (value <= 80) {
            mTextView.setText(R.string.process);
        } else if (value <= 100) {
            mTextView.setText(R.string.generate);
        }
        mProgressBar.setProgress(value);
    }
}
