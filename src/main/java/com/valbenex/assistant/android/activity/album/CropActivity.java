/*
 * Lets the user adjust crop regions for a list of photos, then crops every photo to its own file
 * in one batch. The shared ArrayList of CropParam is edited in place: defaults are filled for
 * entries without a region, the crop view's state is written back when the user switches photo or
 * saves, and the same list is returned under CROP_INFO_LIST. A strip of thumbnails picks the photo
 * shown in the CropImageView, and mCurrentPhotoIndex tracks which entry that view belongs to.
 * Decoding and cropping run inside Observables composed with RxUtil.applySchedulers, with a
 * loading dialog around the batch crop.
 */
package com.valbenex.assistant.android.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.WorkerThread;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.adapter.AbstractRecycleViewAdapter;
import com.valbenex.assistant.android.adapter.CropImageAdapter;
import com.valbenex.assistant.android.bean.album.CropParam;
import com.valbenex.assistant.android.dialog.LoadingDialog;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.UniqueSubscriber;
import com.valbenex.assistant.android.utils.CropUtil;
import com.valbenex.assistant.android.utils.RxUtil;
import com.valbenex.assistant.android.view.CropImageView;
import com.valbenex.assistant.android.view.decoration.DividerItemDecoration;
import com.valbenex.assistant.android.view.layoutmanager.SmoothToCenterManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;

public class CropActivity extends BaseActivity implements AbstractRecycleViewAdapter.OnItemClickListener {
    /**
     * Result key under which the edited CropParam list is returned.
     */
    public static final String CROP_INFO_LIST = "cropInfoList";
    private static final String EXTRA_PHOTOS = "photos";
    private static final String EXTRA_CURRENT = "currentIndex";

    private static final int MAX_IMG_WIDTH = 1500;//最大图片宽度
    /**
     * Compression quality passed to saveBitmapToFile for every cropped file.
     */
    private static final int IMAGE_QUALITY = 80;
    /**
     * Index of the entry whose edits the crop view currently holds; it changes only once a newly
     * tapped photo has loaded.
     */
    private int mCurrentPhotoIndex;
    /**
     * Received from the caller, mutated in place and sent back as the result.
     */
    private ArrayList<CropParam> photos;
    private CropImageAdapter mAdapter;
    private RecyclerView mPhotoList;
    private CropImageView mCropImageView;
    private SmoothToCenterManager mSmoothManager;

    LoadingDialog mLoadingDialog;

