/*
 * Lets the user create a new consignee address or edit an existing one. When started with a
 * PlaceDetail under the "detail" extra, it fills the form from it and runs in edit mode; without
 * the extra it creates a new address. The province, city and county are held in three string
 * fields, set either from the extra or from the PlacePopupWindow picker, apart from the label that
 * shows them. The save menu item runs validate(), builds a parameter map and calls either
 * updateConsignees or postConsignees. On success it sets RESULT_OK, with the new "id" when
 * creating, and finishes.
 */
package com.valbenex.assistant.android.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.PlaceDetail;
import com.valbenex.assistant.android.dialog.PlacePopupWindow;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.HttpCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class AddPlaceActivity extends BaseActivity {

    /**
     * Request code used by startActionForResult; a caller matches it in onActivityResult to learn
     * that an address was updated.
     */
    public static final int UPDATE_PLACE_REQUEST_CODE = 0x110;

    private EditText mAccountName;
    private EditText mAccountPhone;
    private EditText mAccountDetailPlace;
    private EditText mAccountPostCode;
    private TextView mAccountCityPlace;
    private CheckBox mCheckBox;


    private RelativeLayout mAccountPlaceClick;
    /**
     * Selected region parts. They stay null until filled from the extra or from the picker, and
     * they are sent exactly as held, nulls included, when saving.
     */
    private String provinceText;
    private String cityText;
    private String countyText;
    /**
     * Mirrors the checkbox and is sent as "is_default".
     */
    private boolean isDefault = false;

    /**
     * Set only in edit mode; its id picks the record that updateConsignees changes.
     */
    private PlaceDetail detail;

    /**
     * Create mode with no "detail" extra; the caller gets no result back.
     */
    public static void startAction(Activity activity) {
        Intent intent = new Intent(activity, AddPlaceActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Edit mode, but started with startActivity, so the RESULT_OK set after an update reaches no
     * caller.
     */
    public static void startAction(Context activity, PlaceDetail detail) {
        Intent intent = new Intent(activity, AddPlaceActivity.class);
        intent.putExtra("detail", detail);
        activity.startActivity(intent);
    }

    /**
     * Edit mode; the caller gets RESULT_OK with no data Intent once the update succeeds.
     */
    public static void startActionForResult(Activity activity, PlaceDetail detail) {
        Intent intent = new Intent(activity, AddPlaceActivity.class);
        intent.putExtra("detail", detail);
        activity.startActivityForResult(intent, UPDATE_PLACE_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_place);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the lower input fields can
        // still be reached.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void initViews() {
        mAccountName = (EditText) findViewById(R.id.et_account_name);
        mAccountPhone = (EditText) findViewById(R.id.et_account_phone);
        mAccountDetailPlace = (EditText) findViewById(R.id.et_addplace_detail);
        mAccountPostCode = (EditText) findViewById(R.id.et_addplace_postcode);
        mAccountCityPlace = (TextView) findViewById(R.id.account_place);
        mCheckBox = (CheckBox) findViewById(R.id.addplace_check_box);
        mAccountPlaceClick = (RelativeLayout) findViewById(R.id.account_place_click);
    }

    @Override
    protected void initEvents() {
        // Whether the "detail" extra is present decides edit versus create; onOptionsItemSelected
        // repeats the same check to choose update or post.
        if (getIntent().getSerializableExtra("detail") != null) {
            detail = (PlaceDetail) getIntent().getSerializableExtra("detail");
            mAccountName.setText(detail.getName());
            mAccountPhone.setText(detail.getPhone());
            mAccountDetailPlace.setText(detail.getDetail_address());
            mAccountPostCode.setText(detail.getPostcode());
            // The three parts are joined with no separator, so "A", "B", "C" display as "ABC".
            mAccountCityPlace.setText(detail.getProvince() + detail.getCity() + detail.getCounty());
            if (detail != null) {
                provinceText = detail.getProvince();
                cityText = detail.getCity();
                countyText = detail.getCounty();
            }
            mCheckBox.setChecked(detail.is_default());
            isDefault = detail.is_default();
            // Only edit mode changes the title; create mode keeps the default one.
            setTitle(getString(R.string.title_activity_update_place));
        }

        mAccountPlaceClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the soft keyboard first so it does not cover the popup shown at the
                // bottom.
                hideIME();
                PlacePopupWindow popupWindow = new PlacePopupWindow(AddPlaceActivity.this);
                popupWindow.setSelectChangeListener(new PlacePopupWindow.OnSelectChangeListener() {
                    @Override
                    public void onChange(String provinceName, String cityName, String countyName) {
                        // Picker choices overwrite the stored parts and the label together, so
                        // what is displayed and what is sent stay the same.
                        provinceText = provinceName;
                        cityText = cityName;
                        countyText = countyName;
                        mAccountCityPlace.setText(provinceText + cityText + countyText);
                    }
                });
                // Preselects only when all three parts are known; otherwise the picker opens at
                // its own default.
                if (provinceText != null && cityText !=null && countyText != null) {
                    popupWindow.setSelected(provinceText, cityText, countyText);
                }
                // The anchor view only supplies the window token; Gravity.BOTTOM with offsets 0,0
                // places the popup at the bottom of the window.
                popupWindow.showAtLocation(mAccountDetailPlace, Gravity.BOTTOM, 0, 0);
            }
        });
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCheckBox.setChecked(isChecked);
                // Keeps isDefault in step with the checkbox so the save request sends the current
                // state.
                isDefault = isChecked;
            }
        });

    }


    /**
     * Hides the keyboard only when a focused view with a window token exists; HIDE_NOT_ALWAYS
     * leaves it open if the user opened it explicitly.
     */
    private void hideIME() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_place, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item is consumed whether or not validation passes; when it fails, validate()
        // has already shown the reason.
        if (item.getItemId() == R.id.menu_save) {
            if (validate()) {
                Map<String, Object> params = new HashMap<>();
                // The Editable objects go into the map directly, without toString(); how they are
                // serialized is left to the API layer.
                params.put("name", mAccountName.getText());
                params.put("phone", mAccountPhone.getText());
                params.put("province", provinceText);
                // The country always comes from the place_china string resource; it is not a user
                // choice.
                params.put("country", getString(R.string.place_china));
                params.put("city", cityText);
                params.put("county", countyText);
                params.put("detail_address", mAccountDetailPlace.getText());
                params.put("postcode", mAccountPostCode.getText());
                params.put("is_default", isDefault);
                if (getIntent().getSerializableExtra("detail") != null) {
                    // Update path: the body is Void, and on success the result carries no data.
                    API.updateConsignees(detail.getId(), params).enqueue(new HttpCallBack<Void>(this) {
                        @Override
                        public void onSuccess(Void object) {
                            showToast(R.string.update_success);
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    // Create path: the address is posted under the current user's id, and the "id"
                    // in the response map is passed back to the caller as the "id" extra.
                    API.postConsignees(App.sInstance.getCurrentUser().getId(), params).enqueue(new HttpCallBack<Map<String, String>>() {
                        @Override
                        public void onSuccess(Map<String, String> object) {
                            showToast(R.string.save_success);
                            final String id = object.get("id");
                            Intent intent = new Intent();
                            intent.putExtra("id", id);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }


            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Checks run in a fixed order and the first failure shows its own toast and returns false. The
     * rules are: trimmed name at least 2 characters, phone matching the pattern, region label not
     * empty, trimmed detail address at least 5 characters, and trimmed postcode exactly 6
     * characters, with no digit check.
     */
    private boolean validate() {
        if (TextUtils.getTrimmedLength(mAccountName.getText()) < 2) {
            showToast(R.string.account_name_msg);
        } else {
            // Requires exactly 11 digits. The prefix is 13, 14, 17 or 18 followed by any digit, or
            // 15 followed by any digit except 4, and then 8 more digits. "13812345678" passes,
            // "15412345678" fails, and the 10-digit "1381234567" fails.
            String regularExpression = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$";
            if (!TextUtils.isEmpty(mAccountPhone.getText()) && Pattern.matches(regularExpression, mAccountPhone.getText())) {
                // Checks the displayed label, not the three stored parts.
                if (TextUtils.isEmpty(mAccountCityPlace.getText())) {
                    showToast(R.string.account_place_msg);
                } else if (TextUtils.getTrimmedLength(mAccountDetailPlace.getText()) < 5) {
                    showToast(R.string.account_detail_place_msg);
                } else if (TextUtils.getTrimmedLength(mAccountPostCode.getText()) != 6) {
                    showToast(R.string.addplace_postccode_msg);
                } else {
                    return true;
                }
            } else {
                showToast(R.string.account_phone_msg);
            }
        }
        return false;
    }
}
