/*
 * Holds the integer resource identifier of the notification icon image.
 */
package com.dl.firebase;

public final class R$mipmap {

    public static final int ic_notification = 2131558406;

    private R$mipmap() {
    }
}
