/*
 * Lists every image in the external MediaStore for single selection. Images are ordered by date
 * taken, newest first, and split into groups of consecutive rows whose files were last modified on
 * the same day. An image whose path already appears in the host ChooseCoverActivity's recommended
 * groups is reused as that same Image object instead of a new one. The host activity must be a
 * ChooseCoverActivity, because indexOfImage casts to it.
 */
package com.valbenex.assistant.android.frag.album;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbenex.assistant.android.activity.album.ChooseCoverActivity;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseAllCoverFrag extends BasePicFrag {

    public static ChooseAllCoverFrag newInstance() {
        return new ChooseAllCoverFrag();
    }

    @Override
    public int createViewById() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected boolean isMulti() {
        return false;
    }


    @Override
    public List<List<Image>> getPics() {
        List<List<Image>> picsList = new ArrayList<>();
        String[] projectionPhotos = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        // Rows are sorted by DATE_TAKEN, but grouping below uses the file's modification time, so
        // one day can appear in more than one group when the two orders disagree.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionPhotos, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        if (cursor != null) {
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // The first row must never count as the same day as this start value. Otherwise no
            // group is opened and get(size - 1) on the empty list throws.
            long preDate = Long.MAX_VALUE;
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                // consecutive photos are grouped by the day of their file's last-modified time
                long date = new File(path).lastModified();
                // A new group starts each time the day changes from the previous row. Rows on days
                // A, A, B, A give the groups [A, A], [B], [A].
                if (!TimeUtils.isSameDay(preDate, date)) {
                    picsList.add(new ArrayList<Image>());
                }
                // Searches every recommended image for each cursor row, so the cost grows with
                // rows times recommended images.
                Image image = indexOfImage(path);
                if (image == null) {
                    image = new Image(path, date);
                }
                picsList.get(picsList.size() - 1).add(image);
                preDate = date;
            }
            cursor.close();
        }
        return picsList;
    }

    /**
     * Returns the first recommended Image with exactly this path, or null when none matches.
     */
    private Image indexOfImage(String path) {
        for (List<Image> images : ((ChooseCoverActivity) getActivity()).getRecPics()) {
            for (Image image : images) {
                if (path.equals(image.getPath())) {
                    return image;
                }
            }
        }
        return null;
    }
}
