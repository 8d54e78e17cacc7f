/*
 * Carries a print quote for a book: the total price as text, the page and image counts behind it,
 * and a breakdown of named price lines. Detail is Serializable too, because serializing an
 * AlbumOrder also writes its detail list.
 */
package com.valbenex.assistant.android.bean.album;

import java.io.Serializable;
import java.util.List;

/**
 * A price quote for printing a book (GET album_story/books/{uuid}/get_price).
 */
public class AlbumOrder implements Serializable {

    /**
     * Kept as text so it is shown as sent; it is never parsed into a number here.
     */
    private String price;
    private int page_count;
    private int image_count;
    private List<Detail> detail;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getPage_count() {
        return page_count;
    }

    public void setPage_count(int page_count) {
        this.page_count = page_count;
    }

    public int getImage_count() {
        return image_count;
    }

    public void setImage_count(int image_count) {
        this.image_count = image_count;
    }

    public List<Detail> getDetail() {
        return detail;
    }

    public void setDetail(List<Detail> detail) {
        this.detail = detail;
    }

    /**
     * One line of the quote: a name and its price text.
     */
    public static class Detail implements Serializable {

        /**
         * Both fields are text as sent; nothing checks that these lines add up to the total price.
         */
        private String name;
        private String price;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
