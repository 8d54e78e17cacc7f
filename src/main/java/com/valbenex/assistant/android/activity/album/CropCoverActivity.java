/*
 * Crops a single photo, given as a local path or an http or https URL, to a fixed aspect ratio and
 * writes the result to a file chosen by the caller. setupDate chains downloadImage, which saves a
 * remote image into the external cache directory, into cropImage, which computes a default
 * CropParam and decodes the bitmap for the crop view. On save the view's crop is read into
 * mCropParam, mapped back to source pixels, decoded from the source file and written to the output
 * path, whose absolute path is returned under OUTPUT_PHOTO. Rotation is turned off, so the crop
 * keeps the source orientation.
 */
package com.valbenex.assistant.android.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.bean.album.CropParam;
import com.valbenex.assistant.android.dialog.LoadingDialog;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.UniqueSubscriber;
import com.valbenex.assistant.android.net.ValbenexApiModule;
import com.valbenex.assistant.android.utils.CropUtil;
import com.valbenex.assistant.android.utils.RxUtil;
import com.valbenex.assistant.android.view.CropImageView;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;

public class CropCoverActivity extends BaseActivity {

    private static final String EXTRA_PHOTO = "photo";
    public static final String OUTPUT_PHOTO = "outputPhoto";
    private static final String EXTRA_OUTPUT = "output";
    private static final String EXTRA_ASPECT_RATIO = "aspectRatio";

    /**
     * Save passes twice this value, 3000, as the width limit for the cropped bitmap.
     */
    private static final int MAX_IMG_WIDTH = 1500;//最大图片宽度
    private static final int IMAGE_QUALITY = 80;
    private CropImageView mCropImageView;
    private LoadingDialog mLoadingDialog;
    private String sourceUrl;
    /**
     * Set on a background thread by cropImage and filled from the view on save; it holds the
     * source path, region and inSampleSize used for the final crop.
     */
    private CropParam mCropParam;
    private String mOutputFilePath;
    private float mAspectRatio;
    /**
     * Static and reset on every onCreate; downloadImage writes downloaded files into this
     * directory.
     */
    private static File DEF_OUTPUT_DIR;
    private static final String CROP_PHOTO = "crop";

