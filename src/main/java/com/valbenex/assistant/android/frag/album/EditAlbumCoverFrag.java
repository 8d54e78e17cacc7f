/*
 * Shows an album book's cover and title and lets the user change both. Tapping the cover opens
 * ChooseCoverActivity. Its result goes on to CropCoverActivity, and the cropped file becomes the
 * book's cover, is saved and is shown. Tapping the title opens a bottom InputDialog whose Done
 * action calls setBookTitle. Each cover refresh and each title change posts an
 * UpdateAlbumCoverEvent, and when the isSettingAlbumCover preference is on, a blurred cover is
 * shown instead of the plain one.
 */
package com.valbenex.assistant.android.frag.album;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.album.ChooseCoverActivity;
import com.valbenex.assistant.android.activity.album.CropCoverActivity;
import com.valbenex.assistant.android.bean.album.Book;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.bean.event.UpdateAlbumCoverEvent;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseFrag;
import com.valbenex.assistant.android.net.Log;
import com.valbenex.assistant.android.net.UniqueSubscriber;
import com.valbenex.assistant.android.utils.BitmapUtils;
import com.valbenex.assistant.android.utils.FastBlur;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.utils.LiteOrmUtil;
import com.valbenex.assistant.android.utils.PrefUtils;
import com.valbenex.assistant.android.view.AutoResizeDraweeView;

