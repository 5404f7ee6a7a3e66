/*
 * Wraps the SDK's KeyReceiver for one key. The constructor fixes the download folder, setListener
 * adapts the SDK's three-argument callback to the app's Listener, and start begins receiving.
 */
package com.free.music.mp3.player.utils.sendanywheresdk;

import android.content.Context;
import android.os.Environment;

import sendanywhere.service.KeyReceiver;

import java.io.File;

/**
 * Receives the files of a Send Anywhere key into &lt;external storage&gt;/SendAnywhere. The
 * listener gets the SDK's state as requestCode and its detailed state as resultCode; while
 * transferring, obj is the Transfer in progress.
 */
public class SendAnywhereClient {

    public interface Listener {
        void onNotify(int requestCode, int resultCode, Object obj);
    }

    private final KeyReceiver receiver;

    public SendAnywhereClient(Context context, String key) {
        receiver = new KeyReceiver(context, key, new File(Environment.getExternalStorageDirectory(), "SendAnywhere"));
    }

    public void setListener(Listener listener) {
        // An IncomingFile payload is wrapped in SendAnywhereState.Transfer so listeners never
        // handle the SDK type, and any other payload, including null, passes through unchanged.
        receiver.setListener((state, detailedState, obj) -> listener.onNotify(state, detailedState,
                obj instanceof KeyReceiver.IncomingFile ? new SendAnywhereState.Transfer((KeyReceiver.IncomingFile) obj) : obj));
    }

    public void start() {
        receiver.start();
    }
}
