/*
 * Decodes, center-crops, rotates and saves photos as JPEG, driven by getDefaultRegion.
 * getDefaultCropParam picks a power-of-two sample size and centres a rectangle of the requested
 * aspect ratio in the sampled image. getDefaultRegion scales that rectangle back to
 * full-resolution coordinates. decodeBitmapRegion then decodes only that region, scales and
 * rotates it to the output width, and saveBitmapToFile writes the result. calculateInSampleSize
 * and closeSilently serve these steps, and decodeBitmap decodes a whole file at a given sample
 * size.
 */
package com.valbenex.assistant.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.bean.album.CropParam;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.net.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Utility functions used in Crop related one-time operations.
 * <p/>
 * 照片按长宽比截取
 * 照片旋转
 * 计算照片取样率
 */
@SuppressWarnings("unused")
public class CropUtil {

    /**
     * Calculate image sub-sampling rate before decoding.
     */
    public static int calculateInSampleSize(@NonNull BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Doubles from 1 until both sides fit. A 4000x3000 image for 1000x800 tries 1 and 2, then
        // stops at 4 (1000x750); an image already within bounds keeps 1.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate the smallest inSampleSize value that is a power of 2 and keeps both
            // height and width no larger than the requested height and width.
            while ((height / inSampleSize) > reqHeight
                    || (width / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static void closeSilently(@Nullable Closeable c) {
        if (c == null) return;
        // Any Throwable from close is ignored, so cleanup in a finally block cannot replace an
        // earlier exception.
        try {
            c.close();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Decode bitmap from specified uri.
     */
    public static Bitmap decodeBitmap(Context context, String uri, int sample)
            throws Exception {
        Bitmap bitmap = null;
        ParcelFileDescriptor pfd = null;
        // uri is a file path, wrapped as a file Uri for the content resolver. A null descriptor
        // returns null, and an opened one is closed in the finally block.
        Uri u = Uri.fromFile(new File(uri));
        try {
            pfd = context.getContentResolver().openFileDescriptor(u, "r");
            if (pfd == null) {
                return null;
            }
            FileDescriptor fd = pfd.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
        } finally {
            if (pfd != null) {
                pfd.close();
            }
        }
        return bitmap;
    }


    public static Bitmap decodeBitmapRegion(String uri, RectF rect, int outputWidth,
                                            float angle) throws IOException {
        Bitmap bitmap = null;
        BitmapRegionDecoder decoder = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        try {
            // Picks the smallest power of two that brings the region width to at most outputWidth.
            // Width 3000 for output 700 ends at 8 (375 px), so the decoded region can be narrower
            // than the output.
            if (rect.width() > outputWidth) {
                int inSampleSize = 1;
                while (rect.width() / inSampleSize > outputWidth) {
                    inSampleSize <<= 1;
                }
                options.inSampleSize = inSampleSize;
            }
            decoder = BitmapRegionDecoder.newInstance(uri, true);
            Rect roundedRect = new Rect();
            // roundOut expands the float rectangle to the enclosing integer pixels, so a partial
            // edge pixel is kept.
            rect.roundOut(roundedRect);
            bitmap = decoder.decodeRegion(roundedRect, options);
            // A width mismatch or a nonzero angle goes through one matrix: it scales by
            // outputWidth over the decoded width (700 / 375 ≈ 1.87), then rotates by angle.
            // Otherwise the decoded region is returned as is.
            if (bitmap.getWidth() != outputWidth || angle != 0) {
                Matrix matrix = new Matrix();
                float sizeMultiple = (float) outputWidth / bitmap.getWidth();
                matrix.postScale(sizeMultiple, sizeMultiple, outputWidth / 2, outputWidth / 2);
                matrix.postRotate(angle, outputWidth / 2, outputWidth / 2);
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            }
        } finally {
            // The decoder is recycled on every path, including exceptions and the early return.
            if (decoder != null) decoder.recycle();
        }
        return bitmap;
    }


    public static void saveBitmapToFile(Context context, Bitmap croppedImage, File output,
                                        @IntRange(from = 1, to = 100) int value) throws FileNotFoundException {
        OutputStream outputStream = null;
        Uri u = Uri.fromFile(output);
        try {
            outputStream = context.getContentResolver().openOutputStream(u);
            // Writes JPEG at quality value (1 to 100); the stream is closed even when compress
            // throws.
            croppedImage.compress(Bitmap.CompressFormat.JPEG, value, outputStream);

        } finally {
            closeSilently(outputStream);
        }
    }


    public static CropParam getDefaultCropParam(Context context, String uri, int desireW,
                                                int desireH) throws Exception {
        CropParam param = null;
        ParcelFileDescriptor pfd = null;
        Uri u = Uri.fromFile(new File(uri));
        try {
            // angle comes from BitmapUtils.getOrientation and is carried in the result for
            // decodeBitmapRegion to rotate by.
            float angle = BitmapUtils.getOrientation(uri);
            pfd = context.getContentResolver().openFileDescriptor(u, "r");
            if (pfd == null) {
                return null;
            }
            FileDescriptor fd = pfd.getFileDescriptor();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // get image origin size
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decoding fills only outWidth and outHeight without
            // allocating pixels, which calculateInSampleSize needs.
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            // calculate reasonable sample size
            options.inSampleSize = calculateInSampleSize(options, desireW, desireH);
            // get image corresponding sample size
            BitmapFactory.decodeFileDescriptor(fd, null, options);

            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;

            // Fits the largest rectangle of ratio desireW / desireH inside the image and centres
            // it. Requesting 600x800 on a 1000x1000 image gives ratio 0.75, height min(1333, 1000)
            // = 1000, width 750 and rectangle (125, 0, 875, 1000).
            float destRatio = (float) desireW / desireH;
            int resultHeight = (int) Math.min(srcWidth / destRatio, srcHeight);
            int resultWidth = (int) (resultHeight * destRatio);
            int left = (srcWidth - resultWidth) / 2;
            int top = (srcHeight - resultHeight) / 2;
            int right = left + resultWidth;
            int bottom = top + resultHeight;
            RectF rect = new RectF(left, top, right, bottom);

            //殊途同归，拼图用的是拍照的全图，所以在使用的时候还是用的就是传入的uri
            param = new CropParam(options.inSampleSize, rect, uri);
            param.angle = angle;
        } finally {
            if (pfd != null) {
                pfd.close();
            }
        }
        return param;
    }

    /**
     * crop region and save to outputUri.
     */
    public static void getDefaultRegion(String inputUri, String outputUri) throws Exception {
        long now = System.currentTimeMillis();

        CropParam param = getDefaultCropParam(App.sInstance, inputUri,
                Configs.CROP_IMAGE_WIDTH, Configs.CROP_IMAGE_HEIGHT);

        Matrix matrix = new Matrix();
        // The region was computed at sampled size, so scaling by inSampleSize maps it to
        // full-resolution pixels. Sample 2 turns (125, 0, 875, 1000) into (250, 0, 1750, 2000).
        matrix.postScale(param.inSampleSize, param.inSampleSize);
        RectF realCropRegion = new RectF(param.region);
        matrix.mapRect(realCropRegion);
        Bitmap bitmap = decodeBitmapRegion(param.sourcePath, realCropRegion, Configs.CROP_IMAGE_WIDTH, param.angle);
        saveBitmapToFile(App.sInstance, bitmap, new File(outputUri), Configs.IMAGE_QUALITY);
        Log.v("图片处理耗时:" + (System.currentTimeMillis() - now));
    }

}
