/*
 * Follow-up dialog after a gift is claimed. It shows the server message and a select-place button,
 * which opens ManagerPlaceActivity for a result with the gift id and TYPE_GIFT.
 */
package com.valbenex.assistant.android.dialog;

import android.app.Activity;
import android.view.View;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.setting.ManagerPlaceActivity;

public class RushSuccessDialog extends SingleBtnDialog {

    private int mGiftId;

    Activity mOwnerActivity;

    public RushSuccessDialog(Activity activity, String message, int gift_id) {
        super(activity, message, activity.getString(R.string.selected_place));
        this.mOwnerActivity = activity;
        this.mGiftId = gift_id;
        setOnBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
    }

    /**
     * Starts from the owner activity so the result returns there; SingleBtnDialog's click handler
     * calls dismiss again after this listener returns.
     */
    public void onConfirmClick() {
        ManagerPlaceActivity.startActionForResult(mOwnerActivity, mGiftId,
                ManagerPlaceActivity.TYPE_GIFT);
        dismiss();
    }
}
