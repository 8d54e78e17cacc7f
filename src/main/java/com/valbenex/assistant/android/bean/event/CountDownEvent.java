/*
 * Carries no data, so the event type alone is the signal.
 */
package com.valbenex.assistant.android.bean.event;

public class CountDownEvent {
}
