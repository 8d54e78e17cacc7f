/*
 * Builds travel albums from newly found photos. addNewPhotoToAlbum fetches abroad photos taken
 * since the last scan time, files each one into a book, day and story hierarchy in the LiteOrm
 * database based on its time gap to the nearest stored image, reverse-geocodes every story still
 * missing a location through ClientApi, then reloads the books for the View. Progress percentages
 * travel through mProgressSubscriber: 10 after fetching, 20 after filtering, 20 to 70 while
 * inserting and 70 to 100 while geocoding. Every subscription is collected in
 * mCompositeSubscription so unsubscribe can cancel them together.
 */
package com.valbenex.assistant.android.presenter.album;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.valbenex.assistant.android.bean.album.Book;
import com.valbenex.assistant.android.bean.album.Day;
import com.valbenex.assistant.android.bean.album.GeocodeLocation;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.bean.album.Story;
import com.valbenex.assistant.android.data.BookRepository;
import com.valbenex.assistant.android.data.ImageRepository;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.net.ClientApi;
import com.valbenex.assistant.android.net.Log;
import com.valbenex.assistant.android.net.UniqueSubscriber;
import com.valbenex.assistant.android.net.ValbenexApiModule;
import com.valbenex.assistant.android.presenter.BasePresenter;
import com.valbenex.assistant.android.utils.CropUtil;
import com.valbenex.assistant.android.utils.LiteOrmUtil;
import com.valbenex.assistant.android.utils.PrefUtils;
import com.valbenex.assistant.android.utils.RxUtil;
import com.valbenex.assistant.android.utils.TimeUtils;
import com.valbenex.assistant.android.utils.album.AlbumSequenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

public class BookListPresenter implements BasePresenter {

    /**
     * Thirty minutes in milliseconds: a photo this close to its nearest stored image joins that
     * image's story.
     */
    private static final long STORY_SPACE = 30*60*1000;
    /**
     * Five days in milliseconds (432,000,000, which still fits in an int before widening): within
     * this gap the photo stays in the nearest image's book.
     */
    private static final long TRAVEL_SPACE = 5*24*3600*1000;
    /**
     * Two seconds: a photo this close counts as a near-duplicate, and the older image is
     * deselected.
     */
    private static final long TRIM_SPACE = 2000;

    private View mView;
    private BookRepository mBooksRepository;
    private ImageRepository mImageRepository;
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Used only to format the photo time in the insertion log line.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Carries progress integers from the worker steps of the scan pipeline to the view on the main
     * thread.
     */
    private Subject mProgressSubscriber = PublishSubject.create();


    public interface View{
        void showBooks(List<Book> bookList);
        void showNewImageTip(int count);
        void setScanProgress(int currentPos);
        void showScanProgressDialog();
        void closeScanProgressDialog();
    }

    public BookListPresenter(View view, BookRepository booksRepository, ImageRepository imageRepository){
        mView = view;
        mBooksRepository = booksRepository;
        mImageRepository = imageRepository;
    }

    @Override
    public void unsubscribe() {
        // clear unsubscribes everything but leaves the composite usable, so the presenter can
        // start new loads afterwards.
        mCompositeSubscription.clear();
    }

    public void loadBooks(){
        Subscription loadBooksSubt = mBooksRepository.getBooks()
                .compose(RxUtil.<List<Book>>applySchedulers())
                .subscribe(new UniqueSubscriber<List<Book> >() {
                    @Override
                    public void onNext(List<Book> bookList) {
                        mView.showBooks(bookList);
                    }
                });

        mCompositeSubscription.add(loadBooksSubt);
    }

