/*
 * Shows the current song's cover in a circular view that rotates while music plays, and places a
 * banner ad in the same area when ads are on. Playback changes arrive two ways: as a
 * PlayerActivity listener from onResume to onPause, and as EventBus StateHolder events from
 * onCreateView to onDestroyView. A loaded ad hides the cover, and a failed one shows it. Rotation
 * begins 200 ms after being requested, and only if playback is still running and the cover is
 * visible.
 */
package com.free.music.mp3.player.ui.player.fragments.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.free.music.mp3.player.AppConfig;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.event.StateHolder;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.playback.state.PlayerState;
import com.free.music.mp3.player.pservices.MusicPlayer2;
import com.free.music.mp3.player.pservices.PlaybackEvents;
import com.free.music.mp3.player.ui.base.BaseFragment;
import com.free.music.mp3.player.ui.custom.CircleImageView;
import com.free.music.mp3.player.ui.player.PlayerActivity;
import com.free.music.mp3.player.utils.AdManager;
import com.free.music.mp3.player.utils.AppUtils;
import com.free.music.mp3.player.utils.BannerAdLoader;
import com.free.music.mp3.player.utils.DebugFlags;
import com.google.android.gms.ads.AdListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment for playing control
 */
public class PlayingPlayerFragment extends BaseFragment implements PlaybackEvents.PlaybackListener {
    /**
     * Returned by ButterKnife in onCreateView and released in onDestroyView.
     */
    private Unbinder unbinder;

    private Context context;
    /**
     * Recreated on every layout change of the root view.
     */
    private RotateAnimation rotateAnimation;
    /**
     * Checks the view for null because its callbacks can arrive after unbind has cleared the
     * fields.
     */
    private AdListener adListener;
    @BindView(R.id.iv_song_avatar)
    CircleImageView ivSongAvatar;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmpty;

    /**
     * The arguments bundle is empty.
     */
    public static PlayingPlayerFragment newInstance() {
        Bundle args = new Bundle();
        PlayingPlayerFragment fragment = new PlayingPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here and later cast to PlayerActivity, so the fragment has to be hosted by that
        // activity.
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_playing_player, container, false);
        unbinder = ButterKnife.bind(this, root);
        EventBus.getDefault().register(this);
        // Every layout pass builds a fresh animation and reapplies the spinning state from
        // MusicPlayer2.isPlaying.
        root.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            initRotateAnimation();
            updateAnimation();
        });
        adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (ivSongAvatar != null) {
                    ivSongAvatar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (ivSongAvatar != null) {
                    ivSongAvatar.setVisibility(View.VISIBLE);
                }
            }
        };
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((PlayerActivity) context).addPlaybackListener(this);
        setSongCover(MusicPlayer2.getCurrentSong());
    }

    @Override
    public void onPause() {
        super.onPause();
        ((PlayerActivity) context).removePlaybackListener(this);
    }


    @Override
    public void onBecomeVisible() {
        super.onBecomeVisible();
        // Ads load only when enabled, not in debug mode and while attached. An existing banner is
        // reused only if its view is visible; every other case shows the cover with no ad. Any
        // exception is printed and swallowed.
        try {
            if (AppConfig.adsEnabled && !DebugFlags.debugMode && isAdded()) {
                // With no shared banner yet, a loader is built with a primary and a retry unit id.
                // It is kept in AdManager.bannerPlayerPage for reuse by later visits.
                if (AdManager.bannerPlayerPage == null || AdManager.bannerPlayerPage.getAdView() == null) {
                    AdManager.bannerPlayerPage = new BannerAdLoader(context)
                            .load(llAdsContainerEmpty, adListener, view -> {
                                ivSongAvatar.setVisibility(View.VISIBLE);
                            }, getString(R.string.banner_medium_id_player_page), getString(R.string.banner_medium_id_player_page_retry_1));
                } else if (AdManager.bannerPlayerPage != null && AdManager.bannerPlayerPage.getAdView() != null && AdManager.bannerPlayerPage.getAdView().getVisibility() == View.VISIBLE) {
                    // Reuses the shared loader in this fragment's container; its lambda shows the
                    // cover.
                    AdManager.bannerPlayerPage.load(llAdsContainerEmpty, adListener, view -> {
                        ivSongAvatar.setVisibility(View.VISIBLE);
                    });
                } else {
                    ivSongAvatar.setVisibility(View.VISIBLE);
                }
            } else {
                ivSongAvatar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPlaybackStarted() {
        // Only reloads the cover; spinning starts from StateHolder events or layout passes.
        setSongCover(MusicPlayer2.getCurrentSong());
    }

    @Override
    public void onPlaybackPaused() {
        setSpinning(false);
    }

    @Override
    public void onPlayStateChanged() {
        setSongCover(MusicPlayer2.getCurrentSong());
    }

    @Override
    public void onRepeatChanged() {

    }

    @Override
    public void onShuffleChanged() {

    }

    @Override
    public void onSeekChanged() {

    }

    @Override
    public void onQueueChanged() {

    }

    @Override
    public void onPlaybackStopped() {
        // Re-checks isPlaying rather than stopping outright.
        updateAnimation();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSongCover(MusicPlayer2.getCurrentSong());
        // Tries the ad as soon as the view exists, before any later visibility callback.
        onBecomeVisible();

    }

    private void initRotateAnimation() {
        // Pivots on the view's own center, at 0.5 of its width and height.
        rotateAnimation = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn every 30 seconds, repeated without end.
        rotateAnimation.setDuration(30000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * A null song loads the default drawable as both source and placeholder.
     */
    public void setSongCover(Song song) {
        if (song != null) {
            AppUtils.loadSongCover(getContext(), song.data, R.drawable.ic_img_song_default_big, ivSongAvatar);
        } else {
            AppUtils.loadSongCover(getContext(), R.drawable.ic_img_song_default_big, R.drawable.ic_img_song_default_big, ivSongAvatar);
        }
    }

    public void updateAnimation() {
        if (MusicPlayer2.isPlaying()) {
            setSpinning(true);
        } else
            setSpinning(false);
    }

    /**
     * Clearing first keeps repeated calls from stacking animations; the start is delayed 200 ms
     * and re-checked in startRotation.
     */
    public void setSpinning(boolean enabled) {
        if (ivSongAvatar != null) {
            ivSongAvatar.clearAnimation();
            if (enabled) {
                new Handler().postDelayed(() -> startRotation(), 200);
            }
        }
    }

    private void startRotation() {
        // Checked at run time because playback or visibility can change during the delay; a hidden
        // cover, such as when an ad has loaded, does not rotate.
        if (MusicPlayer2.isPlaying() && ivSongAvatar != null && ivSongAvatar.getVisibility() == View.VISIBLE) {
            ivSongAvatar.startAnimation(rotateAnimation);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StateHolder stateHolder) {
        // Only STARTED spins; every other state stops the rotation.
        if (stateHolder.getState() == PlayerState.STARTED) {
            setSpinning(true);
        } else {
            setSpinning(false);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound view fields are null, which the null checks elsewhere depend on.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }
}
