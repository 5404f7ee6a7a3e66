package com.free.music.mp3.player.utils.sendanywheresdk;

import android.net.Uri;

import com.estmob.paprika.transfer.ReceiveTask;

/**
 * States reported by SendAnywhereClient.
 */
public class SendAnywhereState {

    /** The file being received. */
    public static class Transfer {
        private final ReceiveTask.FileState state;

        Transfer(ReceiveTask.FileState state) {
            this.state = state;
        }

        public Uri getUri() {
            return Uri.fromFile(state.getFile());
        }

        public String getFileName() {
            return state.getFile().getName();
        }

        public long getTotalBytes() {
            return state.getFileSize();
        }

        public long getBytesSent() {
            return state.getTransferSize();
        }
    }
}
