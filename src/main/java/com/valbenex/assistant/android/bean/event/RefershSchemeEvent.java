/*
 * Carries no data, so only its type tells a receiver anything.
 */
package com.valbenex.assistant.android.bean.event;

public class RefershSchemeEvent {
	public RefershSchemeEvent() {
	}
}
