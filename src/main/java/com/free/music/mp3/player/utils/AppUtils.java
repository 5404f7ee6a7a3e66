package com.free.music.mp3.player.utils;

/**
 * Static helpers shared by the screens, services and menus.
 */
public class AppUtils {

}
