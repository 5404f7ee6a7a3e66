/*
 * Stand-in for the Send Anywhere SDK's receive task (a remote transfer service, not served here).
 * It serves keys from a local folder: the files under <serve dir>/<KEY>/ are copied into the
 * destination folder in 8 KB steps, on a background thread, and every state change reaches the
 * listener on the main thread: TRANSFERRING with the FileState of the file in progress, then
 * FINISHED/FINISHED_SUCCESS, or ERROR with ERROR_NO_NETWORK (serve dir missing),
 * ERROR_NO_EXIST_KEY (no such key) or ERROR_FILE_NO_DOWNLOAD_PATH (destination not writable), or
 * FINISHED/FINISHED_ERROR when a copy fails. The serve dir is the system property
 * "sendanywhere.serve.dir", else <external storage>/.SendAnywhereServe.
 */
package com.estmob.paprika.transfer;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReceiveTask {

    public static final class State {
        public static final int FINISHED = 1;
        public static final int ERROR = 2;
        public static final int TRANSFERRING = 100;
    }

    public static final class DetailedState {
        public static final int FINISHED_SUCCESS = 257;
        public static final int FINISHED_CANCEL = 258;
        public static final int FINISHED_ERROR = 259;
        public static final int ERROR_NO_EXIST_KEY = 532;
        public static final int ERROR_FILE_NO_DOWNLOAD_PATH = 533;
        public static final int ERROR_NO_NETWORK = 553;
    }

    public interface OnTaskListener {
        void onNotify(int state, int detailedState, Object obj);
    }

    /** The file being received: where it lands, its size and the bytes received so far. */
    public static class FileState {
        private final File file;
        private final long fileSize;
        private final long transferSize;

        FileState(File file, long fileSize, long transferSize) {
            this.file = file;
            this.fileSize = fileSize;
            this.transferSize = transferSize;
        }

        public File getFile() {
            return file;
        }

        public long getFileSize() {
            return fileSize;
        }

        public long getTransferSize() {
            return transferSize;
        }
    }

    private final String key;
    private final File destDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnTaskListener listener;

    public ReceiveTask(Context context, String key, File destDir) {
        this.key = key;
        this.destDir = destDir;
    }

    public void setOnTaskListener(OnTaskListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(this::receive, "ReceiveTask").start();
    }

    private void receive() {
        String dir = System.getProperty("sendanywhere.serve.dir");
        File serveDir = dir != null ? new File(dir) : new File(Environment.getExternalStorageDirectory(), ".SendAnywhereServe");
        if (!serveDir.isDirectory()) {
            notify(State.ERROR, DetailedState.ERROR_NO_NETWORK, null);
            return;
        }
        File[] files = key == null || key.trim().isEmpty() || key.contains("/") ? null : new File(serveDir, key.trim()).listFiles();
        if (files == null || files.length == 0) {
            notify(State.ERROR, DetailedState.ERROR_NO_EXIST_KEY, null);
            return;
        }
        if (!destDir.isDirectory() && !destDir.mkdirs() || !destDir.canWrite()) {
            notify(State.ERROR, DetailedState.ERROR_FILE_NO_DOWNLOAD_PATH, null);
            return;
        }
        try {
            for (File file : files) {
                if (file.isFile()) {
                    copy(file, new File(destDir, file.getName()));
                }
            }
        } catch (IOException e) {
            notify(State.FINISHED, DetailedState.FINISHED_ERROR, null);
            return;
        }
        notify(State.FINISHED, DetailedState.FINISHED_SUCCESS, null);
    }

    private void copy(File from, File to) throws IOException {
        long size = from.length();
        long done = 0;
        notify(State.TRANSFERRING, 0, new FileState(to, size, 0));
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                notify(State.TRANSFERRING, 0, new FileState(to, size, done));
            }
        }
    }

    private void notify(int state, int detailedState, Object obj) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onNotify(state, detailedState, obj);
            }
        });
    }
}
