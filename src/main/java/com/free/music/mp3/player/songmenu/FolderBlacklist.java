/*
 * Keeps excluded folder paths as a JSON array string under one shared-preference key. Each write
 * reads the whole array, changes it and stores the full string back; reads parse it into a fresh
 * list. A missing entry counts as the empty array "[]".
 */
package com.free.music.mp3.player.songmenu;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FolderBlacklist {
  /**
   * Appends without checking for an existing entry, so adding a path twice stores it twice;
   * removeExcludedFolder later drops every copy at once.
   */
  public static void addExcludedFolder(Context context, String folder) {
    if (context == null || folder == null)
      return; 
    String currentValues = SharedPreference.getString(context, "com.free.music.mp3.player.mp3.mp3playerproEXCLUDE_FOLDERS", "[]");
    try {
      JSONArray jsonArray = new JSONArray(currentValues);
      jsonArray.put(folder);
      SharedPreference.setString(context, "com.free.music.mp3.player.mp3.mp3playerproEXCLUDE_FOLDERS", jsonArray.toString());
    } catch (JSONException e) {
      // A stored value that is not valid JSON is logged and left as it was, so this add does not
      // happen.
      DebugLog.loge(e);
    } 
  }
  
  public static void removeExcludedFolder(Context context, String folder) {
    if (context == null || folder == null)
      return; 
    String currentValues = SharedPreference.getString(context, "com.free.music.mp3.player.mp3.mp3playerproEXCLUDE_FOLDERS", "[]");
    try {
      JSONArray jsonArray = new JSONArray(currentValues);
      JSONArray newjsonArray = new JSONArray();
      // Rebuilds the array, keeping every element not equal to the path, so all duplicates go; a
      // path that is not present leaves the content unchanged.
      for (int i = 0; i < jsonArray.length(); i++) {
        if (!jsonArray.get(i).equals(folder))
          newjsonArray.put(jsonArray.get(i)); 
      } 
      SharedPreference.setString(context, "com.free.music.mp3.player.mp3.mp3playerproEXCLUDE_FOLDERS", newjsonArray.toString());
    } catch (JSONException e) {
      DebugLog.loge(e);
    } 
  }
  
  /**
   * Returns an empty list, never null, when the context is null; on a JSON error it returns
   * whatever entries were added before the error.
   */
  public static List<String> getExcludedFolders(Context mContext) {
    List<String> listFolder = new ArrayList<>();
    if (mContext != null) {
      String currentValues = SharedPreference.getString(mContext, "com.free.music.mp3.player.mp3.mp3playerproEXCLUDE_FOLDERS", "[]");
      try {
        JSONArray jsonArray = new JSONArray(currentValues);
        for (int i = 0; i < jsonArray.length(); i++) {
          // Logs every entry at error level on each read.
          DebugLog.loge("folder: " + jsonArray.getString(i));
          listFolder.add(jsonArray.getString(i));
        } 
      } catch (JSONException e) {
        e.printStackTrace();
      } 
    } 
    return listFolder;
  }
}
