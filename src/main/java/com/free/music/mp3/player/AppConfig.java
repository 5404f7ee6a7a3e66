/*
 * Two mutable static flags choose between the free build and the pro build.
 */
package com.free.music.mp3.player;

/**
 * Build switches: the free build shows ads; the pro build has none and a shorter splash.
 */
public class AppConfig {
    public static boolean proVersion = false;
    public static boolean adsEnabled = true;
}
