/*
 * Sets a song as the ringtone. When the write-settings permission is missing, it asks for it first
 * and finishes the job once the activity passes the settings result back through onActivityResult.
 */
package com.free.music.mp3.player.songmenu;

import android.content.Context;
import android.content.Intent;

import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.ui.base.BaseActivity;
import com.free.music.mp3.player.utils.AppUtils;

public class RingtoneSetter {
  private final Context context;
  
  /**
   * Song waiting for the permission; it is kept after use and replaced by the next request.
   */
  private Song pendingSong;
  
  public RingtoneSetter(Context context) {
    this.context = context;
  }
  
  public void setAsRingtone(Song song) {
    if (!AppUtils.canWriteSettings(this.context)) {
      // Remember the song so it can be applied once the permission is granted.
      this.pendingSong = song;
      // The activity hands the settings screen's result back to this setter.
      if (this.context instanceof BaseActivity)
        ((BaseActivity)this.context).setRingtoneSetter(this);
      AppUtils.requestWriteSettings(this.context);
      return;
    } 
    AppUtils.setRingtone(this.context, song);
  }
  
  /**
   * Only request code 10 is handled. The result code and data are ignored and the permission is
   * checked again directly, so a grant applies the pending song through setAsRingtone, which now
   * takes the direct path.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 10)
      if (AppUtils.canWriteSettings(this.context)) {
        if (this.pendingSong != null)
          setAsRingtone(this.pendingSong); 
      } else {
        AppUtils.showMessage(this.context, R.string.lbl_alert_write_settings_has_been_denied);
      }  
  }
}
