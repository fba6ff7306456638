/*
 * Tests call register once and then add rows, whose ids SQLite assigns counting up from 1. A query
 * runs the caller's own selection, except when the URI ends in a numeric id, in which case it
 * matches that id instead. Type lookups, inserts, deletes and updates through the provider return
 * null or 0 and change nothing.
 */
package com.soltazo.videoconverter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Video.Media;

import org.robolectric.Robolectric;

/**
 * Stands in for the device's media store (authority "media") in tests: its video rows live in an
 * in-memory SQLite table that answers the app's own projection, selection, arguments and order.
 */
public class MediaStoreProvider extends ContentProvider {
	private SQLiteDatabase db;

	static MediaStoreProvider register() {
		return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	@Override
	public boolean onCreate() {
		// A null path opens an in-memory database, so each registered provider starts with an
		// empty table.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE video (" + Media._ID + " INTEGER PRIMARY KEY, " + Media.DATA + " TEXT, "
				+ Media.DISPLAY_NAME + " TEXT, " + Media.SIZE + " INTEGER, " + Media.DURATION + " INTEGER, "
				+ Media.DATE_ADDED + " INTEGER, " + Media.DATE_TAKEN + " INTEGER)");
		return true;
	}

	/** Adds a video row and returns its content URI. */
	Uri add(String path, long size, int durationMs, long dateTaken) {
		ContentValues row = new ContentValues();
		row.put(Media.DATA, path);
		// The display name is the text after the last slash, e.g. "a.mp4" for
		// "/sdcard/DCIM/a.mp4"; a path with no slash gives -1 + 1 = 0 and is kept whole.
		row.put(Media.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
		row.put(Media.SIZE, size);
		row.put(Media.DURATION, durationMs);
		// DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, so a dateTaken of 2000
		// gives a DATE_ADDED of 2.
		row.put(Media.DATE_ADDED, dateTaken / 1000);
		row.put(Media.DATE_TAKEN, dateTaken);
		// insert returns the new row id, so the first row gives a URI ending in "/1"; a failed
		// insert returns -1, which becomes "/-1".
		return Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(db.insert("video", null, row)));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String id = uri.getLastPathSegment();
		// A URI ending in digits asks for a single row, and the caller's selection and arguments
		// are replaced rather than combined. The table URI ends in "media", so it keeps the
		// caller's selection.
		if (id.matches("\\d+")) {
			selection = Media._ID + " = ?";
			args = new String[] { id };
		}
		return db.query("video", projection, selection, args, null, null, order);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
