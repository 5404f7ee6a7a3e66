/*
 * Shows a popup next to an anchor view where the user picks how the song, album, artist or
 * playlist list is sorted and whether it is ascending. showSortMenu inflates the layout and places
 * it through positionPopup. It then shows only the section that matches the tag, reads the stored
 * choices from AppPreferences into the selection flags and ascending, and copies them onto the
 * radio buttons and the checkbox. Each radio button click unchecks the other buttons in its
 * section, stores the new sort, posts a request through the SortRequester and dismisses the popup.
 * The checkbox flips and stores the direction for the tag. The context must be an Activity,
 * because positioning casts it to read the display metrics.
 */
package com.free.music.mp3.player.songmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.sorts.AlbumSort;
import com.free.music.mp3.player.data.models.sorts.ArtistSort;
import com.free.music.mp3.player.data.models.sorts.PlaylistSort;
import com.free.music.mp3.player.data.models.sorts.SongSort;
import com.free.music.mp3.player.mp3.mp3playerpro.R;

/**
 * Holds one popup at a time: each showSortMenu call replaces popupWindow and rebinds every view
 * field to the newly inflated layout.
 */
public class SortPopup {
    private LinearLayout songMenu;
    private LinearLayout albumMenu;
    private LinearLayout artistMenu;
    private LinearLayout playlistMenu;
    private RadioButton titleSort;
    private RadioButton artistSort;
    private RadioButton albumSort;
    private RadioButton durationSort;
    private RadioButton songDateModifiedSort;

    private RadioButton albumsSort;
    private RadioButton albumTracksSort;

    private RadioButton artistNameSort;
    private RadioButton artistAlbumsSort;
    private RadioButton artistTracksSort;

    private RadioButton playlistNameSort;
    private RadioButton playlistDateAddedSort;
    private RadioButton playlistDateModifiedSort;

    /**
     * The popup currently or last shown. It is null until the first showSortMenu call, which
     * dismisses any earlier popup before building a new one.
     */
    private PopupWindow popupWindow;

    /**
     * Sort direction for the tag passed to the latest showSortMenu. loadAscending leaves it
     * unchanged when the tag matches none of the four known tags, so it can carry a value over
     * from an earlier call.
     */
    private boolean ascending = false;

    /**
     * Flags cached from AppPreferences by loadSortStates and pushed onto the radio buttons by
     * updateRadioButtons. A whole group can be false when the stored sort equals none of that
     * group's constants.
     */
    private boolean titleSelected = false;
    private boolean artistSelected = false;
    private boolean albumSelected = false;
    private boolean durationSelected = false;
    private boolean songDateModifiedSelected = false;

    private boolean albumsSelected = false;
    private boolean albumTracksSelected = false;

    private boolean artistNameSelected = false;
    private boolean artistAlbumsSelected = false;
    private boolean artistTracksSelected = false;

    private boolean playlistNameSelected = false;
    private boolean playlistDateAddedSelected = false;
    private boolean playlistDateModifiedSelected = false;

    private Context context;
    /**
     * Built once per SortPopup from the same context. Every click handler uses it to post its sort
     * request after the preference has been stored.
     */
    private SortRequester sortListener;

    /**
     * Keeps the context for inflation, resources, preferences and the Activity cast in
     * positionPopup. No view work happens until showSortMenu is called.
     */
    public SortPopup(Context context) {
        this.context = context;
        this.sortListener = new SortRequester(context);
    }

