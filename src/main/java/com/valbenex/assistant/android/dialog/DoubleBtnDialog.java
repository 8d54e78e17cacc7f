/*
 * An abstract two-button confirmation dialog. The constructors only store the title, message and
 * button labels; onCreate inflates dialog_double_btn and copies them into the views, hiding the
 * title when none was given. The dismiss button closes the dialog, while the confirm button only
 * calls the subclass's onConfirmClick.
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

public abstract class DoubleBtnDialog extends Dialog {

    private String mTitleText;
    private String mDismissText;
    private String mConfirmText;
    private String mMessageText;
    private TextView mTitleView;
    private TextView mMessageView;
    private Button mGotBtn;
    private Button mConfirmBtn;

    /**
     * With this constructor mTitleText stays null, so initViews hides the title view.
     */
    public DoubleBtnDialog(Context context, String messageText, String dismissText, String confirmText) {
        super(context);
        this.mMessageText = messageText;
        this.mDismissText = dismissText;
        this.mConfirmText = confirmText;
    }

    public DoubleBtnDialog(Context context, String titleText, String messageText, String dismissText, String confirmText) {
        super(context);
        this.mTitleText = titleText;
        this.mMessageText = messageText;
        this.mDismissText = dismissText;
        this.mConfirmText = confirmText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getContext(), R.layout.dialog_double_btn, null);
        setContentView(view);
        initViews(view);
        initEvents();
    }

    private void initViews(View view) {
        mTitleView = (TextView) view.findViewById(R.id.dialog_title);
        mMessageView = (TextView) view.findViewById(R.id.dialog_content_text);
        mGotBtn = (Button) view.findViewById(R.id.dialog_got_btn);
        mConfirmBtn = (Button) view.findViewById(R.id.dialog_confirm_btn);
        // TextUtils.isEmpty treats both null and "" as no title, so an empty title acts like the
        // three-text constructor.
        if (TextUtils.isEmpty(mTitleText)) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(mTitleText);
        }
        mMessageView.setText(mMessageText);
        mGotBtn.setText(mDismissText);
        mConfirmBtn.setText(mConfirmText);
    }

    private void initEvents() {
        // A touch outside does not close this dialog, unlike the other dialogs here that enable
        // it.
        setCanceledOnTouchOutside(false);
        mGotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismiss here: the dialog stays open after confirm unless onConfirmClick
                // closes it.
                onConfirmClick();
            }
        });
    }

    /**
     * Runs on every tap of the confirm button, which can happen more than once while the dialog is
     * showing.
     */
    public abstract void onConfirmClick();
}
