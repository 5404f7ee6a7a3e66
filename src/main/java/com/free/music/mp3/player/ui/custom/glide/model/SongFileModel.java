/*
 * Wraps a song file path as a Glide model. Equality and hash code follow the path, so requests for
 * the same file match.
 */
package com.free.music.mp3.player.ui.custom.glide.model;

/**
 * Glide model for the cover embedded in a song file (loaded by SongFileCoverLoader).
 */
public class SongFileModel {
    public final String path;

    public SongFileModel(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        // A null path never equals anything, not even another model with a null path.
        return o instanceof SongFileModel && path != null && path.equals(((SongFileModel) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
