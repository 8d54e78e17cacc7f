/*
 * Collects a free-consultation question about one trip and submits it as a new ticket. The trip is
 * looked up by the uuid passed in, and the screen closes at once if none is found. A phone row
 * stays visible until the current user has a phone number and blocks submission while visible;
 * tapping it opens SetPhoneActivity, and onStart re-checks on return. On success the new ticket's
 * id is stored on the trip, an event is logged, the ticket thread opens and this screen finishes.
 */
package com.valbenex.assistant.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.user.SetPhoneActivity;
import com.valbenex.assistant.android.adapter.SimpleTextWatcher;
import com.valbenex.assistant.android.bean.SimpleCountry;
import com.valbenex.assistant.android.bean.SimpleTrip;
import com.valbenex.assistant.android.bean.Ticket;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.utils.ImageUrlUtils;

import java.util.HashMap;

public class FreeConsultActivity extends BaseActivity implements View.OnClickListener {

    private View mPhoneView;
    private EditText mContentEdit;
    private View mSubmitBtn;
    private SimpleTrip mTrip;

    private SimpleDraweeView mTripIconView;
    private TextView mTripTitleView;
    private ViewGroup mTripCountryLayout;

    public static void startAction(Activity activity, SimpleTrip trip) {
        Intent intent = new Intent(activity, FreeConsultActivity.class);
        // Only the uuid travels in the Intent; onCreate looks the trip up again through
        // App.sInstance.
        intent.putExtra("uuid", trip.getUuid());
        activity.startActivity(intent);
    }

    private TextWatcher mSubmitWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field rather than s, the same text; any character, even a space, enables
            // submit.
            if (!TextUtils.isEmpty(mContentEdit.getText()))
                mSubmitBtn.setEnabled(true);
            else mSubmitBtn.setEnabled(false);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTrip = App.sInstance.findTripByUuid(getIntent().getStringExtra("uuid"));

        // Returning before setContentView leaves no layout set for a trip that cannot be found.
        if (mTrip == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_free_consult);
    }

    @Override
    protected void initViews() {
        mPhoneView = findViewById(R.id.consult_phone);
        mContentEdit = (EditText) findViewById(R.id.consult_content);
        mSubmitBtn = findViewById(R.id.consult_submit);

        mContentEdit.addTextChangedListener(mSubmitWatcher);


        mTripIconView = (SimpleDraweeView) findViewById(R.id.trip_icon);
        mTripTitleView = (TextView) findViewById(R.id.trip_title);
        mTripCountryLayout = (ViewGroup) findViewById(R.id.trip_country_layout);

        mTripIconView.setImageURI(ImageUrlUtils.clipPic(mTrip.getIcon_url(), ImageUrlUtils.S.S));
        mTripTitleView.setText(mTrip.getTitle());

        // A trip without a country list simply shows no country labels.
        if (mTrip.getCountries() != null) {
            for (SimpleCountry country : mTrip.getCountries()) {
                ViewGroup group = (ViewGroup) View.inflate(this, R.layout.item_country, null);
                TextView t = (TextView) group.getChildAt(0);
                t.setText(country.getName());
                mTripCountryLayout.addView(group);
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again when returning from SetPhoneActivity, so a newly set phone hides the
        // row; nothing here shows it again once hidden.
        if (!TextUtils.isEmpty(App.sInstance.getCurrentUser().getPhone()))
            mPhoneView.setVisibility(View.GONE);
    }

    @Override
    protected void initEvents() {
        mPhoneView.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consult_phone:
                SetPhoneActivity.startAction(this);
                break;
            case R.id.consult_submit:
                submit();

                break;
        }
    }

    private void submit() {
        // Submission is gated on the row's visibility, which onStart keeps in step with the user's
        // phone.
        if (mPhoneView.getVisibility() == View.VISIBLE) {
            showToast(R.string.consult_no_phone_message);
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("trip_id", mTrip.getUuid());
            params.put("content", mContentEdit.getText().toString().trim());
            API.postTickets(params).enqueue(new HttpCallBack<Ticket>() {
                @Override
                public void onSuccess(Ticket object) {
                    // Records the new ticket's id on mTrip before opening the thread.
                    mTrip.setTicket_id(object.getId());
                    App.eventLog("logined_trigger_submited_free_consult_form");
                    AskDetailActivity.startAction(FreeConsultActivity.this, object);
                    // Finishing means Back from the thread skips the already submitted form.
                    finish();
                }
            });
        }
    }
}
