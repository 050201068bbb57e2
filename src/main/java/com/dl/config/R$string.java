/*
 * Holds the integer resource identifier of the application name string.
 */
package com.dl.config;

public final class R$string {
    private R$string() {
    }

    public static final int app_name = 2131623968;
}
