/*
 * Player panel embedded in the lock screen: it shows the current song, the queue, playback
 * progress and volume, and forwards button taps to MusicPlayer2. The base-class hook
 * `inflateLayout` binds views with ButterKnife, sets up the list and volume bar, shows a loading
 * state and registers for playback broadcasts. Half a second after construction the view binds to
 * the music service; on connection and on each broadcast it re-reads the current song and
 * refreshes text, icons and progress. The owner must call `release` to unbind views, cancel a
 * pending bind and the progress loop, unbind the service and unregister the receiver.
 */
package com.free.music.mp3.player.ui.lockscreen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.free.music.mp3.player.data.local.preferences.AppPreferences;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicPlayer2;
import com.free.music.mp3.player.pservices.MusicService;
import com.free.music.mp3.player.ui.base.views.BaseFrameLayout;
import com.free.music.mp3.player.ui.main.MainActivity;
import com.free.music.mp3.player.ui.player.fragments.playing.PlayingAdapter;
import com.free.music.mp3.player.ui.settings.LocaleContextWrapper;
import com.free.music.mp3.player.utils.AppUtils;
import com.utility.DebugLog;

public class LockScreenView extends BaseFrameLayout implements ServiceConnection {
    private Context context;
    private View rootView;
    private Unbinder unbinder;

    /**
     * Stays null until the delayed bind runs; it is handed to `unbindFromService` in `release`.
     */
    private MusicPlayer2.ServiceToken serviceToken;
    private UnlockListener unlockListener;

