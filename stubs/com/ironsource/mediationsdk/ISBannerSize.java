/* Stand-in for the IronSource SDK's ISBannerSize (the real SDK is not served here): a banner size in dp. */
package com.ironsource.mediationsdk;

public class ISBannerSize {

    /** The standard banner, 320 x 50 dp. */
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);

    private final int width;
    private final int height;

    public ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
