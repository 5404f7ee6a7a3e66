package com.free.music.mp3.player.utils.sendanywheresdk;

import android.net.Uri;

import sendanywhere.service.KeyReceiver;

/**
 * States reported by SendAnywhereClient.
 */
public class SendAnywhereState {

    /** The file being received. */
    public static class Transfer {
        private final KeyReceiver.IncomingFile state;

        Transfer(KeyReceiver.IncomingFile state) {
            this.state = state;
        }

        public Uri getUri() {
            return Uri.fromFile(state.getFile());
        }

        public String getFileName() {
            return state.getFile().getName();
        }

        public long getTotalBytes() {
            return state.getTotalBytes();
        }

        public long getBytesSent() {
            return state.getReceivedBytes();
        }
    }
}
