/*
 * Lets the user edit their profile: name, gender, region, birthdate and phone. The current user
 * from App.sInstance fills the views in initEvents, and its phone, gender, birthdate and region
 * are read again in each onStart. The phone row opens SetPhoneActivity, while gender, region and
 * birthdate come from SexPopupWindow, PlacePopupWindow and DatePickerDialog. These pickers write
 * to their labels, and the region picker also writes to the province, city and county fields.
 * Saving sends every value to updateUser, and only when the request succeeds are the values copied
 * onto the shared user object before the screen finishes.
 */
package com.valbenex.assistant.android.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.User;
import com.valbenex.assistant.android.dialog.PlacePopupWindow;
import com.valbenex.assistant.android.dialog.SexPopupWindow;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 账户
     */
    private EditText mAccountName;
    /**
     * Clickable rows that open the phone screen or a picker; the TextViews below show the chosen
     * values.
     */
    private RelativeLayout mAccountPhoneClick;
    private RelativeLayout mAccountMaleClick;
    private RelativeLayout mAccountPlaceClick;
    private RelativeLayout mAccountBirthClick;
    private TextView mAccountPhone;
    private TextView mAccountMale;
    private TextView mAccountPlace;
    private TextView mAccountBirth;

    /**
     * The shared current-user object. A successful save writes the edits into it, so anything else
     * that reads this object sees them.
     */
    private User user;
    /**
     * Region parts, first taken from the user and then replaced by picker choices; they are sent
     * on save even when null.
     */
    private String provinceText;
    private String cityText;
    private String countyText;

    /**
     * 选择性别对话框
     */
    private SexPopupWindow mSexPopupWindow;

    /**
     * Last picked date in unpadded year-month-day form; save reads the label rather than this
     * field.
     */
    private String mDate;
    private DatePickerDialog datePickerDialog;

    /**
     * Value sent as the "gender" parameter; the constant names match the "male" string stored on
     * User.
     */
    public enum GENDER {
        male, female
    }

    public static void startAction(Context activity) {
        Intent intent = new Intent(activity, AccountActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

    }

    @Override
    protected void initViews() {
        mAccountName = (EditText) findViewById(R.id.et_account_name);
        mAccountPhoneClick = (RelativeLayout) findViewById(R.id.account_phone_click);
        mAccountMaleClick = (RelativeLayout) findViewById(R.id.account_male_click);
        mAccountPlaceClick = (RelativeLayout) findViewById(R.id.account_place_click);
        mAccountBirthClick = (RelativeLayout) findViewById(R.id.account_birth_click);

        mAccountPhone = (TextView) findViewById(R.id.account_phone);
        mAccountMale = (TextView) findViewById(R.id.account_male);
        mAccountPlace = (TextView) findViewById(R.id.account_place);
        mAccountBirth = (TextView) findViewById(R.id.account_birth);

    }

    @SuppressLint({"SimpleDateFormat", "SetTextI18n"})
    @Override
    protected void initEvents() {

        // Assumes a logged-in user, because the result is used right away without a null check.
        user = App.sInstance.getCurrentUser();

        mAccountName.setText(user.getName());

        mAccountPhone.setText(user.getPhone());

        if (user.getGender() != null) {
            // Any stored gender other than "male" is shown as female.
            mAccountMale.setText(user.getGender().equals("male") ? getString(R.string.gender_male) : getString(R.string.gender_female));
        }

        // The region shows only when all three parts are non-empty, joined by two spaces.
        if (!TextUtils.isEmpty(user.getProvince()) && !TextUtils.isEmpty(user.getCity()) && !TextUtils.isEmpty(user.getCounty())) {
            mAccountPlace.setText(user.getProvince() + "  " + user.getCity() + "  " + user.getCounty());
        }

        mAccountBirth.setText(user.getBirthdate());

        mAccountPhoneClick.setOnClickListener(this);
        mAccountMaleClick.setOnClickListener(this);
        mAccountPlaceClick.setOnClickListener(this);
        mAccountBirthClick.setOnClickListener(this);

        provinceText = user.getProvince();
        cityText = user.getCity();
        countyText = user.getCounty();

        // The calendar starts at today and is replaced by the parsed birthdate when one exists; if
        // parsing fails, the error is printed and the picker opens at today.
        Calendar calendar = Calendar.getInstance();
        if (user != null && !TextUtils.isEmpty(user.getBirthdate())) {
            try {
                calendar.setTime(new SimpleDateFormat("yy-MM-dd").parse(user.getBirthdate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year,
                                          int month, int day) {
                        // The picker's month is zero-based like the Calendar.MONTH it was given,
                        // so 1 is added. Parts are not zero-padded, so year 1990, month 2, day 7
                        // becomes "1990-3-7".
                        mDate = year + "-" + (month + 1) + "-" + day;
                        mAccountBirth.setText(mDate);
                    }

                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), false);
        // Selectable years are limited to 1930–2030, and tapping a day does not close the dialog
        // by itself.
        datePickerDialog.setYearRange(1930, 2030);
        datePickerDialog.setCloseOnSingleTapDay(false);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No validation runs here; every current value is sent as it is.
        if (item.getItemId() == R.id.menu_save) {
            Map<String, Object> params = new HashMap<>();
            // 姓名
            params.put("name", mAccountName.getText().toString());

            // 性别
            if (mAccountMale.getText() != null && mAccountMale.getText().length() > 0) {
                String sex = getResources().getString(R.string.gender_male);
                params.put("gender", mAccountMale.getText().toString().equals(sex) ? GENDER.male : GENDER.female);
            }

            //国家
            params.put("country", getString(R.string.place_china));

            //省
            params.put("province", provinceText);

            //市
            params.put("city", cityText);

            //区
            params.put("county", countyText);


            // 生日
            params.put("birthdate", mAccountBirth.getText().toString());

            // 电话号码
            params.put("phone", mAccountPhone.getText().toString());


            // The response body is ignored; success alone triggers the local update.
            API.updateUser(user.getId(), params)
                    .enqueue(new HttpCallBack() {
                        @Override
                        public void onSuccess(Object object) {
                            // The user object changes only after the server accepts the update; if
                            // the request fails, the object stays as it was and the screen stays
                            // open.
                            user.setName(mAccountName.getText().toString());

                            user.setPhone(mAccountPhone.getText().toString());

                            user.setBirthdate(mAccountBirth.getText().toString());

                            user.setProvince(provinceText);
                            user.setCity(cityText);
                            user.setCounty(countyText);

                            // Same label-to-gender mapping as in the request, but stored as the
                            // "male"/"female" string.
                            if (mAccountMale.getText().length() > 0) {
                                String gender = mAccountMale.getText().toString().equals(getString(R.string.gender_male)) ? "male" : "female";
                                user.setGender(gender);
                            }
                            finish();
                        }
                    });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        // Re-reads phone, birthdate, gender and region from the shared user object, so changes
        // made to it while another screen was in front show up on return.
        mAccountBirth.setText(user.getBirthdate());

        mAccountPhone.setText(user.getPhone());

        if (user.getGender() != null) {
            mAccountMale.setText(user.getGender().equals("male") ? getString(R.string.gender_male) : getString(R.string.gender_female));
        }

        if (!TextUtils.isEmpty(user.getProvince()) && !TextUtils.isEmpty(user.getCity()) && !TextUtils.isEmpty(user.getCounty())) {
            mAccountPlace.setText(user.getProvince() + "  " + user.getCity() + "  " + user.getCounty());
        }
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the clicks on the four rows registered in initEvents.
        switch (v.getId()) {
            case R.id.account_phone_click:
                SetPhoneActivity.startAction(this);
                break;
            case R.id.account_male_click:
                // A new popup is made on every tap; it is kept in a field so onBackPressed can
                // close it.
                mSexPopupWindow = new SexPopupWindow(this);
                mSexPopupWindow.setSelectChangeListener(new SexPopupWindow.OnSelectChangeListener() {
                    @Override
                    public void onChange(String sexName) {
                        mAccountMale.setText(sexName);
                    }
                });
                // Anchored to mAccountName only to get a window token; it appears at the bottom of
                // the window.
                mSexPopupWindow.showAtLocation(mAccountName, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.account_place_click:
                hideIME();
                PlacePopupWindow popupWindow = new PlacePopupWindow(this);
                popupWindow.setSelectChangeListener(new PlacePopupWindow.OnSelectChangeListener() {
                    @Override
                    public void onChange(String provinceName, String cityName, String countyName) {
                        provinceText = provinceName;
                        cityText = cityName;
                        countyText = countyName;
                        mAccountPlace.setText(provinceText + "  " + cityText + "  " + countyText);
                    }
                });
                // Preselects from the current parts, or falls back to the user's stored region
                // when any part is null.
                if (provinceText != null && cityText != null && countyText != null) {
                    popupWindow.setSelected(provinceText, cityText, countyText);
                } else if (user != null && user.getProvince() != null && user.getCity() != null && user.getCounty() != null) {
                    popupWindow.setSelected(user.getProvince(), user.getCity(), user.getCounty());
                }
                popupWindow.showAtLocation(mAccountName, Gravity.BOTTOM, 0, 0);
                break;

            case R.id.account_birth_click:
                // Reuses the dialog built in initEvents, so it opens at the stored birthdate or
                // today, not at a date picked earlier.
                datePickerDialog.show(getSupportFragmentManager(), "datepicker");
                break;
            default:
                break;
        }
    }

    /**
     * Same keyboard-hiding rule as elsewhere: it acts only when a focused view with a window token
     * exists.
     */
    private void hideIME() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open gender popup first; the region popup is not tracked here, so Back
        // never takes this branch for it.
        if (mSexPopupWindow != null && mSexPopupWindow.isShowing()) {
            mSexPopupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

}
