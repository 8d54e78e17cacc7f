/*
 * Displays the string passed in the text extra in a scrollable view; tapping the text returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.valbenex.assistant.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.framework.BaseActivity;

public class TextActivity extends BaseActivity {

    public static void startAction(Activity activity, String text) {
        Intent intent = new Intent(activity, TextActivity.class);
        intent.putExtra("text", text);
        // Uses request code 0. The caller gets RESULT_OK only through a tap on the text, so
        // leaving any other way, such as Back, yields no OK result.
        activity.startActivityForResult(intent, 0);
    }

    private String mContentText;
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContentText = getIntent().getStringExtra("text");

        setContentView(R.layout.activity_text);

    }

    @Override
    protected void initViews() {

        mTextView = (TextView) findViewById(R.id.textView);
        // ScrollingMovementMethod lets text longer than the view scroll inside it.
        mTextView.setMovementMethod(new ScrollingMovementMethod());
        mTextView.setText(mContentText);
    }

    @Override
    protected void initEvents() {
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