    /**
     * This overload sends no ratio, so onCreate falls back to 1.5.
     */
    public static void startActionForResult(Activity activity, String photoUrl, String outputFilePath, int requestCode) {
        Intent intent = new Intent(activity, CropCoverActivity.class);
        intent.putExtra(EXTRA_PHOTO, photoUrl);
        intent.putExtra(EXTRA_OUTPUT,outputFilePath);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActionForResult(Fragment fragment, String photoUrl, String outputFilePath, float ratio, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), CropCoverActivity.class);
        intent.putExtra(EXTRA_PHOTO, photoUrl);
        intent.putExtra(EXTRA_OUTPUT,outputFilePath);
        intent.putExtra(EXTRA_ASPECT_RATIO,ratio);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_cover);

        // The cache directory is created if it does not exist yet so downloads have somewhere to
        // go.
        DEF_OUTPUT_DIR = getExternalCacheDir();
        if (!DEF_OUTPUT_DIR.exists()) {
            DEF_OUTPUT_DIR.mkdir();
        }

        sourceUrl = getIntent().getStringExtra(EXTRA_PHOTO);
        mOutputFilePath = getIntent().getStringExtra(EXTRA_OUTPUT);
        mAspectRatio = getIntent().getFloatExtra(EXTRA_ASPECT_RATIO, 1.5f);
        // mCropImageView is assigned only in initViews, so this relies on initViews having run
        // during setContentView.
        mCropImageView.setAspectRatio(mAspectRatio);

        if (TextUtils.isEmpty(sourceUrl)) {
            finish();
        }

        setupDate(sourceUrl);
    }

    @Override
    protected void initViews() {
        mCropImageView = (CropImageView) findViewById(R.id.crop_view);
        // With rotation off the angle stays as the view reports it, and save passes it unchanged
        // to decodeBitmapRegion.
        mCropImageView.setRotateEnable(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            cropAndSavePhoto();
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Downloads the image when needed, then decodes it for cropping, all behind one loading
     * dialog; on error the message carried by the failure is shown and the screen closes.
     */
    private void setupDate(String uri) {
        downloadImage(uri).flatMap(new Func1<String, rx.Observable<Pair<CropParam, Bitmap>>>() {
            @Override
            public rx.Observable<Pair<CropParam, Bitmap>> call(String path) {
                return cropImage(path);
            }
        }).compose(RxUtil.applySchedulers())
        .doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showLoadingDialog(getString(R.string.loading));
            }
        })
        .finallyDo(new Action0() {
            @Override
            public void call() {
                closeLoadingDialog();
            }
        })
        .subscribe(new UniqueSubscriber<Pair<CropParam,Bitmap>>() {
            @Override
            public void onNext(Pair<CropParam,Bitmap> pair) {
                mCropImageView.setImageBitmap(pair.second,pair.first);
            }

            @Override
            public void onErrorAction(Throwable e) {
                super.onError(e);
                showToast(e.getMessage());
                finish();
            }
        });
    }

    @NonNull
    private rx.Observable<Pair<CropParam, Bitmap>> cropImage(final String path) {
        return rx.Observable.create(new rx.Observable.OnSubscribe<Pair<CropParam, Bitmap>>() {
            @Override
            public void call(Subscriber<? super Pair<CropParam, Bitmap>> subscriber) {
                try {
                    // The third argument is the screen width scaled by the ratio and the fourth is
                    // the screen width, e.g. a width of 1080 and ratio 1.5 give 1620 and 1080.
                    mCropParam = CropUtil.getDefaultCropParam(CropCoverActivity.this, path, (int)(Configs.SCREEN_WIDTH * mAspectRatio), Configs.SCREEN_WIDTH);
                    Bitmap bitmap = CropUtil.decodeBitmap(CropCoverActivity.this, path, mCropParam.inSampleSize);
                    subscriber.onNext(new Pair<CropParam, Bitmap>(mCropParam,bitmap));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The original exception is replaced by one whose message is a readable
                    // string, since setupDate shows that message as a toast.
                    subscriber.onError(new RuntimeException(getString(R.string.err_crop_failed)));
                }
            }
        });
    }

    public rx.Observable<String> downloadImage(final String uri) {
        return rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The check is case-insensitive and matches any "http" prefix, so https URLs are
                // downloaded too; anything else is taken as a local path and emitted unchanged.
                if (uri.toUpperCase().startsWith("HTTP")) {
                    OkHttpClient client = ValbenexApiModule.getInstance().getHttpClient();
                    Request request = new Request.Builder()
                            .url(uri)
                            .get()
                            .build();
                    try {
                        Response response = client.newCall(request).execute();
                        if(response.isSuccessful()){
                            // A random UUID name keeps each download from overwriting earlier ones
                            // in the shared cache directory.
                            File file = new File(DEF_OUTPUT_DIR, UUID.randomUUID().toString() + ".jpeg");
                            BufferedSink sink = Okio.buffer(Okio.sink(file));
                            // Streams the whole response body into the file before the path is
                            // emitted.
                            sink.writeAll(response.body().source());
                            sink.close();
                            subscriber.onNext(file.getAbsolutePath());
                            subscriber.onCompleted();
                        }else{
                            subscriber.onError(new RuntimeException(getString(R.string.err_down_failed)));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        subscriber.onError(new RuntimeException(getString(R.string.err_down_failed)));
                    }
                } else {
                    subscriber.onNext(uri);
                    subscriber.onCompleted();
                }
            }
        });
    }


    private void cropAndSavePhoto() {
        // Runs on the main thread before the background work, so the crop the user set is copied
        // into mCropParam first.
        mCropImageView.getCropParam(mCropParam);
        //裁剪图片
        rx.Observable.create(new rx.Observable.OnSubscribe<CropParam>() {
            @WorkerThread
            @Override
            public void call(Subscriber<? super CropParam> subscriber) {
                try {
                    Matrix matrix = new Matrix();
                    // Maps the region from the sampled bitmap back to source pixels, e.g.
                    // inSampleSize 4 turns a 100-pixel-wide region into 400 pixels.
                    matrix.postScale(mCropParam.inSampleSize,mCropParam.inSampleSize);
                    RectF realCropRegion = new RectF(mCropParam.region);
                    matrix.mapRect(realCropRegion);
                    Bitmap bitmap = CropUtil.decodeBitmapRegion(mCropParam.sourcePath, realCropRegion, MAX_IMG_WIDTH * 2, mCropParam.angle);
                    File cropFile = new File(mOutputFilePath);
                    CropUtil.saveBitmapToFile(CropCoverActivity.this, bitmap, cropFile, IMAGE_QUALITY);
                    // The absolute path is stored so onNext can return it as the result.
                    mCropParam.cropPath = cropFile.getAbsolutePath();
                    subscriber.onNext(mCropParam);
                    subscriber.onCompleted();
                }catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).compose(RxUtil.applySchedulers())
            .doOnSubscribe(new Action0() {
                @Override
                public void call() {
                    showLoadingDialog(getString(R.string.processing));
                }
            })
            .finallyDo(new Action0() {
                @Override
                public void call() {
                    closeLoadingDialog();
                }
            })
            .subscribe(new UniqueSubscriber<CropParam>() {
                @Override
                public void onNext(CropParam cropInfos) {
                    super.onNext(cropInfos);
                    Intent data = new Intent();
                    data.putExtra(OUTPUT_PHOTO,mCropParam.cropPath);
                    setResult(RESULT_OK,data);
                    finish();
                }
            });
    }

    /**
     * One dialog is reused, and its title is reset on each show so it reads loading or processing
     * as fitting.
     */
    private void showLoadingDialog(String titleText) {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.createDialog(this);
        }
        mLoadingDialog.setTitleText(titleText);
        mLoadingDialog.show();
    }


    private void closeLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
