/*
 * Glide module that adds two model types. A SongFileModel becomes a stream through the file's
 * embedded picture, and an AlbumCacheKey becomes one through the album-art provider. applyOptions
 * leaves the builder unchanged.
 */
package com.free.music.mp3.player.ui.custom.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.free.music.mp3.player.pservices.util.AlbumCacheKey;
import com.free.music.mp3.player.ui.custom.glide.loader.AlbumCoverLoader;
import com.free.music.mp3.player.ui.custom.glide.loader.SongFileCoverLoader;
import com.free.music.mp3.player.ui.custom.glide.model.SongFileModel;

import java.io.InputStream;

/**
 * Registers the cover loaders (manifest meta-data "GlideModule").
 */
public class CoverGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // Each registration maps a model class to a factory that yields an InputStream, which
        // Glide then decodes as an image.
        glide.register(SongFileModel.class, InputStream.class, new SongFileCoverLoader.Factory());
        glide.register(AlbumCacheKey.class, InputStream.class, new AlbumCoverLoader.Factory());
    }
}
