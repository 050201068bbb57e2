/*
 * Integer resource identifiers for string resources. FacebookHelper looks up the share tip by name
 * rather than through these constants.
 */
package com.dl.facebook;

public final class R$string {
    private R$string() {
    }

    public static final int facebook_app_id = 2131624028;
    public static final int facebook_authorities = 2131624029;
    public static final int fb_login_protocol_scheme = 2131624033;
    public static final int tips_fb_share_needfbclient = 2131624058;
}
