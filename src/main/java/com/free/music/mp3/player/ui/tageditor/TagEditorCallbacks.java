/*
 * Holds the result listener that TagEditorTask calls on the main thread once writing ends.
 */
package com.free.music.mp3.player.ui.tageditor;

/**
 * Callbacks of TagEditorTask.
 */
public class TagEditorCallbacks {

    public interface TagEditorListener {
        void onSuccess();

        void onFailure();
    }
}
