/*
 * Gives the picture picker every image in external MediaStore storage, grouped into lists by day,
 * and allows picking many. Rows come newest first by date taken, but each image is dated by its
 * file's last-modified time. A new group starts whenever that time is on a different day from the
 * previous row's time. Images already held by the host SelectPicActivity are reused rather than
 * rebuilt. The grouped result is cached after the first query that returns a cursor.
 */
package com.valbenex.assistant.android.frag.album;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.valbenex.assistant.android.activity.album.SelectPicActivity;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectAllPicFrag extends BasePicFrag {
    public static final String TAG = SelectAllPicFrag.class.getSimpleName();
    /**
     * Set by the first query that returns a cursor; later getPics calls return it without querying
     * again.
     */
    private List<List<Image>> mImages;

    @Override
    protected boolean isMulti() {
        return true;
    }

    @Override
    public List<List<Image>> getPics() {
        return loadImages(getActivity().getContentResolver());
    }

    private List<List<Image>> loadImages(ContentResolver contentResolver) {
        if (mImages == null) {
            List<List<Image>> result = new ArrayList<>();

            String[] PROJECTION = new String[]{
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID};

            Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

            if (cursor != null) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // Seeded with Long.MAX_VALUE for the first comparison. The add below always writes
                // to the last group, so the first row has to open one.
                long curDate = Long.MAX_VALUE;
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataIndex);
                    File file = new File(path);
                    long date = file.lastModified();

                    // Only the previous row's day is compared. Example: two files modified on one
                    // day, followed by one modified the day before, give two groups of two and
                    // one.
                    if (!TimeUtils.isSameDay(curDate, date)) {
                        result.add(new ArrayList<Image>());
                    }
                    // The same Image object the host activity holds for this path is listed, so no
                    // second object is made for it.
                    Image image = indexOfImage(path);
                    if (image == null) {
                        image = new Image(path, date);
                    }
                    result.get(result.size() - 1).add(image);
                    curDate = date;
                }
                cursor.close();

                mImages = result;
            } else {
                // With no cursor, an empty list is returned and nothing is cached, so the next
                // call queries again.
                return result;
            }
        }
        return mImages;
    }

    /**
     * A linear scan of the host's story images by path; it returns null when no path matches.
     */
    private Image indexOfImage(String path) {
        for (Image image : ((SelectPicActivity) getActivity()).getStoryImages()) {
            if (image.getPath().equals(path)) {
                return image;
            }
        }
        return null;
    }
}
