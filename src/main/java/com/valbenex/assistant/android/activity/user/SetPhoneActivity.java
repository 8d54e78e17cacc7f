/*
 * Binds or changes the current user's phone number in two steps: the user requests a verification
 * code for the typed number, then saves the number together with that code. Text watchers keep the
 * code button enabled only for a plausible mobile number, and keep the isClick flag in step with
 * whether both fields hold text. The save menu item sends the pair to the server and, on success,
 * writes the number into the in-memory current user.
 */
package com.valbenex.assistant.android.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.SimpleTextWatcher;
import com.valbenex.assistant.android.adapter.TimerUpdateAdapter;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.utils.AppUtil;
import com.valbenex.assistant.android.view.TimerButton;

import java.util.HashMap;

public class SetPhoneActivity extends BaseActivity {

    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private TimerButton mGetCodeView;

    /**
     * True only when both the phone and code fields are non-empty; it is refreshed on every edit
     * of either field and read by the save menu item.
     */
    private boolean isClick = false;

    public static void startAction(Activity activity) {
        Intent intent = new Intent(activity, SetPhoneActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_phone);

        // A user who already has a phone sees the update title instead of the layout's default.
        if (App.sInstance.getCurrentUser() != null
                && !TextUtils.isEmpty(App.sInstance.getCurrentUser().getPhone())) {
            setTitle(R.string.title_activity_update_phone);
        }
    }

    @Override
    protected void initViews() {
        mPhoneEdit = (EditText) findViewById(R.id.check_phone);
        mCodeEdit = (EditText) findViewById(R.id.check_code);

        mGetCodeView = (TimerButton) findViewById(R.id.check_get_code);

        if (App.sInstance.getCurrentUser().getPhone() != null) {
            mPhoneEdit.setText(App.sInstance.getCurrentUser().getPhone());
        }
    }

    @Override
    protected void initEvents() {
        mGetCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode(mPhoneEdit.getText().toString());
            }
        });
        // Renders the button's count-down using the register count-down text pattern.
        mGetCodeView.setOnTimerUpdateistener(new TimerUpdateAdapter(this, mGetCodeView, R.string.register_count_down_text_model));

        TextWatcher submitWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                isClick = checkSubmit();
            }
        };

        mPhoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only for exactly 11 characters that pass isMobileNumber
                // while no count-down runs; anything else, such as 10 digits or a running timer,
                // disables it.
                if (s.length() == 11 && !mGetCodeView.isRunning()
                        && AppUtil.isMobileNumber(s.toString())) {
                    mGetCodeView.setEnabled(true);
                } else {
                    mGetCodeView.setEnabled(false);
                }

            }
        });
        // The phone field carries two watchers, the button toggle above and this submit check, and
        // both fire on each edit.
        mPhoneEdit.addTextChangedListener(submitWatcher);
        mCodeEdit.addTextChangedListener(submitWatcher);
    }

    private boolean checkSubmit() {
        return !TextUtils.isEmpty(mPhoneEdit.getText())
                && !TextUtils.isEmpty(mCodeEdit.getText());

    }


    private void getCode(String phone) {
        // The count-down starts only after the server accepts the request, so a failed request
        // leaves the button usable.
        API.postCodes(phone).enqueue(new HttpCallBack<Void>() {
            @Override
            public void onSuccess(Void object) {
                mGetCodeView.start();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_set_phone, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            // The menu click is consumed whether or not anything is sent; with an empty field only
            // the add_place_full message appears.
            if (isClick) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("phone", mPhoneEdit.getText().toString());
                params.put("code", mCodeEdit.getText().toString());
                API.updatePhone(App.sInstance.getCurrentUser().getId(), params).enqueue(new HttpCallBack<Void>() {
                    @Override
                    public void onSuccess(Void object) {
                        showToast(R.string.verify_success);
                        // The number is read from the field again when the response arrives, not
                        // captured when the request was sent.
                        App.sInstance.getCurrentUser().setPhone(mPhoneEdit.getText().toString());
                    }
                });
            } else {
                showToast(R.string.add_place_full);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
