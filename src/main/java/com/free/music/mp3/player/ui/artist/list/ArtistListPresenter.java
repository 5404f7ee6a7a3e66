/*
 * Builds the artist list from the stored songs, sorts it by the saved sort key and direction, and
 * pushes it to the attached view, filtered by the current search query if there is one. Loading
 * and filtering run on the io scheduler and deliver on the main thread. The sorted list in artists
 * and the last debounced query are shared state: displayArtists reruns the current search whenever
 * a fresh list arrives, and results for an outdated query are dropped. Event-bus media events
 * trigger reloads, so each presenter must be detached to unregister.
 */
package com.free.music.mp3.player.ui.artist.list;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import android.content.Context;

import com.free.music.mp3.player.data.DatabaseManager;
import com.free.music.mp3.player.data.local.dao.GreenDAOHelper;
import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.Artist;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.data.models.sorts.ArtistSort;
import com.free.music.mp3.player.event.EventType;
import com.free.music.mp3.player.event.MediaEvent;
import com.free.music.mp3.player.songmenu.MediaListBuilder;
import com.free.music.mp3.player.ui.base.BasePresenter;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArtistListPresenter extends BasePresenter<ArtistListView> {

    /**
     * Used only to read the artist sort and grid preferences.
     */
    private Context context;
    private GreenDAOHelper greenDaoHelper;
    /**
     * Last sorted list from displayArtists; null until the first load finishes, and search()
     * ignores input until it holds at least one artist.
     */
    private List<Artist> artists;
    private PublishSubject<String> searchSubject;
    /**
     * Query last let through by the debounce; empty means the whole list is shown.
     */
    private String query = "";
    /**
     * Set while a load is in flight so overlapping loadArtists calls are dropped; cleared again on
     * both success and error.
     */
    private volatile boolean loading = false;

    /**
     * Sets up the search pipeline and registers for event-bus events; detach() must be called to
     * unregister.
     */
    public ArtistListPresenter(Context context) {
        this.context = context;
        this.greenDaoHelper = DatabaseManager.getInstance().getDaoHelper();
        this.subscribeSearch();
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing without an attached view or while a load runs. The song list is read on the
     * calling thread; only the artist building runs on io.
     */
    public void loadArtists() {
        if (getView() == null || loading) {
            return;
        }

        List<Song> songList = greenDaoHelper.getSongList();
        loading = true;

        MediaListBuilder.loadArtists(songList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onArtistsLoaded, this::onLoadError);
    }

    private void onArtistsLoaded(List<Artist> items) {
        loading = false;
        this.displayArtists(items);
    }

    private void onLoadError(Throwable e) {
        loading = false;
        DebugLog.loge(e.getMessage());
    }


    /**
     * Only the last query within a 300 ms pause passes, so typing "a", "ab", "abc" quickly yields
     * a single search for "abc".
     */
    private void subscribeSearch() {
        searchSubject = PublishSubject.create();
        searchSubject
                .debounce(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::performSearch);
    }

    /**
     * The query is stored before filtering so showSearchResults can tell whether a result is still
     * current.
     */
    private void performSearch(String value) {
        this.query = value;
        this.runSearch(value);
    }

    /**
     * Queries arriving before a non-empty list is loaded are dropped, and this.query keeps its old
     * value.
     */
    public void search(String query) {
        if (artists == null || artists.isEmpty()) {
            return;
        }
        searchSubject.onNext(query);
    }

    /**
     * The query is captured with its result so a late result can be checked against the current
     * query.
     */
    private void runSearch(final String query) {
        Observable.create(emitter -> filterArtists(query, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        artists -> showSearchResults(query, (List<Artist>) artists),
                        e -> showSearchError(query, e)
                );
    }

    /**
     * An artist matches case-insensitively on either the UtilsLib.removeAccents form of its name
     * or the raw name. With no artists, the result is an empty list.
     */
    private void filterArtists(final String query, ObservableEmitter emitter) {
        if (artists == null || artists.isEmpty()) {
            emitter.onNext(new ArrayList<Artist>());
            emitter.onComplete();
            return;
        }
        final List<Artist> results = new ArrayList<>();
        for (final Artist artist : artists) {
            if (UtilsLib.removeAccents(artist.getArtistName()).toLowerCase().contains(query.toLowerCase()) ||
                    artist.getArtistName().toLowerCase().contains(query.toLowerCase())) {
                results.add(artist);
            }
        }
        // The matches are emitted only while still subscribed; onComplete is sent either way.
        if (!emitter.isDisposed()) {
            emitter.onNext(results);
        }
        emitter.onComplete();
    }

    /**
     * Results for an outdated query are discarded: if the filter for "ab" finishes after the query
     * became "abc", nothing is shown.
     */
    private void showSearchResults(String query, List<Artist> artists) {
        ArtistListView view = getView();
        if (view == null || !query.equals(this.query)) {
            return;
        }
        view.showArtists(artists);
    }

    /**
     * On failure an empty list is shown, under the same view and staleness checks.
     */
    private void showSearchError(String query, Throwable e) {
        DebugLog.loge(e.getMessage());
        ArtistListView view = getView();
        if (view == null || !query.equals(this.query)) {
            return;
        }
        view.showArtists(new ArrayList<Artist>());
    }

    /**
     * Sorts the given list in place, so the caller's list is reordered, then caches it. Descending
     * order is the ascending sort reversed. With a query active the new list is filtered and only
     * the matches are shown.
     */
    public synchronized void displayArtists(List<Artist> items) {
        if (items == null) {
            return;
        }
        final ArtistSort artistSort = AppPreferences.getArtistSort(context);
        final boolean ascending = AppPreferences.getArtistSortAscending(context);
        Collections.sort(items, (artist1, artist2) -> ArtistListPresenter.compareArtists(artistSort, artist1, artist2));
        if (!ascending) {
            Collections.reverse(items);
        }
        // Cached even when no view is attached, so a later search still has data.
        this.artists = items;

        if (getView() == null) {
            return;
        }

        if (query.isEmpty()) {
            getView().showArtists(this.artists);
        } else {
            this.runSearch(query);
        }
    }

    /**
     * NAME compares with the default-locale Collator; the counts compare numerically; any other
     * sort key yields 0, and since Collections.sort is stable the order stays as loaded. Example:
     * 3 tracks against 5 gives -1, so the 3-track artist comes first ascending and last after the
     * reverse.
     */
    private static int compareArtists(ArtistSort artistSort, Artist item1, Artist item2) {
        int result = 0;
        if (artistSort == ArtistSort.NAME) {
            return Collator.getInstance().compare(item1.getArtistName(), item2.getArtistName());
        } else if (artistSort == ArtistSort.NO_OF_TRACKS) {
            if (item1.getNoOfTracks() < item2.getNoOfTracks()) {
                result = -1;
            } else if (item1.getNoOfTracks() == item2.getNoOfTracks()) {
                result = 0;
            } else {
                result = 1;
            }
        } else if (artistSort == ArtistSort.NO_OF_ALBUMS) {
            if (item1.getNoOfAlbums() < item2.getNoOfAlbums()) {
                result = -1;
            } else if (item1.getNoOfAlbums() == item2.getNoOfAlbums()) {
                result = 0;
            } else {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Runs on the main thread. List, sort, song-list and song-deletion events trigger a reload,
     * which loadArtists skips while one is already running; the grid event applies the saved grid
     * preference to the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MediaEvent event) {
        if (event.getType() == EventType.ARTIST_LIST_CHANGED ||
                event.getType() == EventType.ARTIST_CHANGED  ||
                event.getType() == EventType.ARTIST_SORT || event.getType() == EventType.SONG_LIST_CHANGED || event.getType() == EventType.SONG_DELETED) {
            this.loadArtists();
        }else if(event.getType() == EventType.ARTIST_GRID_VIEWS){
            boolean isGrid = AppPreferences.getGridArtist(context);
            getView().setGridView(isGrid); // set grid views
        }
    }

}
