/*
 * A titleless dialog with one button, labelled from the string resource id given to the
 * constructor. Subclasses supply onDelBtnClick, which the button runs before the dialog closes
 * itself.
 */
package com.valbenex.assistant.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.valbenex.assistant.android.R;

public abstract class DelDialog extends Dialog {

    private int mTextId;
    private Button mDelBtn;

    public DelDialog(Context context, int textId) {
        super(context);
        this.mTextId = textId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(getContext(), R.layout.dialog_del_trip, null);
        setContentView(view);
        mDelBtn = (Button) view.findViewById(R.id.del_btn);
        // setText(int) reads mTextId as a string resource id, so the constructor argument must be
        // one.
        mDelBtn.setText(mTextId);
        mDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subclass action runs first and the dialog is dismissed only after it
                // returns.
                onDelBtnClick();
                dismiss();
            }
        });
    }

    public abstract void onDelBtnClick();
}
