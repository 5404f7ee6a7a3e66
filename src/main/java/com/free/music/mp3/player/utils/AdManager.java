/*
 * Four static banner loaders, null until assigned, held for the life of the process.
 */
package com.free.music.mp3.player.utils;

/**
 * Banner loaders shared for the whole process, so each banner is requested once.
 */
public class AdManager {
    public static BannerAdLoader bannerAdLoader;
    public static BannerAdLoader bannerExitDialog;
    public static BannerAdLoader bannerEmptyPage;
    public static BannerAdLoader bannerPlayerPage;
}
