/*
 * Gives the rest of the app static, null-tolerant access to one bound MusicService. bindToService
 * starts and binds the service for a caller's context, and the shared ServiceBinder stores the
 * instance in the static musicService field when the connection arrives. Every state getter and
 * control then forwards to that instance or returns a fixed fallback, so callers must bind first
 * and read empty answers as "not connected yet". The library methods edit songs, playlists and
 * files through the DAO helper, FileOperations and the MediaStore, then keep the service queue in
 * step and announce the change over EventBus and the app-private MEDIA_STORE_CHANGED broadcast.
 */
package com.free.music.mp3.player.pservices;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.free.music.mp3.player.BaseApplication;
import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.dao.GreenDAOHelper;
import com.free.music.mp3.player.data.models.JoinSongWithPlayList;
import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.songmenu.ActionRequest;
import com.free.music.mp3.player.ui.base.BaseActivity;
import com.free.music.mp3.player.utils.AppUtils;
import com.free.music.mp3.player.utils.file.FileOperations;
import com.free.music.mp3.player.utils.file.MediaStoreUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * Static access to the bound MusicService for screens, menus, the lock screen and widgets.
 * Everything is safe to call while no service is bound (reads give empty answers).
 */
public class MusicPlayer2 {

    /**
     * Shared by all bindings: set in onServiceConnected and cleared when the last token unbinds or
     * the connection drops, which is why every forwarder below tests it for null first.
     */
    private static MusicService musicService;

    /**
     * Keys are the ContextWrappers held by ServiceTokens, so an entry lives while its token is
     * referenced; unbindFromService treats an empty map as "nothing is bound any more".
     */
    private static final WeakHashMap<Context, ServiceBinder> connectionMap = new WeakHashMap<>();

    /**
     * Handle returned by bindToService; passing it back to unbindFromService is the only way to
     * reach the ServiceBinder of that binding.
     */
    public static final class ServiceToken {
        final ContextWrapper wrappedContext;

        ServiceToken(ContextWrapper wrappedContext) {
            this.wrappedContext = wrappedContext;
        }
    }

    /**
     * Starts MusicService (so it outlives its screens) and binds to it; callback hears of the
     * connection. Returns null when the service can't be bound.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        // A fresh wrapper per call gives each binding its own map key, so binding twice from the
        // same activity makes two entries, and each token must be unbound on its own.
        ContextWrapper contextWrapper = new ContextWrapper(context);
        try {
            contextWrapper.startService(new Intent(contextWrapper, MusicService.class));
        } catch (IllegalStateException e) {
            // From the background (API 26+) a service can't be started; the binding still runs it.
        }
        ServiceBinder binder = new ServiceBinder(callback);
        // BIND_AUTO_CREATE creates the service if it is not running; only a successful bind is
        // recorded, and a false return leaves nothing to unbind.
        if (contextWrapper.bindService(new Intent(contextWrapper, MusicService.class), binder, Context.BIND_AUTO_CREATE)) {
            connectionMap.put(contextWrapper, binder);
            return new ServiceToken(contextWrapper);
        }
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        if (token == null) {
            return;
        }
        ContextWrapper contextWrapper = token.wrappedContext;
        // Removing the entry first makes a second unbind with the same token return here instead
        // of calling unbindService on a connection that is no longer registered.
        ServiceBinder binder = connectionMap.remove(contextWrapper);
        if (binder == null) {
            return;
        }
        contextWrapper.unbindService(binder);
        // The static reference is dropped only when no binding remains, since other contexts still
        // share the same service.
        if (connectionMap.isEmpty()) {
            musicService = null;
        }
    }

    private static final class ServiceBinder implements ServiceConnection {
        private final ServiceConnection callback;

        ServiceBinder(ServiceConnection callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast works because MusicService.onBind returns its MusicBinder in this process;
            // the field is set before the caller's callback runs, so the callback can already use
            // the forwarders.
            musicService = ((MusicService.MusicBinder) service).getService();
            if (callback != null) {
                callback.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (callback != null) {
                callback.onServiceDisconnected(className);
            }
            // Cleared after the callback, so the callback still sees the old service while it
            // runs.
            musicService = null;
        }
    }

    // ---------------------------------------------------------------- state

    /**
     * The playing song, or an empty Song (cursorId -1) when there is none.
     */
    public static Song getCurrentSong() {
        return musicService != null ? musicService.getCurrentSong() : new Song();
    }

