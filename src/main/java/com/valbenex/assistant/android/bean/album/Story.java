/*
 * Stores one event of a day in the local "story" table, linked to its day by dayId and ordered
 * there by date, with title, detail text, location, geocoded place and a sequence list. Its
 * selected and recommended photos are not columns; each getter fetches them once from
 * ImageRepository, blocking until the result arrives, and caches them. isLocal is likewise kept
 * only in memory.
 */
package com.valbenex.assistant.android.bean.album;

import android.text.TextUtils;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.Table;
import com.valbenex.assistant.android.data.ImageRepository;

import java.util.Arrays;
import java.util.List;

/**
 * 每天的一件事.
 *
 */
@Table("story")
public class Story extends BaseBean {
    /**
     * Kept private, unlike the other column names.
     */
    private static final String GEOCODE_LOCATION = "geocodeLocation";
    public static final  String DATE             = "date";
    public static final  String TABLE_NAME       = "story";
    public static final  String DAY_ID           = "dayId";
    public static final  String LOCATION         = "location";
    public static final  String TITLE            = "title";
    public static final  String DETAIL           = "detail";
    public static final  String DETAIL_LINES     = "detail_lines";

    //所属Day的id
    @Column(DAY_ID)
    private           String             dayId;
    //位置名称
    @Column(LOCATION)
    private           String             location;
    //选中的照片
    @Ignore
    private           List<Image>        selectedImages;
    /**
     * Not a column; null means not fetched yet.
     */
    @Ignore
    private           List<Image>        recommendImages;
    //标题
    @Column(TITLE)
    private           String             title;
    //描述
    @Column(DETAIL)
    private           String             detail;
    //描述的行数
    @Column(DETAIL_LINES)
    private           int                detailLines;
    //开始时间
    @Column(DATE)
    private           long               date;
    //精确位置
    @Column(GEOCODE_LOCATION)
    private           GeocodeLocation    geocodeLocation;
    //是否是本地的story
    @Ignore
    private           boolean            isLocal      = false;
    private           double             lng;
    private           double             lat;
    /**
     * SEQUENCE_LIST is declared further down; a static final String constant can still be used in
     * the annotation.
     */
    @Column(SEQUENCE_LIST)
    private           List<String>       sequence_list;

    public static final String SEQUENCE_LIST      = "sequence_list";

    public Story() {
    }

    /**
     * Only this constructor sets isLocal; the no-argument one leaves it false.
     */
    public Story(boolean isLocal, String locationName) {
        this.isLocal = isLocal;
        this.location = locationName;
    }

    public GeocodeLocation getGeocodeLocation() {
        return geocodeLocation;
    }

    public void setGeocodeLocation(GeocodeLocation geocodeLocation) {
        this.geocodeLocation = geocodeLocation;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getDayId() {
        return dayId;
    }

    public void setDayId(String id) {
        this.dayId = id;
    }

    public List<Image> getSelectedImages() {
        if (selectedImages == null) {
            // toBlocking().single() blocks the calling thread until the observable finishes and
            // throws unless it emits exactly one list; the result is kept, so later calls return
            // it without a new fetch.
            selectedImages = ImageRepository.newInstance().getSelectedImages(this).toBlocking().single();
        }
        return selectedImages;
    }

    /**
     * Passing null makes the next getSelectedImages call fetch again.
     */
    public void setSelectedImages(List<Image> images) {
        this.selectedImages = images;
    }

    public List<Image> getRecommendImages() {
        if (recommendImages == null) {
            // Same lazy, blocking fetch as for selected images, cached separately.
            recommendImages = ImageRepository.newInstance().getRecommendImages(this).toBlocking().single();
        }
        return recommendImages;
    }

    /**
     * Passing null makes the next getRecommendImages call fetch again.
     */
    public void setRecommendImages(List<Image> recommendImages) {
        this.recommendImages = recommendImages;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String desc) {
        this.detail = desc;
    }

    public int getDetailLines() {
        return detailLines;
    }

    public void setDetailLines(int detailLines) {
        this.detailLines = detailLines;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getSequence_list() {
        return sequence_list;
    }

    public void setSequence_list(List<String> sequence_list) {
        this.sequence_list = sequence_list;
    }

    public void setSequence_list(String sequence_list) {
        // A null or empty string leaves the current list unchanged; otherwise "a,b" gives [a, b]
        // as a fixed-size list, so adding to it throws UnsupportedOperationException.
        if (!TextUtils.isEmpty(sequence_list)) {
            this.sequence_list = Arrays.asList(sequence_list.split(","));
        }
    }

    @Override
    public String toString() {
        // Returns the location name, which may be null.
        return location;
    }
}
