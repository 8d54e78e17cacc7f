/*
 * Shows an update prompt that offers only an update button and an exit button, and that neither
 * the back key nor a touch outside can close. The caller supplies the update response, whose
 * version and change log fill the message, and an optional listener that gets the dialog on either
 * button. Without a listener, both buttons just dismiss the dialog.
 */
package com.valbenex.assistant.android.dialog;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.umeng.update.UpdateResponse;
import com.valbenex.assistant.android.R;

/**
 * 强制更新对话框，不响应back键
 */
public class ForcedUpdateDialog extends Dialog {

    /**
     * Read only in initView, so it must be non-null by the time the dialog is first shown, since
     * its version and updateLog are joined into the message.
     */
    private UpdateResponse mResponse;
    private DialogListener mListener;

    public ForcedUpdateDialog(Context context, UpdateResponse response,
                              DialogListener listener) {
        super(context);
        mResponse = response;
        mListener = listener;
    }

    public ForcedUpdateDialog(Application context, UpdateResponse response, DialogListener listener) {
        super(context);
        mResponse = response;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests made
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View rootView = layoutInflater.inflate(R.layout.dialog_forced_update, null, false);
        setContentView(rootView);
        initView(rootView);

        setCanceledOnTouchOutside(false);
    }

    private void initView(View rootView) {
        View update = rootView.findViewById(R.id.btn_update);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the dialog stays open unless onAccept dismisses it itself.
                if (mListener != null) {
                    mListener.onAccept(ForcedUpdateDialog.this);
                } else {
                    ForcedUpdateDialog.this.dismiss();
                }
            }
        });
        View exit = rootView.findViewById(R.id.btn_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRefuse(ForcedUpdateDialog.this);
                } else {
                    ForcedUpdateDialog.this.dismiss();
                }
            }
        });

        // Looked up through the dialog rather than rootView, which works only because
        // setContentView already ran in onCreate.
        TextView content = (TextView) findViewById(R.id.umeng_update_content);
        content.setText(getContext().getString(R.string.UMNewVersion) + mResponse.version + "\n \n"
                + getContext().getString(R.string.UMUpdateContent) + "\n" + mResponse.updateLog);
    }

    /**
     * Left empty so the back key does nothing; together with setCanceledOnTouchOutside(false), the
     * two buttons are the only way out.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 弹窗监听回调
     */
    public interface DialogListener {

        /**
         * 接受按钮事件
         *
         * @param dialog
         */
        void onAccept(Dialog dialog);

        /**
         * 拒绝按钮事件
         *
         * @param dialog
         */
        void onRefuse(Dialog dialog);
    }
}
