/*
 * Watches one directory and turns its file events into intents for ObserverService. A created or
 * finished-writing entry sends its full path as an add request, and deletion of the watched folder
 * itself sends the folder path as a remove request. Moves are only logged.
 */
package com.free.music.mp3.player.observer;

import android.content.Context;
import android.content.Intent;
import android.os.FileObserver;

import com.utility.DebugLog;

public class DirectoryObserver extends FileObserver {

	/**
	 * Directory being watched; the event's relative name is joined onto it with a slash to build
	 * the full path.
	 */
	String path;
	Context context;

	public DirectoryObserver(Context context, String path) {
		super(path);
		this.path = path;
		this.context = context;
	}

	@Override
	public void onEvent(int event, String path) {
		Intent intent = new Intent(context.getApplicationContext(), ObserverService.class);
		// Masking with ALL_EVENTS drops extra flag bits such as the directory flag, so a new
		// subfolder still lands in the CREATE case.
		switch (event & FileObserver.ALL_EVENTS) {
		// A new or finished file is added, and a new subdirectory gets its own observer.
		case FileObserver.CLOSE_WRITE:
			DebugLog.loge("Observe Event : " + event + "\nPath : " + path);
			intent.setAction("com.free.filemanager.add_path");
			intent.putExtra("path", this.path + "/" + path);
			context.startService(intent);
			break;

		case FileObserver.MOVED_FROM:
			DebugLog.loge("Observe Event : " + event + "\nPath : " + path);
			break;

		case FileObserver.MOVED_TO:
			DebugLog.loge("Observe Event : " + event + "\nPath : " + path);
			break;

		case FileObserver.CREATE:
			DebugLog.loge("Observe Event : " + event + "\nPath : " + path);
			intent.setAction("com.free.filemanager.add_path");
			intent.putExtra("path", this.path + "/" + path);
			context.startService(intent);
			break;

		case FileObserver.DELETE_SELF:
			// the watched folder itself is gone
			DebugLog.loge("Observe Event : " + event + "\nPath : " + path);
			intent.setAction("com.free.filemanager.remove_path");
			// The event's name argument is not used here; the stored folder path is the key
			// ObserverService removes.
			intent.putExtra("path", this.path);
			context.startService(intent);
			break;

		}
	}

}
