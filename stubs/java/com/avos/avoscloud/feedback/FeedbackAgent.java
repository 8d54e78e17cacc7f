// Stand-in for LeanCloud's FeedbackAgent (the feedback service is not rebuilt): one thread in
// memory, shown by the stand-in ThreadActivity.
package com.avos.avoscloud.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FeedbackAgent {
    private static final FeedbackThread sDefaultThread = new FeedbackThread();

    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void sync() {
        Log.i("FeedbackAgent", "sync: nothing to fetch");
    }

    public FeedbackThread getDefaultThread() {
        return sDefaultThread;
    }

    public void startDefaultThreadActivity() {
        Intent intent = new Intent(mContext, ThreadActivity.class);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
}