    public static void startActionForResult(Activity activity, ArrayList<CropParam> photos, int currentIndex, int requestCode) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_PHOTOS, photos);
        intent.putExtra(EXTRA_CURRENT, currentIndex);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photos = getIntent().getParcelableArrayListExtra(EXTRA_PHOTOS);
        mCurrentPhotoIndex = getIntent().getIntExtra(EXTRA_CURRENT, 0);
        setContentView(R.layout.activity_crop_photo);
        if (photos == null || photos.isEmpty()) {
            finish();
        }
        mAdapter = new CropImageAdapter();

        mAdapter.setData(photos);
        mAdapter.setSelectedPosition(mCurrentPhotoIndex);
        mAdapter.setOnItemClickListener(this);
        // mPhotoList is assigned only in initViews, so this line relies on initViews having run
        // during setContentView.
        mPhotoList.setAdapter(mAdapter);

        setupDate();
    }

    /**
     * Fills default crop parameters for all photos and decodes the current one in a single
     * background step, then shows it; any failure shows a toast and closes the screen.
     */
    private void setupDate() {
        rx.Observable.create(new rx.Observable.OnSubscribe<Pair<Bitmap, CropParam>>() {
            @Override
            public void call(Subscriber<? super Pair<Bitmap, CropParam>> subscriber) {
                try {
                    // Defaults for every photo are computed up front so that later switches and
                    // the batch crop all find a region to work with.
                    initDefaultCropParam();
                    Pair<Bitmap, CropParam> bitmapCropInfoPair = loadImage(mCurrentPhotoIndex);
                    subscriber.onNext(bitmapCropInfoPair);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }


            }
        }).compose(RxUtil.applySchedulers())
                .subscribe(new UniqueSubscriber<Pair<Bitmap, CropParam>>() {
                    @Override
                    public void onNext(Pair<Bitmap, CropParam> data) {
                        mCropImageView.setImageBitmap(data.first, data.second);
                    }

                    @Override
                    public void onErrorAction(Throwable e) {
                        super.onError(e);
                        showToast(R.string.err_crop_failed);
                        finish();
                    }
                });
    }

    /**
     * Hands the entry at position to mCropImageView.getCropParam so the view's current crop is
     * written into the shared list.
     */
    private void saveCropParam(int position) {
        CropParam param = photos.get(position);
        mCropImageView.getCropParam(param);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_account is inflated here; only its menu_save item is handled below.
        getMenuInflater().inflate(R.menu.menu_account, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            // The shown photo's edits are otherwise saved only on switching, so they are stored
            // before the batch crop reads the list.
            saveCropParam(mCurrentPhotoIndex);
            cropAndSavePhoto();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Crops every photo in the list from its source file and writes each to its cropPath, then
     * returns the list as the result.
     */
    private void cropAndSavePhoto() {
        //裁剪图片
        rx.Observable.create(new rx.Observable.OnSubscribe<List<CropParam>>() {
            @WorkerThread
            @Override
            public void call(Subscriber<? super List<CropParam>> subscriber) {
                try {
                    for (CropParam param : photos) {
                        // Regions are stored in the coordinates of the bitmap decoded with
                        // inSampleSize; scaling by that factor maps them back to source pixels,
                        // e.g. inSampleSize 2 turns (10, 20, 110, 220) into (20, 40, 220, 440).
                        Matrix matrix = new Matrix();
                        matrix.postScale(param.inSampleSize,param.inSampleSize);
                        RectF realCropRegion = new RectF(param.region);
                        matrix.mapRect(realCropRegion);
                        Bitmap bitmap = CropUtil.decodeBitmapRegion(param.sourcePath, realCropRegion, MAX_IMG_WIDTH, param.angle);
                        File cropFile = new File(param.cropPath);
                        // Files are written one by one; if any step throws, onError is sent, no
                        // result is set and files already written stay on disk.
                        CropUtil.saveBitmapToFile(CropActivity.this, bitmap, cropFile, IMAGE_QUALITY);
                    }
                    subscriber.onNext(photos);
                    subscriber.onCompleted();
                }catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).compose(RxUtil.applySchedulers())
            .doOnSubscribe(new Action0() {
                @Override
                public void call() {
                    showLoadingDialog();
                }
            })
            .finallyDo(new Action0() {
                @Override
                public void call() {
                    closeLoadingDialog();
                }
            })
            .subscribe(new UniqueSubscriber<List<CropParam>>() {
                @Override
                public void onNext(List<CropParam> cropInfos) {
                    super.onNext(cropInfos);
                    Intent data = new Intent();
                    // The cast holds because the emitted list is photos, which is an ArrayList.
                    data.putParcelableArrayListExtra(CROP_INFO_LIST,(ArrayList<? extends Parcelable>) cropInfos);
                    setResult(RESULT_OK,data);
                    finish();
                }
            });
    }

    /**
     * The dialog is created once on first use and reused for later saves.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.createDialog(this, "处理中");
        }
        mLoadingDialog.show();
    }


    private void closeLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 初始化默认裁剪参数
     */
    public void initDefaultCropParam() throws Exception{
        for (CropParam info : photos) {
            if (info.region == null || info.region.isEmpty()) {

                final CropParam defaultInfo =
                        CropUtil.getDefaultCropParam(this, info.sourcePath, Configs.SCREEN_WIDTH, Configs.SCREEN_WIDTH);

                info.inSampleSize = defaultInfo.inSampleSize;
                info.region = defaultInfo.region;

            }
        }
    }

    /**
     * 加载图片
     * @param position
     */
    private Pair<Bitmap, CropParam> loadImage(int position) throws Exception{

        CropParam param = photos.get(position);
        Bitmap bitmap = CropUtil.decodeBitmap(CropActivity.this, param.sourcePath, param.inSampleSize);

        return new Pair<>(bitmap, param);
    }

    @Override
    protected void initViews() {
        mPhotoList = (RecyclerView) findViewById(R.id.photo_list);
        mSmoothManager = new SmoothToCenterManager(1,0);
        mPhotoList.setLayoutManager(mSmoothManager);
        mPhotoList.addItemDecoration(new DividerItemDecoration(0,8,0));

        // Brings the starting photo into view in the thumbnail strip.
        mSmoothManager.smoothScrollToPosition(mPhotoList, null, mCurrentPhotoIndex);

        mCropImageView = (CropImageView) findViewById(R.id.crop_view);

    }

    /**
     * Switches the crop view to the tapped photo after storing the edits of the one being left.
     */
    @Override
    public void onItemClick(View view, final int position) {
        mSmoothManager.smoothScrollToPosition(mPhotoList, null, position);
        // This runs on the main thread, as save does, before mCurrentPhotoIndex changes, or the
        // edits would be stored on the newly chosen photo. The index changes only once the crop
        // view shows that photo.
        saveCropParam(mCurrentPhotoIndex);
        rx.Observable.create(new rx.Observable.OnSubscribe<Pair<Bitmap, CropParam>>() {
            @Override
            public void call(Subscriber<? super Pair<Bitmap, CropParam>> subscriber) {
                try {

                    // Uses the captured position rather than mCurrentPhotoIndex, which still
                    // points at the previous photo until onNext runs.
                    Pair<Bitmap, CropParam> bitmapCropParamPair = loadImage(position);
                    subscriber.onNext(bitmapCropParamPair);
                    subscriber.onCompleted();
                }catch (Exception e) {
                    e.printStackTrace();

                    subscriber.onError(e);
                }
            }
        }).compose(RxUtil.applySchedulers())
                .subscribe(new UniqueSubscriber<Pair<Bitmap, CropParam>>() {
                    @Override
                    public void onNext(Pair<Bitmap, CropParam> data) {
                        mCurrentPhotoIndex = position;
                        mCropImageView.setImageBitmap(data.first, data.second);
                    }
                });
    }
}
