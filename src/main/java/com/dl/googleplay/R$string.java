/*
 * Holds one generated integer string-resource id; the private constructor prevents instances.
 */
package com.dl.googleplay;

public final class R$string {
    public static final int tips_notsupport_googlepay = 2131624066;

    private R$string() {
    }
}
