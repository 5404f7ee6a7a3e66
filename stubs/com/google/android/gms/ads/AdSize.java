/*
 * Stand-in for Google Mobile Ads (not rebuilt here: an ad service). The banner sizes BannerAdLoader
 * asks for; no ad is ever drawn, so they carry no dimensions.
 */
package com.google.android.gms.ads;

public class AdSize {
    /**
     * No width or height is kept here; in the library MEDIUM_RECTANGLE is 300 by 250 dp.
     */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
