/*
 * Runs menu actions on albums, artists, playlists and folders. Delete and rename first go through
 * a confirmation or input dialog. The other actions load the item's songs and pass them to the
 * player, the favorites playlist, exclusion or sharing. When FileOperations reports that file
 * permission is needed, the delete or rename is stored on the BaseActivity as an ActionRequest and
 * permission is requested, so the work can resume later through deleteItem or renameItem. Database
 * and file work runs on an RxJava io thread, and results and messages are delivered on the Android
 * main thread.
 */
package com.free.music.mp3.player.songmenu;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.InputType;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.Album;
import com.free.music.mp3.player.data.models.Artist;
import com.free.music.mp3.player.data.models.Folder;
import com.free.music.mp3.player.data.models.JoinSongWithPlayList;
import com.free.music.mp3.player.data.models.Playlist;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.data.models.sorts.SongSort;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicPlayer2;
import com.free.music.mp3.player.pservices.loaders.MostPlayedSongsLoader;
import com.free.music.mp3.player.pservices.loaders.RecentSongsLoader;
import com.free.music.mp3.player.ui.base.BaseActivity;
import com.free.music.mp3.player.ui.playlist.addsong.song.SongToPlaylistActivity;
import com.free.music.mp3.player.utils.AppUtils;
import com.free.music.mp3.player.utils.files.FileOperationResult;
import com.free.music.mp3.player.utils.file.FileOperations;
import com.free.music.mp3.player.utils.files.MediaScanner;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LibraryItemActions {

    /**
     * Set by showProgress and cleared by hideProgress. Only the rename path uses it; deletion uses
     * the activity's own progress dialog.
     */
    MaterialDialog progressDialog;
    private final Context context;
    private final RingtoneSetter actionMenuHelper;

    public LibraryItemActions(Context context) {
        this.context = context;
        actionMenuHelper = new RingtoneSetter(context);
    }

    /**
     * Delete and rename are checked first for every item type and leave through their dialogs. All
     * other actions fall to the type branches below. An action that applySongsAction has no branch
     * for, such as SMARTSHARE, loads songs and then does nothing with them.
     */
    public void dispatchAction(Object object, MenuAction menuAction) {
         if (menuAction == MenuAction.DELETE) {
            confirmDelete(object);
            return;
        } else if (menuAction == MenuAction.RENAME) {
            showRenameDialog(object);
            return;

        } else if (menuAction == MenuAction.SMARTSHARE) {
            // smart share has no handling of its own here
        }
        if (object instanceof Album) {
            Album album = (Album) object;
            if (menuAction == MenuAction.ADD_TO_PLAY_LIST) {
                // Adding to a playlist loads no songs here. The album name goes to
                // SongToPlaylistActivity under ALBUM_NAME, and the method returns.
                Intent intent = new Intent(context, SongToPlaylistActivity.class);
                intent.putExtra("ALBUM_NAME", album.getAlbumName());
                context.startActivity(intent);
                return;
            }
            // The album's songs are queried on an io thread in the user's saved sort order. A null
            // result becomes an empty list so PLAY can show its no-song message. A query error
            // only reaches the log.
            Observable.create((ObservableOnSubscribe<List<Song>>) emitter -> {
                try {
                    List<Song> songs = DatabaseManager.getInstance().getDaoHelper().getSongListInAlbum(album.getAlbumName(),
                            AppPreferences.getSongSort(context), AppPreferences.getSongSortAscending(context));
                    if (songs == null) songs = new ArrayList<>();
                    emitter.onNext(songs);
                } catch (Exception e) {
                    emitter.onError(e);
                }
                emitter.onComplete();
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(songs -> {
                        if (songs != null) {
                            applySongsAction(songs, menuAction, "");
                        }
                    }, throwable -> {
                        DebugLog.loge(throwable.getMessage());
                    });

        } else if (object instanceof Artist) {
            Artist artist = (Artist) object;
            if (menuAction == MenuAction.ADD_TO_PLAY_LIST) {
                Intent intent = new Intent(context, SongToPlaylistActivity.class);
                intent.putExtra("ARTIST_NAME", artist.getArtistName());
                context.startActivity(intent);
                return;

            }
            // Same flow as the album branch, keyed by artist name instead of album name.
            Observable.create((ObservableOnSubscribe<List<Song>>) emitter -> {
                try {
                    List<Song> songs = DatabaseManager.getInstance().getDaoHelper().getSongListOfArtist(artist.getArtistName(),
                            AppPreferences.getSongSort(context), AppPreferences.getSongSortAscending(context));
                    if (songs == null) songs = new ArrayList<>();
                    emitter.onNext(songs);
                } catch (Exception e) {
                    emitter.onError(e);
                }
                emitter.onComplete();
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(songs -> {
                        if (songs != null) {
                            applySongsAction(songs, menuAction, "");
                        }
                    }, throwable -> {
                        DebugLog.loge(throwable.getMessage());
                    });

        } else if (object instanceof Playlist) {
            Playlist playlist = (Playlist) object;
            if (menuAction == MenuAction.ADD_TO_PLAY_LIST) {
                Intent intent = new Intent(context, SongToPlaylistActivity.class);
                // Playlists are passed to the activity by id, not by name.
                intent.putExtra("PLAYLIST_ID", playlist.getId());
                context.startActivity(intent);
                return;
            }
            playlist.resetSongList();

            List<Song> songs = null;

            // Negative ids select built-in lists: -1 reads history, -2 uses the recent-songs
            // loader and -3 the most-played loader. Any other id reads the playlist's own songs,
            // but only if getSongList is non-null after resetSongList. These loads run on the
            // calling thread, unlike the album and artist branches.
            if (playlist.getId() == -1) {
                songs = DatabaseManager.getInstance().getDaoHelper().getSongListInHistory(AppPreferences.getSongSort(context),
                        AppPreferences.getSongSortAscending(context));

            } else if (playlist.getId() == -2) {
                songs = RecentSongsLoader.getRecentSongs(context);
            } else if (playlist.getId() == -3) {
                songs = MostPlayedSongsLoader.getMostPlayedSongs(context);
            } else if (playlist.getSongList() != null) {
                songs  = DatabaseManager.getInstance().getDaoHelper().getSongListOfPlaylist(playlist.getId(), AppPreferences.getSongSort(context),
                        AppPreferences.getSongSortAscending(context));

            }

            applySongsAction(songs, menuAction, playlist.getShowedPlaylistName());


        } else if (object instanceof Folder) {
            Folder folder = (Folder) object;
            if (menuAction == MenuAction.ADD_TO_PLAY_LIST) {
                Intent intent = new Intent(context, SongToPlaylistActivity.class);
                intent.putExtra("FOLDER_ID", folder.getId());
                context.startActivity(intent);
                return;

            }
            // The folder's songs are read from the database only when getSongList is non-null.
            // Otherwise no action is applied at all.
            if (folder.getSongList() != null) {
                List<Song> songs = DatabaseManager.getInstance().getDaoHelper().getSongListInFolder(
                        folder.getId(), AppPreferences.getSongSort(context),
                        AppPreferences.getSongSortAscending(context));
                applySongsAction(songs, menuAction, "");
            }
        }
    }

    /**
     * Picks the title and prefilled name by item type; an unmatched type gets an empty title and
     * an empty field. oldName is a final copy so the button callback can compare against it.
     */
    private void showRenameDialog(Object item) {
        String title = "", originalName = "";
        if (item instanceof Album) {
            title = context.getString(R.string.lbl_rename_album);
            originalName = ((Album) item).getAlbumName();
        } else if (item instanceof Artist) {
            title = context.getString(R.string.lbl_rename_artist);
            originalName = ((Artist) item).getArtistName();
        } else if (item instanceof Playlist) {
            title = context.getString(R.string.rename_playlist);
            originalName = ((Playlist) item).getShowedPlaylistName();
        } else if (item instanceof Folder) {
            title = context.getString(R.string.lbl_rename_folder);
            originalName = ((Folder) item).getName();
        }
        final String oldName = originalName;
        // cancelable(false) plus autoDismiss(false) keep the dialog open until a button handler
        // dismisses it. This lets an empty name show a message and leave the dialog up for another
        // try.
        new MaterialDialog.Builder(context)
                .title(title)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lbl_name), originalName, new MaterialDialog.InputCallback() {
                    // Left empty on purpose: the positive button reads the text field itself.
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                })
                .negativeText(R.string.msg_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The keyboard is hidden before dismissing so it does not stay open over
                        // the screen after the dialog closes.
                        UtilsLib.hideKeyboard(context, dialog.getInputEditText());
                        dialog.dismiss();

                    }
                })
                .autoDismiss(false)
                .positiveText(R.string.lbl_change)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The text is trimmed first, so "   " counts as empty. With old name
                        // "Rock", typing " Rock " trims to "Rock", matches, and just closes the
                        // dialog with no rename.
                        String name = dialog.getInputEditText().getText().toString().trim();
                        if (name.isEmpty()) {
                            AppUtils.showMessage(context, R.string.msg_playlist_name_empty);
                        } else {
                            if (name.equals(oldName)) {
                                dialog.dismiss();
                                return;
                            }
                            // The request carries the item and new name as args[0] and args[1],
                            // the layout execute reads for RENAME. If context is not a
                            // BaseActivity, nothing is queued, yet the dialog is still dismissed
                            // below.
                            if (FileOperations.requiresPermission(context, item)) {
                                if (context instanceof BaseActivity) {
                                    ((BaseActivity) context).setPendingAction(new ActionRequest(ActionRequest.ActionType.RENAME, item, name));
                                    FileOperations.requestPermission(context);
                                }
                            } else {
                                // With no permission needed, the rename starts at once on this
                                // instance, using its own progress dialog.
                                renameItem(item, name);
                            }
                            UtilsLib.hideKeyboard(context, dialog.getInputEditText());
                            dialog.dismiss();
                        }
                    }


                })
                .build().show();

    }

    /**
     * Also the entry point execute uses after permission is granted.
     */
    public void renameItem(Object item, String name) {
        // The duplicate-name check applies only to playlists and runs on the calling thread before
        // any progress is shown. A name that already exists stops the rename with a message.
        if (item instanceof Playlist) {
            if (DatabaseManager.getInstance().getDaoHelper().getPlaylistByName(name) != null) {
                AppUtils.showMessage(context, R.string.msg_playlist_name_exist);
                return;
            }
        }
        showProgress();
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // ok starts true, so an item of none of the four types reports success without doing
            // any work.
            boolean ok = true;
            if (item instanceof Album) {
                ok = renameAlbum((Album) item, name);
            } else if (item instanceof Artist) {
                ok = renameArtist((Artist) item, name);
            } else if (item instanceof Playlist) {
                Playlist playlist = (Playlist) item;
                // The playlist object is renamed in memory before the database update, so it keeps
                // the new name even when updatePlayList returns false.
                playlist.setPlaylistName(name);
                ok = DatabaseManager.getInstance().getDaoHelper().updatePlayList(playlist);

            } else if (item instanceof Folder) {
                ok = renameFolder((Folder) item, name);
            }
            emitter.onNext(ok);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .onErrorReturnItem(false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    // An error in the work arrives here as a failure, so hideProgress always runs.
                    hideProgress();
                    if (success) {
                        if (item instanceof Album) {
                            AppUtils.showMessage(context, R.string.msg_rename_album_ok);
                        } else if (item instanceof Artist) {
                            AppUtils.showMessage(context, R.string.msg_rename_artist_ok);
                        } else if (item instanceof Playlist) {
                            AppUtils.showMessage(context, R.string.msg_rename_playlist_success);
                        } else if (item instanceof Folder) {
                            AppUtils.showMessage(context, R.string.msg_rename_folder_success);
                        }
                    } else {
                        if (item instanceof Album) {
                            AppUtils.showMessage(context, R.string.msg_rename_album_failure);
                        } else if (item instanceof Artist) {
                            AppUtils.showMessage(context, R.string.msg_rename_artist_failure);
                        } else if (item instanceof Playlist) {
                            AppUtils.showMessage(context, R.string.msg_rename_playlist_failure);
                        } else if (item instanceof Folder) {
                            AppUtils.showMessage(context, R.string.msg_rename_folder_failure);
                        }
                    }
                });
    }

    /**
     * Gives each song in the album the new album name and rewrites its file through
     * MediaScanner.updateSongFile. Only songs whose file update returned true are saved to the
     * database. The result is true whatever the count: with 3 songs and 2 file updates succeeding,
     * 2 are saved and renameItem shows success. A null album or an album with no songs also
     * returns true.
     */
    private boolean renameAlbum(Album album, String name) {
        if (album != null) {
            List<Song> songList = DatabaseManager.getInstance().getDaoHelper().getSongListInAlbum(album.getAlbumName(),
                    SongSort.NAME, true);
            if (songList != null && !songList.isEmpty()) {
                List<Song> filteredSongList = new ArrayList<>();
                for (Song song : songList) {
                    song.setAlbumName(name);
                    if (MediaScanner.updateSongFile(context, song)) filteredSongList.add(song);
                }
                DatabaseManager.getInstance().getDaoHelper().updateSongs(filteredSongList);
            }
        }
        return true;
    }

    /**
     * Same steps as renameAlbum, setting the artist name on each song found for the old artist
     * name, and likewise always returning true.
     */
    private boolean renameArtist(Artist artist, String name) {
        if (artist != null) {
            List<Song> songList = DatabaseManager.getInstance().getDaoHelper().getSongListOfArtist(artist.getArtistName(),
                    SongSort.NAME, true);
            if (songList != null && !songList.isEmpty()) {
                List<Song> filteredSongList = new ArrayList<>();
                for (Song song : songList) {
                    song.setArtistName(name);
                    if (MediaScanner.updateSongFile(context, song)) filteredSongList.add(song);
                }
                DatabaseManager.getInstance().getDaoHelper().updateSongs(filteredSongList);
            }
        }
        return true;
    }

    private boolean renameFolder(Folder folder, String name) {
        if (folder != null) {
            // Keeps everything up to the last slash and appends the name: "/sdcard/Music/Old" with
            // "New" gives "/sdcard/Music/New". A path with no slash gives just "New", since
            // lastIndexOf returns -1 and the substring is empty.
            String pathAfterRename = folder.getPath().substring(0, folder.getPath().lastIndexOf("/") + 1) + name;
            // The folder is renamed on disk first. The model, the database row and the songs
            // change only if that succeeds.
            FileOperationResult result = FileOperations.renameFile(context, name, folder.getPath());
            if (result.isSuccessful()) {
                folder.setName(name);
                folder.setPath(pathAfterRename);
                //update folder
                DatabaseManager.getInstance().getDaoHelper().updateFolder(folder);
                List<Song> songs = folder.getSongList();

                if (songs != null && !songs.isEmpty()) {
                    for (Song song : songs) {
                        // Each song path is rebuilt from the new folder path and the song's file
                        // name, e.g. "/sdcard/Music/New/a.mp3". All songs are saved and passed to
                        // the playing queue whatever updateSongFile returns.
                        song.setData(pathAfterRename + File.separator + song.getNameFile());
                        MediaScanner.updateSongFile(context, song);
                    }
                    //update songs
                    DatabaseManager.getInstance().getDaoHelper().updateSongs(songs);
                    //update playqueue
                    MusicPlayer2.updatePlayingQueue(songs);
                }

            }
            // Songs and play queue are updated only when the folder has songs.
            return result.isSuccessful();
        }

        // A null folder counts as a failed rename.
        return false;
    }

    /**
     * Only the positive button acts; cancel just closes the dialog. An unmatched type gets an
     * empty message. With permission needed and a BaseActivity context, a DELETE request with the
     * item as its only argument is stored and permission requested; without a BaseActivity nothing
     * happens.
     */
    private void confirmDelete(Object item) {
        String message = "";
        if (item instanceof Album) {
            message = context.getString(R.string.confirm_delete_album);
        } else if (item instanceof Artist) {
            message = context.getString(R.string.confirm_delete_artist);
        } else if (item instanceof Playlist) {
            message = context.getString(R.string.confirm_delete_playlist);
        } else if (item instanceof Folder) {
            message = context.getString(R.string.confirm_delete_folder);
        }
        new MaterialDialog.Builder(context)
                .content(message)
                .negativeText(R.string.msg_cancel)
                .positiveText(R.string.mi_delete)
                .onPositive((dialog, which) -> {
                    if (FileOperations.requiresPermission(context, item)) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).setPendingAction(new ActionRequest(ActionRequest.ActionType.DELETE, item));
                            FileOperations.requestPermission(context);
                        }
                    } else {
                        deleteItem(item);
                    }

                })
                .build().show();

    }

    public void deleteItem(Object item) {
        // Uses the activity's own progress dialog, not progressDialog, so deleteItem works even on
        // a fresh instance created by execute.
        if (context != null && context instanceof BaseActivity) {
            ((BaseActivity) context).showProgress(context.getString(R.string.lbl_please_wait));
        }
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            boolean ok = true;
            if (item instanceof Album) {
                Album album = (Album) item;
                // Album and artist are deleted through the DAO by name, while a playlist is passed
                // as the whole object.
                ok = DatabaseManager.getInstance().getDaoHelper().deleteAlbum(album.getAlbumName());
            } else if (item instanceof Artist) {
                Artist artist = (Artist) item;
                ok = DatabaseManager.getInstance().getDaoHelper().deleteArtist(artist.getArtistName());
            } else if (item instanceof Playlist) {
                Playlist playlist = (Playlist) item;
                ok = DatabaseManager.getInstance().getDaoHelper().deletePlayList(playlist);
            } else if (item instanceof Folder) {
                Folder folder = (Folder) item;
                //delete files
                FileOperationResult result = new FileOperations().deleteFile(context, new File(folder.getPath()));
                if (result.isSuccessful()) {
                    DatabaseManager.getInstance().getDaoHelper().deleteFolder(folder);
                }
                ok = result.isSuccessful();
            }
            emitter.onNext(ok);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .onErrorReturnItem(false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    // This also runs for errors, since onErrorReturnItem turns them into false, so
                    // the activity's progress is dismissed in every outcome.
                    if (context != null && context instanceof BaseActivity) {
                        ((BaseActivity) context).dismissProgress();
                    }
                    if (success) {
                        if (item instanceof Album) {
                            AppUtils.showMessage(context, R.string.msg_delete_album_ok);
                        } else if (item instanceof Artist) {
                            AppUtils.showMessage(context, R.string.msg_delete_artist_ok);
                        } else if (item instanceof Playlist) {
                            AppUtils.showMessage(context, R.string.msg_delete_playlist_ok);
                        } else if (item instanceof Folder) {
                            AppUtils.showMessage(context, R.string.msg_delete_folder_success);
                        }
                    } else {
                        if (item instanceof Album) {
                            AppUtils.showMessage(context, R.string.msg_delete_album_failed);
                        } else if (item instanceof Artist) {
                            AppUtils.showMessage(context, R.string.msg_delete_artist_failed);
                        } else if (item instanceof Playlist) {
                            AppUtils.showMessage(context, R.string.msg_delete_playlist_failed);
                        } else if (item instanceof Folder) {
                            AppUtils.showMessage(context, R.string.msg_delete_folder_failed);
                        }
                    }
                });


    }

    /**
     * Only PLAY checks for an empty list; the other actions pass the list on as is. An action with
     * no branch here does nothing.
     */
    private void applySongsAction(List<Song> list, MenuAction action, String sortName) {
        if (action == MenuAction.PLAY) {
            if (list.isEmpty()) {
                AppUtils.showMessage(context, R.string.s_no_song_to_play);
            } else {
                // The queue starts at index 0, the first song in the order the list was loaded.
                MusicPlayer2.openQueue(list, 0, true);
            }

        } else if (action == MenuAction.PLAY_NEXT) {
            MusicPlayer2.playNext(list);

        } else if (action == MenuAction.ADD_TO_QUEUE) {
            MusicPlayer2.addToQueue(list);

        } else if (action == MenuAction.SHUFFLE_ALL) {
            MusicPlayer2.shuffleAllSongs(list, true);

        } else if (action == MenuAction.ADD_TO_FAVORITES) {
            addToFavorites(list);


        } else if (action == MenuAction.EXCLUDE) {
            // Called on the calling thread, which for album and artist lists is the main thread,
            // since their results are observed there.
            DatabaseManager.getInstance().getDaoHelper().excludeSongs(list, false);


        } else if (action == MenuAction.SHARE) {
            AppUtils.shareSongs(context, list);

        }
    }

    /**
     * Creates the favorites playlist when it is missing, then reads it again to get its id. Each
     * song is joined only if not already in the playlist, so repeating the action adds no
     * duplicates.
     */
    private void addToFavorites(List<Song> list) {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            try {
                Playlist playlist = DatabaseManager.getInstance().getDaoHelper().getFavoritesPlaylist();
                if (playlist == null) {
                    DatabaseManager.getInstance().getDaoHelper().saveFavoritesPlaylist();
                    playlist = DatabaseManager.getInstance().getDaoHelper().getFavoritesPlaylist();
                }
                if (list != null && !list.isEmpty()) {
                    for (Song song : list) {
                        // For example, with 5 songs of which 2 are already favorites, 3 joins are
                        // saved.
                        if (!DatabaseManager.getInstance().getDaoHelper().isExistSongInPlayList(song.getId(), playlist.getId())) {

                            JoinSongWithPlayList join = new JoinSongWithPlayList();
                            join.setPlaylistId(playlist.getId());
                            join.setSongId(song.getId());
                            //save db
                            DatabaseManager.getInstance().getDaoHelper().saveJoin(join);
                        }
                    }

                    //send event
                    MediaEvent event = new MediaEvent(EventType.PLAYLIST_CHANGED);
                    // The event carries the playlist id in its timestamp field. It is posted only
                    // when the list had songs.
                    event.setTimestamp(playlist.getId());
                    EventBus.getDefault().post(event);
                }
                emitter.onNext(true);
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    // The success message is shown even when the list was empty and nothing was
                    // added.
                    AppUtils.showMessage(context, R.string.msg_add_song_to_playlist_ok);
                }, throwable -> {
                    DebugLog.loge(throwable.getMessage());
                });
    }

    private void showProgress() {
        // Returns early if a dialog is already showing, so overlapping calls share one dialog.
        // progress(true, 100) builds an indeterminate spinner.
        if (progressDialog!=null && progressDialog.isShowing()) return;
        progressDialog = new MaterialDialog.Builder(context)
                .content(R.string.lbl_please_wait)
                .widgetColor(ContextCompat.getColor(context, R.color.main_color))
                .progress(true, 100)
                .build();
        progressDialog.show();
    }
    private void hideProgress() {
        if (progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
            // Clearing the field lets the next showProgress build a fresh dialog instead of
            // reusing a dismissed one.
            progressDialog = null;
        }
    }
}
