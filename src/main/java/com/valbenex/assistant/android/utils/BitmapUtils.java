/*
 * Decodes local image files at a reduced sample size and can turn them upright from their EXIF
 * orientation. getBitmap reads only the bounds first, asks sampleSize for a power-of-two step that
 * keeps the width at or above the target share of Configs.SCREEN_WIDTH, and then decodes the
 * pixels. getBitmapAutoRotate builds on it with getOrientation and a rotation matrix. No state is
 * kept between calls.
 */
package com.valbenex.assistant.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.valbenex.assistant.android.Configs;

import java.io.IOException;

/**
 * Decoding of local images at about the width they are shown at.
 */
public class BitmapUtils {

    /**
     * The image at localPath, sampled down to about size's share of the screen width; null when
     * the path is empty or the file can't be decoded. EXIF rotation is not applied.
     */
    public static Bitmap getBitmap(String localPath, ImageUrlUtils.S size) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. When the
        // file can't be decoded, outWidth is -1, sampleSize gives 1, and the second decode returns
        // null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, options);
        // Example: a 4000 px wide photo with a target of 720 gives sample 4, because 4000 / 8 =
        // 500 is below 720; the decoded width is then 1000.
        options.inSampleSize = sampleSize(options.outWidth, (int) (Configs.SCREEN_WIDTH * size.getPercent()));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(localPath, options);
    }

    /**
     * As getBitmap, turned upright by the EXIF orientation of the file.
     */
    public static Bitmap getBitmapAutoRotate(String path, ImageUrlUtils.S size) {
        Bitmap bitmap = getBitmap(path, size);
        if (bitmap == null) {
            return null;
        }
        int angle;
        try {
            angle = getOrientation(path);
        } catch (IOException e) {
            // An unreadable EXIF block counts as no rotation, so the unrotated bitmap is still
            // returned.
            angle = 0;
        }
        if (angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may hand back the source instance itself; only a distinct source is
        // recycled, so the returned bitmap is never recycled here.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) that the EXIF data of the file asks for.
     */
    public static int getOrientation(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        // Flipped and transposed orientations fall to default and give 0.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The largest power of two that keeps the decoded width at or above reqWidth.
     */
    private static int sampleSize(int width, int reqWidth) {
        int sample = 1;
        if (width <= 0 || reqWidth <= 0) {
            return sample;
        }
        // Doubling continues only while the width at the next sample would still reach reqWidth.
        while (width / (sample * 2) >= reqWidth) {
            sample *= 2;
        }
        return sample;
    }
}
