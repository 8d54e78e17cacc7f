/*
 * Dialog with a message and one button, used directly and as the base of RushSuccessDialog. The
 * message and the button text are stored at construction and applied in onCreate. The button runs
 * the optional listener and then dismisses the dialog.
 */
package com.valbenex.assistant.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valbenex.assistant.android.R;

public class SingleBtnDialog extends Dialog {

    private String mMessage;
    private String mBtnText;

    private Button mGotBtn;
    private View.OnClickListener mListener;

    public SingleBtnDialog(Context context, String message) {
        super(context);
        this.mMessage = message;
    }

    public SingleBtnDialog(Context context, String message, String btnText) {
        super(context);
        this.mMessage = message;
        this.mBtnText = btnText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getContext(), R.layout.dialog_single_btn, null);
        setContentView(view);
        initViews(view);
        initEvents();
    }

    private void initViews(View view) {
        TextView messageView = (TextView) view.findViewById(R.id.dialog_content_text);
        mGotBtn = (Button) view.findViewById(R.id.dialog_got_btn);
        // Null or empty button text keeps the label defined in the layout.
        if (!TextUtils.isEmpty(mBtnText)) {
            mGotBtn.setText(mBtnText);
        }
        messageView.setText(mMessage);
    }

    private void initEvents() {
        setCanceledOnTouchOutside(true);

        // mListener is read at click time, so setOnBtnClickListener takes effect whether it is
        // called before or after show. Dismissal follows the listener whether or not one is set.
        mGotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    public void setOnBtnClickListener(View.OnClickListener l) {
        mListener = l;
    }
}
