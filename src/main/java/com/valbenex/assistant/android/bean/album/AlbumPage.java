/*
 * Models one spread of a photo album, which is either a day cover or a pair of story pages; the
 * constructor used decides which, by setting dayPage and isDayCover or by filling the two story
 * slots. StoryPage holds up to four Image slots plus text and a page type, and DayPage holds a
 * day's cover, number, date and location. Readers should check isDayCover before choosing which
 * part to read, since the other part stays null.
 */
package com.valbenex.assistant.android.bean.album;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 相册的一页
 */

public class AlbumPage {

    private DayPage     dayPage;
    /**
     * Always two slots, index 0 for the left page and 1 for the right; the cover constructor
     * leaves both null.
     */
    private StoryPage[] storyPage = new StoryPage[2];
    /**
     * 是否是每日的封面页
     */
    private boolean isDayCover = false;

    public AlbumPage(StoryPage leftPage, StoryPage rightPage) {
        storyPage[0] = leftPage;
        storyPage[1] = rightPage;
    }

    /**
     * Only this constructor sets isDayCover; storyPage keeps its two null slots.
     */
    public AlbumPage(String cover, int day, long date, String location) {
        isDayCover = true;
        dayPage = new DayPage(cover, day, date, location);
    }

    public boolean isDayCover() {
        return isDayCover;
    }

    public void setDayCover(boolean dayCover) {
        isDayCover = dayCover;
    }

    public DayPage getDayPage() {
        return dayPage;
    }

    public void setDayPage(DayPage dayPage) {
        this.dayPage = dayPage;
    }

    public StoryPage getStoryPage(Type type) {
        // Any type other than left, including null, maps to slot 1; e.g. getStoryPage(Type.right)
        // reads index 1.
        return storyPage[type == Type.left ? 0 : 1];
    }

    public void setStoryPage(StoryPage storyPage, Type type) {
        this.storyPage[type == Type.left ? 0 : 1] = storyPage;
    }

    public enum Type {
        left, right
    }

    /**
     * Inner and not static, so each DayPage is bound to an enclosing AlbumPage instance.
     */
    public class DayPage {
        private String cover;
        private int day;
        private long date;
        private String location;

        public DayPage(String cover, int day, long date, String location) {
            this.cover    = cover;
            this.day      = day;
            this.date     = date;
            this.location = location;
        }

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

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }
    }

    /**
     * Retained only in source, so it has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LayoutType {}

    /**
     * String layout codes; nothing here checks that a StoryPage's pageType is one of them.
     */
    public final static String SINGLE_IMAGE = "1";

    public final static String DOUBLE_IMAGES = "2";

    public final static String FOUR_IMAGES = "4";

    public final static String SINGLE_TEXT = "0.5";

    public final static String IMAGE_WITH_TEXT = "1.5";

    public final static String EMPTY_PAGE = "0";

    public static class StoryPage {
        /**
         * Fixed four slots; positions never set stay null.
         */
        private Image[] images = new Image[4];

        private int     pageOfStory;

        private String  desc;

        private String  title;

        private String  location;

        private String  pageType;

        public StoryPage(String pageType, int pageOfStory) {
            this.pageType = pageType;
            this.pageOfStory = pageOfStory;
        }

        public String getPageType() {
            return pageType;
        }

        public void setPageType(String pageType) {
            this.pageType = pageType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getPageOfStory() {
            return pageOfStory;
        }

        public void setPageOfStory(int pageOfStory) {
            this.pageOfStory = pageOfStory;
        }

        /**
         * Returns the backing array itself, so writes into it change this page.
         */
        public Image[] getImages() {
            return images;
        }

        /**
         * position must be 0 to 3, or the array access throws ArrayIndexOutOfBoundsException.
         */
        public void setImage(Image image, int position) {
            this.images[position] = image;
        }
    }
}
