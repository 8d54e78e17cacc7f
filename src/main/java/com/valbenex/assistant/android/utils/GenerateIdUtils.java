/*
 * Hands out view ids from a process-wide atomic counter that runs from 1 up to 0x00FFFFFF and then
 * wraps to 1, with no locking between threads.
 */
package com.valbenex.assistant.android.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class GenerateIdUtils {

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    /**
     * A view id that does not clash with aapt ids (those have a non-zero high byte), as
     * View.generateViewId() gives from API 17.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = sNextId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
            // If another thread moved the counter after get, the compare-and-set fails and the
            // loop retries with the fresh value, so two callers never receive the same id before
            // wrap-around.
            if (sNextId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
