/*
 * Stores one day of a book in the local "day" table, linked to its book by bookId and numbered by
 * day, which starts at 1 until set. Its stories are not a column; getStorys loads them from the
 * story table by this day's id in date order on first use and keeps them, and getUnEmptyStorys
 * filters that list down to stories with selected photos.
 */
package com.valbenex.assistant.android.bean.album;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.valbenex.assistant.android.utils.LiteOrmUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 每天的行程.
 *
 */
@Table("day")
public class Day extends BaseBean {
    public static final String BOOK_ID          = "bookId";
    public static final String TABLE_NAME       = "day";
    public static final String COVER            = "cover";
    public static final String DATE             = "date";
    public static final String DAY              = "day";
    public static final String COVER_LOCAL_PATH = "coverLocalPath";
    //所属Book的id
    @Column(BOOK_ID)
    private String bookId;
    //日期,活动的第几天
    @Column(DAY)
    private int    day = 1;

    //当前的封面
    @Column(COVER)
    private String cover;
    //日期,可精确到时分秒
    @Column(DATE)
    private long date;

    @Column(COVER_LOCAL_PATH)
    private String coverLocalPath;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getCoverLocalPath() {
        return coverLocalPath;
    }

    public void setCoverLocalPath(String coverLocalPath) {
        this.coverLocalPath = coverLocalPath;
    }

    //每天的行程
    @Ignore
    private List<Story> storys;

    /**
     * A null list means not loaded yet; the query runs once, later table changes are not seen
     * until setStorys replaces the list, and setStorys(null) forces a reload.
     */
    public List<Story> getStorys() {
        if (storys == null) {
            this.storys = LiteOrmUtil.instance()
                    .query(new QueryBuilder<>(Story.class)
                            .whereEquals(Story.DAY_ID, getId())
                            .appendOrderAscBy(Story.DATE));
        }
        return storys;
    }

    public void setStorys(List<Story> storys) {
        this.storys = storys;
    }

    /**
     * 获得所有非空的Story
     */
    public List<Story> getUnEmptyStorys() {
        // Builds a new list on each call and leaves the cached story list as is; each story's
        // selected images are fetched on first check, which can mean one fetch per story.
        List<Story> stories = new ArrayList<>();
        for (Story story : getStorys()) {
            if (!story.getSelectedImages().isEmpty()) {
                stories.add(story);
            }
        }
        return stories;
    }
}
