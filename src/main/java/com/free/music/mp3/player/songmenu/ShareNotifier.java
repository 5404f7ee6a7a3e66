/*
 * Receives shared files for a key and reports progress and outcome to the user. receiveFiles
 * builds a SendAnywhereClient, registers a listener, posts a processing notification and then
 * starts the client. The listener turns callbacks into notification updates and, for some results,
 * a message through AppUtils. Progress callbacks gather each transfer's URI, and the success
 * result asks MediaStore to scan and announce those paths. Every notification uses the
 * "send_anywhere" channel id, and on Android O and later the channel is created before each post.
 */
package com.free.music.mp3.player.songmenu;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.ui.settings.LocaleContextWrapper;
import com.free.music.mp3.player.utils.AppUtils;
import com.free.music.mp3.player.utils.file.MediaStoreUtils;
import com.free.music.mp3.player.utils.sendanywheresdk.SendAnywhereClient;
import com.free.music.mp3.player.utils.sendanywheresdk.SendAnywhereState;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Receives the files of a key through SendAnywhereClient and mirrors each transfer state in a
 * single notification with id 10, so every update replaces the previous one.
 */
public class ShareNotifier {
    /**
     * Used for system services, strings, MediaStore calls and the notification builders.
     */
    private Context context;
    private NotificationManager notifyManager;
    /**
     * Holds the latest Transfer from a progress callback. It is shared by every receiveFiles call
     * on this instance and is read only for the listener's null check.
     */
    private SendAnywhereState.Transfer transfer = null;

    public ShareNotifier(Context context) {
        notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;
    }

    /**
     * Each call creates its own client and received set, so two keys received at once collect
     * paths separately but post to the same notification id.
     */
    public void receiveFiles(String key){

        SendAnywhereClient client = new SendAnywhereClient(context, key);
        Set<Uri> received = new LinkedHashSet<>();

        client.setListener((requestCode, resultCode, obj) -> {

            // Request code 100 carries a Transfer in obj; the other request codes use only
            // resultCode.
            if (requestCode == 100) {
                // Transfer progress update
                transfer = (SendAnywhereState.Transfer) obj;
                if (transfer != null) {

                    // Each file of this receive is kept once. The success branch later registers
                    // every received path.
                    received.add(transfer.getUri());

                    showProgressNotification(transfer, 10);
                }

            } else if (requestCode == 1) {
                // Transfer finished
                switch (resultCode) {
                    // Runs scanFile and then notifyMediaChanged for each collected path before any
                    // message is shown. Both the message and the notification append the
                    // SendAnywhere folder under primary external storage to the success string.
                    // Result codes other than the three handled leave the last notification in
                    // place.
                    case 257:
                        for (Uri uri : received) {
                            MediaStoreUtils.scanFile(context, uri.getPath());
                            MediaStoreUtils.notifyMediaChanged(context, uri.getPath());
                        }
                        String mes = LocaleContextWrapper.wrapContext(context).getString(R.string.smartshare_success) + Environment.getExternalStorageDirectory().toString() + "/" + "SendAnywhere";
                        AppUtils.showMessage(context, mes);
                        showSuccessNotification(10);
                        break;
                    case 258:
                        AppUtils.showMessage(context, R.string.smartshare_cancel);
                        showMessageNotification(10, context.getResources().getString(R.string.smartshare_cancel));
                        break;
                    // This case updates only the notification and shows no message.
                    case 259:
                        showMessageNotification(10, context.getResources().getString(R.string.smartshare_error));
                        break;
                }
            } else if (requestCode == 2) {
                // Transfer failed
                if (resultCode == 553) {
                    // Each of the three failure codes shows a message and a notification with the
                    // same text; any other code changes nothing.
                    AppUtils.showMessage(context, R.string.smartshare_error_network);
                    showMessageNotification(10,  context.getResources().getString(R.string.smartshare_error_network));
                } else if (resultCode == 532) {
                    AppUtils.showMessage(context, context.getResources().getString(R.string.smartshare_invalid_key));
                    showMessageNotification(10, context.getResources().getString(R.string.smartshare_invalid_key));
                } else if (resultCode == 533) {
                    AppUtils.showMessage(context, R.string.smartshare_invalid_download_path);
                    showMessageNotification(10, context.getResources().getString(R.string.smartshare_invalid_download_path));
                }
            }
        });

        // Posted before start, so later callbacks replace it under the same id.
        showProcessingNotification(10);
        client.start();
    }

    /**
     * Not auto-cancelled, so tapping it does not dismiss it. Calling createNotificationChannel
     * again with the same values does nothing to an existing channel.
     */
    private void showProcessingNotification(int mNotificationId) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "send_anywhere");
        mBuilder.setSmallIcon(R.mipmap.app_icon);
        mBuilder.setContentTitle("SendAnyWhere");
        mBuilder.setContentText(context.getResources().getString(R.string.message_processing));
        mBuilder.setAutoCancel(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("send_anywhere", "SendAnyWhere", NotificationManager.IMPORTANCE_DEFAULT);
            notifyManager.createNotificationChannel(channel);
        }

        notifyManager.notify(mNotificationId, mBuilder.build());
    }

    /**
     * Auto-cancel makes this final notification disappear when tapped; its text matches the
     * success message built in receiveFiles.
     */
    private void showSuccessNotification(int mNotificationId) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "send_anywhere");
        mBuilder.setSmallIcon(R.mipmap.app_icon);
        mBuilder.setContentTitle("SendAnyWhere");
        mBuilder.setContentText(context.getResources().getString(R.string.smartshare_success) + Environment.getExternalStorageDirectory().toString() + "/" + "SendAnywhere");
        mBuilder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("send_anywhere", "SendAnyWhere", NotificationManager.IMPORTANCE_DEFAULT);
            notifyManager.createNotificationChannel(channel);
        }

        notifyManager.notify(mNotificationId, mBuilder.build());
    }

    /**
     * Shared by the cancel and error outcomes, with msg used as the content text.
     */
    private void showMessageNotification(int mNotificationId, String msg) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "send_anywhere");
        mBuilder.setSmallIcon(R.mipmap.app_icon);
        mBuilder.setContentTitle("SendAnyWhere");
        mBuilder.setContentText(msg);
        mBuilder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("send_anywhere", "SendAnyWhere", NotificationManager.IMPORTANCE_DEFAULT);
            notifyManager.createNotificationChannel(channel);
        }

        notifyManager.notify(mNotificationId, mBuilder.build());
    }

    private void showProgressNotification(SendAnywhereState.Transfer transfer, int mNotificationId) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "send_anywhere");
        mBuilder.setSmallIcon(R.mipmap.app_icon);
        mBuilder.setContentTitle("SendAnyWhere");
        mBuilder.setContentText("File : " + transfer.getFileName());

        // A zero total would divide by zero, so an empty bar is shown instead.
        if (transfer.getTotalBytes() == 0) {
            mBuilder.setProgress(100, 0, false);
        } else {
            // The multiplication happens on long values before dividing, so 512 of 2048 bytes
            // gives 512 * 100 / 2048 = 25 rather than truncating to 0.
            mBuilder.setProgress(100, (int) (transfer.getBytesSent() * 100 / transfer.getTotalBytes()), false);
        }
        mBuilder.setAutoCancel(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("send_anywhere", "SendAnyWhere", NotificationManager.IMPORTANCE_DEFAULT);
            notifyManager.createNotificationChannel(channel);
        }

        notifyManager.notify(mNotificationId, mBuilder.build());
    }
}
