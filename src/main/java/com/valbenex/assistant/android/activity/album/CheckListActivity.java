package com.valbenex.assistant.android.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.valbenex.assistant.android.Configs;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.activity.pay.PayForAlbumActivity;
import com.valbenex.assistant.android.activity.user.LoginActivity;
import com.valbenex.assistant.android.bean.album.BaseBean;
import com.valbenex.assistant.android.bean.album.Book;
import com.valbenex.assistant.android.bean.album.Day;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.bean.album.Story;
import com.valbenex.assistant.android.bean.event.AlbumProgressEvent;
import com.valbenex.assistant.android.data.DayRepository;
import com.valbenex.assistant.android.dialog.SyncDialog;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.framework.BaseActivity;
import com.valbenex.assistant.android.net.UniqueSubscriber;
import com.valbenex.assistant.android.utils.LiteOrmUtil;
import com.valbenex.assistant.android.utils.RxUtil;
import com.valbenex.assistant.android.utils.UpYunUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.adapter.rxjava.HttpException;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

/**
 * The check list of a book before printing: how many pictures it holds against the minimum of
 * Configs.ALBUM_MIN_IMAGE_COUNT, and whether it meets it. A book that meets it is sent to the
 * server (its pictures uploaded, then the book, its days, stories and images) under the sync
 * dialog, and the print order opens.
 */
