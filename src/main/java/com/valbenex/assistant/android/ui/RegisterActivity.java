package com.valbenex.assistant.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.MainActivity;
import com.valbenex.assistant.android.activity.guide.FirstGuideActivity;
import com.valbenex.assistant.android.adapter.SimpleTextWatcher;
import com.valbenex.assistant.android.adapter.TimerUpdateAdapter;
import com.valbenex.assistant.android.bean.User;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.utils.AppUtil;
import com.valbenex.assistant.android.utils.PrefUtils;
import com.valbenex.assistant.android.view.TimerButton;

import java.util.HashMap;

/**
 * Registers with a phone number, a verification code sent to it and a password (POST users),
 * then goes on as a logged-in user, like the social login does.
 */
public class RegisterActivity extends BaseActivity {

    public enum STARTTYPE {
        REGISTER
    }

    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private EditText mPasswordEdit;
    private TimerButton mGetCodeView;
    private View mSubmitView;

    public static void startAction(Activity activity, STARTTYPE type) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initViews() {
        mPhoneEdit = (EditText) findViewById(R.id.register_phone);
        mCodeEdit = (EditText) findViewById(R.id.register_code);
        mPasswordEdit = (EditText) findViewById(R.id.register_password);
        mGetCodeView = (TimerButton) findViewById(R.id.register_get_code);
        mSubmitView = findViewById(R.id.register_submit);
    }

    @Override
    protected void initEvents() {
        mGetCodeView.setOnTimerUpdateistener(new TimerUpdateAdapter(this, mGetCodeView, R.string.register_count_down_text_model));
        mPhoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mGetCodeView.setEnabled(!mGetCodeView.isRunning() && AppUtil.isMobileNumber(s.toString()));
            }
        });
        mGetCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                API.postCodes(mPhoneEdit.getText().toString()).enqueue(new HttpCallBack<Void>() {
                    @Override
                    public void onSuccess(Void object) {
                        mGetCodeView.start();
                    }
                });
            }
        });
        mSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
        String phone = mPhoneEdit.getText().toString();
        if (!AppUtil.isMobileNumber(phone)) {
            showToast(R.string.account_phone_msg);
            return;
        }
        if (TextUtils.isEmpty(mCodeEdit.getText()) || TextUtils.isEmpty(mPasswordEdit.getText())) {
            showToast(R.string.register_fill_all);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", mCodeEdit.getText().toString());
        params.put("password", mPasswordEdit.getText().toString());
        API.postUser(params).enqueue(new HttpCallBack<User>() {
            @Override
            public void onSuccess(User user) {
                App.sInstance.saveUser(user);
                App.sInstance.registerChannel();
                showToast(R.string.register_success);
                if (App.sInstance.isEmptyTrips() && PrefUtils.getInstance().isFirstOpen()) {
                    FirstGuideActivity.startAction(RegisterActivity.this);
                } else {
                    MainActivity.startAction(RegisterActivity.this);
                }
                finish();
            }
        });
    }
}
