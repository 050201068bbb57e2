/*
 * Holds the integer resource identifier of the notification color.
 */
package com.dl.firebase;

public final class R$color {

    public static final int color_notification = 2131034180;

    private R$color() {
    }
}
