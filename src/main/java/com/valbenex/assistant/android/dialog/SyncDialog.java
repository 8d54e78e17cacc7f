/*
 * Shows a modal dialog that starts on a begin layout and can switch to a progress layout, where
 * callers push a percentage into a bar and a text label. The dialog ignores the back key and taps
 * outside it, so it closes only from code. Both show overloads mark the instance as shown. An
 * instance that reaches onActivityCreated unmarked removes itself from its FragmentManager, so one
 * the framework re-creates on its own does not reappear.
 */
package com.valbenex.assistant.android.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valbenex.assistant.android.R;

public class SyncDialog extends DialogFragment {

    private View mBeginLayout;
    private View mProgressLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressValue;
    /**
     * Stays true until a show overload runs; onActivityCreated reads it to decide whether to
     * remove this fragment.
     */
    private boolean removeUs = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, which happens
        // after this view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_sync, container);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (removeUs) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new ModalDialog(getActivity(), R.style.customize_dialog);
    }

    private void initView(View view) {
        mBeginLayout = view.findViewById(R.id.begin_layout);
        // Every new view starts in the begin state; showProgressLayout later swaps the two
        // layouts.
        mBeginLayout.setVisibility(View.VISIBLE);
        mProgressLayout = view.findViewById(R.id.progress_layout);
        mProgressLayout.setVisibility(View.GONE);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mProgressValue = (TextView) view.findViewById(R.id.progress_value);
    }

    public void showProgressLayout() {
        // Posted to the UI thread so callers on a worker thread can switch layouts; a call before
        // onCreateView finds the views null and does nothing.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBeginLayout == null || mProgressBar == null) {
                    return;
                }
                mBeginLayout.setVisibility(View.GONE);
                mProgressLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setProgress(int progress) {
        if (mProgressValue == null || mProgressBar == null) {
            return;
        }
        // For example 42 sets the label to "42%" and the bar to 42.
        mProgressValue.setText(progress + "%");
        mProgressBar.setProgress(progress);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        removeUs = false;
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        removeUs = false;
        super.show(manager, tag);
    }

    private static class ModalDialog extends Dialog {
        ModalDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public void onBackPressed() {
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCanceledOnTouchOutside(false);
        }
    }
}
