/*
 * Sets up the dialog for the 5x1 classic widget and, 50 ms after an update is requested,
 * broadcasts "app_widget_5x1_classic" with this appWidgetId to runtime-registered receivers. It
 * then sends the update action to AppWidget_5x1 for every instance the widget manager reports.
 * Errors go to the log.
 */
package com.free.music.mp3.player.pservices.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;

import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.MusicService;
import com.utility.DebugLog;

public class Act_5x1_DialogBlurActivity extends DialogBlurActivity {
	@Override
	protected int[] getDialogSize() {
		// Same triple as the 4x1 card dialog, but paired with the 5x1 classic layout below.
		return new int[]{350, 80, 4};
	}

	@Override
	protected int getLayoutId() {
		return R.layout.app_widget_classic_5x1;
	}

	@Override
	protected void postUpdate(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				sendUpdate();
			}
		},50);
	}

	private void sendUpdate(){
		try {
			String appWidgetName = "app_widget_5x1_classic";
			Intent intent = new Intent(MusicService.APP_WIDGET_UPDATE);
			intent.putExtra(MusicService.EXTRA_APP_WIDGET_NAME, appWidgetName);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
			intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			context.sendBroadcast(intent);

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

			Intent providerIntent = new Intent(context, AppWidget_5x1.class);
			providerIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidget_5x1.class));

			// The provider intent goes out only if at least one AppWidget_5x1 is placed; otherwise
			// nothing more is sent.
			if (ids != null && ids.length > 0) {
				providerIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
				context.sendBroadcast(providerIntent);
			}
		}catch (Exception e){
			DebugLog.loge(e);
		}
	}
}
