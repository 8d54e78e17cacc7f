/*
 * Builds the profile screen: it binds the account, order, gift, free-ask, setting and share rows,
 * routes each tap through onClick to another activity or action, and keeps the avatar, name and
 * unread badge in step with App.sInstance's current user. A new avatar follows a fixed chain: the
 * picker's result arrives in onActivityResult, is cropped to a square, is uploaded, and its URL is
 * sent with updatePhoto before the cached user and the image view change. The fragment registers
 * on the share bus in initEvents and unregisters in onDestroy, so share outcomes reach
 * onShareResult only in between. The user profile is fetched in initViews until one fetch
 * succeeds.
 */
package com.valbenex.assistant.android.frag;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.feedback.FeedbackAgent;
import com.avos.avoscloud.feedback.FeedbackThread;
import com.elbbbird.android.socialsdk.SocialSDK;
import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.elbbbird.android.socialsdk.otto.BusProvider;
import com.elbbbird.android.socialsdk.otto.ShareBusEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.soundcloud.android.crop.Crop;
import com.squareup.otto.Subscribe;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.FreeAskActivity;
import com.valbenex.assistant.android.activity.LittleGiftActivity;
import com.valbenex.assistant.android.activity.WebActivity;
import com.valbenex.assistant.android.activity.pay.OrderActivity;
import com.valbenex.assistant.android.activity.setting.ChoosePicActivity;
import com.valbenex.assistant.android.activity.setting.ManagerPlaceActivity;
import com.valbenex.assistant.android.activity.setting.SettingActivity;
import com.valbenex.assistant.android.activity.user.AccountActivity;
import com.valbenex.assistant.android.bean.FreeAsk;
import com.valbenex.assistant.android.bean.ImageInfo;
import com.valbenex.assistant.android.bean.Ticket;
import com.valbenex.assistant.android.bean.User;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseFrag;
import com.valbenex.assistant.android.net.HttpCallBack;
import com.valbenex.assistant.android.net.LoadingAction;
import com.valbenex.assistant.android.net.UniqueSubscriber;
import com.valbenex.assistant.android.utils.AppUtil;
import com.valbenex.assistant.android.utils.ImageUrlUtils;
import com.valbenex.assistant.android.utils.UpYunUtils;