    /**
     * Creates the PopupWindow around the inflated menu and shows it at once. The anchor's position
     * on screen decides whether the popup opens below or above it.
     */
    private void positionPopup(View anchor, View menu) {
        popupWindow = new PopupWindow(menu, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Closes the popup window when touch outside of it - when looses focus
        popupWindow.setOutsideTouchable(true);
        // The transparent drawable gives the window a background for outside-touch handling while
        // the menu layout keeps its own look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both arrows belong to the menu layout. Exactly one is made visible below, so it points
        // at the anchor from the side the popup opens on.
        final ImageView arrowUp = (ImageView) menu.findViewById(R.id.pw_song_arrow_up);
        final ImageView arrowDown = (ImageView) menu.findViewById(R.id.pw_song_arrow_down);

        // Screen coordinates are needed because showAtLocation places the popup relative to the
        // whole window, not to the anchor's parent.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1],
                location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        // The display height is used only when the popup opens above the anchor, where the y
        // offset is measured up from the screen bottom. The cast throws ClassCastException if the
        // context is not an Activity.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The threshold is four times the one-item dimension, in pixels. For example, a 48px
        // dimension gives 192.
        int threeItem = (int) context.getResources().getDimension(R.dimen.dp_popup_threshold_one_item) * 4;
        int marginArrow = (int) context.getResources().getDimension(R.dimen.dp_popup_arrow);
        // Show below the anchor when there is not enough room above it
        if (anchorRect.top < threeItem + anchor.getHeight()) {
            arrowDown.setVisibility(View.GONE);
            arrowUp.setVisibility(View.VISIBLE);
            // With Gravity.RIGHT, the x offset counts in from the right edge of the screen by half
            // the anchor width. The popup's top sits marginArrow above the anchor's bottom, so the
            // arrow overlaps the anchor.
            popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, anchor.getWidth() / 2, anchorRect.bottom - marginArrow);
        } else {
            arrowDown.setVisibility(View.VISIBLE);
            arrowUp.setVisibility(View.GONE);
            // With Gravity.BOTTOM, the y offset counts up from the screen bottom. On a 1920px
            // screen with the anchor top at 1000 and marginArrow at 16, the offset is 904, which
            // puts the popup's bottom at 1016, just below the anchor's top.
            popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.BOTTOM, anchor.getWidth() / 2, dm.heightPixels - anchorRect.top - marginArrow);
        }
    }


    /**
     * Builds and shows the sort menu for one list. The tag must be "SONG", "ALBUM", "ARTIST" or
     * "PLAYLIST" to show a section and to read or store a direction. It must not be null, since
     * every check calls equals on it.
     */
    public void showSortMenu(View anchor, final String tag) {
        // Only one menu stays open: a repeat call replaces the previous popup instead of stacking
        // another.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because the PopupWindow hosts the view, not an existing view
        // tree. Its size comes from the PopupWindow constructor.
        final View menu = inflater.inflate(R.layout.popup_more_sort, null);

        // The popup is shown before the views below are looked up and filled in. The lookups still
        // work because they search the menu view directly, and the state set afterwards appears on
        // the shown window.
        positionPopup(anchor, menu);

        // All four sections are bound on every call, and handlers are attached to all of them,
        // even though only the section matching the tag is made visible.
        songMenu = (LinearLayout) menu.findViewById(R.id.ll_layout_menu_song);
        albumMenu = (LinearLayout) menu.findViewById(R.id.ll_layout_menu_album);
        artistMenu = (LinearLayout) menu.findViewById(R.id.ll_layout_menu_artists);
        playlistMenu = (LinearLayout) menu.findViewById(R.id.ll_layout_menu_playlist);

        titleSort = (RadioButton) menu.findViewById(R.id.rb_sort_title);
        albumSort = (RadioButton) menu.findViewById(R.id.rb_sort_album);
        artistSort = (RadioButton) menu.findViewById(R.id.rb_sort_artists);
        durationSort = (RadioButton) menu.findViewById(R.id.rb_sort_duration);

        albumsSort = (RadioButton) menu.findViewById(R.id.rb_sort_album_albums);
        albumTracksSort = (RadioButton) menu.findViewById(R.id.rb_sort_no_tracks_albums);

        artistNameSort = (RadioButton) menu.findViewById(R.id.rb_sort_artist_artists);
        artistAlbumsSort = (RadioButton) menu.findViewById(R.id.rb_no_of_album_artist);
        artistTracksSort = (RadioButton) menu.findViewById(R.id.rb_no_of_tracks_artist);

        playlistNameSort = (RadioButton) menu.findViewById(R.id.rb_sort_playlist);
        playlistDateAddedSort = (RadioButton) menu.findViewById(R.id.rb_sort_date_added);
        playlistDateModifiedSort = (RadioButton) menu.findViewById(R.id.rb_sort_date_modified);
        songDateModifiedSort = (RadioButton)menu.findViewById(R.id.rb_sort_song_date_modified);

        final CheckBox ascendingCheckBox = (CheckBox) menu.findViewById(R.id.chk_ascending);

        // The order matters. loadSortStates must fill the flags before updateRadioButtons copies
        // them, and loadAscending must run before the checkbox reads ascending.
        updateMenuVisibility(tag);
        loadSortStates();
        loadAscending(tag);
        ascendingCheckBox.setChecked(ascending);
        updateRadioButtons();

        // Each song handler checks its own button and clears the other four by hand, since nothing
        // here groups the buttons. It then stores the choice, posts a request and closes the
        // popup.
        titleSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleSort.setChecked(true);
                albumSort.setChecked(false);
                artistSort.setChecked(false);
                durationSort.setChecked(false);
                songDateModifiedSort.setChecked(false);

                // The preference is written before the request is posted, so anything that reads
                // the stored sort while handling the request sees the new value.
                AppPreferences.setSongSort(context, SongSort.NAME);
                sortListener.postSongSortByName();
                popupWindow.dismiss();
            }
        });
        artistSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleSort.setChecked(false);
                artistSort.setChecked(true);
                albumSort.setChecked(false);
                durationSort.setChecked(false);
                songDateModifiedSort.setChecked(false);

                AppPreferences.setSongSort(context, SongSort.ARTIST);
                sortListener.postSongSortByArtist();
                popupWindow.dismiss();
            }
        });
        albumSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleSort.setChecked(false);
                albumSort.setChecked(true);
                artistSort.setChecked(false);
                durationSort.setChecked(false);
                songDateModifiedSort.setChecked(false);

                AppPreferences.setSongSort(context, SongSort.ALBUM);
                sortListener.postSongSortByAlbum();
                popupWindow.dismiss();
            }
        });
        durationSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleSort.setChecked(false);
                albumSort.setChecked(false);
                artistSort.setChecked(false);
                durationSort.setChecked(true);
                songDateModifiedSort.setChecked(false);

                AppPreferences.setSongSort(context,SongSort.DURATION);
                sortListener.postSongSortByDuration();
                popupWindow.dismiss();
            }
        });
        songDateModifiedSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleSort.setChecked(false);
                albumSort.setChecked(false);
                artistSort.setChecked(false);
                durationSort.setChecked(false);
                songDateModifiedSort.setChecked(true);
                AppPreferences.setSongSort(context, SongSort.DATE_MODIFIED);
                sortListener.postSongSortByDuration();
                popupWindow.dismiss();
            }
        });

        // The album and artist sections follow the same pattern, with two and three buttons.
        albumsSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumsSort.setChecked(true);
                albumTracksSort.setChecked(false);

                AppPreferences.setAlbumSort(context, AlbumSort.NAME);
                sortListener.postAlbumSortByName();
                popupWindow.dismiss();
            }
        });
        albumTracksSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumsSort.setChecked(false);
                albumTracksSort.setChecked(true);

                AppPreferences.setAlbumSort(context, AlbumSort.NO_OF_TRACKS);
                sortListener.postAlbumSortByTracks();
                popupWindow.dismiss();
            }
        });

        artistNameSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                artistNameSort.setChecked(true);
                artistAlbumsSort.setChecked(false);
                artistTracksSort.setChecked(false);

                AppPreferences.setArtistSort(context, ArtistSort.NAME);
                sortListener.postArtistSortByName();
                popupWindow.dismiss();
            }
        });
        artistAlbumsSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                artistNameSort.setChecked(false);
                artistAlbumsSort.setChecked(true);
                artistTracksSort.setChecked(false);

                AppPreferences.setArtistSort(context, ArtistSort.NO_OF_ALBUMS);
                sortListener.postArtistSortByAlbums();
                popupWindow.dismiss();
            }
        });
        artistTracksSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                artistNameSort.setChecked(false);
                artistAlbumsSort.setChecked(false);
                artistTracksSort.setChecked(true);

                AppPreferences.setArtistSort(context, ArtistSort.NO_OF_TRACKS);
                sortListener.postArtistSortByTracks();
                popupWindow.dismiss();
            }
        });

        // Playlist handlers call no sort-specific method. Each stores the chosen PlaylistSort and
        // posts the generic "PLAYLIST" tag request instead.
        playlistNameSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistNameSort.setChecked(true);
                playlistDateAddedSort.setChecked(false);
                playlistDateModifiedSort.setChecked(false);

                AppPreferences.setPlaylistSort(context, PlaylistSort.NAME);
                sortListener.postSortByFragmentTag("PLAYLIST");
                popupWindow.dismiss();
            }
        });
        playlistDateAddedSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistNameSort.setChecked(false);
                playlistDateAddedSort.setChecked(true);
                playlistDateModifiedSort.setChecked(false);

                AppPreferences.setPlaylistSort(context, PlaylistSort.DATE_ADDED);
                sortListener.postSortByFragmentTag("PLAYLIST");
                popupWindow.dismiss();
            }
        });
        playlistDateModifiedSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistNameSort.setChecked(false);
                playlistDateAddedSort.setChecked(false);
                playlistDateModifiedSort.setChecked(true);

                AppPreferences.setPlaylistSort(context, PlaylistSort.DATE_MODIFIED);
                sortListener.postSortByFragmentTag("PLAYLIST");
                popupWindow.dismiss();
            }
        });

        // The field decides the new state, not the checkbox's own toggle. ascending is flipped and
        // written back to the box, so the box and the stored value match.
        ascendingCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ascending = !ascending;
                ascendingCheckBox.setChecked(ascending);

                // The direction is stored under this menu's tag, and then a request for that same
                // tag is posted. An unknown tag stores nothing but still posts the request.
                saveAscending(tag, ascending);

                sortListener.postSortByFragmentTag(tag);
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Writes the direction to the preference for the matching tag. At most one branch runs, since
     * the four tags differ, and any other tag writes nothing.
     */
    private void saveAscending(String fragmentTag, boolean ascending) {
        if (fragmentTag.equals("SONG")) {
            AppPreferences.setSongSortAscending(context,ascending);
        }
        Log.d("sortdebug","fragmentTAg :: " + fragmentTag);
        if (fragmentTag.equals("ALBUM")) {
            AppPreferences.setAlbumSortAscending(context,ascending);
        }
        if (fragmentTag.equals("ARTIST")) {
            AppPreferences.setArtistSortAscending(context,ascending);
        }
        if (fragmentTag.equals("PLAYLIST")) {
            AppPreferences.setPlaylistSortAscending(context,ascending);
        }
    }

    /**
     * Reads the stored direction for the tag into ascending. For an unknown tag no branch runs,
     * and the field keeps its previous value.
     */
    private void loadAscending(String fragmentTag) {
        Log.d("sortdebug","checkSortAscendingByTab :: " + fragmentTag);
        if (fragmentTag.equals("SONG")) {
            ascending = AppPreferences.getSongSortAscending(context);
        }
        if (fragmentTag.equals("ALBUM")) {
            ascending = AppPreferences.getAlbumSortAscending(context);
        }
        if (fragmentTag.equals("ARTIST")) {
            ascending = AppPreferences.getArtistSortAscending(context);
        }
        if (fragmentTag.equals("PLAYLIST")) {
            ascending = AppPreferences.getPlaylistSortAscending(context);
        }
    }

    /**
     * Copies every cached flag onto its button, including the buttons in hidden sections, so each
     * section reflects the stored choice.
     */
    private void updateRadioButtons() {
        titleSort.setChecked(titleSelected);
        albumSort.setChecked(albumSelected);
        artistSort.setChecked(artistSelected);
        durationSort.setChecked(durationSelected);
        songDateModifiedSort.setChecked(songDateModifiedSelected);

        albumsSort.setChecked(albumsSelected);
        albumTracksSort.setChecked(albumTracksSelected);

        artistNameSort.setChecked(artistNameSelected);
        artistAlbumsSort.setChecked(artistAlbumsSelected);
        artistTracksSort.setChecked(artistTracksSelected);

        playlistNameSort.setChecked(playlistNameSelected);
        playlistDateAddedSort.setChecked(playlistDateAddedSelected);
        playlistDateModifiedSort.setChecked(playlistDateModifiedSelected);
    }

    /**
     * Shows the one section for the tag and hides the other three. An unknown tag changes nothing,
     * leaving each section as the inflated layout declares it.
     */
    private void updateMenuVisibility(String fragmentTag) {
        if (fragmentTag.equals("SONG")) {
            songMenu.setVisibility(View.VISIBLE);
            playlistMenu.setVisibility(View.GONE);
            artistMenu.setVisibility(View.GONE);
            albumMenu.setVisibility(View.GONE);
        }
        if (fragmentTag.equals("ALBUM")) {
            songMenu.setVisibility(View.GONE);
            albumMenu.setVisibility(View.VISIBLE);
            artistMenu.setVisibility(View.GONE);
            playlistMenu.setVisibility(View.GONE);
        }
        if (fragmentTag.equals("ARTIST")) {
            songMenu.setVisibility(View.GONE);
            playlistMenu.setVisibility(View.GONE);
            artistMenu.setVisibility(View.VISIBLE);
            albumMenu.setVisibility(View.GONE);
        }
        if (fragmentTag.equals("PLAYLIST")) {
            songMenu.setVisibility(View.GONE);
            playlistMenu.setVisibility(View.VISIBLE);
            artistMenu.setVisibility(View.GONE);
            albumMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Sets each flag to whether the stored sort for its list equals that flag's constant, reading
     * AppPreferences once per flag. A stored value that matches none of a list's constants leaves
     * that whole group unchecked.
     */
    private void loadSortStates() {
        titleSelected = AppPreferences.getSongSort(context).equals(SongSort.NAME);
        albumSelected = AppPreferences.getSongSort(context).equals(SongSort.ALBUM);
        artistSelected = AppPreferences.getSongSort(context).equals(SongSort.ARTIST);
        durationSelected = AppPreferences.getSongSort(context).equals(SongSort.DURATION);
        songDateModifiedSelected = AppPreferences.getSongSort(context).equals(SongSort.DATE_MODIFIED);

        albumsSelected = AppPreferences.getAlbumSort(context).equals(AlbumSort.NAME);
        albumTracksSelected = AppPreferences.getAlbumSort(context).equals(AlbumSort.NO_OF_TRACKS);

        artistNameSelected = AppPreferences.getArtistSort(context).equals(ArtistSort.NAME);
        artistAlbumsSelected = AppPreferences.getArtistSort(context).equals(ArtistSort.NO_OF_ALBUMS);
        artistTracksSelected = AppPreferences.getArtistSort(context).equals(ArtistSort.NO_OF_TRACKS);

        playlistNameSelected = AppPreferences.getPlaylistSort(context).equals(PlaylistSort.NAME);
        playlistDateAddedSelected = AppPreferences.getPlaylistSort(context).equals(PlaylistSort.DATE_ADDED);
        playlistDateModifiedSelected = AppPreferences.getPlaylistSort(context).equals(PlaylistSort.DATE_MODIFIED);
    }

}
