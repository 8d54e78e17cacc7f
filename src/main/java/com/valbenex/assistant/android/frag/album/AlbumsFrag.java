/*
 * Shows the user's photo albums as a paged carousel with day and story counts for the centered
 * album, a banner for newly found photos, an ad dialog, and an opt-in layout before any scanning.
 * BookListPresenter loads albums and scans, and calls back through the View methods here. Album
 * data lives in mBooks, which BookAdapter shares. The presenter is created in onActivityCreated
 * and unsubscribed in onDestroy, where the EventBus registration is also dropped. Reading photos
 * behind the opt-in button goes through the permissions dispatcher.
 */
package com.valbenex.assistant.android.frag.album;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ViewStubCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.album.EditAlbumActivity;
import com.valbenex.assistant.android.adapter.BookAdapter;
import com.valbenex.assistant.android.bean.album.Book;
import com.valbenex.assistant.android.bean.album.Day;
import com.valbenex.assistant.android.bean.event.UpdateAlbumCoverEvent;
import com.valbenex.assistant.android.data.BookRepository;
import com.valbenex.assistant.android.data.ImageRepository;
import com.valbenex.assistant.android.dialog.AdDialog;
import com.valbenex.assistant.android.dialog.ProgressDialog;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseFrag;
import com.valbenex.assistant.android.presenter.album.BookListPresenter;
import com.valbenex.assistant.android.utils.BugReportUtils;
import com.valbenex.assistant.android.utils.PrefUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.RuntimePermissions;

/**
 * 数据化相册
 */
@RuntimePermissions
public class AlbumsFrag extends BaseFrag implements View.OnClickListener, BookListPresenter.View {
    /**
     * Resting scale of the pages beside the centered one; scrolling grows them by up to a tenth,
     * so 0.9 + 0.1 reaches full size.
     */
    public static final float DEFAULT_ALBUM_SCALE = 0.9f;
    private BookAdapter mAdapter;

    /**
     * BookAdapter holds this same list, so it is refilled in place rather than replaced.
     */
    private List<Book> mBooks = new ArrayList<>();
    private ViewPager mViewPager;
    private TextView mAlbumInfoView, mAlbumPositionView;
    private View mAdBtn, mAgreeLayout, mEmptyLayout, mSyncSnackbar;
    private View mStartScanBtn;
    private Button mSyncBtn;
    private TextView mSyncMsgView;
    private ViewStubCompat mAgreeViewStub, mEmptyViewStub;
    private ProgressDialog mProgressDialog;

    private BookListPresenter mBookPresenter;

    /**
     * Starts at -1 before any scan result; stored so initViews can restore the banner when the
     * view is rebuilt.
     */
    private int mNewPhotoSize = -1;//扫描到的新照片数目

    @Override
    public int createViewById() {
        return R.layout.frag_albums;
    }

