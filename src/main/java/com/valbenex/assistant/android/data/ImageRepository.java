/*
 * Reads and writes Image rows in the LiteOrm database, scans the device gallery for new camera
 * photos that carry a location, and drops those that a remote isChina check flags. The query
 * methods and scanNewPhoto return cold Observables that do their work on the subscribing thread,
 * emit one list, then complete. getAbroadNewPhoto chains scanNewPhoto into the same location
 * filter that filterAbroadPhoto applies to a given list. delete and insertToPosition write to the
 * database right away, not through an Observable.
 */
package com.valbenex.assistant.android.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.Transaction;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.valbenex.assistant.android.bean.album.Image;
import com.valbenex.assistant.android.bean.album.Story;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.net.Log;
import com.valbenex.assistant.android.net.ValbenexApiModule;
import com.valbenex.assistant.android.utils.LiteOrmUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class ImageRepository {

    /**
     * Returns the one shared instance built lazily by Holder, with no new object per call.
     */
    public static ImageRepository newInstance() {
        return Holder.INSTANCE;
    }

    private ImageRepository() {

    }

    public Observable<List<Image>> getSelectedImages(final Story story) {
        return getSelectedImages(story.getId());
    }

    /**
     * Emits only this story's images whose is_selected column is true, sorted by position
     * ascending, so the list follows the story's order.
     */
    public Observable<List<Image>> getSelectedImages(final String storyId) {
        return Observable.create(new Observable.OnSubscribe<List<Image>>() {
            @Override
            public void call(Subscriber<? super List<Image>> subscriber) {

                ArrayList<Image> images = LiteOrmUtil.instance()
                        .query(new QueryBuilder(Image.class)
                                .whereEquals("storyId", storyId)
                                .whereAppendAnd().whereEquals("is_selected", true).appendOrderAscBy("position"));

                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(images);
                    subscriber.onCompleted();
                }
            }
        });
    }


    /**
     * Handles an image in three ways. An image with a non-empty url keeps its row, unselected and
     * with status 4. An image with no url that is recommended keeps its row, unselected. Any other
     * image's row is deleted by object_id.
     */
    public void delete(Image image) {

        if (!TextUtils.isEmpty(image.getUrl())) {
            image.setSelected(false);
            image.setStatus(4);
            LiteOrmUtil.instance().update(image);
        } else {
            if(image.isRecommed()){
                image.setSelected(false);
                LiteOrmUtil.instance().update(image);
            }else {
                LiteOrmUtil.instance().delete(new WhereBuilder(Image.class).equals("object_id", image.getId()));
            }
        }
    }

    public Observable<List<Image>> getRecommendImages(final Story story) {
        return getRecommendImages(story.getId());
    }

    /**
     * Unlike getSelectedImages, this filters on is_recommed and applies no ordering, so rows come
     * in whatever order the database returns.
     */
    public Observable<List<Image>> getRecommendImages(final String storyId) {
        return Observable.create(new Observable.OnSubscribe<List<Image>>() {
            @Override
            public void call(Subscriber<? super List<Image>> subscriber) {

                ArrayList<Image> images = LiteOrmUtil.instance()
                        .query(new QueryBuilder(Image.class)
                                .whereEquals("storyId", storyId)
                                .whereAppendAnd().whereEquals("is_recommed", true));

                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(images);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Collects the story ids in list order and delegates to the varargs form; a null story in the
     * list throws here, before any Observable exists.
     */
    public Observable<List<Image>> getSelectedImagesIn(List<Story> stories) {
        String[] ids = new String[stories.size()];
        for (int i = 0; i < stories.size(); i++) {
            ids[i] = stories.get(i).getId();
        }
        return getSelectedImagesIn(ids);
    }

    /**
     * Matches images of any of the given stories in one IN query; the merged list is sorted only
     * by position, so positions from different stories interleave.
     */
    public Observable<List<Image>> getSelectedImagesIn(final String... storyIds) {
        return Observable.create(new Observable.OnSubscribe<List<Image>>() {
            @Override
            public void call(Subscriber<? super List<Image>> subscriber) {

                ArrayList<Image> images = LiteOrmUtil.instance()
                        .query(new QueryBuilder(Image.class)
                                .whereIn("storyId", storyIds)
                                .whereAppendAnd().whereEquals("is_selected", true).appendOrderAscBy("position"));

                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(images);
                    subscriber.onCompleted();
                }
            }
        });

    }

    /**
     * Scans for camera photos modified after lastScanTime, then keeps only those the isChina
     * service reports false for; the network call starts only after the scan has emitted its list.
     */
    public Observable<List<Image>> getAbroadNewPhoto(long lastScanTime) {
        return scanNewPhoto(lastScanTime).flatMap(new Func1<List<Image>, Observable<List<Image>>>() {
            @Override
            public Observable<List<Image>> call(final List<Image> images) {
                // Builds one [lat, lng] pair per image in list order, which fastjson serialises to
                // a JSON array of arrays such as [[22.5,114.1],[48.8,2.3]].
                List<List<Double>> latlngData = new ArrayList<>();
                for (Image image : images) {
                    List<Double> latlng = new ArrayList<>(2);
                    latlng.add(image.getLat());
                    latlng.add(image.getLng());
                    latlngData.add(latlng);
                }

                return ValbenexApiModule.getInstance().getApi().isChina(JSON.toJSONString(latlngData)).map(new Func1<Map<String, ArrayList<Boolean>>, List<Image>>() {
                    @Override
                    public List<Image> call(Map<String, ArrayList<Boolean>> stringArrayListMap) {
                        // Expects one boolean in result per image, in the same order as the pairs
                        // sent.
                        List<Boolean> respList = stringArrayListMap.get("result");
                        // index counts removals so far as a negative offset, which keeps x+index
                        // on the original x-th image as the list shrinks. Example: images [A,B,C]
                        // with result [true,false,true]. At x=0 A is removed and index becomes -1,
                        // at x=1 B is kept, and at x=2 position 1 (which is C) is removed, leaving
                        // [B].
                        int index = 0;
                        for (int x = 0; x < respList.size(); x++) {
                            if (respList.get(x)) {
                                images.remove(x + index);
                                index--;
                            }
                        }

                        // Returns the same list object it was given, changed in place.
                        return images;
                    }
                });
            }
        });
    }

    /**
     * Applies the isChina filter to a caller's list rather than a fresh scan. The pairs are built
     * when this method is called, so the list must not change before the response arrives, since
     * removals use indexes matched to those pairs.
     */
    public Observable<List<Image>> filterAbroadPhoto(final List<Image> images) {
        List<List<Double>> latlngData = new ArrayList<>();
        for (Image image : images) {
            List<Double> latlng = new ArrayList<>(2);
            latlng.add(image.getLat());
            latlng.add(image.getLng());
            latlngData.add(latlng);
        }
        return ValbenexApiModule.getInstance().getApi().isChina(JSON.toJSONString(latlngData)).map(new Func1<Map<String, ArrayList<Boolean>>, List<Image>>() {
            @Override
            public List<Image> call(Map<String, ArrayList<Boolean>> stringArrayListMap) {
                // Same removal walk as in getAbroadNewPhoto: each true removes the matching image,
                // with index tracking the shift.
                List<Boolean> respList = stringArrayListMap.get("result");
                int index = 0;
                for (int x = 0; x < respList.size(); x++) {
                    if (respList.get(x)) {
                        images.remove(x + index);
                        index--;
                    }
                }

                return images;
            }
        });
    }

    /**
     * Reads MediaStore images on external storage whose path contains Camera, oldest date taken
     * first. It emits those with non-zero latitude and longitude whose file exists and was
     * modified strictly after lastScanTime, in milliseconds as File.lastModified gives. The
     * emitted list may be empty.
     */
    public Observable<List<Image>> scanNewPhoto(final long lastScanTime) {
        return Observable.create(new Observable.OnSubscribe<List<Image>>() {
            @Override
            public void call(Subscriber<? super List<Image>> subscriber) {

                List<Image> imageList = new ArrayList<>();

                // The gallery query goes through the application held in App.sInstance, which must
                // be set before subscribing.
                Cursor cursor = App.sInstance.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{
                                MediaStore.Images.ImageColumns.DATA,
                                MediaStore.Images.ImageColumns.DATE_TAKEN,
                                MediaStore.Images.ImageColumns.LATITUDE,
                                MediaStore.Images.ImageColumns.LONGITUDE,
                                MediaStore.Images.ImageColumns.ORIENTATION}, "_data LIKE ?", new String[]{"%Camera%"},
                        MediaStore.Images.ImageColumns.DATE_TAKEN + " ASC");

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                assert cursor != null;
                // 遍历结果集，逐条打印数据
                if (cursor.moveToFirst()) {
                    int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    int dateIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                    int latIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE);
                    int lngIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE);
                    int orientationIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                    do {
                        String path = cursor.getString(dataIndex);
                        long date = cursor.getLong(dateIndex);
                        double lat = cursor.getDouble(latIndex);
                        double lng = cursor.getDouble(lngIndex);
                        int orientation = cursor.getInt(orientationIndex);
                        // A photo with either coordinate exactly 0 is treated as having no
                        // location and skipped.
                        if (lat != 0 && lng != 0) {
                            Log.v(String.format("path:%s \n date:%s lat:%s lng:%s\n", path, dateFormat.format(new Date(date)), lat, lng));

                            Image image = new Image();
                            File photoFile = new File(path);
                            // The cut-off uses the file's modification time, not DATE_TAKEN, so a
                            // photo taken long ago but copied or edited after lastScanTime still
                            // counts.
                            if (photoFile.exists() && lastScanTime < photoFile.lastModified()) {
                                Date createDate = new Date(photoFile.lastModified());
                                Log.v("file " + path + " create in " + dateFormat.format(createDate) + "  " + dateFormat.format(new Date(date)));
                                image.setLocalPath(path);
                                image.setDate(date);
                                image.setLat(lat);
                                image.setLng(lng);
                                // The MediaStore orientation, in degrees, becomes the image angle.
                                image.setAngle(orientation);
                                imageList.add(image);

                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();

                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(imageList);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Frees the image's old slot when it is already in its story, opens a slot at position, then
     * saves the image there. All run in one transaction, so the shifts and the save apply together.
     */
    public void insertToPosition(final Image image, final int position) {
        Transaction.execute(LiteOrmUtil.instance().getWritableDatabase(), new Transaction.Worker<Object>() {

            @Override
            public Object doTransaction(SQLiteDatabase sqLiteDatabase) throws Exception {
                // The image's old slot, when it is already in this story, is freed first.
                String free = "update image set position=position-1 ,status=max(status,?) where storyId=? and position > "
                        + "(select position from image where object_id=? and storyId=?)";
                // If the image has no row in this story, the subquery yields NULL, the comparison
                // is never true and no row moves. Rows that do shift get their status raised to at
                // least 1.
                LiteOrmUtil.instance().getWritableDatabase().execSQL(free, new Object[]{
                        1, image.getStoryId(), image.getId(), image.getStoryId()});
                // Every row at or after the target moves up one. Example: a story holds A0 X1 B2
                // C3 D4 and X moves to 3. Freeing gives A0 X1 B1 C2 D3, opening moves D to 4, and
                // saving X at 3 yields A0 B1 C2 X3 D4.
                String sql = "update image set position=position+1 ,status=max(status,?) where storyId=? and position >= ?";
                LiteOrmUtil.instance().getWritableDatabase().execSQL(sql, new Object[]{
                        1
                        , image.getStoryId(), position});
                image.setPosition(position);
                // The in-memory image already carries the new position when save writes it, which
                // overrides any shift the updates applied to its own row.
                LiteOrmUtil.instance().save(image);
                return null;
            }
        });
    }

    private static final class Holder {
        static final ImageRepository INSTANCE = new ImageRepository();
    }
}
