/*
 * Holds the app-side types for SendAnywhereClient's notifications. Transfer wraps the SDK's
 * IncomingFile and reads the Uri, name and byte counts from it again on every call.
 */
package com.free.music.mp3.player.utils.sendanywheresdk;

import android.net.Uri;

import sendanywhere.service.KeyReceiver;

/**
 * States reported by SendAnywhereClient.
 */
public class SendAnywhereState {

    /** The file being received. */
    public static class Transfer {
        private final KeyReceiver.IncomingFile file;

        /**
         * Package-private, so Transfers are created only inside this package, as
         * SendAnywhereClient's listener adapter does.
         */
        Transfer(KeyReceiver.IncomingFile file) {
            this.file = file;
        }

        public Uri getUri() {
            return Uri.fromFile(file.getFile());
        }

        public String getFileName() {
            return file.getFile().getName();
        }

        public long getTotalBytes() {
            return file.getTotalBytes();
        }

        /**
         * Returns the bytes received so far, and together with getTotalBytes it gives progress: 2
         * MB of 8 MB is 25%.
         */
        public long getBytesSent() {
            return file.getReceivedBytes();
        }
    }
}
