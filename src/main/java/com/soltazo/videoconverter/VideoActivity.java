/*
 * Lists device videos longer than ten seconds from the media store, filtered by the search box and
 * sorted by the order chosen from the menu, and passes the tapped video's file path to
 * VideoConverterActivity. Each filter change or sort choice runs RetreiveVideoList, which queries
 * into the shared videocursor field in the background and then builds a VideoCursorAdapter and
 * shows the list view on the UI thread. A tap may first show an interstitial ad and opens the
 * converter only after it closes. Back also goes to the converter screen rather than just closing.
 * onCreate also creates the saved output folder when it is missing.
 */
package com.soltazo.videoconverter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdListener;

import java.io.File;

import net.video.trimmer.util.PMSharedPrefUtil;

public class VideoActivity extends BaseActivity implements TextWatcher {

	ListView videolistview;
	GridView videolist;
	Cursor videocursor;
	ListAdapter resourceCursorAdapter;
	ProgressDialog mProgressDialog;

	private TextView mFilter;
	/**
	 * Newest-taken first by default; sortBy replaces this, and every later query uses the new
	 * value.
	 */
	private String mOrderBy = MediaStore.Video.Media.DATE_TAKEN+" DESC";

	/**
	 * Projection for every query; the click handler reads DATA and DURATION from rows built with
	 * it.
	 */
	final String[] parameters = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
			MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
			MediaStore.Video.Media.DATE_ADDED, };

	/**
	 * Closes the cursor from the most recent query, if any.
	 */
	@Override protected void onDestroy() {

		if (videocursor != null) {
			videocursor.close();
			videocursor = null;
		}

		super.onDestroy();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.main);

		mFilter = (TextView) findViewById(R.id.search_filter);
		if (mFilter != null) {
			mFilter.addTextChangedListener(this);
		}

		// The folder comes from the saved "folder" setting, with PMSharedPrefUtil.DEFAULT_PATH as
		// the fallback; mkdirs also creates missing parent folders.
		String path = PMSharedPrefUtil.getSetting(getApplicationContext(), "folder",
				PMSharedPrefUtil.DEFAULT_PATH);
		if (!new File(path).exists())
			new File(path).mkdirs();

		actionBar.setTitle("Video List");
		// The first load uses the search box's current text, normally empty, which lists every
		// video past the duration limit.
		new RetreiveVideoList().execute(mFilter.getText().toString());
	}

	/**
	 * With filter "cat", the selection is "DISPLAY_NAME LIKE ? and duration>10000" with the
	 * argument "%cat%", a substring match. Without a filter, only the duration clause remains.
	 * Media store durations are in milliseconds, so only videos longer than ten seconds are
	 * listed. Passing the filter as an argument keeps quotes in it out of the SQL text.
	 */
	private Cursor createCursor(String filter, String order) {

		final StringBuilder where = new StringBuilder();
		String[] whereArgs = null;
		if (filter != null && filter.length() > 0) {
			where.append(MediaStore.Video.Media.DISPLAY_NAME + " LIKE ? and ");
			whereArgs = new String[] { "%" + filter + "%" };
		}
		where.append(MediaStore.Video.Media.DURATION).append(">10000");

		Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, parameters, where.toString(), whereArgs,
				order);

		Log.i("Ringdroid", cursor.getCount() + " contacts");
		return cursor;
	}

	/*
	 * Click event of the items in Listview
	 */
	private AdapterView.OnItemClickListener videogridlistener = new AdapterView.OnItemClickListener() {

		@Override public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
			// If an ad is ready it is shown first, and navigation waits for onAdClosed, which also
			// calls createInterstitial; otherwise navigation happens at once. Both branches open
			// the converter with the same steps.
			if (interstitial.isLoaded()) {

				interstitial.show();

				interstitial.setAdListener(new AdListener() {
					@Override public void onAdClosed() {

						createInterstitial();

						Cursor cursor = (Cursor) parent.getItemAtPosition(position);

						// Open the selected video in the converter screen
						cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
						int dataindex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
						String filename = cursor.getString(dataindex);
						Intent intentVideoConversion = new Intent(VideoActivity.this, VideoConverterActivity.class);
						intentVideoConversion.putExtra("vfname", filename);
						// If a VideoConverterActivity is already in the task, the activities above
						// it are cleared; this list then finishes as well.
						intentVideoConversion.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentVideoConversion);

						finish();

					}
				});
			} else {

				Cursor cursor = (Cursor) parent.getItemAtPosition(position);

				// Open the selected video in the converter screen
				cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				int dataindex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				String filename = cursor.getString(dataindex);
				Intent intentVideoConversion = new Intent(VideoActivity.this, VideoConverterActivity.class);
				intentVideoConversion.putExtra("vfname", filename);
				intentVideoConversion.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentVideoConversion);

				finish();

			}

		}

	};

	/**
	 * Forces portrait, shows the list and hides the grid; this is the view that onPostExecute
	 * uses.
	 */
	private void showListview() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		videolistview.setVisibility(View.VISIBLE);
		videolist.setVisibility(View.GONE);

		// With no rows the empty adapter replaces the previous one, and the no-video view is shown
		// instead.
		if (resourceCursorAdapter.getCount() == 0) {
			videolistview.setEmptyView(findViewById(R.id.no_video));
			videolistview.setAdapter(resourceCursorAdapter);

		} else {

			videolistview.setAdapter(resourceCursorAdapter);
			videolistview.setOnItemClickListener(videogridlistener);

		}
	}

	/**
	 * Landscape grid variant that uses the same adapter and click handler.
	 */
	private void showGalleryview() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		videolist.setVisibility(View.VISIBLE);
		videolistview.setVisibility(View.GONE);

		videolist.setAdapter(resourceCursorAdapter);
		videolist.setOnItemClickListener(videogridlistener);
	}

	@Override public void afterTextChanged(Editable arg0) {

	}

	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Each text change starts a new query task, and each task shows its own progress dialog.
	 */
	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
		String filterStr = mFilter.getText().toString();
		new RetreiveVideoList().execute(filterStr);
	}

	class RetreiveVideoList extends AsyncTask<String, Void, String> {

		@Override protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(VideoActivity.this, "Video Searching...", "Please Wait", true, false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override public void onCancel(DialogInterface arg0) {
					cancel(true);
				}
			});
		}

		@Override protected String doInBackground(String... urls) {
			// Runs off the UI thread and writes the shared videocursor field, which onPostExecute
			// reads after this returns.
			videocursor = createCursor(urls[0], mOrderBy);
			return null;
		}

		@Override protected void onPostExecute(String feed) {

			mProgressDialog.cancel();
			videolist = (GridView) findViewById(R.id.PhoneVideoList);
			videolistview = (ListView) findViewById(R.id.PhoneVideoListview);

			// A new adapter is built for every query and replaces the previous one.
			resourceCursorAdapter = new VideoCursorAdapter(VideoActivity.this, VideoActivity.this, R.layout.video_preview, videocursor);

			showListview();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.video_base, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home behaves like back, which opens the converter screen.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else if(item.getItemId() == R.id.action_sort){
			sortBy();
		}
		return true;
	}

	private void sortBy(){

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(android.R.drawable.ic_menu_sort_by_size);
		builderSingle.setTitle("Sort By");

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);

		String[] sortOrders = getResources().getStringArray(R.array.sort_list);
		for(String item: sortOrders){
			arrayAdapter.add(item);
		}

		builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				// which is the row index in the sort-list string array; rows 0 to 7 map to name,
				// size, duration and date taken, each ascending then descending. An index outside
				// 0 to 7 keeps the previous order, and the query reruns with the current filter
				// either way.
				switch(which){
					case 0:
						mOrderBy = MediaStore.Video.Media.DISPLAY_NAME+ " ASC";
						break;
					case 1:
						mOrderBy = MediaStore.Video.Media.DISPLAY_NAME + " DESC";
						break;
					case 2:
						mOrderBy = MediaStore.Video.Media.SIZE + " ASC";
						break;
					case 3:
						mOrderBy = MediaStore.Video.Media.SIZE + " DESC";
						break;
					case 4:
						mOrderBy = MediaStore.Video.Media.DURATION + " ASC";
						break;
					case 5:
						mOrderBy = MediaStore.Video.Media.DURATION + " DESC";
						break;
					case 6:
						mOrderBy = MediaStore.Video.Media.DATE_TAKEN+" ASC";
						break;
					case 7:
						mOrderBy = MediaStore.Video.Media.DATE_TAKEN+" DESC";
						break;
				}
				String filterStr = mFilter.getText().toString();
				new RetreiveVideoList().execute(filterStr);
			}
		});
		builderSingle.show();
	}

	/**
	 * Back reopens the converter, clearing activities above it, and then closes this list.
	 */
	@Override public void onBackPressed() {
		Intent intentVideoConversion = new Intent(VideoActivity.this, VideoConverterActivity.class);
		intentVideoConversion.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentVideoConversion);

		this.finish();
	}

}
