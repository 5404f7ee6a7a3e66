/*
 * Glide stream loader for album covers. For each AlbumCacheKey it returns a fetcher that opens the
 * album-art content URI for the key's album id, gives the stream to Glide, and closes it in
 * cleanup. The fetcher's id, built only from the album id, is the key Glide caches the result
 * under.
 */
package com.free.music.mp3.player.ui.custom.glide.loader;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.free.music.mp3.player.pservices.util.AlbumCacheKey;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an album's cover art from the MediaStore album-art provider.
 */
public class AlbumCoverLoader implements StreamModelLoader<AlbumCacheKey> {
    private final Context context;

    public AlbumCoverLoader(Context context) {
        // Keeps the application context, so the loader does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final AlbumCacheKey model, int width, int height) {
        return new DataFetcher<InputStream>() {
            private InputStream stream;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                // The album id is appended as the last path segment of the album-art URI.
                Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), model.albumId);
                stream = context.getContentResolver().openInputStream(uri);
                // A null stream is turned into an exception, so Glide reports a failed load
                // instead of decoding nothing.
                if (stream == null) {
                    throw new FileNotFoundException("No cover for album " + model.albumId);
                }
                return stream;
            }

            @Override
            public void cleanup() {
                // cleanup closes the stream opened in loadData. Close errors are swallowed because
                // nothing more can be done with the stream.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            @Override
            public String getId() {
                // The id depends only on albumId, so two keys for the same album share one cached
                // image.
                return "album:" + model.albumId;
            }

            @Override
            public void cancel() {
            }
        };
    }

    /**
     * Glide calls build to get a loader. The factory holds no state, so teardown has nothing to
     * do.
     */
    public static class Factory implements ModelLoaderFactory<AlbumCacheKey, InputStream> {
        @Override
        public ModelLoader<AlbumCacheKey, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new AlbumCoverLoader(context);
        }

        @Override
        public void teardown() {
        }
    }
}
