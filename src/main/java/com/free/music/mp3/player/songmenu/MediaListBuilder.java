/*
 * Groups a song list into artist or album summaries, each emitted as one list by an Observable
 * that does the work only when subscribed, and again for each subscriber. Both builders walk the
 * songs in order, bumping the count of an entry with the same name or adding a new entry. The
 * artist builder also counts an album against its artist each time a new album name first appears.
 * Matching is by exact name only, so equal names from different albums or artists merge into one
 * entry.
 */
package com.free.music.mp3.player.songmenu;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.content.ContentUris;
import android.net.Uri;

import com.free.music.mp3.player.data.models.Album;
import com.free.music.mp3.player.data.models.Artist;
import com.free.music.mp3.player.data.models.Song;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaListBuilder {
  public static Observable<List<Artist>> loadArtists(final List<Song> songList) {
    return Observable.create((ObservableOnSubscribe<List<Artist>>) emitter -> {
          buildArtists(songList, emitter);
        });
  }
  
  /**
   * Failures while counting a song are caught inside the loop and logged, so they skip that song
   * rather than end the stream; a null or empty list emits an empty list.
   */
  private static void buildArtists(List list, ObservableEmitter emitter) {
    List<Artist> artists = new ArrayList<>();
    List<Album> albums = new ArrayList<>();
    if (list != null && !list.isEmpty()) {
      Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
      Iterator<Song> iterator = list.iterator();
      while (iterator.hasNext()) {
        Song song = iterator.next();
        try {
          // String.valueOf turns a null name into the text "null", so all songs with no artist
          // name group under that one entry.
          if (!bumpArtistTrackCount(String.valueOf(song.artistName), artists, song)) {
            Uri uri = ContentUris.withAppendedId(artworkUri, song.albumId);
            artists.add(new Artist(String.valueOf(song.artistName), 0, 1, uri));
          } 
          // For songs by artist A on albums X, X, Y, the albums X and Y are created on the first
          // and third songs, so A's album count is bumped twice and X's track count once.
          if (!bumpAlbumTrackCount(String.valueOf(song.albumName), albums, song)) {
            Uri uri = ContentUris.withAppendedId(artworkUri, song.albumId);
            albums.add(new Album(song.albumId, String.valueOf(song.albumName), song.getArtistName(), 1, uri));
            bumpArtistAlbumCount(song.artistName, artists);
          } 
        } catch (Exception e) {
          DebugLog.loge(e);
        } 
      } 
    } 
    emitter.onNext(artists);
    emitter.onComplete();
  }
  
  public static Observable<List<Album>> loadAlbums(final List<Song> songList) {
    return Observable.create((ObservableOnSubscribe<List<Album>>) emitter -> {
          buildAlbums(songList, emitter);
        });
  }
  
  private static void buildAlbums(List list, ObservableEmitter emitter) {
    List<Album> albums = new ArrayList<>();
    if (list != null && !list.isEmpty()) {
      Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
      Iterator<Song> iterator = list.iterator();
      while (iterator.hasNext()) {
        Song song = iterator.next();
        try {
          if (!bumpAlbumTrackCount(String.valueOf(song.albumName), albums, song)) {
            Uri uri = ContentUris.withAppendedId(artworkUri, song.albumId);
            albums.add(new Album(song.albumId, String.valueOf(song.albumName), String.valueOf(song.artistName), 1, uri));
          } 
        } catch (Exception e) {
          DebugLog.loge(e);
        } 
      } 
    } 
    emitter.onNext(albums);
    emitter.onComplete();
  }
  
  /**
   * Scans the list and adds one to the track count of the first artist whose name equals
   * artistName. It returns false on a null or empty name or an empty list, so the caller adds a
   * new entry; since an empty name never matches, each song with an empty artist name gets its own
   * entry.
   */
  public static boolean bumpArtistTrackCount(String artistName, List<Artist> artists, Song song) {
    if (artistName == null || artistName.isEmpty() || artists.isEmpty())
      return false; 
    Iterator<Artist> iterator = artists.iterator();
    while (iterator.hasNext()) {
      Artist artist = iterator.next();
      if (artist != null)
        try {
          if (artist.getArtistName() != null && artist.getArtistName().equals(artistName)) {
            artist.setNoOfTracks(artist.getNoOfTracks() + 1);
            return true;
          } 
        } catch (Exception e) {
          e.printStackTrace();
        }  
    } 
    return false;
  }
  
  /**
   * Same scan as bumpArtistTrackCount, applied to albums and matched by album name.
   */
  public static boolean bumpAlbumTrackCount(String albumName, List<Album> albums, Song song) {
    if (albumName == null || albumName.isEmpty() || albums.isEmpty())
      return false; 
    Iterator<Album> iterator = albums.iterator();
    while (iterator.hasNext()) {
      Album album = iterator.next();
      if (album != null)
        try {
          if (album.getAlbumName() != null && album.getAlbumName().equals(albumName)) {
            album.setNoOfTracks(album.getNoOfTracks() + 1);
            return true;
          } 
        } catch (Exception e) {
          e.printStackTrace();
        }  
    } 
    return false;
  }
  
  /**
   * Adds one to the album count of the first artist with exactly this name; nothing changes when
   * no artist matches.
   */
  public static void bumpArtistAlbumCount(String artistName, List<Artist> artists) {
    if (artistName == null || artistName.isEmpty() || artists.isEmpty())
      return; 
    Iterator<Artist> iterator = artists.iterator();
    while (iterator.hasNext()) {
      Artist artist = iterator.next();
      if (artist != null)
        try {
          if (artist.getArtistName() != null && artist.getArtistName().equals(artistName)) {
            artist.setNoOfAlbums(artist.getNoOfAlbums() + 1);
            return;
          } 
        } catch (Exception e) {
          e.printStackTrace();
        }  
    } 
  }
}
