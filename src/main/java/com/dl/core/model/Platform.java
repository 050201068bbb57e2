/*
 * Login platforms as a fixed set of shared instances, each with a name and a numeric id, plus
 * lookups by id and by name that fall back to UNDEFINED.
 */
package com.dl.core.model;

public class Platform {
    public static  Platform UNDEFINED = new Platform("UNDEFINED", 0);
    public static  Platform GP        = new Platform("GP", 1);
    public static  Platform FB        = new Platform("FB", 2);
    public static  Platform GUEST     = new Platform("GUEST", 3);
    public static  Platform PT        = new Platform("PT", 4);
    protected      String   platformName;
    protected      int      platformId;

    /**
     * Protected so subclasses can create further platforms, yet the lookups below only ever return
     * the five instances declared here.
     */
    protected Platform(String platformName, int platformId) {
        this.platformName = platformName;
        this.platformId = platformId;
    }

    /**
     * Only ids 1 to 4 are matched; 0 and every other id give UNDEFINED.
     */
    public static Platform getPlatformDefById(int id) {
        if (id == GP.getPlatformId()) {
            return GP;
        } else if (id == FB.getPlatformId()) {
            return FB;
        } else if (id == GUEST.getPlatformId()) {
            return GUEST;
        } else if (id == PT.getPlatformId()) {
            return PT;
        }
        return UNDEFINED;
    }

    /**
     * The input is upper-cased before comparing, so "fb" gives FB, and "undefined" also ends up as
     * UNDEFINED through the else branch. A null name throws NullPointerException.
     */
    public static Platform getPlatformDefByName(String platformName) {
        if (platformName.toUpperCase().equals(GP.getPlatformName())) {
            return GP;
        } else if (platformName.toUpperCase().equals(FB.getPlatformName())) {
            return FB;
        } else if (platformName.toUpperCase().equals(GUEST.getPlatformName())) {
            return GUEST;
        } else if (platformName.toUpperCase().equals(PT.getPlatformName())) {
            return PT;
        } else {
            return UNDEFINED;
        }
    }

    public int getPlatformId() {
        return this.platformId;
    }

    public String getPlatformName() {
        return this.platformName;
    }
}
