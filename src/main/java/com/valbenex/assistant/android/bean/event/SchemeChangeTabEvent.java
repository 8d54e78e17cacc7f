/*
 * Carries one tab number in a public int field set at construction.
 */
package com.valbenex.assistant.android.bean.event;

public class SchemeChangeTabEvent {
    public int tab;

    public SchemeChangeTabEvent(int tab) {
        this.tab = tab;
    }
}