    @BindView(R.id.iv_cover)
    ImageView ivCover;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.tvMessage)
    TextView tvMessage;

    @BindView(R.id.fr_lock_screen)
    FrameLayout frLockScreen;

    @BindView(R.id.rv_list_song)
    RecyclerView rvListSong;

    @BindView(R.id.msg_no_song)
    TextView msgNoSong;

    @BindView(R.id.tv_song_title)
    TextView tvSongTitle;

    @BindView(R.id.tv_author)
    TextView tvSongArtist;

    @BindView(R.id.ll_control_music)
    LinearLayout llControlMusic;

    @BindView(R.id.startTime)
    TextView tvPosition;

    @BindView(R.id.pb_playing_song)
    ProgressBar pbPlayingSong;

    @BindView(R.id.endTime)
    TextView tvDuration;

    @BindView(R.id.sb_volume)
    SeekBar sbVolume;

    @BindView(R.id.iv_play)
    AppCompatImageView ivPlay;

    @BindView(R.id.iv_shuffle)
    AppCompatImageView ivShuffle;

    @BindView(R.id.iv_repeat)
    AppCompatImageView ivRepeat;

    private Song song;

    /**
     * Current song length, kept so the progress runnable can compute a percentage without
     * re-reading preferences.
     */
    private long duration;
    private Handler progressHandler = new Handler();
    private Handler messageHandler = new Handler();
    private Handler bindHandler = new Handler();

    private PlaybackReceiver playbackReceiver;
    /**
     * Prevents registering twice, and prevents unregistering a receiver that was never registered,
     * which throws IllegalArgumentException.
     */
    private boolean receiverRegistered;
    private PlayingAdapter playingAdapter;

    private String placeholder = "";

    public LockScreenView(Context context, UnlockListener unlockListener) {
        super(context);
        this.unlockListener = unlockListener;

        // Uses the constructor's context argument; `release` removes this post if it is still
        // pending.
        bindHandler.postDelayed(() -> bindPlayerService(context), 500);
    }

    private void bindPlayerService(Context context) {
        serviceToken = MusicPlayer2.bindToService(context, this);
    }

    @Override
    public void inflateLayout() {
        // `context` is first set here, not in the constructor, and every later method reads this
        // field.
        context = getContext();
        LocaleContextWrapper.wrapContext(context);
        // With a null root, the XML root's layout attributes are not applied; `addView` gives it
        // default FrameLayout parameters instead.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_lock_screen, null, false);
        // A non-null `unbinder` marks the views as bound; `updateSongInfo` and `updateEmptyState`
        // check it before touching views.
        unbinder = ButterKnife.bind(this, rootView);
        addView(rootView);
        playingAdapter = new PlayingAdapter(context);
        rvListSong.setLayoutManager(new LinearLayoutManager(context));
        rvListSong.setAdapter(playingAdapter);
        setupVolume();
        refresh();
        registerReceiver();
    }

    /**
     * The volume bar follows and sets the music stream volume.
     */
    private void setupVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The maximum and the starting value are read once here.
        sbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        sbVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write the volume back, so programmatic `setProgress` calls do
                // not loop; flag 0 shows no system volume UI.
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Resets to the loading state (spinner on, message and controls hidden, progress 0 of 100);
     * `updateSongInfo` then switches to the controls if a song and a queue exist.
     */
    public void refresh() {
        DebugLog.loge("");
        progressBar.setVisibility(VISIBLE);
        msgNoSong.setVisibility(GONE);
        llControlMusic.setVisibility(GONE);
        pbPlayingSong.setProgress(0);
        pbPlayingSong.setMax(100);

        updateSongInfo();
    }


    private void updateSongInfo() {

        try {
            // The current song comes from stored preferences, not from the service.
            song = AppPreferences.getCurrentSong(context);
            // Fills the song views only when there is a song, the views are bound and the queue is
            // non-empty; otherwise the previous visibility stays as it was.
            if (song != null && unbinder != null && MusicPlayer2.getPlayingQueue() != null && !MusicPlayer2.getPlayingQueue().isEmpty()) {

                duration = song.duration;
                tvSongTitle.setText(song.title);
                tvSongTitle.setSelected(true);
                tvSongArtist.setText(song.artistName);
                tvDuration.setText(AppUtils.formatDuration(duration));

                AppUtils.loadSongCover(context, song.data, R.drawable.ic_img_song_default, ivCover);

                if (playingAdapter != null) {
                    playingAdapter.refreshPlayingState();
                }

                updatePlayState();
                // Restarts the 250 ms progress loop, which also resumes it after a pause once a
                // play-state broadcast arrives.
                startProgressUpdates();

                progressBar.setVisibility(GONE);
                msgNoSong.setVisibility(GONE);
                llControlMusic.setVisibility(VISIBLE);
            }

            // Once the queue has loaded, the spinner is resolved into either the no-song message
            // or the controls.
            if (MusicPlayer2.isQueueLoaded()) {
                updateEmptyState();
            }
        } catch (Exception ex) {
            // Any exception is printed and the view keeps its current state.
            ex.printStackTrace();
        }
    }

    public void updateEmptyState() {
        if (unbinder != null) {
            progressBar.setVisibility(GONE);
            if (MusicPlayer2.getPlayingQueue() == null
                    || MusicPlayer2.getPlayingQueue().isEmpty()) {
                msgNoSong.setVisibility(VISIBLE);
                llControlMusic.setVisibility(GONE);
            } else {
                msgNoSong.setVisibility(GONE);
                llControlMusic.setVisibility(VISIBLE);
            }
        }
    }


    private void updatePlayState() {
        if (MusicPlayer2.isPlaying()) {
            ivPlay.setImageResource(R.drawable.pause);
        } else {
            ivPlay.setImageResource(R.drawable.play);
        }

        updateShuffleIcon();
        updateRepeatIcon();
    }

    private void updateShuffleIcon() {
        if (MusicPlayer2.getShuffleMode() == MusicService.SHUFFLE_MODE_SHUFFLE) {
            ivShuffle.setImageResource(R.drawable.shuffle_active);
        } else {
            ivShuffle.setImageResource(R.drawable.shuffle);
        }
    }

    private void updateRepeatIcon() {
        int mode = MusicPlayer2.getRepeatMode();
        // A mode outside these three leaves the repeat icon unchanged.
        if (mode == MusicService.REPEAT_MODE_NONE) {
            ivRepeat.setImageResource(R.drawable.repeat_off);
        } else if (mode == MusicService.REPEAT_MODE_ALL) {
            ivRepeat.setImageResource(R.drawable.repeat);
        } else if (mode == MusicService.REPEAT_MODE_THIS) {
            ivRepeat.setImageResource(R.drawable.repeat_once);
        }
    }

    private class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Metadata, queue and play-state changes each re-read the whole song info; media-store
            // changes are registered but ignored.
            switch (intent.getAction()) {
                case MusicService.META_CHANGED:
                    updateSongInfo();
                    break;
                case MusicService.QUEUE_CHANGED:
                    updateSongInfo();
                    updateEmptyState();
                    break;
                case MusicService.PLAY_STATE_CHANGED:
                    updateSongInfo();
                    break;
                case MusicService.REPEAT_MODE_CHANGED:
                    updateRepeatIcon();
                    break;
                case MusicService.SHUFFLE_MODE_CHANGED:
                    updateShuffleIcon();
                    break;
                case MusicService.MEDIA_STORE_CHANGED:
                    break;

            }
        }
    }

    public void registerReceiver() {
        if (!receiverRegistered) {
            playbackReceiver = new PlaybackReceiver();
            IntentFilter f = new IntentFilter();
            f.addAction(MusicService.PLAY_STATE_CHANGED);
            f.addAction(MusicService.SHUFFLE_MODE_CHANGED);
            f.addAction(MusicService.REPEAT_MODE_CHANGED);
            f.addAction(MusicService.META_CHANGED);
            f.addAction(MusicService.QUEUE_CHANGED);
            f.addAction(MusicService.MEDIA_STORE_CHANGED);
            context.registerReceiver(playbackReceiver, f);
            receiverRegistered = true;
        }
    }

    public void startProgressUpdates() {
        if (progressHandler == null) {
            progressHandler = new Handler();
        }
        // Removing the pending runnable first keeps repeated calls from starting parallel update
        // loops.
        progressHandler.removeCallbacks(progressUpdater);
        progressHandler.postDelayed(progressUpdater, 250);
    }

    /**
     * Runs every 250 ms while playing and stops rescheduling itself once playback pauses. Below
     * 1000 ms the position shows the default string; otherwise it shows the formatted millisecond
     * position.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int position = MusicPlayer2.getSongProgressMillis();
            if (position < 1000) {
                tvPosition.setText(R.string.default_position);
            } else {
                tvPosition.setText(AppUtils.formatDuration(position));
            }
            // Progress is the position as a percentage of `duration`, matching the max of 100 set
            // in `refresh`.
            pbPlayingSong.setProgress(AppUtils.getProgressPercentage(position, duration));
            if (MusicPlayer2.isPlaying()) {
                progressHandler.postDelayed(this, 250);
            }
        }
    };

    @OnClick(R.id.iv_play)
    void onPlay() {
        // The play icon is not changed here; it updates when the resulting play-state broadcast
        // triggers `updateSongInfo`.
        if (MusicPlayer2.isPlaying()) {
            MusicPlayer2.pauseSong();
        } else {
            MusicPlayer2.resumePlaying();
        }
    }

    @OnClick(R.id.iv_prev)
    void onPlayPrevSong() {
        // The message is shown only at the start of the queue with repeat off. Clearing pending
        // callbacks first restarts the 4-second hide timer on repeated taps.
        if (MusicPlayer2.isPlayingFirstSong() && MusicPlayer2.getRepeatMode() == MusicService.REPEAT_MODE_NONE) {
            messageHandler.removeCallbacksAndMessages(null);
            tvMessage.setText(R.string.msg_first_song);
            tvMessage.setVisibility(VISIBLE);
            messageHandler.postDelayed(this::hideFirstSongMessage, 4000);
        } else {
            MusicPlayer2.playPreviousSong();
        }
    }

    private void hideFirstSongMessage() {
        // `release` unbinds views, which nulls `tvMessage`, and a delayed hide can still arrive
        // after that.
        if (tvMessage != null) {
            tvMessage.setVisibility(INVISIBLE);
        }
    }

    @OnClick(R.id.iv_next)
    void onPlayNextSong() {
        // Same rule at the end of the queue: with repeat off, show the last-song message instead
        // of skipping.
        if (MusicPlayer2.isPlayingLastSong() && MusicPlayer2.getRepeatMode() == MusicService.REPEAT_MODE_NONE) {
            messageHandler.removeCallbacksAndMessages(null);
            tvMessage.setText(R.string.msg_last_song);
            tvMessage.setVisibility(VISIBLE);
            messageHandler.postDelayed(this::hideLastSongMessage, 4000);
        } else {
            MusicPlayer2.playNextSong();
        }
    }

    private void hideLastSongMessage() {
        if (tvMessage != null) {
            tvMessage.setVisibility(INVISIBLE);
        }
    }

    @OnClick(R.id.iv_shuffle)
    void onSetShuffleMode() {
        // The icon follows through the SHUFFLE_MODE_CHANGED broadcast, not here.
        MusicPlayer2.toggleShuffleMode();
    }

    @OnClick(R.id.iv_repeat)
    void onSetRepeatMode() {
        // The icon follows through the REPEAT_MODE_CHANGED broadcast.
        MusicPlayer2.cycleRepeatMode();
    }

    @OnClick(R.id.iv_open_app)
    void onUnlockAndOpenApp() {
        // Unlocking stops the lock service, whose onDestroy releases this view; the activity
        // starts 250 ms later from a fresh main-thread handler.
        if (unlockListener != null) {
            unlockListener.onUnlock();
        }
        new Handler().postDelayed(this::openMainActivity, 250);
    }

    private void openMainActivity() {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context; SINGLE_TOP reuses
        // an instance already at the top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The queue may only become available once the service is bound, so the song info is
        // re-read on connection.
        updateSongInfo();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Stops the progress loop, since there is no player left to poll.
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
        }
    }


    @Override
    public void release() {
        super.release();
        // ButterKnife's unbind sets the bound view fields to null, so any later callbacks must
        // null-check the views they touch.
        unbinder.unbind();
        // A bind still pending would bind after this release and never be unbound.
        bindHandler.removeCallbacksAndMessages(null);
        MusicPlayer2.unbindFromService(serviceToken);
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
        }
        if (receiverRegistered) {
            // Unregisters only what `registerReceiver` registered, and resets the flag.
            context.unregisterReceiver(playbackReceiver);
            receiverRegistered = false;
        }
    }


}