    @Override
    protected void initViews() {
        setTitle(getString(R.string.album_title));
        mSyncSnackbar = find(R.id.album_sync_layout);
        mSyncMsgView = find(R.id.album_sync_msg);
        mSyncBtn = find(R.id.album_scan_new_photo_btn);
        if (mNewPhotoSize > 0) {
            mSyncSnackbar.setVisibility(View.VISIBLE);
            mSyncMsgView.setText(getResources().getString(R.string.add_new_photo_msg, mNewPhotoSize));
        }
        mViewPager = find(R.id.album_viewpager);
        mAlbumInfoView = find(R.id.album_info);
        mAlbumPositionView = find(R.id.album_index);
        mAdBtn = find(R.id.album_ad);
        mAgreeViewStub = find(R.id.album_start_layout);
        mEmptyViewStub = find(R.id.album_empty);
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setPageMargin((int) (getResources().getDimension(R.dimen.def_padding) * 3));
        mAdapter = new BookAdapter(mBooks, this);
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Pages are found by a tag equal to their position; a page with no such tag is
                // skipped.
                View targerPageView = mViewPager.findViewWithTag(position);
                View prePageView = mViewPager.findViewWithTag(position - 1);
                View nextPageView = mViewPager.findViewWithTag(position + 1);
                if (targerPageView != null) {
                    // The page being left shrinks as the next one grows; at offset 0.5 both are at
                    // 0.95, and at 1 the current page is at 0.9 and the next at 1.0.
                    targerPageView.setScaleX(1 - positionOffset / 10);
                    targerPageView.setScaleY(1 - positionOffset / 10);
                }
                if (nextPageView != null) {
                    nextPageView.setScaleX(DEFAULT_ALBUM_SCALE + positionOffset / 10);
                    nextPageView.setScaleY(DEFAULT_ALBUM_SCALE + positionOffset / 10);
                }
                if (prePageView != null) {
                    prePageView.setScaleX(DEFAULT_ALBUM_SCALE + positionOffset / 10);
                    prePageView.setScaleY(DEFAULT_ALBUM_SCALE + positionOffset / 10);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The pager position indexes mBooks directly.
                updateBookInfo(mBooks.get(position), position);
            }
        });
        mAdBtn.setOnClickListener(this);
        mSyncBtn.setOnClickListener(this);
    }

    /**
     * 加载相册信息
     */
    public void updateBookInfo(Book book, int index) {
        // With two days holding 3 and 4 stories, this shows 2 days and 7 stories.
        int dayCount = book.getDays().size();
        int storyCount = 0;
        for (Day day : book.getDays()) {
            storyCount += day.getStorys().size();
        }
        mAlbumInfoView.setText(getString(R.string.album_info, dayCount, storyCount));
        // One-based for display: index 0 of five albums shows "1/5".
        mAlbumPositionView.setText(index + 1 + "/" + mBooks.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Album pages report clicks here because this fragment is passed to BookAdapter as the
            // listener; the page opened is the one currently centered.
            case R.id.item_album:
                App.eventLog("click_album_button");
                EditAlbumActivity.startAction(getActivity(), mBooks.get(mViewPager.getCurrentItem()));
                break;
            case R.id.album_scan_new_photo_btn:
                // Zeroed first so a rebuilt view does not show the banner again.
                mNewPhotoSize = 0;
                mSyncSnackbar.setVisibility(View.GONE);
                mBookPresenter.addNewPhotoToAlbum();
                break;
            case R.id.album_scan_start:
                //请求权限并读取新照片
                AlbumsFragPermissionsDispatcher.addNewPhotoToAlbumWithCheck(this);
                break;
            case R.id.album_ad:
                App.eventLog("click_album_ad");
                loadAd();
                break;
        }
    }

    /**
     * 相册权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The dispatcher matches the request code and then runs the scan or shows the settings
        // prompt.
        AlbumsFragPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    @SuppressWarnings("MissingPermission")
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void addNewPhotoToAlbum() {
        mBookPresenter.addNewPhotoToAlbum();
    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE)
    void showNeverAskForAlbum() {
        new AlertDialog.Builder(getContext()).setMessage(R.string.msg_grant_perminnsion)
                .setPositiveButton(R.string.goto_settting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package-scheme URI names this app, so the settings screen opens its
                        // details page.
                        Uri uri = Uri.fromParts("package", getActivity().getApplication().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBookPresenter = new BookListPresenter(this, BookRepository.newInstance(), ImageRepository.newInstance());
        //如果未允许扫描相册就展示广告和同意扫描UI,否则加载相册列表
        if (!PrefUtils.getInstance().isAgreeScan()) {
            loadAd();
            mAgreeLayout = mAgreeViewStub.inflate();
            mStartScanBtn = mAgreeLayout.findViewById(R.id.album_scan_start);
            mStartScanBtn.setOnClickListener(this);
        } else {
            // New photos are scanned before the album list loads.
            mBookPresenter.scanNewPhoto();
            mBookPresenter.loadBooks();
        }

        // Registered only after the presenter exists, since cover events call loadBooks. A view
        // rebuilt for the same instance finds the registration still there from the first time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both teardowns match the setup in onActivityCreated.
        mBookPresenter.unsubscribe();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 封面修改回调,刷新列表
     */
    public void onEventMainThread(UpdateAlbumCoverEvent event) {
        mBookPresenter.loadBooks();
    }

    private void loadAd() {
        // Queries the LeanCloud "Advertisement" class for rows whose is_show field is the string
        // "1".
        AVQuery<AVObject> query = new AVQuery<>("Advertisement");
        query.whereEqualTo("is_show", "1");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e != null) {
                    // Query errors are reported through BugReportUtils and no ad is shown.
                    BugReportUtils.sendCrashManually(new Throwable(e.toString()));
                } else {
                    List<String> ads = new ArrayList<>();
                    for (AVObject object : list) {
                        // Each matching row supplies its img_url to the dialog.
                        ads.add(object.getString("img_url"));
                    }
                    showAdLayout(ads);
                }
            }
        });
    }

    private void showAdLayout(List<String> ads) {
        // The answer may come after the user left: a detached fragment shows nothing, and a
        // screen whose state is already saved still takes the dialog.
        if (!isAdded()) {
            return;
        }
        AdDialog dialog = new AdDialog(ads);
        getChildFragmentManager().beginTransaction().add(dialog, AdDialog.TAG).commitAllowingStateLoss();
    }

    @Override
    public void showBooks(List<Book> books) {
        // Cleared and refilled rather than reassigned, since the adapter keeps a reference to this
        // list.
        mBooks.clear();
        mBooks.addAll(books);
        mAdapter.notifyDataSetChanged();
        // Once albums arrive, the opt-in layout is hidden if it was ever inflated.
        if (mAgreeLayout != null) {
            mAgreeLayout.setVisibility(View.GONE);
        }
        if (mBooks.isEmpty()) {
            // ViewStub can only be inflated once
            if (mEmptyLayout == null) {
                mEmptyLayout = mEmptyViewStub.inflate();
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mEmptyLayout != null) {
                mEmptyLayout.setVisibility(View.GONE);
            }
            // Refreshes the counts for whichever page the pager already shows.
            updateBookInfo(mBooks.get(mViewPager.getCurrentItem()), mViewPager.getCurrentItem());
        }
    }

    @Override
    public void showScanProgressDialog() {
        // A new dialog is created for each scan.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.show();
    }

    @Override
    public void closeScanProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void setScanProgress(int progress) {
        // Needs showScanProgressDialog to have run first; before that mProgressDialog is null.
        mProgressDialog.setProgress(progress);
    }

    @Override
    public void showNewImageTip(int size) {
        // Stored even when zero, so initViews shows the banner only for a positive count.
        mNewPhotoSize = size;
        if (size > 0) {
            mSyncSnackbar.setVisibility(View.VISIBLE);
            mSyncMsgView.setText(getResources().getString(R.string.add_new_photo_msg, size));
        } else {
            mSyncSnackbar.setVisibility(View.GONE);
        }
    }
}
