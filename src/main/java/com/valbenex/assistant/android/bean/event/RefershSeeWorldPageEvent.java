/*
 * Carries a page index with width and x values, all set together by the single constructor.
 */
package com.valbenex.assistant.android.bean.event;

public class RefershSeeWorldPageEvent {

    public int page;
    public int width;
    public int x;

    public RefershSeeWorldPageEvent(int page, int width, int x) {
        this.page = page;
        this.width = width;
        this.x = x;
    }
}