    public void addNewPhotoToAlbum() {
        // Records that the user agreed to scanning before any work starts.
        PrefUtils.getInstance().setAgreeScan(true);

        // Subscribed before the pipeline starts so no progress value published by the steps below
        // is missed.
        Subscription progressSubt = mProgressSubscriber.observeOn(AndroidSchedulers.mainThread())
                .cast(Integer.class)
                .subscribe(new UniqueSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer i) {
                        if(mView!=null)
                            mView.setScanProgress(i);
                    }
                });
        mCompositeSubscription.add(progressSubt);

        mView.showScanProgressDialog();
        Subscription syncSubt =  mImageRepository.getAbroadNewPhoto(PrefUtils.getInstance().getLastScanTime())
            .flatMap(new Func1<List<Image>, Observable<List<Image>>>() {
                @Override
                public Observable<List<Image>> call(List<Image> images) {
                    mProgressSubscriber.onNext(10);
                    return mImageRepository.filterAbroadPhoto(images);
                }
            })
            .doOnNext(new Action1<List<Image>>() {
                @Override
                public void call(List<Image> abroadPhotos) {
                    mProgressSubscriber.onNext(20);
                }
            })
            .map(new Func1<List<Image>, List<Image>>() {
                @Override
                public List<Image> call(List<Image> images) {

                    // Progress runs from 20 to 70 in proportion to images inserted; with 4 images
                    // it reports 32, 45, 57 and 70, and an empty list reports nothing.
                    for (int x = 0; x < images.size();x++) {
                        try {
                            insertImageToBook(images.get(x));
                        } catch (Exception e) {
                            // propagate rethrows as an unchecked exception, which ends the stream
                            // with an error and skips the scan-time update below.
                            Exceptions.propagate(e);
                        }
                        mProgressSubscriber.onNext((x+1) * 50 / images.size() + 20);
                    }

                    // The scan time advances only after every image was filed, so a failed run
                    // rescans the same photos next time.
                    PrefUtils.getInstance().setLastScanTime(new Date().getTime());

                    return images;
                }
            })
            .map(new Func1<List<Image>, List<Story>>() {
                @Override
                public List<Story> call(List<Image> imageList) {

                    long start = System.currentTimeMillis();
                    // Picks every story with no location yet, including stories from earlier runs,
                    // not only those created just now.
                    List<Story> storyList = LiteOrmUtil.instance().query(
                            new QueryBuilder<Story>(Story.class).where("location is null", null));
                    for(int x = 0 ; x < storyList.size(); x++){
                        Story story = storyList.get(x);
                        // Finds the book owning the story's day through a subquery on the day
                        // table.
                        List<Book> books = LiteOrmUtil.instance().query(
                                new QueryBuilder<Book>(Book.class).where(
                                        "object_id in (select bookId from day where object_id = ? )",
                                        new String[]{story.getDayId()}));
                        Book book = books.get(0);
                        GeocodeLocation geocodeLocation = reverseGeocoding(story.getLat(), story.getLng());
                        book.addCountry(geocodeLocation.getCountry());
                        story.setLocation(getLocation(geocodeLocation));
                        story.setGeocodeLocation(geocodeLocation);
                        LiteOrmUtil.instance().update(story);
                        // Progress runs from 70 to 100; with 3 stories it reports 80, 90 and 100.
                        mProgressSubscriber.onNext((x+1) * 30 / storyList.size() + 70);
                    }

                    long end = System.currentTimeMillis();
                    Log.d("获取"+storyList.size()+"个地理位置耗时" + (end-start) + "毫秒");

                    return storyList;
                }
            })
            .flatMap(new Func1<List<Story>, Observable<List<Book>>>() {
                @Override
                public Observable<List<Book>> call(List<Story> storyList) {
                    // The story list is dropped; the view receives the freshly loaded books
                    // instead.
                    return mBooksRepository.getBooks();
                }
            })
            .compose(RxUtil.<List<Book>>applySchedulers())
            .subscribe(new UniqueSubscriber<List<Book>>() {
                @Override
                public void onNext(List<Book> bookList) {
                    mView.closeScanProgressDialog();
                    mView.showBooks(bookList);

                    // The album-generation event is logged only when at least one book exists.
                    if(bookList.size() > 0) {
                        App.eventLog("trigger_generate_album");
                    }
                }
            });

        mCompositeSubscription.add(syncSubt);

    }

    /**
     * Only counts photos newer than the last scan for the tip; it files nothing and leaves the
     * scan time unchanged.
     */
    public void scanNewPhoto(){
        Subscription syncSubt =  mImageRepository.getAbroadNewPhoto(PrefUtils.getInstance().getLastScanTime())
            .compose(RxUtil.<List<Image>>applySchedulers())
            .subscribe(new UniqueSubscriber<List<Image>>() {

                @Override
                public void onNext(List<Image> images) {
                    mView.showNewImageTip(images.size());
                }
            });

        mCompositeSubscription.add(syncSubt);
    }


    /**
     * Files one photo by its gap to the stored image closest in time: no stored image or a gap
     * over TRAVEL_SPACE starts a new book; a gap within STORY_SPACE joins that image's story;
     * anything in between adds a new story to that image's book, on the same day or another.
     */
    private void insertImageToBook(Image newImage) throws Exception {
        // 根据时间找到对应的日记
        StringBuilder logSb = new StringBuilder();
        logSb.append("new photo->" + mDateFormat.format(new Date(newImage.getDate())));

        // The computed "space" column is the absolute time gap, so ordering ascending with limit 1
        // picks the nearest image; a new photo at 10:00 with stored photos at 9:50 and 11:00 gets
        // the 9:50 one.
        List<Image> imageList = LiteOrmUtil.instance().query(
                new QueryBuilder<Image>(Image.class)
                        .appendColumns(new String[]{" *,ABS(image.date - "+ newImage.getDate()+")  as space" })
                        .orderBy("space ASC")
                        .limit(0,1));

        // 插入纪念册
        if (imageList == null || imageList.size() <= 0) {

            Book book = createBook(newImage);
            Day newDay = createDay(book, newImage);
            Story newStory = createStory(newDay.getId(), newImage);
            LiteOrmUtil.instance().save(newStory);

            newImage.setStoryId(newStory.getId());
            newImage.setSelected(true);
            newImage.setRecommed(true);
            LiteOrmUtil.instance().save(newImage);
            logSb.append(" 插入纪念册");

        } else {
            Image oldImage = imageList.get(0);
            long timeSpace = Math.abs(newImage.getDate() - oldImage.getDate());
            String storyId;
            if (timeSpace <= STORY_SPACE) {

                newImage.setStoryId(oldImage.getStoryId());
                newImage.setRecommed(true);
                newImage.setSelected(true);

                // Within TRIM_SPACE the older shot is deselected and marked with status 1, and the
                // new shot stays selected.
                if(timeSpace <= TRIM_SPACE){
                    oldImage.setSelected(false);
                    oldImage.setStatus(1);
                    LiteOrmUtil.instance().update(oldImage);
                }

                // A later photo takes the slot right after the nearest image; an earlier one takes
                // the nearest image's own slot.
                if(newImage.getDate() > oldImage.getDate()){
                    newImage.setPosition(oldImage.getPosition() + 1);
                }else{
                    newImage.setPosition(oldImage.getPosition());
                }

                mImageRepository.insertToPosition(newImage, newImage.getPosition());

                logSb.append(" 插入原有story");

            } else if (timeSpace <= TRAVEL_SPACE) {

                Story story = LiteOrmUtil.instance().queryById(oldImage.getStoryId(), Story.class);

                // A same-calendar-day photo gets its own story under the nearest story's existing
                // day.
                if(TimeUtils.isSameDay(story.getDate(), newImage.getDate())){
                    Story newStory = createStory(story.getDayId(),newImage);
                    LiteOrmUtil.instance().save(newStory);
                    storyId = newStory.getId();
                    logSb.append(" 插入原有day,新增story");
                }else{
                    Day last = LiteOrmUtil.instance().queryById(story.getDayId(),Day.class);
                    Book book = LiteOrmUtil.instance().queryById(last.getBookId(),Book.class);

                    // Day offset from the book's start date; a negative value means the photo
                    // predates the book.
                    int currentDay = TimeUtils.daysBetween(book.getDate().getTime(),newImage.getDate());

                    Day insertDay;
                    // Every day of the book is renumbered up by the offset and its status raised
                    // to at least 1, then the book's start date moves back to the photo's date; a
                    // photo 2 days before the start turns days 1 and 2 into 3 and 4.
                    if(currentDay < 0){
                        String sql = "UPDATE day set day=(day+ ?),status=max(status,?) where bookId=? ";
                        SQLiteDatabase database = LiteOrmUtil.instance().getWritableDatabase();
                        database.execSQL(sql, new Object[]{Math.abs(currentDay), 1, book.getId()});
                        insertDay = new Day();
                        insertDay.setBookId(book.getId());
                        insertDay.setDate(newImage.getDate());
                        book.setDate(new Date(newImage.getDate()));
                        LiteOrmUtil.instance().save(book);
                    }else{
                        // Day numbers are 1-based, so a photo 2 days after the book's start
                        // belongs to day 3, which is reused if it already exists.
                        List<Day> dayList = LiteOrmUtil.instance().query(
                                new QueryBuilder<Day>(Day.class).whereEquals("day", currentDay + 1).whereAppendAnd().whereEquals("bookId", book.getId()));
                        if(dayList != null && dayList.size() > 0) {
                            insertDay = dayList.get(0);
                            logSb.append(" 插入原有day " + insertDay.getDay()+"(与上张照片不同day),新增story");
                        }else{
                            insertDay = new Day();
                            insertDay.setBookId(book.getId());
                            insertDay.setDate(newImage.getDate());
                            insertDay.setDay(currentDay+1);
                        }
                    }

                    // The story takes the day's id before the day is saved, since ids exist before
                    // saving, as createBook also relies on.
                    Story newStory = createStory(insertDay.getId(),newImage);
                    storyId = newStory.getId();

                    LiteOrmUtil.instance().save(insertDay);
                    LiteOrmUtil.instance().save(newStory);
                }

                newImage.setStoryId(storyId);
                newImage.setRecommed(true);
                newImage.setSelected(true);
                // A new story starts with this photo at position 0.
                newImage.setPosition(0);

                LiteOrmUtil.instance().save(newImage);

            } else {

                Book book = createBook(newImage);
                Day newDay = createDay(book,newImage);
                Story newStory = createStory(newDay.getId(),newImage);
                LiteOrmUtil.instance().save(newStory);
                newImage.setStoryId(newStory.getId());
                newImage.setSelected(true);
                newImage.setRecommed(true);
                LiteOrmUtil.instance().save(newImage);

                logSb.append(" 插入纪念册  内");
            }
        }

        // Whatever branch ran, the photo's story is marked with status 1 and its sequence list is
        // rebuilt from its current contents.
        Story story = LiteOrmUtil.instance().queryById(newImage.getStoryId(),Story.class);
        story.setStatus(1);
        List<String> sequenceList= AlbumSequenceUtils.createSequences(story);
        story.setSequence_list(sequenceList);
        LiteOrmUtil.instance().update(story);


        logSb.append(newImage.getLocalPath());
        Log.d(logSb.toString());
    }

    /**
     * Blocks the calling thread until the API replies, so it must run off the main thread, as the
     * scan pipeline does.
     */
    public GeocodeLocation reverseGeocoding(double lat, double lng) {

        ClientApi api = ValbenexApiModule.getInstance().getApi();

        GeocodeLocation geocodeLocation;
        // Locale.US keeps a dot as the decimal separator; lat 1.5 and lng 2 become
        // "1.500000,2.000000".
        geocodeLocation = api.getPlaceByLatLng(String.format(Locale.US, "%f,%f", lat, lng)).toBlocking().single();

        if (geocodeLocation == null) {
            throw new RuntimeException("服务器异常");
        }
        return geocodeLocation;
    }

    public String getLocation(GeocodeLocation location){
        // Prefers the city, then the province, and otherwise returns the country even when that is
        // empty.
        return !TextUtils.isEmpty(location.getCity()) ? location.getCity() :!TextUtils.isEmpty(location.getProvince())? location.getProvince() : location.getCountry();
    }

    /**
     * Not saved here; each caller saves the story after using its id.
     */
    private  Story createStory(String dayId, Image image) {
        Story story = new Story();
        story.setDayId(dayId);
        story.setDate(image.getDate());
        story.setLat(image.getLat());
        story.setLng(image.getLng());
        return story;
    }

    /**
     * Crops a default cover region of the photo into a path derived from the new book's id, then
     * saves the book; a cropping failure throws before anything is saved.
     */
    private Book createBook(Image image) throws Exception {

        Book book = new Book();
        book.setDate(new Date(image.getDate()));
        String coverOutPath = App.generateImagePath(book.getId());
        CropUtil.getDefaultRegion(image.getLocalPath(), coverOutPath);
        book.setCoverLocalFile(coverOutPath);
        LiteOrmUtil.instance().save(book);

        return book;
    }
    private Day createDay(Book book, Image image) {
        Day day = new Day();
        day.setBookId(book.getId());
        day.setDate(image.getDate());
        // For a brand-new book the photo date equals the book date, so the day number is 1.
        day.setDay(TimeUtils.daysBetween(book.getDate().getTime(), image.getDate()) + 1);
        LiteOrmUtil.instance().save(day);
        return day;
    }

}
