/*
 * Base activity that binds to MusicService through MusicPlayer2 in onCreate. On connection it
 * registers one receiver for six service actions and tells the listeners. The receiver turns each
 * broadcast into the matching PlaybackListener call for every registered listener. A disconnect
 * removes the receiver. onDestroy removes the receiver, unbinds, and drops all listeners.
 */
package com.free.music.mp3.player.ui.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.free.music.mp3.player.pservices.MusicPlayer2;
import com.free.music.mp3.player.pservices.MusicService;
import com.free.music.mp3.player.pservices.listener.PlaybackListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity bound to MusicService. The service's broadcasts are passed on to the registered
 * PlaybackListeners while the service is connected.
 */
public abstract class BaseActivity2 extends BaseActivity implements ServiceConnection {

    protected int currentPage = 0;

    private MusicPlayer2.ServiceToken serviceToken;
    private final List<PlaybackListener> playbackListeners = new ArrayList<>();
    private PlaybackReceiver playbackReceiver;
    /**
     * Guards against registering twice and against unregistering a receiver that isn't registered,
     * which unregisterReceiver rejects with an IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token is kept so that onDestroy can unbind exactly this binding.
        serviceToken = MusicPlayer2.bindToService(this, this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After the subclass has set its layout, so the banner areas exist.
        setupBannerAds();
    }

    /**
     * Loads the banner into the layout's ad area, if it has one.
     */
    protected void setupBannerAds() {
        if (flAdsArea != null) {
            showBannerAd(flAdsArea);
        }
    }

    public void addPlaybackListener(PlaybackListener listener) {
        // Null and duplicate listeners are ignored, so each listener gets an event once.
        if (listener != null && !playbackListeners.contains(listener)) {
            playbackListeners.add(listener);
        }
    }

    public void removePlaybackListener(PlaybackListener listener) {
        playbackListeners.remove(listener);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // A reconnect after a disconnect registers the receiver again, because the disconnect
        // cleared the flag.
        if (!receiverRegistered) {
            playbackReceiver = new PlaybackReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(MusicService.META_CHANGED);
            filter.addAction(MusicService.QUEUE_CHANGED);
            filter.addAction(MusicService.PLAY_STATE_CHANGED);
            filter.addAction(MusicService.REPEAT_MODE_CHANGED);
            filter.addAction(MusicService.SHUFFLE_MODE_CHANGED);
            filter.addAction(MusicService.MEDIA_STORE_CHANGED);
            // From API 33 the receiver is registered as not exported, so other apps' broadcasts
            // don't reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(playbackReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(playbackReceiver, filter);
            }
            receiverRegistered = true;
        }
        // Listeners are told on every connection, including a reconnect.
        onServiceConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The receiver is removed before the listeners hear about the disconnect, so no broadcast
        // follows it.
        unregisterPlaybackReceiver();
        onServiceDisconnected();
    }

    public void onServiceConnected() {
        // Iterates over a copy, so a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException.
        for (PlaybackListener listener : new ArrayList<>(playbackListeners)) {
            listener.onServiceConnected();
        }
    }

    public void onServiceDisconnected() {
        for (PlaybackListener listener : new ArrayList<>(playbackListeners)) {
            listener.onServiceDisconnected();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed and the service unbound before the listeners are cleared and
        // before super.onDestroy.
        unregisterPlaybackReceiver();
        MusicPlayer2.unbindFromService(serviceToken);
        serviceToken = null;
        playbackListeners.clear();
        super.onDestroy();
    }

    private void unregisterPlaybackReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(playbackReceiver);
            receiverRegistered = false;
        }
    }

    private class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each broadcast calls the single matching method on every listener. An action that
            // matches none calls nothing.
            for (PlaybackListener listener : new ArrayList<>(playbackListeners)) {
                if (MusicService.META_CHANGED.equals(action)) {
                    listener.onPlayingMetaChanged();
                } else if (MusicService.QUEUE_CHANGED.equals(action)) {
                    listener.onQueueChanged();
                } else if (MusicService.PLAY_STATE_CHANGED.equals(action)) {
                    listener.onPlayStateChanged();
                } else if (MusicService.REPEAT_MODE_CHANGED.equals(action)) {
                    listener.onRepeatModeChanged();
                } else if (MusicService.SHUFFLE_MODE_CHANGED.equals(action)) {
                    listener.onShuffleModeChanged();
                } else if (MusicService.MEDIA_STORE_CHANGED.equals(action)) {
                    listener.onMediaStoreChanged();
                }
            }
        }
    }
}
