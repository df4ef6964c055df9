// Stand-in for the phone's media store provider (authority "media"): images and video tables kept in SQLite.
package com.solritor.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * A ContentProvider registered under MediaStore.AUTHORITY that keeps two tables, images and video,
 * each with _id, _data, mime_type and date_added columns. table() picks the table for each call.
 */
public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    /**
     * Registers the provider with the host, as the phone has it.
     */
    public static void install() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * What the media scanner does for a new file: a row with its path, type and time.
     */
    public static void scan(File file, String mime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // DATE_ADDED is stored in seconds: a lastModified of 1,700,500 ms becomes 1700.
        values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        // Any MIME type starting with "video/" goes to the video table, and every other type goes
        // to images.
        App.app().getContentResolver().insert(mime.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        // SQLiteDatabase.create(null) makes an in-memory database, so the rows last only as long
        // as this provider instance.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, date_added INTEGER)");
        }
        return true;
    }

    /**
     * content://media/external/images/media and content://media/external/video/media.
     */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns the new row id, or -1 on failure, and that value is appended to the
        // URI as its id.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
