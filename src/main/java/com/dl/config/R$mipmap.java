/*
 * Holds integer resource identifiers for the launcher icon images, for reference from code.
 */
package com.dl.config;

public final class R$mipmap {
    private R$mipmap() {
    }

    public static final int ic_launcher = 2131558402;
    public static final int ic_launcher_background = 2131558403;
    public static final int ic_launcher_foreground = 2131558404;
    public static final int ic_launcher_round = 2131558405;
}
