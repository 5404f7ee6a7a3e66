/*
 * Keeps a map of directory observers over the primary external storage and, if present, the SD
 * card, driven by action strings sent to onStartCommand. The start action walks the folder tree
 * depth-first, creates an observer for each visible, valid and not excluded folder, and starts
 * them all once the walk ends. add_path watches a new directory, or hands a new audio file to
 * MediaFileHelper unless that exact path was marked untracked. remove_path stops one observer and
 * stop_observe stops them all. onStartCommand, addObserver and stopFileObserving lock the service,
 * so only one of them works on the shared map, flag and list at a time.
 */
package com.free.music.mp3.player.observer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;

import com.free.music.mp3.player.ui.settings.LocaleContextWrapper;
import com.free.music.mp3.player.utils.file.FileOperations;
import com.free.music.mp3.player.utils.file.FileUtils;
import com.free.music.mp3.player.utils.file.MediaFileHelper;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class ObserverService extends Service {
	/**
	 * Maps each watched directory path to its observer; created by the first scan, so it is null
	 * before observing has ever started.
	 */
	private HashMap<String, FileObserver> observers;
	/**
	 * Set when a scan begins and cleared by stopFileObserving; addObserver uses it to choose
	 * between a full scan and adding one path.
	 */
	private boolean observing = false;
	/**
	 * Files whose exact path is listed here are not handed to MediaFileHelper; the list is emptied
	 * only by remove_untrack_path.
	 */
	private List<String> untrackedPaths = new ArrayList<String>();

	public ObserverService() {
	}

	@Override
	protected void attachBaseContext(Context base) {
		base = LocaleContextWrapper.wrapContext(base);
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		String action;
		// A sticky restart can deliver a null intent; treating it as a start request rebuilds the
		// observers.
		if (intent == null) {
			action = "com.free.filemanager.start_observe";
		} else {
			action = intent.getAction();
		}

		if ("com.free.filemanager.start_observe".equals(action)) {
			startFileObserving();
		} else if ("com.free.filemanager.stop_observe".equals(action)) {
			stopFileObserving();
		} else if ("com.free.filemanager.add_path".equals(action)) {
			addPath(intent.getStringExtra("path"));
		} else if ("com.free.filemanager.remove_path".equals(action)) {
			removePath(intent.getStringExtra("path"));
		} else if ("com.free.filemanager.untrack_path".equals(action)) {
			untrackPath(intent.getStringExtra("path"));
		} else if ("com.free.filemanager.remove_untrack_path".equals(action)) {
			if (untrackedPaths != null) {
				untrackedPaths.clear();
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, which is how
		// the null intent above can arrive.
		return START_STICKY;
	}

	private void removePath(String path) {
		// Only an exact key matches; observers on subfolders of the removed path keep running.
		if (path != null && observers != null && observers.containsKey(path)) {
			observers.get(path).stopWatching();
			observers.remove(path);
		}
	}

	private void addPath(String path) {
		// Each call runs on its own thread, so directory and file handling stays off the thread
		// that calls onStartCommand. addObserver takes the service's lock, as onStartCommand does,
		// because both change the observers, the untracked paths and the observing flag.
		new Thread(() -> addObserver(path)).start();
	}

	private synchronized void addObserver(String path) {
		// With observing off, a full scan is started instead and the given path is not handled
		// further.
		if (!observing) {
			startFileObserving();
			return;// al tu xu ly startFileObserving
		}
		if (path != null) {
			File file = new File(path);
			// A new directory gets only its own observer; its subfolders are not walked here.
			if (file.isDirectory()) {
				DebugLog.loge("addObserve : " + path);
				DirectoryObserver directoryObserver = new DirectoryObserver(getApplicationContext(), path);
				directoryObserver.startWatching();
				observers.put(path, directoryObserver);
			} else {
				if (!isUntracked(path)) {
					// The name is lower-cased before the audio check, so mixed-case names are
					// judged like lower-case ones.
					if (FileOperations.isAudioFile(file.getName().toLowerCase())) {
						MediaFileHelper.addFile(getApplicationContext(), path);
					}
				}
			}
		}
	}

	private void untrackPath(String path) {
		DebugLog.loge("ACTION_UNTRACK_PATH:" + path);
		// Duplicates are skipped, so each path is stored once.
		if (!untrackedPaths.contains(path)) {
			untrackedPaths.add(path);
		}
	}

	private boolean isUntracked(String path) {
		return untrackedPaths.contains(path);
	}

	/**
	 * Any path containing this marker is a hidden entry or lies inside one, and the scan skips it.
	 */
	String hiddenPathMarker = "/.";

	private void startFileObserving() {
		if(observing){
			return;
		}
		// Without storage permission nothing is scanned and observing stays false, so a later
		// add_path tries the scan again.
		if (!RuntimePermissions.checkAccessStoragePermission(this)) {
			return;
		}
		DebugLog.loge("startFileObserve");

		// Set before the walk, so a nested start request during it returns at once.
		observing = true;
		if (observers == null) {
			observers = new HashMap<String, FileObserver>();
		}
		
		String sdcardPath = FileOperations.getExternalSdCardPath(this);

		String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Stack of directories still to visit, seeded with the storage root and the SD card path
		// if one is found.
		Stack<String> paths = new Stack<String>();
		paths.push(rootPath);
		if (sdcardPath != null) {
			paths.push(sdcardPath);
		}

		// Collects excluded folders; they are never pushed, so neither they nor anything under
		// them gets an observer.
		List<String> treePaths = new ArrayList<String>();

		do {
			String dirPath = paths.pop();
			
			if(dirPath.endsWith("Screenshot")) {
				DebugLog.logd("Track Screenshot Vivo6.0.1!");
			}
			
			// Every popped directory gets an observer, but watching begins only after the whole
			// walk, in the loop below.
			observers.put(dirPath, new DirectoryObserver(this, dirPath));
			File dirFile = new File(dirPath);

			try {
				// listFiles returns null for an unreadable folder; the folder keeps its observer
				// but its children are not visited.
				if (dirFile.listFiles() != null) {
					for (File fileIn : dirFile.listFiles()) {
						String filePath = fileIn.getAbsolutePath();
						if (!filePath.contains(hiddenPathMarker)) {
							if (fileIn.isDirectory() && FileUtils.isValidFolder(fileIn)) {
								if (treePaths.contains(filePath) || FileUtils.isExcludedFolder(fileIn)) {
									treePaths.add(filePath);
								} else {
									paths.push(filePath);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// A failure on one folder is logged and the walk goes on with the rest of the
				// stack.
				DebugLog.loge(e);
			}

		} while (!paths.isEmpty());

		for (FileObserver observer : observers.values()) {
			observer.startWatching();
		}
	}

	private synchronized void stopFileObserving() {
		DebugLog.loge("stopObserve");
		observing = false;
		if (observers != null) {
			for (FileObserver observer : observers.values()) {
				observer.stopWatching();
			}
			observers.clear();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopFileObserving();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Does nothing on Android 8.0 (O) and later, where the platform restricts starting background
	 * services.
	 */
	public static void startObserverService(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			Intent service = new Intent(context, ObserverService.class);
			service.setAction("com.free.filemanager.start_observe");
			context.startService(service);
		}
	}
}
