/*
 * Holds one timeline photo with its address, description, numeric time and the place where it was
 * taken. The nested PlaceEntity lets that place be shown directly as text through toString.
 */
package com.valbenex.assistant.android.bean;

/**
 * A photo of a tour timeline; time is what TimeUtils.getTimeAgo takes.
 */
public class TimePlace {

    private String image_url;
    private String desc;
    /**
     * Stays 0 when the reply has no time.
     */
    private long time;
    private PlaceEntity place;

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public PlaceEntity getPlace() {
        return place;
    }

    public void setPlace(PlaceEntity place) {
        this.place = place;
    }

    /**
     * Where the photo was taken; toString() is the name, shown as the gallery location.
     */
    public static class PlaceEntity {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            // Returns the name itself, so a place without a name gives null here, not an empty
            // string.
            return name;
        }
    }
}
