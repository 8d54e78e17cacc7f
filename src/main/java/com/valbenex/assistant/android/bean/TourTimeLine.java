/*
 * Holds one page of a tour timeline: the page number, the total count and a list of entries, each
 * grouping the TimePlace items of one date string. Items are nested two levels, date group then
 * TimePlace, so a flat list needs both lists walked.
 */
package com.valbenex.assistant.android.bean;

import java.util.List;

public class TourTimeLine {

    private int page;
    private int total_count;

    public void setPage(int page) {
        this.page = page;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public void setItems(List<ItemsEntity> items) {
        this.items = items;
    }

    public int getPage() {
        return page;
    }

    public int getTotal_count() {
        return total_count;
    }

    public List<ItemsEntity> getItems() {
        return items;
    }

    /**
     * Null until setItems is called.
     */
    private List<ItemsEntity> items;

    public static class ItemsEntity {
        private String date;
        private List<TimePlace> items;

        public void setDate(String date) {
            this.date = date;
        }

        public void setItems(List<TimePlace> items) {
            this.items = items;
        }

        public String getDate() {
            return date;
        }

        public List<TimePlace> getItems() {
            return items;
        }


    }
}