public class CheckListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG_SYNC = "sync";

    private TextView mImageCountView;
    private TextView mRuleView;
    private TextView mResultView;
    private View mPrintBtn;

    private Book mBook;
    private SyncDialog mSyncDialog;
    private Subscription mSyncSubscription;

    public static void startAction(Activity activity, Book book) {
        Intent intent = new Intent(activity, CheckListActivity.class);
        intent.putExtra("book", book);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBook = (Book) getIntent().getSerializableExtra("book");
        setContentView(R.layout.activity_check_list);
        setTitle(mBook.getTitle());
        showCheckList(countImages());
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mSyncSubscription != null) {
            mSyncSubscription.unsubscribe();
        }
    }

    @Override
    protected void initViews() {
        mImageCountView = (TextView) findViewById(R.id.check_list_image_count);
        mRuleView = (TextView) findViewById(R.id.check_list_rule);
        mResultView = (TextView) findViewById(R.id.check_list_result);
        mPrintBtn = findViewById(R.id.check_list_print);
    }

    @Override
    protected void initEvents() {
        mPrintBtn.setOnClickListener(this);
    }

    /**
     * The pictures that go into the book: the selected pictures of all stories of all its days.
     */
    private int countImages() {
        int count = 0;
        List<Day> days = DayRepository.newInstance().getDays(mBook).toBlocking().single();
        for (Day day : days) {
            for (Story story : day.getStorys()) {
                count += story.getSelectedImages().size();
            }
        }
        return count;
    }

    private void showCheckList(int imageCount) {
        int minCount = Configs.ALBUM_MIN_IMAGE_COUNT;
        mImageCountView.setText(getString(R.string.check_list_image_count_model, imageCount));
        mRuleView.setText(getString(R.string.check_list_rule_model, minCount));
        if (imageCount >= minCount) {
            mResultView.setText(R.string.check_list_pass);
        } else {
            mResultView.setText(getString(R.string.check_list_need_more_model, minCount - imageCount));
        }
        // Only a book that meets the rule goes on to printing.
        mPrintBtn.setEnabled(imageCount >= minCount);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.check_list_print) {
            // The book is kept under the account that orders it, so the user logs in first.
            if (!App.sInstance.isLogined()) {
                LoginActivity.startAction(this);
                return;
            }
            syncBook();
        }
    }

    private void syncBook() {
        mSyncDialog = new SyncDialog();
        mSyncDialog.show(getFragmentManager(), TAG_SYNC);
        getFragmentManager().executePendingTransactions();
        mSyncDialog.showProgressLayout();
        mSyncSubscription = Observable.create(new Observable.OnSubscribe<Book>() {
            @Override
            public void call(Subscriber<? super Book> subscriber) {
                uploadBook();
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(mBook);
                    subscriber.onCompleted();
                }
            }
        }).compose(RxUtil.<Book>applySchedulers()).subscribe(new UniqueSubscriber<Book>() {
            @Override
            public void onNext(Book book) {
                mSyncDialog.dismiss();
                PayForAlbumActivity.startAction(CheckListActivity.this, book);
            }

            @Override
            public void onErrorAction(Throwable e) {
                mSyncDialog.dismiss();
                showToast(R.string.check_list_sync_failed);
            }
        });
    }

    /**
     * 同步进度
     */
    public void onEventMainThread(AlbumProgressEvent event) {
        if (mSyncDialog != null) {
            mSyncDialog.setProgress(event.progress);
        }
    }

    /**
     * Runs off the main thread. The book, each day, each story with pictures and each of its
     * selected pictures is put on the server, or posted when the server does not hold it yet.
     * Pictures are uploaded first when they have no url yet or their crop changed; a story left
     * empty and a picture taken out of its story are deleted there. Each row sent is stored back
     * with status 0.
     */
    private void uploadBook() {
        // The book as stored now: it may have been renamed or given a cover since this screen
        // got its copy.
        mBook = LiteOrmUtil.instance().queryById(mBook.getId(), Book.class);
        List<Day> days = DayRepository.newInstance().getDays(mBook).toBlocking().single();
        List<Story> stories = new ArrayList<>();
        List<Image> images = new ArrayList<>();
        for (Day day : days) {
            for (Story story : day.getStorys()) {
                stories.add(story);
                images.addAll(story.getSelectedImages());
            }
        }
        int total = 1 + days.size() + stories.size() + images.size();
        int done = 0;

        if (mBook.getStatus() == 2 || TextUtils.isEmpty(mBook.getCover())) {
            mBook.setCover(upload(mBook.getCoverLocalPath()));
        }
        Map<String, Object> bookParams = params(mBook);
        bookParams.put("title", mBook.getTitle());
        bookParams.put("date", mBook.getDate().getTime());
        bookParams.put("cover", mBook.getCover());
        if (mBook.getCountries() != null) {
            bookParams.put("countries", TextUtils.join(",", mBook.getCountries()));
        }
        putOrPost(API.putBook(mBook.getId(), bookParams), API.postBook(bookParams));
        mBook.setStatus(0);
        LiteOrmUtil.instance().update(mBook);
        progress(++done, total);

        for (Day day : days) {
            if (!TextUtils.isEmpty(day.getCoverLocalPath()) && (day.getStatus() == 2 || TextUtils.isEmpty(day.getCover()))) {
                day.setCover(upload(day.getCoverLocalPath()));
            }
            Map<String, Object> dayParams = params(day);
            dayParams.put("day", day.getDay());
            dayParams.put("date", day.getDate());
            if (day.getCover() != null) {
                dayParams.put("cover", day.getCover());
            }
            putOrPost(API.putDay(day.getId(), dayParams), API.postDay(mBook.getId(), dayParams));
            day.setStatus(0);
            LiteOrmUtil.instance().update(day);
            progress(++done, total);

            for (Story story : day.getStorys()) {
                if (story.getSelectedImages().isEmpty()) {
                    deleteOnServer(API.deleteStory(story.getId()));
                    progress(++done, total);
                    continue;
                }
                Map<String, Object> storyParams = params(story);
                storyParams.put("date", story.getDate());
                storyParams.put("location", story.getLocation() == null ? "" : story.getLocation());
                storyParams.put("title", story.getTitle() == null ? "" : story.getTitle());
                storyParams.put("detail", story.getDetail() == null ? "" : story.getDetail());
                storyParams.put("detail_lines", story.getDetailLines());
                if (story.getSequence_list() != null) {
                    storyParams.put("sequence_list", TextUtils.join(",", story.getSequence_list()));
                }
                putOrPost(API.putStory(story.getId(), storyParams), API.postStory(day.getId(), storyParams));
                story.setStatus(0);
                LiteOrmUtil.instance().update(story);
                progress(++done, total);

                for (Image image : story.getSelectedImages()) {
                    if (image.getStatus() != 0 || TextUtils.isEmpty(image.getUrl())) {
                        if (image.getStatus() == 2 || TextUtils.isEmpty(image.getUrl())) {
                            image.setUrl(upload(image.getPath()));
                        }
                        Map<String, Object> imageParams = params(image);
                        imageParams.put("url", image.getUrl());
                        imageParams.put("position", image.getPosition());
                        imageParams.put("date", image.getDate());
                        putOrPost(API.putImage(image.getId(), imageParams), API.postImage(story.getId(), imageParams));
                        image.setStatus(0);
                        LiteOrmUtil.instance().update(image);
                    }
                    progress(++done, total);
                }
            }
        }

        // Pictures taken out of a story (unselected) and changed since the last sending: deleted or
        // moved to another story after they were sent, or never sent (the server answers 404).
        String[] storyIds = new String[stories.size()];
        for (int i = 0; i < stories.size(); i++) {
            storyIds[i] = stories.get(i).getId();
        }
        List<Image> removed = LiteOrmUtil.instance().query(new QueryBuilder<>(Image.class)
                .whereIn(Image.STORY_ID, storyIds).whereAppendAnd().whereEquals(Image.IS_SELECTED, false));
        for (Image image : removed) {
            if (image.getStatus() == 0) {
                continue;
            }
            deleteOnServer(API.deleteImage(image.getId()));
            image.setUrl(null);
            image.setStatus(0);
            LiteOrmUtil.instance().update(image);
        }
    }

    private static Map<String, Object> params(BaseBean bean) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", bean.getId());
        return params;
    }

    private static String upload(String localPath) {
        return UpYunUtils.uploadImage(localPath).toBlocking().single().getUrl();
    }

    private static void progress(int done, int total) {
        EventBus.getDefault().post(new AlbumProgressEvent(done * 100 / total));
    }

    /**
     * Puts the object; the server answers 404 for one it does not hold yet, which is then posted.
     */
    private static <T> void putOrPost(Observable<T> put, final Observable<T> post) {
        put.onErrorResumeNext(new Func1<Throwable, Observable<? extends T>>() {
            @Override
            public Observable<? extends T> call(Throwable e) {
                if (e instanceof HttpException && ((HttpException) e).code() == 404) {
                    return post;
                }
                return Observable.error(e);
            }
        }).toBlocking().single();
    }

    /**
     * Deletes the object on the server; one the server never held is already gone.
     */
    private static <T> void deleteOnServer(Observable<T> delete) {
        delete.onErrorResumeNext(new Func1<Throwable, Observable<? extends T>>() {
            @Override
            public Observable<? extends T> call(Throwable e) {
                if (e instanceof HttpException && ((HttpException) e).code() == 404) {
                    return Observable.empty();
                }
                return Observable.error(e);
            }
        }).toBlocking().lastOrDefault(null);
    }
}
