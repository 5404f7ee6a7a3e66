/*
 * Builds the main pager's fragments lazily from the tab ids read once from preferences in the
 * constructor. Positions index the fragment cache, while tab ids choose the fragment type, title
 * and item id. instantiateItem keeps the cache in step with fragments the FragmentManager
 * restores, and setPrimaryItem records the page on screen for getCurrentFragment.
 */
package com.free.music.mp3.player.ui.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.ui.album.AlbumListFragment;
import com.free.music.mp3.player.ui.artist.list.ArtistListFragment;
import com.free.music.mp3.player.ui.folder.FolderListFragment;
import com.free.music.mp3.player.ui.playlist.list.PlaylistListFragment;
import com.free.music.mp3.player.ui.settings.SettingsFragment;
import com.free.music.mp3.player.ui.songs.SongListFragment;

/**
 * The main tabs, in the order of R.array.titles (0 songs, 1 playlists, 2 albums, 3 artists,
 * 4 folders, 5 settings), keeping those AppPreferences.getTabsShowed lists. A page's id is its
 * tab id, so a page keeps its fragment when other tabs are hidden.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private final Integer[] tabIds;
    private final String[] titles;
    /**
     * Indexed by position and sized to the tabs shown; a slot stays null until its page is first
     * asked for.
     */
    private final Fragment[] fragments;
    /**
     * Null until the pager first calls setPrimaryItem.
     */
    private Fragment currentFragment;

    public MainPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.tabIds = AppPreferences.getTabsShowed(context);
        this.titles = context.getResources().getStringArray(R.array.titles);
        this.fragments = new Fragment[tabIds.length];
    }

    @Override
    public Fragment getItem(int position) {
        // Creates a fragment once per position; later calls return the cached one.
        if (fragments[position] == null) {
            fragments[position] = createFragment(tabIds[position]);
        }
        return fragments[position];
    }

    private static Fragment createFragment(int tabId) {
        switch (tabId) {
            case 0:
                return SongListFragment.newInstance();
            case 1:
                return PlaylistListFragment.newInstance();
            case 2:
                return AlbumListFragment.newInstance();
            case 3:
                return ArtistListFragment.newInstance();
            case 4:
                return FolderListFragment.newInstance();
            // Any id other than 0 to 4 yields the settings page.
            default:
                return SettingsFragment.newInstance();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment restored by the FragmentManager replaces the one cached here.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // After a restore the pager reuses the saved fragment without calling getItem, so this is
        // where that slot gets filled.
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags each fragment with this id, so a fragment is found again by
        // tab id even when hidden tabs shift its position.
        return tabIds[position];
    }

    @Override
    public int getCount() {
        return tabIds.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are looked up by tab id, not by position: with tabs 0, 2 and 5 shown, position 1
        // gets titles[2].
        return titles[tabIds[position]];
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
