/*
 * Holds the resource identifier of the remote config defaults XML.
 */
package com.dl.firebase;

public final class R$xml {
    public static final int remote_config_defaults = 2131820546;

    private R$xml() {
    }
}
