/*
 * Shows the mini player bar on the home screen: the current song's title, artist, cover, a
 * play/pause button and a progress bar, all read from MusicPlayer2. Updates arrive two ways:
 * through the PlaybackListener callbacks MainActivity registers while the service is connected,
 * and through EventBus StateHolder events registered in inflateLayout. While a song plays, a
 * Handler runnable polls the playback position every 250 ms and stops reposting when playback is
 * not running. Tapping the cover opens PlayerActivity with request code 12, which MainActivity
 * handles as a return from the player; release undoes the EventBus registration and the polling.
 */
package com.free.music.mp3.player.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.free.music.mp3.player.event.StateHolder;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.playback.state.PlayerState;
import com.free.music.mp3.player.pservices.MusicPlayer2;
import com.free.music.mp3.player.pservices.listener.PlaybackListener;
import com.free.music.mp3.player.ui.base.views.BaseFrameLayout;
import com.free.music.mp3.player.ui.custom.CircleImageView;
import com.free.music.mp3.player.ui.player.PlayerActivity;
import com.free.music.mp3.player.utils.AppUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerSongView extends BaseFrameLayout implements PlaybackListener {

    @BindView(R.id.iv_playing_play)
    AppCompatImageView ivPlayingPlay;

    @BindView(R.id.iv_playing_next)
    AppCompatImageView ivPlayingNext;

    @BindView(R.id.iv_playing_prev)
    AppCompatImageView ivPlayingPrev;

    @BindView(R.id.iv_cover_playing_song)
    CircleImageView ivCoverPlayingSong;

    @BindView(R.id.tv_playing_song_title)
    TextView tvPlayingSongTitle;

    @BindView(R.id.tv_playing_song_author)
    TextView tvPlayingSongAuthor;

    @BindView(R.id.pb_playing_song)
    ProgressBar pbPlayingSong;

    @BindView(R.id.pb_progressbar)
    ProgressBar pbProgressbar;

    /**
     * The base activity, set in inflateLayout; onOpenPlayerScreen casts it to Activity.
     */
    private Context context;
    private View contentView;
    /**
     * Refreshed from MusicPlayer2 by updatePlayingSongInfo and by state events.
     */
    private Song currentSong;
    /**
     * Denominator for the progress bar; reset to 0 on every refresh and set only when the song's
     * file exists.
     */
    private long currentDuration;
    private Handler progressHandler = new Handler();
    private Runnable progressUpdater = null;

    public PlayerSongView(Context context) {
        super(context);
    }

    @Override
    public void inflateLayout() {
        context = getBaseActivity();
        contentView = LayoutInflater.from(context).inflate(R.layout.subview_home_player, null);
        addView(contentView);
        ButterKnife.bind(this, contentView);
        EventBus.getDefault().register(this);

        resetProgress();
        updatePlayingSongInfo();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape shrinks the cover and play button to 32 dp and the skip buttons to 28 dp;
        // portrait restores 42 dp and wrap-content.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivCoverPlayingSong.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 32);
            ivPlayingPlay.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 32);
            ivPlayingNext.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 28);
            ivPlayingPrev.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 28);
        } else {
            ivCoverPlayingSong.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 42);
            ivPlayingPlay.getLayoutParams().height = UtilsLib.convertDPtoPixel(context, 42);
            ivPlayingNext.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ivPlayingPrev.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    private void resetProgress() {
        pbPlayingSong.setProgress(0);
        // With a max of 100 the bar takes percentages, so a value of 25 fills a quarter.
        pbPlayingSong.setMax(100);
    }

    public void updatePlayingSongInfo() {
        // If the current song's file no longer exists, the bar hides, the song is removed from the
        // player and the method returns before the play button is updated. A failing existence
        // check is only printed and the song is shown anyway. With no song, the bar hides only
        // when the queue is null or empty; otherwise its visibility stays as it was.
        DebugLog.loge("setPlayingSongInfo - Playing queue: " + MusicPlayer2.getPlayingQueue().size());

        currentSong = MusicPlayer2.getCurrentSong();
        currentDuration = 0;

        if (currentSong != null && currentSong.data != null && !currentSong.data.isEmpty()) {
            try {
                File songFile = new File(currentSong.data);
                if (!songFile.exists()) {
                    setVisibility(View.GONE);
                    MusicPlayer2.removeCurrentSong();
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            currentDuration = currentSong.duration;
            setVisibility(View.VISIBLE);
            tvPlayingSongTitle.setText(currentSong.title);
            tvPlayingSongAuthor.setText(currentSong.getArtistName());
            AppUtils.loadSongCover(context, currentSong.data,
                    R.drawable.ic_img_song_default, ivCoverPlayingSong);

            startProgressUpdates();
        } else {
            if (MusicPlayer2.getPlayingQueue() == null || MusicPlayer2.getPlayingQueue().isEmpty()) {
                setVisibility(View.GONE);
            }
        }
        updatePlayButton();
    }

    public void updatePlayButton() {
        if (MusicPlayer2.isPlaying()) {
            ivPlayingPlay.setImageResource(R.drawable.ic_pause_min);
        } else {
            ivPlayingPlay.setImageResource(R.drawable.ic_play_min);
        }
    }

    public void startProgressUpdates() {
        // Reuses one runnable and removes any pending post before scheduling it 250 ms out, so
        // repeated calls keep a single polling chain. Each tick sets the bar from the playback
        // position against currentDuration through AppUtils and reposts only while playing.
        if (progressHandler == null) {
            progressHandler = new Handler();
        }
        if (progressUpdater == null) {
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    int currentPosition = MusicPlayer2.getSongProgressMillis();
                    pbPlayingSong.setProgress(AppUtils.getProgressPercentage(currentPosition, currentDuration));

                    if (MusicPlayer2.isPlaying()) {
                        progressHandler.postDelayed(this, 250); // Run again
                    }
                }
            };
        }
        progressHandler.removeCallbacks(progressUpdater);
        progressHandler.postDelayed(progressUpdater, 250);
    }

    @OnClick(R.id.iv_playing_play)
    void onPlay() {
        // Toggles by the player's current state; this handler does not change the icon itself.
        if (MusicPlayer2.isPlaying()) {
            MusicPlayer2.pauseSong();
        } else {
            MusicPlayer2.resumePlaying();
        }
    }

    @OnClick(R.id.iv_playing_next)
    void onPlayNext() {
        MusicPlayer2.playNextSong();
    }

    @OnClick(R.id.iv_playing_prev)
    void onPlayPrev() {
        MusicPlayer2.playPreviousSong();
    }

    @OnClick(R.id.v_click_cover_player_home)
    void onOpenPlayerScreen() {
        // Request code 12 is matched in MainActivity.onActivityResult, which may show an ad on
        // return.
        Intent intent = new Intent(context, PlayerActivity.class);
        ((Activity) context)
                .startActivityForResult(intent, 12);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StateHolder playerState) {
        // Preparing, prepared and started states refresh currentSong without touching the labels;
        // started also restarts polling and the button, and completion redraws the whole bar.
        if (playerState.getState() == PlayerState.PREPARING
                || playerState.getState() == PlayerState.PREPARED
                || playerState.getState() == PlayerState.STARTED) {
            currentSong = MusicPlayer2.getCurrentSong();
        }
        if (playerState.getState() == PlayerState.STARTED) {
            startProgressUpdates();
            updatePlayButton();
        } else if (playerState.getState() == PlayerState.COMPLETED) {
            updatePlayingSongInfo();
        }
    }

    @Override
    public void release() {
        // Unregisters before the base class detaches, and stops the progress ticks.
        EventBus.getDefault().unregister(this);
        progressHandler.removeCallbacks(progressUpdater);
        super.release();
    }

    @Override
    public void onServiceConnected() {
        DebugLog.logd("onServiceConnected");
        // Fills the bar once the playback service connects.
        updatePlayingSongInfo();
    }

    @Override
    public void onServiceDisconnected() {
        DebugLog.logd("onServiceDisconnected");
    }

    @Override
    public void onQueueChanged() {
        DebugLog.logd("onQueueChanged");
        updatePlayingSongInfo();
    }

    @Override
    public void onPlayingMetaChanged() {
        DebugLog.logd("onPlayingMetaChanged");
        updatePlayingSongInfo();
    }

    @Override
    public void onPlayStateChanged() {
        DebugLog.logd("onPlayStateChanged");
        updatePlayButton();
        // Restarting here resumes the polling chain after a pause, since the runnable stops
        // reposting while playback is not running.
        startProgressUpdates();
    }

    @Override
    public void onRepeatModeChanged() {
        DebugLog.logd("onRepeatModeChanged");
    }

    @Override
    public void onShuffleModeChanged() {
        DebugLog.logd("onShuffleModeChanged");
    }

    @Override
    public void onMediaStoreChanged() {
        DebugLog.logd("onMediaStoreChanged");
        // A media store change may remove the current file, which updatePlayingSongInfo detects
        // and handles.
        updatePlayingSongInfo();
    }

}