import de.greenrobot.event.EventBus;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditAlbumCoverFrag extends BaseFrag implements View.OnClickListener {

    private static final String ARG_BOOK = "book";
    /**
     * Must differ from ChooseCoverActivity.REQUEST_CHOOSE_COVER, the code checked for the
     * chosen-cover result.
     */
    private static final int REQ_CROP_ALBUM = 257;

    /**
     * Read from the arguments in initViews. All edits are made on this instance, stored through
     * LiteOrmUtil and broadcast with UpdateAlbumCoverEvent.
     */
    private Book mBook;
    private AutoResizeDraweeView mCoverView;
    private ImageView mBlurCoverView;
    private TextView mTitleView;
    /**
     * Cached blurred cover. It is reused by later refreshes while the preference is on, and
     * recycled and cleared once it is off.
     */
    private Bitmap mBlurBitmap;


    /**
     * initViews reads the book back from ARG_BOOK, so the fragment must be created through this
     * factory.
     */
    public static EditAlbumCoverFrag newInstance(Book book) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_BOOK, book);
        EditAlbumCoverFrag fragment = new EditAlbumCoverFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int createViewById() {
        return R.layout.frag_edit_album_cover;
    }

    @Override
    protected void initViews() {
        // mBook has to be set before refreshBookCover, which reads its cover path.
        mBook = (Book) getArguments().getSerializable(ARG_BOOK);
        mCoverView = find(R.id.album_cover);
        mBlurCoverView = find(R.id.album_blur_cover);

        refreshBookCover();

        mTitleView = find(R.id.title);
        mTitleView.setText(mBook.getTitle());
    }

    @Override
    protected void initEvents() {
        mCoverView.setOnClickListener(this);
        mTitleView.setOnClickListener(this);
    }

    /**
     * Used by InputDialog's Done action. It updates the model and the label, writes the row with
     * ConflictAlgorithm.None, then notifies subscribers.
     */
    public void setBookTitle(String title) {
        mBook.setTitle(title);
        mTitleView.setText(title);
        LiteOrmUtil.instance().update(mBook, ConflictAlgorithm.None);
        EventBus.getDefault().post(new UpdateAlbumCoverEvent(mBook));
    }

    /**
     * When the preference is on, this shows the cached blur or starts building one, and mCoverView
     * is left as it is. When it is off, it hides the blur view, loads the local cover file at size
     * XH and frees the cached blur. Both branches post the update event.
     */
    public void refreshBookCover() {
        if (PrefUtils.getInstance().isSettingAlbumCover()) {
            if (mBlurBitmap != null) {
                mBlurCoverView.setImageBitmap(mBlurBitmap);
            } else {
                blurCoverView();
            }
        } else {
            mBlurCoverView.setVisibility(View.GONE);
            mCoverView.setImageUrlResize(Uri.parse("file://" + mBook.getCoverLocalPath()), ImageUrlUtils.S.XH);
            if (mBlurBitmap != null) {
                // Recycling frees the pixels, and clearing the field stops a later refresh from
                // showing a recycled bitmap.
                mBlurBitmap.recycle();
                mBlurBitmap = null;
            }
        }
        EventBus.getDefault().post(new UpdateAlbumCoverEvent(mBook));
    }

    /**
     * Decodes the cover at size M and blurs it with BLUR_RADIUS on an io thread. The result is
     * cached and shown on the main thread.
     */
    private void blurCoverView() {
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                Bitmap bitmap = BitmapUtils.getBitmap(mBook.getCoverLocalPath(), ImageUrlUtils.S.M);
                Bitmap blur = FastBlur.blurfast(bitmap, Configs.BLUR_RADIUS, false);
                subscriber.onNext(blur);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new UniqueSubscriber<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                mBlurBitmap = bitmap;
                mBlurCoverView.setImageBitmap(bitmap);
                // The producer emits one bitmap and never completes, so the subscriber ends itself
                // after the first value.
                onCompleted();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_cover:
                // The chosen cover comes back through onActivityResult.
                ChooseCoverActivity.startAction(this, mBook);
                break;
            case R.id.title:
                // A new dialog is built on each tap, seeded with the current title.
                new InputDialog(v.getContext(), mBook.getTitle()).show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chosen-cover result carries the chosen Image under "choose_cover". It is cropped at
        // ratio 1.0 into a path generated from the book id.
        if (requestCode == ChooseCoverActivity.REQUEST_CHOOSE_COVER && resultCode == Activity.RESULT_OK) {
            Image image = (Image) data.getSerializableExtra("choose_cover");
            CropCoverActivity.startActionForResult(this, image.getPath(), App.generateImagePath(mBook.getId()), 1.0F, REQ_CROP_ALBUM);
        } else if (requestCode == REQ_CROP_ALBUM && resultCode == Activity.RESULT_OK) {
            // The cropped file's path arrives under "outputPhoto" and becomes the cover. The
            // status is set to 2 before saving.
            String outputPhoto = data.getStringExtra("outputPhoto");
            mBook.setCoverLocalFile(outputPhoto);
            mBook.setStatus(2);

            // Clearing the preference makes refreshBookCover take the plain branch, so the new
            // crop is shown instead of an old blur.
            PrefUtils.getInstance().setSettingAlbumCover(false);
            LiteOrmUtil.instance().save(mBook);
            // fresco will cache it
            Fresco.getImagePipeline().evictFromCache(Uri.fromFile(new File(mBook.getCoverLocalPath())));
            refreshBookCover();
        }
        // Every result is passed on to the superclass, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * An inner, non-static class, so it can call setBookTitle on the enclosing fragment.
     */
    public class InputDialog extends Dialog {

        EditText mEditText;
        /**
         * Set once the edit text is seen ending above the screen bottom. After that, ending
         * exactly at the bottom dismisses the dialog.
         */
        private boolean needAutoClose = false;
        private String mTitle;

        public InputDialog(Context context, String title) {
            super(context, R.style.customize_dialog);
            mTitle = title;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            //make sure EditText will not trigger a pan event.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            //hide title
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            // The edit text alone is the content view. The window is full width, anchored to the
            // bottom and has no animation.
            mEditText = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.dialog_input_book_name, null);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            setContentView(mEditText, p);
            Window w = getWindow();
            w.setWindowAnimations(0);
            WindowManager.LayoutParams wParams = w.getAttributes();
            wParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            wParams.gravity = Gravity.BOTTOM;
            w.setAttributes(wParams);

            mEditText.setText(mTitle);
            // Example with SCREEN_HEIGHT 1920 and a 120-pixel edit text: a top of 1000 ends at
            // 1120, which is below 1920, so auto close is armed. A later top of 1800 ends at
            // exactly 1920 and dismisses the dialog. Only exact equality closes it.
            mEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] location = new int[2];
                    mEditText.getLocationOnScreen(location);

                    if (location[1] + mEditText.getHeight() < Configs.SCREEN_HEIGHT)
                        needAutoClose = true;
                    if (needAutoClose &&
                            (location[1] + mEditText.getHeight() == Configs.SCREEN_HEIGHT))
                        dismiss();
                    Log.d("getLocationOnScreen:" + location[0] + ":" + location[1] + " ," + Configs.SCREEN_HEIGHT + " . " + mEditText.getHeight());
                }
            });
            mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // The edit text is hidden and the title applied on Done. Returning false
                        // leaves the editor action unconsumed.
                        mEditText.setVisibility(View.INVISIBLE);
                        setBookTitle(mEditText.getText().toString());
                    }
                    return false;
                }
            });
        }

    }


}
