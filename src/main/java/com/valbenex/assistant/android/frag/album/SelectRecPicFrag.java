/*
 * Gives the picker the grouped image lists that the host activity returns from getRecList, and
 * allows picking many.
 */
package com.valbenex.assistant.android.frag.album;

import com.valbenex.assistant.android.bean.album.Image;

import java.util.List;

public class SelectRecPicFrag extends BasePicFrag {
    public static final String TAG = SelectRecPicFrag.class.getSimpleName();

    @Override
    protected boolean isMulti() {
        return true;
    }

    @Override
    public List<List<Image>> getPics() {
        return ((LoadRecListListener) getActivity()).getRecList();
    }

    /**
     * The host activity must implement this interface, because getPics casts to it.
     */
    public interface LoadRecListListener {
        List<List<Image>> getRecList();
    }
}
