package com.free.music.mp3.player.utils.sendanywheresdk;

import android.content.Context;
import android.os.Environment;

import com.estmob.paprika.transfer.ReceiveTask;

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

    private final ReceiveTask task;

    public SendAnywhereClient(Context context, String key) {
        task = new ReceiveTask(context, key, new File(Environment.getExternalStorageDirectory(), "SendAnywhere"));
    }

    public void setListener(Listener listener) {
        task.setOnTaskListener((state, detailedState, obj) -> listener.onNotify(state, detailedState,
                obj instanceof ReceiveTask.FileState ? new SendAnywhereState.Transfer((ReceiveTask.FileState) obj) : obj));
    }

    public void start() {
        task.start();
    }
}
