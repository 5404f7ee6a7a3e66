/*
 * Builds Glide requests for a song's artwork. RequestParams gathers the Glide manager, the song
 * and a thumbnail flag, and Request turns them into a bitmap request. load picks whether the image
 * comes from the song's file path or from its album key.
 */
package com.free.music.mp3.player.pservices.imaging;

import android.graphics.Bitmap;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.free.music.mp3.player.data.models.Song;
import com.free.music.mp3.player.mp3.mp3playerpro.R;
import com.free.music.mp3.player.pservices.util.AlbumCacheKey;
import com.free.music.mp3.player.ui.custom.glide.model.SongFileModel;

public class SongImageLoader {

	/**
	 * NONE keeps these images out of Glide's disk cache, so only the memory cache applies.
	 */
	public static final DiskCacheStrategy defaultStrategy = DiskCacheStrategy.NONE;

	public static DrawableTypeRequest load(RequestManager glide, Song song, boolean isThumbnail) {
		if(isThumbnail){
			return glide.load(new SongFileModel(song.data));
		}

		return glide.load(AlbumCacheKey.forAlbum(song.albumId));
	}

	public static Key signatureFor(Song song) {
		// Only dateModified varies per song here, so cached images for a song are reused until its
		// file date changes.
		return new MediaStoreSignature("", song.dateModified, 0);
	}

	public static class RequestParams {

		final RequestManager glide;
		final Song song;
		boolean thumbnail;

		private RequestParams(RequestManager glide, Song song) {
			this.glide = glide;
			this.song = song;
		}

		public static RequestParams of(RequestManager glide, Song song) {
			return new RequestParams(glide, song);
		}

		public RequestParams setThumbnail(boolean thumbnail) {
			this.thumbnail = thumbnail;
			return this;
		}
		public Request build() {
			return new Request(this);
		}

	}

	public static class Request {

		private final RequestParams params;

		public Request(RequestParams params) {
			this.params = params;
		}

		public BitmapRequestBuilder<?, Bitmap> build() {
			// Every request is decoded at 400x400 and falls back to ic_img_song_default when
			// loading fails.
			return load(params.glide, params.song, params.thumbnail)
					.asBitmap()
					.diskCacheStrategy(defaultStrategy)
					.override(400, 400)
					.error(R.drawable.ic_img_song_default)
					.animate(android.R.anim.fade_in)
					.signature(signatureFor(params.song));
		}
	}
}
