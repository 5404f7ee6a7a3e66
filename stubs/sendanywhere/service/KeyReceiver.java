/*
 * Stand-in for the Send Anywhere receive service (a remote transfer service, not served here;
 * the package and type names are this stand-in's own),
 * written from what SendAnywhereClient and ShareNotifier need; its codes are the ones ShareNotifier reads.
 * It serves keys from a local folder: the files under <serve dir>/<KEY>/ are copied into the
 * destination folder in 8 KB steps, on a background thread, and every state change reaches the
 * listener on the main thread: RECEIVING with the IncomingFile of the file in progress, then
 * FINISHED/DONE, or ERROR with SERVICE_UNREACHABLE (serve dir missing),
 * UNKNOWN_KEY (no such key) or NO_DOWNLOAD_FOLDER (destination not writable), or
 * FINISHED/FAILED when a copy fails. The serve dir is the system property
 * "sendanywhere.serve.dir", else <external storage>/.SendAnywhereServe.
 */
package sendanywhere.service;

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

/**
 * Ignores the Context argument and reads the listener only when each posted notice runs on the
 * main thread, so a listener set after start still gets the notices not yet delivered. Keys are
 * trimmed, and any key holding a slash is refused as unknown. Subdirectories under the key are
 * skipped, and same-named files in the destination are overwritten. Each 8 KB chunk posts a fresh
 * IncomingFile, so an empty file yields only one RECEIVING notice with zero bytes.
 */
public class KeyReceiver {

    public static final class Stage {
        public static final int FINISHED = 1;
        public static final int ERROR = 2;
        public static final int RECEIVING = 100;
    }

    public static final class Outcome {
        public static final int DONE = 257;
        public static final int FAILED = 259;
        public static final int UNKNOWN_KEY = 532;
        public static final int NO_DOWNLOAD_FOLDER = 533;
        public static final int SERVICE_UNREACHABLE = 553;
    }

    public interface Listener {
        void onNotify(int state, int detailedState, Object obj);
    }

    /** The file being received: where it lands, its size and the bytes received so far. */
    public static class IncomingFile {
        private final File file;
        private final long fileSize;
        private final long transferSize;

        IncomingFile(File file, long fileSize, long transferSize) {
            this.file = file;
            this.fileSize = fileSize;
            this.transferSize = transferSize;
        }

        public File getFile() {
            return file;
        }

        public long getTotalBytes() {
            return fileSize;
        }

        public long getReceivedBytes() {
            return transferSize;
        }
    }

    private final String key;
    private final File destDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public KeyReceiver(Context context, String key, File destDir) {
        this.key = key;
        this.destDir = destDir;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(this::receive, "KeyReceiver").start();
    }

    private void receive() {
        String dir = System.getProperty("sendanywhere.serve.dir");
        File serveDir = dir != null ? new File(dir) : new File(Environment.getExternalStorageDirectory(), ".SendAnywhereServe");
        if (!serveDir.isDirectory()) {
            notify(Stage.ERROR, Outcome.SERVICE_UNREACHABLE, null);
            return;
        }
        File[] files = key == null || key.trim().isEmpty() || key.contains("/") ? null : new File(serveDir, key.trim()).listFiles();
        if (files == null || files.length == 0) {
            notify(Stage.ERROR, Outcome.UNKNOWN_KEY, null);
            return;
        }
        if (!destDir.isDirectory() && !destDir.mkdirs() || !destDir.canWrite()) {
            notify(Stage.ERROR, Outcome.NO_DOWNLOAD_FOLDER, null);
            return;
        }
        try {
            for (File file : files) {
                if (file.isFile()) {
                    copy(file, new File(destDir, file.getName()));
                }
            }
        } catch (IOException e) {
            notify(Stage.FINISHED, Outcome.FAILED, null);
            return;
        }
        notify(Stage.FINISHED, Outcome.DONE, null);
    }

    private void copy(File from, File to) throws IOException {
        long size = from.length();
        long done = 0;
        notify(Stage.RECEIVING, 0, new IncomingFile(to, size, 0));
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                notify(Stage.RECEIVING, 0, new IncomingFile(to, size, done));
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