    public static List<Song> getPlayingQueue() {
        return musicService != null ? musicService.getPlayingQueue() : new ArrayList<Song>();
    }

    /**
     * True once the service is bound: its queue (restored or opened) is then known.
     */
    public static boolean isQueueLoaded() {
        return musicService != null;
    }

    public static boolean isPlaying() {
        return musicService != null && musicService.isPlaying();
    }

    /**
     * 1 = shuffle on.
     */
    public static int getShuffleMode() {
        return musicService != null ? musicService.getShuffleMode() : MusicService.SHUFFLE_MODE_NONE;
    }

    /**
     * 0 off, 1 all, 2 one.
     */
    public static int getRepeatMode() {
        return musicService != null ? musicService.getRepeatMode() : MusicService.REPEAT_MODE_NONE;
    }

    public static int getSongProgressMillis() {
        // Negative engine positions are clamped to 0, so progress bars never receive a value below
        // zero.
        return musicService != null ? Math.max(musicService.getSongProgressMillis(), 0) : 0;
    }

    /**
     * Index of the playing song in the queue; -1 with no service.
     */
    public static int getQueuePosition() {
        return musicService != null ? musicService.getQueuePosition() : -1;
    }

    public static boolean isPlayingFirstSong() {
        // With no service this answers false, as does isPlayingLastSong below.
        return musicService != null && musicService.getQueuePosition() == 0;
    }

    public static boolean isPlayingLastSong() {
        return musicService != null && musicService.isLastTrack();
    }

    // ---------------------------------------------------------------- controls

    public static void pauseSong() {
        if (musicService != null) {
            musicService.pause();
        }
    }

    public static void resumePlaying() {
        if (musicService != null) {
            musicService.play();
        }
    }

    public static void playNextSong() {
        if (musicService != null) {
            musicService.playNextSong(true);
        }
    }

    public static void playPreviousSong() {
        if (musicService != null) {
            musicService.playPreviousSong(true);
        }
    }

    /**
     * Plays the song at position of the playing queue.
     */
    public static void playSongAt(int position) {
        if (musicService != null) {
            musicService.playSongAt(position);
        }
    }

    public static void seekTo(int millis) {
        if (musicService != null) {
            musicService.seek(millis);
        }
    }

    public static void toggleShuffleMode() {
        if (musicService != null) {
            musicService.toggleShuffleMode();
        }
    }

    public static void cycleRepeatMode() {
        if (musicService != null) {
            musicService.cycleRepeatMode();
        }
    }

    // ---------------------------------------------------------------- queue

    /**
     * Makes songs the playing queue from position; plays it when startPlaying.
     */
    public static void openQueue(List<Song> songs, int position, boolean startPlaying) {
        if (musicService != null) {
            musicService.openQueue(songs, position, startPlaying);
        }
    }

    /**
     * Turns shuffle on and plays songs from a random one.
     */
    public static void shuffleAllSongs(List<Song> songs, boolean startPlaying) {
        // Null or empty lists are ignored, which also keeps Random.nextInt from getting a bound of
        // 0. Shuffle is on before openQueue runs, so openQueue moves the random start to the
        // front: with five songs and nextInt giving 3, songs[3] plays first and the other four
        // follow in random order.
        if (musicService != null && songs != null && !songs.isEmpty()) {
            // The check avoids setShuffleMode reshuffling and announcing the current queue just
            // before it is replaced.
            if (musicService.getShuffleMode() != MusicService.SHUFFLE_MODE_SHUFFLE) {
                musicService.setShuffleMode(MusicService.SHUFFLE_MODE_SHUFFLE);
            }
            musicService.openQueue(songs, new Random().nextInt(songs.size()), startPlaying);
        }
    }

