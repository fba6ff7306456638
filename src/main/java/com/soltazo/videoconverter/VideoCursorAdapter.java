/*
 * Binds media-store video cursor rows into a caller-supplied row layout. It reads the display
 * name, byte size and duration columns by name, then formats the size and the millisecond duration
 * for display.
 */
package com.soltazo.videoconverter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import net.video.trimmer.util.TimeUtils;
import net.video.trimmer.util.Utils;

/**
 * Shows each media-store video row with its name, size and duration.
 */
public class VideoCursorAdapter extends ResourceCursorAdapter {

	public VideoCursorAdapter(Context context, VideoActivity activity, int layout, Cursor cursor) {
		// Flags 0 sets neither auto-requery nor a content observer, so the adapter never refreshes
		// by itself; the caller must swap in a new cursor to change the rows.
		super(context, layout, cursor, 0);
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException if the cursor's projection lacks any
	 * of the three columns. For example, a 30000 ms duration shows as "00:00:30".
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.video_name)).setText(
				cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
		((TextView) view.findViewById(R.id.video_size)).setText(Utils.getFileSizeInFormat(
				cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))));
		((TextView) view.findViewById(R.id.video_duration)).setText(TimeUtils.toFormattedTime(
				cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))));
	}
}
