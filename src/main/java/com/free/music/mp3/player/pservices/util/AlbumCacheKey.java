/*
 * Value-type key for one album, compared by albumId alone.
 */
package com.free.music.mp3.player.pservices.util;

/**
 * Glide model for an album's cover art: one key per album, so every song of the album shares the
 * loaded image (loaded by AlbumCoverLoader).
 */
public class AlbumCacheKey {
    public final long albumId;

    private AlbumCacheKey(long albumId) {
        this.albumId = albumId;
    }

    public static AlbumCacheKey forAlbum(long albumId) {
        return new AlbumCacheKey(albumId);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AlbumCacheKey && ((AlbumCacheKey) o).albumId == albumId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does. Equal ids always give
        // equal hashes; for example, id 5 gives 5.
        return (int) (albumId ^ (albumId >>> 32));
    }
}
