/*
 * Posts sort-request events on the default EventBus, one event type per library list: songs,
 * albums, artists or playlists. The named methods each post a fixed type, while
 * postSortByFragmentTag picks the type from a tag string. Posting reaches whatever is registered
 * for MediaEvent at that moment.
 */
package com.free.music.mp3.player.songmenu;

import android.content.Context;
import android.util.Log;

import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;

import org.greenrobot.eventbus.EventBus;

public class SortRequester {
  private Context context;
  
  public SortRequester(Context ctx) {
    context = ctx;
  }
  
  /**
   * Every variant of a kind posts the same event with no sort key, so the sort it names never
   * reaches a subscriber.
   */
  public void postSongSortByName() {
    EventBus.getDefault().post(new MediaEvent(EventType.SONG_SORT));
  }
  
  public void postSongSortByAlbum() {
    EventBus.getDefault().post(new MediaEvent(EventType.SONG_SORT));
  }
  
  public void postSongSortByArtist() {
    EventBus.getDefault().post(new MediaEvent(EventType.SONG_SORT));
  }
  
  public void postSongSortByDuration() {
    EventBus.getDefault().post(new MediaEvent(EventType.SONG_SORT));
  }
  
  public void postAlbumSortByName() {
    EventBus.getDefault().post(new MediaEvent(EventType.ALBUM_SORT));
  }
  
  public void postAlbumSortByTracks() {
    EventBus.getDefault().post(new MediaEvent(EventType.ALBUM_SORT));
  }
  
  public void postArtistSortByName() {
    EventBus.getDefault().post(new MediaEvent(EventType.ARTIST_SORT));
  }
  
  public void postArtistSortByAlbums() {
    EventBus.getDefault().post(new MediaEvent(EventType.ARTIST_SORT));
  }
  
  public void postArtistSortByTracks() {
    EventBus.getDefault().post(new MediaEvent(EventType.ARTIST_SORT));
  }
  
  public void postArtistSort4() {
    EventBus.getDefault().post(new MediaEvent(EventType.ARTIST_SORT));
  }
  
  public void postArtistSort5() {
    EventBus.getDefault().post(new MediaEvent(EventType.ARTIST_SORT));
  }
  
  public void postArtistSort6() {
    EventBus.getDefault().post(new MediaEvent(EventType.ARTIST_SORT));
  }
  
  /**
   * Tags are matched exactly and case-sensitively, so "song" or an unknown tag posts nothing, and
   * a null tag throws before anything is posted. Since the four tags differ, a call sends at most
   * one event.
   */
  public void postSortByFragmentTag(String fragTag) {
    if (fragTag.equals("SONG"))
      EventBus.getDefault().post(new MediaEvent(EventType.SONG_SORT)); 
    // Logged at debug level for every tag, including tags that match nothing.
    Log.d("devtag", "fragmentTAg :: " + fragTag);
    if (fragTag.equals("ALBUM"))
      EventBus.getDefault().post(new MediaEvent(EventType.ALBUM_SORT)); 
    if (fragTag.equals("ARTIST"))
      EventBus.getDefault().post(new MediaEvent(EventType.ARTIST_SORT)); 
    if (fragTag.equals("PLAYLIST"))
      EventBus.getDefault().post(new MediaEvent(EventType.PLAYLIST_SORT)); 
  }
}
