/*
 * Holds the integer resource identifier of a boolean logging flag.
 */
package com.dl.firebase;

public final class R$bool {
    public static final int firebase_performance_logcat_enabled = 2130968580;

    private R$bool() {
    }
}
