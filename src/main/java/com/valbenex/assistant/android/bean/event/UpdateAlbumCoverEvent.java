/*
 * Wraps a Book for a cover update, held privately and readable only through getBook.
 */
package com.valbenex.assistant.android.bean.event;

import com.valbenex.assistant.android.bean.album.Book;

public class UpdateAlbumCoverEvent {

    private Book book;

    public UpdateAlbumCoverEvent(Book book) {
        this.book = book;
    }

    public Book getBook() {
        return book;
    }
}
