/*
 * Stores one book in the local "book" table through LiteOrm, with its cover, date, duration, story
 * count, uId and country list. Its days are not a column: getDays loads them by this book's id on
 * first use and caches them. When no title is set, getTitle builds one from the countries and the
 * day count, and toAVObject maps the scalar fields into an AVObject.
 */
package com.valbenex.assistant.android.bean.album;

import android.text.TextUtils;

import com.avos.avoscloud.AVObject;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.valbenex.assistant.android.R;
import com.valbenex.assistant.android.framework.App;
import com.valbenex.assistant.android.utils.LiteOrmUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@Table("book")
public class Book extends BaseBean {
    public final static String DATE             = "date";
    public final static String COUNTRIES        = "countries";
    public final static String COVER            = "cover";
    public final static String TITLE            = "title";
    public final static String UID              = "uId";
    public final static String STORY_COUNT      = "storyCount";
    public final static String TABLE_NAME       = "book";
    public final static String COVER_LOCAL_PATH = "coverLocalPath";
    public static final String DURATION         = "duration";

    /**
     * Not stored in the book table; filled lazily by getDays.
     */
    @Ignore private List<Day> days;

    @Column(DURATION) private String duration;

    @Column(TITLE) private String title;

    @Column(DATE) private Date date;

    @Column(COUNTRIES) private List<String> countries;

    @Column(COVER) private String cover;

    @Column(STORY_COUNT) private String storyCount;

    @Column(UID) private String uId;

    @Column(COVER_LOCAL_PATH) private String coverLocalPath;

    public String getCoverLocalPath() {
        return coverLocalPath;
    }

    /**
     * Despite the parameter name, this sets coverLocalPath.
     */
    public void setCoverLocalFile(String coverLocalFile) {
        this.coverLocalPath = coverLocalFile;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public String getStoryCount() {
        return storyCount;
    }

    public void setStoryCount(String storyCount) {
        this.storyCount = storyCount;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * 如果没有title，就遍历自己去组建
     */
    public String getTitle() {
        // A null or empty title is not saved; the generated text is rebuilt on every call, and the
        // first call also queries the days.
        return !TextUtils.isEmpty(title) ? title : generateTitle();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 自己组建title：根据存在的国家
     */
    private String generateTitle() {
        StringBuilder titleBuilder = new StringBuilder();
        // Empty country entries are skipped, and each kept one is followed by the separator
        // character; e.g. ["A", "", "B"] gives A, sep, B, sep.
        for (String country : getCountries()) {
            if (!TextUtils.isEmpty(country)) {
                titleBuilder.append(country + "\u3001");
            }
        }
        // Removes the trailing separator, so A sep B sep becomes A sep B; with no countries there
        // is nothing to remove.
        if (titleBuilder.length() != 0) {
            titleBuilder.deleteCharAt(titleBuilder.length() - 1);
        }
        // The day count from getDays is formatted into the string resource and appended after the
        // countries.
        titleBuilder.append(App.sInstance.getString(R.string.model_trip, getDays().size()));
        return titleBuilder.toString();
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public List<String> getCountries() {
        return countries;
    }

    public void setCountries(String countries) {
        // Splits on commas, e.g. "A,B" gives [A, B]; wrapping in ArrayList keeps the list
        // growable, which addCountry needs, as Arrays.asList is fixed-size.
        this.countries = new ArrayList<>(Arrays.asList(countries.split(",")));
    }

    public void setCountries(List<String> countries) {
        this.countries = countries;
    }

    public void addCountry(String country) {
        // Creates the list on first add, so a book with no countries can still take one.
        if (countries == null) {
            countries = new ArrayList<>();
        }

        // Duplicates are ignored; a new country sets status to 1 and writes the whole book to the
        // database at once.
        if (!countries.contains(country)) {
            countries.add(country);
            setStatus(1);
            LiteOrmUtil.instance().update(this);
        }

    }

    public List<Day> getDays() {
        if (days == null) {
            // Days are loaded once by book id, in day order, and then cached. Later database changes stay
            // invisible until setDays replaces the list; setDays(null) forces a reload.
            this.days = LiteOrmUtil.instance().query(new QueryBuilder<>(Day.class).whereEquals(Day.BOOK_ID, getId()).appendOrderAscBy(Day.DAY));
        }
        return days;
    }

    public void setDays(List<Day> days) {
        this.days = days;
    }

    @Override
    public AVObject toAVObject() {
        // countries, coverLocalPath and days are not put into the object.
        AVObject object = new AVObject("book");
        object.put("duration", duration);
        object.put("title", title);
        object.put("date", date);
        object.put("cover", cover);
        object.put("storyCount", storyCount);
        object.put("uId", uId);
        return object;
    }

}
