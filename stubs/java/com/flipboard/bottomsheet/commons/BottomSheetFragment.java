// Small working replacement for Flipboard's BottomSheetFragment (bottomsheet-commons, not served):
// a support Fragment whose view is shown as the sheet of the activity's BottomSheetLayout named by
// show(); dismissing the sheet removes the fragment.
package com.flipboard.bottomsheet.commons;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;

public class BottomSheetFragment extends Fragment implements BottomSheetLayout.OnSheetDismissedListener {

    /** Adds the fragment without a container; its tag keeps the id of the layout to show it in. */
    public void show(FragmentManager manager, int bottomSheetLayoutId) {
        manager.beginTransaction().add(this, String.valueOf(bottomSheetLayoutId)).commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BottomSheetLayout layout = getBottomSheetLayout();
        View view = getView();
        if (layout != null && view != null) {
            layout.showWithSheetView(view, this);
        }
    }

    public void dismiss() {
        BottomSheetLayout layout = getBottomSheetLayout();
        if (layout != null && layout.isSheetShowing() && layout.getSheetView() == getView()) {
            layout.dismissSheet();
        } else {
            onDismissed(layout);
        }
    }

    @Override
    public void onDismissed(BottomSheetLayout bottomSheetLayout) {
        if (isAdded() && getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private BottomSheetLayout getBottomSheetLayout() {
        if (getActivity() == null || getTag() == null) {
            return null;
        }
        return (BottomSheetLayout) getActivity().findViewById(Integer.parseInt(getTag()));
    }
}
