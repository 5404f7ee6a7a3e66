/*
 * Stand-in for Android's media provider (authority "media"), which Robolectric lacks: its audio
 * table (MediaStore.Audio.Media) over the audio files under external storage, with title, artist,
 * album, track, year and duration read from each file by jaudiotagger. Like the device's media
 * scanner it skips hidden folders and folders holding ".nomedia". Every query first brings the
 * table in line with the files on disk; ids stay with their file. Compiled with the tests only.
 */
package com.free.music.mp3.player.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreAudioProvider extends ContentProvider {
    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "m4a", "aac", "ogg", "oga",
            "opus", "flac", "wav", "wma", "amr", "mid", "midi", "aif", "aiff");

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Any volume name matches, so internal and external URIs read the same table; on a device
        // the internal volume holds only the system's own sounds.
        matcher.addURI(MediaStore.AUTHORITY, "*/audio/media", AUDIO);
        matcher.addURI(MediaStore.AUTHORITY, "*/audio/media/#", AUDIO_ID);
        db = SQLiteDatabase.create(null);
        // The table lives in memory, unlike the device's lasting database, and is_music is 1 for
        // every file, while the device's scanner sets it to 0 for files in its ringtone,
        // notification and alarm folders.
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                + " _size INTEGER, mime_type TEXT, title TEXT, track INTEGER, year INTEGER, duration INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, album TEXT, album_id INTEGER, artist TEXT,"
                + " artist_id INTEGER, is_music INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE)");
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        int match = matcher.match(uri);
        if (match != AUDIO && match != AUDIO_ID) {
            return null;
        }
        sync();
        Cursor cursor = db.query("audio", projection, where(uri, match, selection), args(uri, match, selectionArgs),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public synchronized String getType(Uri uri) {
        if (matcher.match(uri) != AUDIO_ID) {
            return "vnd.android.cursor.dir/audio";
        }
        // as on the device, a row's type is its file's MIME type (RingtoneManager checks it)
        try (Cursor cursor = db.query("audio", new String[]{"mime_type"}, "_id=?", args(uri, AUDIO_ID, null), null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Rows come from the files alone: the app never inserts or updates them. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert always throws here, as does update below; the device's media provider accepts
        // both.
        throw new UnsupportedOperationException("insert " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update " + uri);
    }

    /**
     * As on the device, deleting a row deletes its file.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = matcher.match(uri);
        if (match != AUDIO && match != AUDIO_ID) {
            return 0;
        }
        String where = where(uri, match, selection);
        String[] args = args(uri, match, selectionArgs);
        try (Cursor cursor = db.query("audio", new String[]{"_data"}, where, args, null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        int count = db.delete("audio", where, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static String where(Uri uri, int match, String selection) {
        if (match != AUDIO_ID) {
            return selection;
        }
        return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, int match, String[] selectionArgs) {
        if (match != AUDIO_ID) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(ContentUris.parseId(uri)));
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    /**
     * Drops rows whose file is gone and (re)reads every new or changed audio file.
     */
    private void sync() {
        Map<String, Long> known = new HashMap<>();
        try (Cursor cursor = db.query("audio", new String[]{"_data", "date_modified"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                known.put(cursor.getString(0), cursor.getLong(1));
            }
        }
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), files);
        List<String> present = new ArrayList<>();
        for (File file : files) {
            present.add(file.getAbsolutePath());
            Long modified = known.get(file.getAbsolutePath());
            if (modified == null || modified != file.lastModified() / 1000) {
                save(file);
            }
        }
        for (String path : known.keySet()) {
            if (!present.contains(path)) {
                db.delete("audio", "_data=?", new String[]{path});
            }
        }
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, files);
            } else if (AUDIO_EXTENSIONS.contains(extension(child.getName()))) {
                files.add(child);
            }
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private void save(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String title = dot > 0 ? name.substring(0, dot) : name;
        String artist = MediaStore.UNKNOWN_STRING;
        String album = file.getParentFile().getName();
        int track = 0;
        int year = 0;
        long duration = 0;
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            duration = Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000);
            Tag tag = audioFile.getTag();
            if (tag != null) {
                title = orElse(tag.getFirst(FieldKey.TITLE), title);
                artist = orElse(tag.getFirst(FieldKey.ARTIST), artist);
                album = orElse(tag.getFirst(FieldKey.ALBUM), album);
                // Only the track tag's leading number is kept; the device's track column also
                // carries the disc number in the thousands, so disc 2 track 3 is 2003.
                track = leadingNumber(tag.getFirst(FieldKey.TRACK));
                year = leadingNumber(tag.getFirst(FieldKey.YEAR));
            }
        } catch (Exception e) {
            // unreadable audio: listed with its file name, as the device does
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("_size", file.length());
        // Other types are audio/ plus the extension, such as audio/m4a, whereas the device reports
        // its own MIME names, such as audio/mp4 for m4a.
        values.put("mime_type", "mp3".equals(extension(name)) ? "audio/mpeg" : "audio/" + extension(name));
        values.put("title", title);
        values.put("track", track);
        values.put("year", year);
        values.put("duration", duration);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("album", album);
        values.put("album_id", keyId("albums", "album", album));
        values.put("artist", artist);
        values.put("artist_id", keyId("artists", "artist", artist));
        if (db.update("audio", values, "_data=?", new String[]{file.getAbsolutePath()}) == 0) {
            values.put("date_added", System.currentTimeMillis() / 1000);
            db.insert("audio", null, values);
        }
    }

    private long keyId(String table, String column, String value) {
        try (Cursor cursor = db.query(table, new String[]{"_id"}, column + "=?", new String[]{value}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put(column, value);
        return db.insert(table, null, values);
    }

    private static String orElse(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    /** "3/12" gives 3, "1999-05-01" gives 1999, anything else 0. */
    private static int leadingNumber(String value) {
        int end = 0;
        while (value != null && end < value.length() && Character.isDigit(value.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(value.substring(0, end));
    }
}
