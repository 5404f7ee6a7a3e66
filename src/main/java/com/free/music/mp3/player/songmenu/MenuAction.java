/*
 * Actions a popup entry passes with its item to the dispatcher.
 */
package com.free.music.mp3.player.songmenu;

public enum MenuAction {
  PLAY, PLAY_NEXT, SHUFFLE_ALL, ADD_TO_QUEUE, ADD_TO_PLAY_LIST, ADD_TO_FAVORITES, RENAME, EXCLUDE, SHARE, DELETE, SMARTSHARE;
}
