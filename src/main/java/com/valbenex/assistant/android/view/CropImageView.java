/*
 * An ImageView that shows a bitmap behind a fixed crop window and lets the user drag, pinch-zoom
 * and double-tap to rotate by 90 degrees. All three gestures edit one shared matrix, mBaseMatrix,
 * and push it to the view with setImageMatrix. setImageBitmap(Bitmap, CropParam) must run before
 * panning or reading a result: it builds the crop rectangle, the minimum scale and the pivot
 * point, then restores a saved region and angle. getCropParam inverts the matrix to report the
 * crop window in bitmap coordinates plus the rotation. onDraw shades everything outside the window
 * and draws its border and a three-by-three grid.
 */
package com.valbenex.assistant.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.album.CropParam;
import com.valbenex.assistant.android.net.Log;

public class CropImageView extends ImageView {
    private static final float MAX_SCALE = 10.0f;
    private static final int MATRIX_VALUES_COUNT = 9;
    /**
     * Scratch buffer for getMatrixValue, so reading one matrix entry allocates nothing; each call
     * overwrites it.
     */
    private final float[] mMatrixValues = new float[MATRIX_VALUES_COUNT];
    private Matrix mBaseMatrix = new Matrix();
    /**
     * Pinch pivot, refreshed only while two or more pointers are down.
     */
    private PointF mMidPoint = new PointF();
    /**
     * Centre of the crop rectangle, used as the pivot both for rotating and for undoing rotation
     * in getCropParam.
     */
    private PointF mCenterPoint = new PointF();
    /**
     * 裁剪区域
     */
    private RectF mCropRect;
    /**
     * 裁剪区域的网格线
     */
    private Path mCropPath;
    /**
     * 图片实际矩形
     */
    private RectF imgRect;
    /**
     * Scratch rectangle and matrix used to test a transform before it is applied to mBaseMatrix.
     */
    private RectF mTempRect = new RectF();
    private Matrix mTempMatrix = new Matrix();

    /**
     * Smallest allowed scale, at which the bitmap just covers the crop rectangle; it stays 0 until
     * setImageBitmap runs.
     */
    private float mDefaultScale;
    private Bitmap displayBitmap;
    private Paint mRectPaint;
    /**
     * Crop width divided by crop height. It is read only in setImageBitmap, so a change shows at
     * the next bitmap.
     */
    private float mAspectRatio = 1;
    private boolean mEnableRotate = true;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    public CropImageView(final Context context) {
        this(context, null);
    }

    public CropImageView(final Context context, final AttributeSet attr) {
        this(context, attr, 0);
    }

    public CropImageView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The midpoint is stored before the detectors run so that onScale pivots on the current
        // finger positions.
        if (event.getPointerCount() > 1) {
            mMidPoint.x = (event.getX(0) + event.getX(1)) / 2;
            mMidPoint.y = (event.getY(0) + event.getY(1)) / 2;
        }

