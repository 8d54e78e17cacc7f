/*
 * Shows the host ChooseCoverActivity's recommended image groups as they are, for single selection,
 * so the host activity must be a ChooseCoverActivity.
 */
package com.valbenex.assistant.android.frag.album;

import com.valbenex.assistant.android.activity.album.ChooseCoverActivity;
import com.valbenex.assistant.android.bean.album.Image;

import java.util.List;

public class ChooseRecCoverFrag extends BasePicFrag {

    public static ChooseRecCoverFrag newInstance() {
        return new ChooseRecCoverFrag();
    }

    @Override
    public int createViewById() {
        return 0;
    }

    @Override
    protected boolean isMulti() {
        return false;
    }


    @Override
    public List<List<Image>> getPics() {
        return ((ChooseCoverActivity) getActivity()).getRecPics();
    }
}