import java.io.File;
import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyFrag extends BaseFrag implements View.OnClickListener {

    /**
     * Static, so every instance shares it, and only a successful loadUser sets it to false; after
     * that, newly created views skip the fetch for as long as the class stays loaded.
     */
    private static boolean NEED_LOAD_USER = true;
    private View mAccountView;
    private View mOrderView;
    private View mLittleGiftView;
    private View mFreeAskView;
    private View mSettingView;
    private TextView mNameView;
    private View mShareOursView;
    private View mAboutOursView;
    private SimpleDraweeView mPicView;
    private View mGiveMeFiveView;
    private View mBackOptionView;
    private View mSettingManagerView;
    private TextView mUnReadView;

    /**
     * Request code for the crop activity; onActivityResult sends results with this code to
     * handleCrop.
     */
    public final static int REQUEST_CROP = 6709;
    /**
     * Sent with the storage permission request and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 17;

    @Override
    public int createViewById() {
        return R.layout.frag_my;
    }

    @Override
    protected void initViews() {
        mAccountView = find(R.id.my_account);
        mOrderView = find(R.id.my_order);
        mLittleGiftView = find(R.id.my_little_gift);
        mFreeAskView = find(R.id.my_free_ask);
        mSettingView = find(R.id.my_setting);
        mPicView = find(R.id.iv_my_image);
        mNameView = find(R.id.tv_my_account_name);
        mUnReadView = find(R.id.unread_ask_count);

        mSettingManagerView = find(R.id.setting_manager_place);
        mBackOptionView = find(R.id.setting_back_option);
        mGiveMeFiveView = find(R.id.setting_give_me_five);
        mShareOursView = find(R.id.setting_share_ours);
        mAboutOursView = find(R.id.setting_about_ours);

        setTitle(getString(R.string.my_title_text));

        // The fetched user is only saved to App.sInstance; this view shows it at the next onStart,
        // not when the response arrives.
        if (NEED_LOAD_USER) {
            loadUser();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An empty grantResults array, which the platform delivers when the request is
                // interrupted, counts as a denial, and a denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    ChoosePicActivity.startActionForResult(getActivity());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void initEvents() {
        // This registration is what lets onShareResult receive ShareBusEvents; it is paired with
        // the unregister in onDestroy.
        BusProvider.getInstance().register(this);
        mAccountView.setOnClickListener(this);
        mOrderView.setOnClickListener(this);
        mLittleGiftView.setOnClickListener(this);
        mFreeAskView.setOnClickListener(this);
        mSettingView.setOnClickListener(this);
        mPicView.setOnClickListener(this);
        mSettingManagerView.setOnClickListener(this);
        mBackOptionView.setOnClickListener(this);
        mGiveMeFiveView.setOnClickListener(this);
        mShareOursView.setOnClickListener(this);
        mAboutOursView.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs at every onStart, so changes other screens made to the current user show once the
        // user comes back here.
        updateUserView();

        // The badge text is capped: a count of 7 shows "7", while 150 shows "99+"; zero or less
        // hides the badge.
        if (App.sInstance.getUnReadMessagesCount() > 0) {
            int count = App.sInstance.getUnReadMessagesCount();
            mUnReadView.setText(count > 99 ? "99+" : "" + count);
            mUnReadView.setVisibility(View.VISIBLE);
        } else {
            mUnReadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row registered in initEvents is dispatched here by its view id; an id with no case
        // is ignored.
        switch (v.getId()) {
            case R.id.my_account: {
                AccountActivity.startAction(getActivity());
                break;
            }
            case R.id.iv_my_image: {
                // Without the WRITE_EXTERNAL_STORAGE grant, it asks and returns, and
                // onRequestPermissionsResult opens the picker once the grant arrives.
                int hasWriteStoragePermission = ContextCompat
                        .checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_ASK_PERMISSIONS);
                    return;
                }

                ChoosePicActivity.startActionForResult(getActivity());
                break;
            }
            case R.id.my_order: {
                OrderActivity.startAction(getActivity());
                break;
            }
            case R.id.my_little_gift: {
                LittleGiftActivity.startAction(getActivity());
                break;
            }
            case R.id.setting_manager_place: {
                ManagerPlaceActivity.startAction(getActivity(), ManagerPlaceActivity.TYPE_MANAGE);
                break;
            }
            case R.id.my_free_ask: {
                clickFreeAsk();
                break;
            }
            case R.id.my_setting: {
                SettingActivity.startAction(getActivity());
                break;
            }
            case R.id.setting_back_option: {
                // The feedback thread's contact is set to the current user's phone before its
                // screen opens, so each report carries that number.
                FeedbackAgent agent = new FeedbackAgent(getActivity());
                FeedbackThread thread = agent.getDefaultThread();
                thread.setContact(App.sInstance.getCurrentUser().getPhone());
                agent.startDefaultThreadActivity();
                break;
            }
            case R.id.setting_give_me_five: {
                // The market URI names this app's own package, so the store opens on its listing;
                // if no app can handle it, startActivity throws ActivityNotFoundException and a
                // toast is shown instead.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), R.string.no_market, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.setting_share_ours: {
                share();
                break;
            }
            case R.id.setting_about_ours: {
                // The tap is logged as a logged-in event before the about URL from resources opens
                // in WebActivity.
                App.eventLoginedLog("click_about_valbenex_button");

                WebActivity.startAction(getActivity(), getString(R.string.title_activity_about_us),
                        getString(R.string.about_url));
                break;
            }
        }
    }

    private void clickFreeAsk() {
        // Only success is handled; the items are copied into a new ArrayList, the type that
        // goWhere and FreeAskActivity.startAction take.
        API.getTickets().enqueue(new HttpCallBack<FreeAsk>() {
            @Override
            public void onSuccess(FreeAsk object) {
                ArrayList<Ticket> ticket = new ArrayList<>();
                ticket.addAll(object.getItems());
                // Nothing is opened once the user has left the screen.
                if (getActivity() != null) {
                    goWhere(ticket);
                }
            }
        });
    }

    private void goWhere(ArrayList<Ticket> tickets) {
        //进入问答列表
        if (!tickets.isEmpty()) {
            FreeAskActivity.startAction(getActivity(), tickets);
        } else {
            Toast.makeText(getActivity(), R.string.sorry_no_answer, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns paths in the "intent_selected_picture" extra; only the first is used,
        // made into a file URI for the crop library. A picker result with a null intent skips this
        // branch and goes on to the base class.
        if (requestCode == ChoosePicActivity.REQUEST_CHOOSE_PIC && data != null) {
            ArrayList<String> selectedPicture =
                    (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");

            if (selectedPicture != null && selectedPicture.size() > 0) {
                beginCrop(Uri.parse("file://" + selectedPicture.get(0)));
            }
        } else if (requestCode == REQUEST_CROP) {
            handleCrop(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same "cropped" file in the cache directory, so a new crop
        // replaces the last one.
        Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
        // asSquare fixes a 1:1 ratio; the result comes back through onActivityResult with
        // REQUEST_CROP.
        Intent intent = Crop.of(source, destination).asSquare().getIntent(getActivity());
        startActivityForResult(intent, REQUEST_CROP);
    }

    private void handleCrop(int resultCode, Intent result) {
        // Only RESULT_OK starts the upload; a crop error shows its message, and any other result,
        // such as a cancel, does nothing.
        if (resultCode == Activity.RESULT_OK) {
            Uri output = Crop.getOutput(result);

            // The crop output URI is made into a file path because uploadImage takes a path.
            String pathFromUri = AppUtil.getRealFilePath(getActivity(), output);

            final LoadingAction loadingAction = new LoadingAction(getActivity());
            // Steps in order: upload the file, send the uploaded URL to updatePhoto for the
            // current user, then map that call's Void back to the same ImageInfo so onNext still
            // has the URL. The doOnSubscribe is followed by a subscribeOn for the main thread, so
            // the loading action runs there; the upload is subscribed on io and results are
            // observed on the main thread.
            UpYunUtils.uploadImage(pathFromUri)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(loadingAction)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<ImageInfo, Observable<ImageInfo>>() {
                        @Override
                        public Observable<ImageInfo> call(final ImageInfo imageInfo) {
                            return API.updatePhoto(App.sInstance.getCurrentUser().getId(), imageInfo.getUrl())
                                    .map(new Func1<Void, ImageInfo>() {
                                        @Override
                                        public ImageInfo call(Void aVoid) {
                                            return imageInfo;
                                        }
                                    });
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new UniqueSubscriber<ImageInfo>() {
                        @Override
                        public void onNext(ImageInfo imageInfo) {
                            // The loading dialog is dismissed both here and in onErrorAction.
                            loadingAction.dismissLoading();

                            Toast.makeText(getActivity(), R.string.upload_success, Toast.LENGTH_SHORT).show();

                            // The stored avatar URL is the image host from resources followed by
                            // the uploaded URL, and the view loads that full value.
                            App.sInstance.getCurrentUser()
                                    .setAvatar_url(getResources().getString(R.string.base_upaiyun_host)
                                            + imageInfo.getUrl());
                            String avatarUrl = App.sInstance.getCurrentUser().getAvatar_url();
                            mPicView.setImageURI(ImageUrlUtils.clipPic(avatarUrl, ImageUrlUtils.S.S));
                        }

                        @Override
                        public void onErrorAction(Throwable e) {
                            super.onError(e);

                            loadingAction.dismissLoading();
                        }
                    });
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Crop.getError reads the error that the crop activity placed in the result intent.
            Toast.makeText(getActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void loadUser() {
        // On success the fresh user replaces the cached one and the flag is cleared; a failure
        // leaves the flag set, so the next initViews tries again.
        API.getUser(App.sInstance.getCurrentUser().getId())
                .enqueue(new HttpCallBack<User>() {
                    @Override
                    public void onSuccess(User object) {
                        App.sInstance.saveUser(object);

                        NEED_LOAD_USER = false;
                    }
                });
    }

    private void updateUserView() {
        // A null avatar URL leaves the view's current image in place, while a null name shows a
        // placeholder string.
        if (App.sInstance.getCurrentUser().getAvatar_url() != null) {
            mPicView.setImageURI(ImageUrlUtils.clipPic(App.sInstance.getCurrentUser().getAvatar_url(), ImageUrlUtils.S.S));
        }

        if (App.sInstance.getCurrentUser().getName() != null) {
            mNameView.setText(App.sInstance.getCurrentUser().getName());
        } else {
            mNameView.setText(R.string.name_dont_exit);
        }
    }


    private void share() {
        // The social SDK is initialised with three auth ids from resources each time a share
        // starts.
        SocialSDK.init(
                getString(R.string.wechat_auth_id),
                getString(R.string.weibo_auth_id),
                getString(R.string.qq_auth_id)
        );

        // The scene carries the app name, share title, message, icon URL and link, all taken from
        // resources.
        SocialShareScene socialShareScene =
                new SocialShareScene(
                        0,
                        getString(R.string.app_name),
                        getString(R.string.share_app_title),
                        getString(R.string.share_app_msg),
                        getString(R.string.share_app_icon_url),
                        getString(R.string.share_url));

        SocialSDK.shareTo(getActivity(), socialShareScene);
    }

    /**
     * Handles ShareBusEvents posted on the shared bus: type 0 logs an event and shows the success
     * toast, type 1 shows the error toast, and any other type is ignored.
     */
    @Subscribe
    public void onShareResult(ShareBusEvent event) {
        switch (event.getType()) {
            case 0:
                App.eventLog("logined_trigger_share_app_website");

                App.sInstance.mToaster.showSingletonToast(R.string.share_success);
                break;
            case 1:
                App.sInstance.mToaster.showSingletonToast(R.string.share_error);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown so the bus keeps no reference to a destroyed
        // fragment.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }
}
