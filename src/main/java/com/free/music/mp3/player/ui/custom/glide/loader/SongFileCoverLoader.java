/*
 * Glide stream loader for covers stored inside audio files. The fetcher reads the file's tag with
 * jaudiotagger, takes the first picture and wraps its bytes in an in-memory stream. A file with no
 * tag or no picture fails the load with FileNotFoundException.
 */
package com.free.music.mp3.player.ui.custom.glide.loader;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.free.music.mp3.player.ui.custom.glide.model.SongFileModel;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Loads the picture embedded in a song file's tag.
 */
public class SongFileCoverLoader implements StreamModelLoader<SongFileModel> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final SongFileModel model, int width, int height) {
        return new DataFetcher<InputStream>() {
            @Override
            public InputStream loadData(Priority priority) throws Exception {
                // AudioFileIO.read parses the file at the path; an unsupported or unreadable file
                // throws, and Glide treats that as a failed load.
                Tag tag = AudioFileIO.read(new File(model.path)).getTag();
                Artwork artwork = tag == null ? null : tag.getFirstArtwork();
                if (artwork == null || artwork.getBinaryData() == null) {
                    throw new FileNotFoundException("No embedded cover in " + model.path);
                }
                // The bytes are already in memory, so cleanup has nothing to close and cancel has
                // no work to stop.
                return new ByteArrayInputStream(artwork.getBinaryData());
            }

            @Override
            public void cleanup() {
            }

            @Override
            public String getId() {
                // The cache id depends only on the path, matching SongFileModel's equality.
                return "file:" + model.path;
            }

            @Override
            public void cancel() {
            }
        };
    }

    public static class Factory implements ModelLoaderFactory<SongFileModel, InputStream> {
        @Override
        public ModelLoader<SongFileModel, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new SongFileCoverLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