        if (mScaleGestureDetector != null) {
            mScaleGestureDetector.onTouchEvent(event);
        }

        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);
        }
        // Returning true keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }


    protected void init() {
        initPaint();
        setScaleType(ScaleType.MATRIX);

        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the previous position minus the current one, so negating
                // them moves the image with the finger.
                postTranslate(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mEnableRotate) {
                    postRotate(90);
                }
                return true;
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                postScale(detector.getScaleFactor(), mMidPoint.x, mMidPoint.y);
                return true;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Clamps the zoom to the range from mDefaultScale to MAX_SCALE. Example: at scale 8 a factor
     * of 1.5 would give 12, so the factor becomes 10 / 8 = 1.25. A factor that works out to 1
     * (already at a limit) or infinity (current scale 0) is skipped.
     */
    private void postScale(float scaleFactor, float px, float py) {
        if (scaleFactor != 1 && scaleFactor != 0) {
            float scale = getMatrixScale(mBaseMatrix);

            float targetScale = scale * scaleFactor;
            if (targetScale > MAX_SCALE) {
                scaleFactor = MAX_SCALE / scale;
            }
            if (targetScale < mDefaultScale) {
                scaleFactor = mDefaultScale / scale;
            }
            if (scaleFactor != 1 && scaleFactor != 0
                    && scaleFactor != Float.POSITIVE_INFINITY) {
                mBaseMatrix.postScale(scaleFactor, scaleFactor, px, py);
                setImageMatrix(mBaseMatrix);
            }
        }
    }

    private void postTranslate(float dx, float dy) {
        // Nothing to move until setImageBitmap has set the image and the crop rect.
        if (mCropRect == null) {
            return;
        }
        // The image bounds are mapped through a trial translation. Where the crop rectangle would
        // stick out, dx and dy are cut so the image edge stops on the crop edge. Example: crop
        // left 32 and trial left 50 means dx drops by 18.
        mTempRect.set(imgRect);
        mTempMatrix.set(mBaseMatrix);
        mTempMatrix.postTranslate(dx, dy);
        mTempMatrix.mapRect(mTempRect);

        if (!mTempRect.contains(mCropRect)) {
            if (mTempRect.left > mCropRect.left) {
                dx -= mTempRect.left - mCropRect.left;
            }

            if (mTempRect.top > mCropRect.top) {
                dy -= mTempRect.top - mCropRect.top;
            }

            if (mTempRect.right < mCropRect.right) {
                dx += mCropRect.right - mTempRect.right;
            }

            if (mTempRect.bottom < mCropRect.bottom) {
                dy += mCropRect.bottom - mTempRect.bottom;
            }
        }
        Log.d("postTranslate dx:" + dx + " dy:" + dy);
        mBaseMatrix.postTranslate(dx, dy);
        setImageMatrix(mBaseMatrix);
    }

    private void postRotate(float degrees) {
        if (degrees != 0) {
            // Rotates about the crop centre, so the crop window stays over the same spot on the
            // image.
            mBaseMatrix.postRotate(degrees, mCenterPoint.x, mCenterPoint.y);
            setImageMatrix(mBaseMatrix);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any other scale type would ignore mBaseMatrix, so it is logged and dropped.
        if (scaleType == ScaleType.MATRIX) {
            super.setScaleType(scaleType);
        } else {
            Log.e("Invalid ScaleType. Only ScaleType.MATRIX can be used");
        }
    }

    public void initPaint() {
        // Created once. onDraw switches the stroke width between the border and the grid on every
        // frame.
        if (mRectPaint == null) {
            mRectPaint = new Paint();
            mRectPaint.setAntiAlias(true);
            mRectPaint.setColor(Color.WHITE);
            mRectPaint.setStrokeWidth(3);
            mRectPaint.setStyle(Paint.Style.STROKE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCropRect != null) {
            canvas.save();
            // Clipping out the crop rectangle with DIFFERENCE makes drawColor tint only the area
            // around it. restore removes the clip before the border is drawn.
            canvas.clipRect(canvas.getClipBounds());
            canvas.clipRect(mCropRect, Region.Op.DIFFERENCE);
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.count_down_border));
            canvas.restore();
            mRectPaint.setStrokeWidth(3);
            canvas.drawRect(mCropRect, mRectPaint);
            if (mCropPath != null) {
                mRectPaint.setStrokeWidth(1);
                canvas.drawPath(mCropPath, mRectPaint);
            }
        }
    }

    /**
     * Two vertical and two horizontal lines at the thirds. Example: left 32 and width 300 put the
     * vertical lines at x = 132 and 232.
     */
    private void initCropGrid(RectF rectF) {
        mCropPath = new Path();

        // 第1条垂直线。 起点X坐标在矩形左侧加矩形宽度的三分之一
        mCropPath.moveTo(rectF.left + rectF.width() / 3, rectF.top);
        mCropPath.lineTo(rectF.left + rectF.width() / 3, rectF.bottom);
        // 第2条垂直线
        mCropPath.moveTo((rectF.left + rectF.width() * 2 / 3), rectF.top);
        mCropPath.lineTo(rectF.left + rectF.width() * 2 / 3, rectF.bottom);

        // 第1条水平线， 水平线的Y坐标在矩形顶部加上矩形高度的三分之一
        mCropPath.moveTo(rectF.left, rectF.top + rectF.height() / 3);
        mCropPath.lineTo(rectF.right, rectF.top + rectF.height() / 3);
        // 第2条水平线
        mCropPath.moveTo(rectF.left, rectF.top + rectF.height() * 2 / 3);
        mCropPath.lineTo(rectF.right, rectF.top + rectF.height() * 2 / 3);

        mCropPath.close();
    }

    /**
     * 获取裁剪参数
     */
    public void getCropParam(CropParam cropParam) {
        // Undoing the rotation about the same centre leaves only scale and translation, and
        // mapping the crop rectangle through the inverse of those gives bitmap coordinates.
        // Example: scale 2 and translation (-100, -50) turn crop left 32 into 32 / 2 + 50 = 66.
        float degrees = getMatrixAngle(mBaseMatrix);

        mTempMatrix.set(mBaseMatrix);
        mTempMatrix.postRotate(-degrees, mCenterPoint.x, mCenterPoint.y);
        // 缩放
        float scale = getMatrixScale(mTempMatrix);
        // 平移
        float transX = getMatrixValue(mTempMatrix, Matrix.MTRANS_X);
        float transY = getMatrixValue(mTempMatrix, Matrix.MTRANS_Y);

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(1 / scale, 1 / scale);
        scaleMatrix.postTranslate(-transX / scale, -transY / scale);

        RectF cropRect = new RectF(mCropRect);
        scaleMatrix.mapRect(cropRect);

        cropParam.region = cropRect;
        cropParam.angle = degrees;
    }

    /**
     * 设置图片和裁剪参数
     */
    public void setImageBitmap(final Bitmap bitmap, final CropParam cropParam) {
        // The crop area comes from the view's size, so a photo decoded before the first layout is
        // set once the view is laid out.
        if (!ViewCompat.isLaidOut(this)) {
            // Retries after layout, once getWidth and getHeight are set.
            post(new Runnable() {
                @Override
                public void run() {
                    setImageBitmap(bitmap, cropParam);
                }
            });
            return;
        }
        displayBitmap = bitmap;
        setImageBitmap(bitmap);
        int padding = 32;
        // 设置裁剪区域
        int clipW = Math.min(getHeight(), getWidth()) - padding * 2;
        int clipH = (int) (clipW / mAspectRatio);

        int top = (getHeight() - clipH) / 2;
        mCropRect = new RectF(padding, top, padding + clipW, top + clipH);
        initCropGrid(mCropRect);

        // 计算放大缩小比例, 取宽高缩放比例较大的一个
        mDefaultScale = Math.max(mCropRect.width() / bitmap.getWidth(), mCropRect.height() / bitmap.getHeight());

        // 设置图片显示的矩形
        imgRect = new RectF(0, 0, displayBitmap.getWidth(), displayBitmap.getHeight());

        // 设置中心点
        mCenterPoint.x = mCropRect.centerX();
        mCenterPoint.y = mCropRect.centerY();

        // 初始化
        mBaseMatrix.reset();
        // 从原始矩形映射到目标矩形
        mBaseMatrix.setRectToRect(cropParam.region, mCropRect, Matrix.ScaleToFit.CENTER);
        // cropParam.region is in bitmap coordinates and is fitted into the crop window with
        // CENTER. The saved angle is then reapplied about the same pivot that getCropParam removes
        // it from.
        mBaseMatrix.postRotate(cropParam.angle, mCenterPoint.x, mCenterPoint.y);
        // 设置矩阵，一次性把图片变换赋值给ImageView
        setImageMatrix(mBaseMatrix);
        postInvalidate();
    }

    // 获取矩阵值
    protected float getMatrixValue(@NonNull Matrix matrix, @IntRange(from = 0, to = MATRIX_VALUES_COUNT) int valueIndex) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[valueIndex];
    }

    // 获取矩阵的缩放值
    public float getMatrixScale(@NonNull Matrix matrix) {
        // The length of the first column gives the scale whatever the rotation, assuming equal x
        // and y scale.
        return (float) Math.sqrt(Math.pow(getMatrixValue(matrix, Matrix.MSCALE_X), 2) + Math.pow(getMatrixValue(matrix, Matrix.MSKEW_Y), 2));
    }

    // 获取矩阵的角度值
    public float getMatrixAngle(@NonNull Matrix matrix) {
        // Returns degrees. Example: after postRotate(90) MSKEW_X is -scale and MSCALE_X is 0, so
        // atan2 gives -90 and the result is 90.
        return (float) -(Math.atan2(getMatrixValue(matrix, Matrix.MSKEW_X), getMatrixValue(matrix, Matrix.MSCALE_X)) * (180 / Math.PI));
    }

    public void setRotateEnable(boolean enableRotate) {
        // This switches off only the double-tap rotation. Pan and zoom stay active.
        mEnableRotate = enableRotate;
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
    }
}
