/*
 * Integer resource identifiers for three theme colors, as static constants.
 */
package com.dl.facebook;

public final class R$color {
    private R$color() {
    }

    public static final int colorAccent = 2131034175;
    public static final int colorPrimary = 2131034177;
    public static final int colorPrimaryDark = 2131034178;
}