    public static void playNext(Song song) {
        // The one-element list is only read by the service: playNext copies from it with addAll,
        // or openQueue copies it when the queue is empty.
        playNext(Collections.singletonList(song));
    }

    public static void playNext(List<Song> songs) {
        if (musicService != null) {
            musicService.playNext(songs);
        }
    }

    public static void addToQueue(Song song) {
        addToQueue(Collections.singletonList(song));
    }

    public static void addToQueue(List<Song> songs) {
        if (musicService != null) {
            musicService.addToQueue(songs);
        }
    }

    /**
     * Drops the playing song from the queue (its file is gone); the next one takes its place.
     */
    public static void removeCurrentSong() {
        if (musicService != null) {
            // The service matches by database id or path, so every queue entry of this song goes,
            // not only the one at the playing position.
            musicService.removeSongs(Collections.singletonList(musicService.getCurrentSong()));
        }
    }

    /**
     * Puts the changed songs (renamed folder...) in place of their queue entries.
     */
    public static void updatePlayingQueue(List<Song> songs) {
        // Null is filtered here because updateSongs iterates its argument without a check.
        if (musicService != null && songs != null) {
            musicService.updateSongs(songs);
        }
    }

    /**
     * Drops songs deleted with their album, artist or folder from the queue, on the main thread
     * where the service plays.
     */
    public static void removeFromQueue(List<Song> songs) {
        // The null check runs when the posted task executes, not at call time, so a service that
        // disconnects in between is simply skipped.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (musicService != null) {
                musicService.removeSongs(songs);
            }
        });
    }

    // ---------------------------------------------------------------- library

    public static void removeFromPlaylist(Song song, long playlistId) {
        // Only the song-to-playlist join row is removed; the song stays in the library and the
        // event lets playlist screens reload.
        DatabaseManager.getInstance().getDaoHelper().removeSongFromPlaylist(song.getId(), playlistId);
        MediaEvent event = new MediaEvent(EventType.PLAYLIST_CHANGED);
        event.setTimestamp(playlistId);
        EventBus.getDefault().post(event);
    }

    /**
     * Adds the song to the favourites playlist (made on first use), once.
     */
    public static void addToFavorites(Song song) {
        GreenDAOHelper daoHelper = DatabaseManager.getInstance().getDaoHelper();
        Playlist playlist = daoHelper.getFavoritesPlaylist();
        // On first use the playlist is saved and then read back, so the stored row and its id are
        // used below.
        if (playlist == null) {
            daoHelper.saveFavoritesPlaylist();
            playlist = daoHelper.getFavoritesPlaylist();
        }
        // The existence check keeps the song in the playlist once; a repeated call adds nothing
        // and posts no event.
        if (!daoHelper.isExistSongInPlayList(song.getId(), playlist.getId())) {
            JoinSongWithPlayList join = new JoinSongWithPlayList();
            join.setPlaylistId(playlist.getId());
            join.setSongId(song.getId());
            daoHelper.saveJoin(join);
            MediaEvent event = new MediaEvent(EventType.PLAYLIST_CHANGED);
            event.setTimestamp(playlist.getId());
            EventBus.getDefault().post(event);
        }
        // The confirmation shows whether the song was newly added or already there.
        AppUtils.showMessage(BaseApplication.appContext, R.string.playback_added_to_favorites);
    }

    /**
     * Asks for the new name of the song's file; on the SD card without the tree permission the
     * rename waits for it (ActionRequest, BaseActivity, REQUEST_CODE_TREE_URI).
     */
    public static void renameSong(final Context context, final Song song) {
        // The extension starts at the last dot: "live.set.mp3" gives base "live.set" and extension
        // ".mp3", while ".hidden" has its dot at 0, so it gets no extension and the whole name is
        // edited.
        final String fileName = new File(song.data).getName();
        final int dot = fileName.lastIndexOf('.');
        final String extension = dot > 0 ? fileName.substring(dot) : "";
        String baseName = dot > 0 ? fileName.substring(0, dot) : fileName;
        new MaterialDialog.Builder(context)
                .title(R.string.playback_rename_song)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(null, baseName, true, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String newName = input.toString().trim();
                        if (newName.isEmpty()) {
                            AppUtils.showMessage(context, R.string.msg_playlist_name_empty);
                        }
                        // An unchanged name is dropped without a message: base "song" with
                        // extension ".mp3", typed again as "song", gives "song.mp3", equal to the
                        // old file name.
                        if (newName.isEmpty() || (newName + extension).equals(fileName)) {
                            return;
                        }
                        // The request is only parked when the context is a BaseActivity; any other
                        // context tries the rename directly even when the permission is missing.
                        if (FileOperations.requiresPermission(context, song) && context instanceof BaseActivity) {
                            ((BaseActivity) context).setPendingAction(
                                    new ActionRequest(ActionRequest.ActionType.RENAME, song, newName, newName + extension));
                            FileOperations.requestPermission(context);
                        } else {
                            // The typed text becomes the title, and the file keeps its original
                            // extension.
                            renameSong(context, song, newName, newName + extension);
                        }
                    }
                })
                .negativeText(R.string.msg_cancel)
                .show();
    }

    /**
     * Renames the song's file to newFileName (same folder), gives it newTitle and updates the
     * library, the MediaStore and the queue.
     */
    public static void renameSong(Context context, Song song, String newTitle, String newFileName) {
        String oldPath = song.data;
        // The new path keeps the old folder: renaming /music/a.mp3 to b.mp3 gives /music/b.mp3.
        String newPath = new File(new File(oldPath).getParentFile(), newFileName).getAbsolutePath();
        // On failure nothing else changes: the song object, library row and queue keep the old
        // name and path.
        if (!FileOperations.renameFile(context, newFileName, oldPath).isSuccessful()) {
            AppUtils.showMessage(context, R.string.msg_rename_song_failed);
            return;
        }
        // Title and path change only after the file has moved; the updated object is then what
        // updatePlayingQueue copies over matching queue entries.
        song.setTitle(newTitle);
        song.setData(newPath);
        DatabaseManager.getInstance().getDaoHelper().updateSong(song);
        // Both paths go to the scanner, the vacated one and the new one.
        MediaStoreUtils.scanFile(context, oldPath);
        MediaStoreUtils.scanFile(context, newPath);
        updatePlayingQueue(Collections.singletonList(song));
        EventBus.getDefault().post(new MediaEvent(EventType.SONG_LIST_CHANGED));
        notifyMediaStoreChanged(context);
        AppUtils.showMessage(context, R.string.playback_rename_song_ok);
    }

    /**
     * Deletes the song's file, its library row (with its playlist, history and position rows)
     * and its MediaStore row, and drops it from the queue.
     */
    public static void deleteSong(Context context, Song song) {
        File file = new File(song.data);
        // A file that is already gone is not an error: its library, MediaStore and queue entries
        // are still removed. Only a delete that fails stops here.
        if (file.exists() && !new FileOperations().deleteFile(context, file).isSuccessful()) {
            AppUtils.showMessage(context, R.string.msg_delete_song_failed);
            return;
        }
        if (musicService != null) {
            // Called directly rather than through removeFromQueue, so this runs on the caller's
            // thread.
            musicService.removeSongs(Collections.singletonList(song));
        }
        DatabaseManager.getInstance().getDaoHelper().deleteSong(song);
        // Deletes the MediaStore row whose DATA column equals the song's path, passed as a bound
        // selection argument.
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + "=?", new String[]{song.data});
        MediaStoreUtils.notifyMediaChanged(context, song.data);
        EventBus.getDefault().post(new MediaEvent(EventType.SONG_DELETED));
        notifyMediaStoreChanged(context);
        AppUtils.showMessage(context, R.string.playback_delete_song_ok);
    }

    private static void notifyMediaStoreChanged(Context context) {
        // setPackage limits the broadcast to this app's own receivers.
        context.sendBroadcast(new Intent(MusicService.MEDIA_STORE_CHANGED).setPackage(context.getPackageName()));
    }
}
