/*
 * Lets the user pick a video, plays it in a VideoView and converts it to another container format
 * chosen from a list, handing the work to ScreenCaptureLibrary and getting the outcome back
 * through the onImageRenderingNotify callbacks. A source path comes either from the "vfname" extra
 * in onCreate or from the gallery chooser in onActivityResult, and both routes go through init.
 * init resets the info and convert controls, reads the resolution and starts playback. The format
 * and convert buttons stay disabled until the player reports it is prepared. When conversion
 * completes, the result screen receives both the source path and the output path, after an
 * interstitial ad when one is loaded. Incoming or answered calls pause playback.
 */
package com.soltazo.videoconverter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdListener;
import com.rendering.engin.ScreenCaptureLibrary;
import com.rendering.engin.onImageRenderingNotify;

import net.video.trimmer.util.PMSharedPrefUtil;
import net.video.trimmer.util.TimeUtils;
import net.video.trimmer.util.Utils;

import java.io.IOException;

public class VideoConverterActivity extends BaseActivity implements onImageRenderingNotify{

	VideoView mVideoView;
	/**
	 * Seek position applied at each start of playback; nothing in this class changes it from 0, so
	 * playback starts at the beginning.
	 */
	int videoDuration=0;
	/**
	 * Holds "widthxheight" text from getVideoHeightWidth, shown in the info dialog; it is "" when
	 * the metadata gives no numbers.
	 */
	String resulationV="";
	/**
	 * Path of the current source, set from the "vfname" extra or the gallery pick; it can become
	 * null when getRealPathFromURI finds no path, and init then returns the user to VideoActivity.
	 */
	String selectedPath="";
	TelephonyManager telephonyManager;
	/**
	 * Set to the source extension each time the format dialog opens and to the picked entry on
	 * selection; Reset writes it back onto the format button.
	 */
	String strName;
	/**
	 * Pauses playback when a call rings or is answered (off-hook); the idle state does nothing, so
	 * playback is not resumed after the call ends.
	 */
	PhoneStateListener phoneStateListener=new PhoneStateListener(){

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state){
				case TelephonyManager.CALL_STATE_OFFHOOK:
					
					if (mVideoView.isPlaying()){
	                    mVideoView.pause();
	                }
		                break; //Call Is answerd
		
		            case TelephonyManager.CALL_STATE_RINGING:
		            	if(mVideoView.isPlaying()){
		            		mVideoView.pause();
		            	}
		                break; // Call is ringing
		
		            case TelephonyManager.CALL_STATE_IDLE:
		                
		                  break;// Call is ended
		        }
			   
			   super.onCallStateChanged(state, incomingNumber);
		}
		
		
	};
	
	
	
	/**
	 * Back closes this screen directly rather than running the default back handling.
	 */
	@Override
	    public void onBackPressed() {
	        finish();
	    }
	 
	 @Override
	    protected void onDestroy() {
		 if(telephonyManager!=null){
			  // Unregisters with LISTEN_NONE so the telephony service stops calling into this
			  // destroyed activity's VideoView.
			  telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		  }
	        super.onDestroy();
	        
	    }
	
	  private void openVideoGallery(){
		  
		  
		  Intent intent = new Intent();
			intent.setType("video/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
	        startActivityForResult(Intent.createChooser(intent, "Select Video"),1000);
		  
	  }
	  
	  @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // A major permission still denied closes the screen. Of the other requests only the
	        // gallery one (code 1000 from openVideoGallery) is handled; a cancelled pick leaves
	        // the current video in place.
	        if (requestCode == PermissionDialogActivity.TAG_REQUEST_CODE && resultCode == RESULT_CANCELED) {
	            finish();
	        }
	        if (resultCode == RESULT_OK) {
	            if (requestCode == 1000) { 
	            		 
	            	// If reading or resolving the picked URI throws (for example when data is
	            	// null), the user is sent to VideoActivity and this screen closes before init
	            	// runs.
	            	try {
	            		  Uri currImageURI = data.getData();
	              		selectedPath =  getRealPathFromURI(currImageURI);
		        		    
					} catch (Exception e) {
						startActivity(new Intent(getApplicationContext(),VideoActivity.class));
						finish();
						return;
					}
	            	init(selectedPath);
	            	
	            }
	        }
	    }
		
		
	/**
	 * Binds the screen to a new source; the info click is cleared and both conversion controls are
	 * disabled, so none of them acts on the old or an unprepared video until startVideoPlayer's
	 * onPrepared turns them back on.
	 */
	private void init(final String path){
		
		// Tests the field rather than the argument; both callers pass selectedPath itself, so the
		// two are the same value.
		if(selectedPath==null){
			startActivity(new Intent(getApplicationContext(),VideoActivity.class));
			finish();
			return;
		}
		
		   
	    	findViewById(R.id.info).setOnClickListener(null);
	    	resulationV=getVideoHeightWidth(path);
	    	
	    	// The format button starts out showing the source's own extension, which the convert
	    	// click later appends to the output name.
	    	setFormat("."+Utils.getFileExt(path));
    		findViewById(R.id.convert_type).setEnabled(false);
    		findViewById(R.id.convert).setEnabled(false);
        	startVideoPlayer(path);
        	
        	findViewById(R.id.convert_type).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The source extension is passed so showFormats can leave that format out of
					// the list; playback pauses while the dialog is open.
					showFormats("."+Utils.getFileExt(path));
					mVideoView.pause();
					
				}
			});
        	
        	
        	// Worked example: source "/sdcard/clip.mp4" with the format button reading ".avi"
        	// gives the output name "clip.avi"; this activity is passed as both Context and notify
        	// target, so OnComplete or OnError arrive here.
        	findViewById(R.id.convert).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					   
					  // The output name is the source file name with its trailing "."+extension
					  // removed, followed by the trimmed text of the format button.
					  new ScreenCaptureLibrary(VideoConverterActivity.this, 
							path, "", 
	        				Utils.getFileName(path).replaceAll("\\."+Utils.getFileExt(path)+"$", "")+
	        				((Button)findViewById(R.id.convert_type)).getText().toString().trim(),
	        				4, mVideoView.getDuration(),VideoConverterActivity.this, 0);
					  mVideoView.pause();

				}
			});
        	
        	
        	
        	((Spinner)findViewById(R.id.resulation)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {
					
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
        		
			});
	    	
        	
	}
	
	// Whether the source video width reaches the selected resolution (e.g. "720P")
	private boolean setResulation(String selected, int pos){
		// Example: resulationV "1280x720" and selected "720P" compare 1280 with 720 and give true;
		// an empty resulationV makes parseInt throw NumberFormatException.
		int width=Integer.parseInt(resulationV.split("x")[0].trim());
		return width>=Integer.parseInt(selected.replaceAll("P", "").trim());
	}
	
	  @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// The items of R.menu.convert are dispatched in onOptionsItemSelected.
			getSupportMenuInflater().inflate(R.menu.convert, menu);
			return true;
		}
		
	
		/**
		 * Returns "widthxheight", e.g. "1920x1080", or "" if the file reports no width or height.
		 */
		private String getVideoHeightWidth(String path) {
			MediaMetadataRetriever mdr = new MediaMetadataRetriever();
			try {
				mdr.setDataSource(path);
				// extractMetadata yields null for a missing key, and parseInt(null) throws
				// NumberFormatException, which the catch turns into ""; exceptions from
				// setDataSource are not caught and reach the caller.
				int height =Integer.parseInt(mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) );  
				int width = Integer.parseInt(mdr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) ) ;

				return width+"x"+height;
			} catch (NumberFormatException e) {
				return "";
			} finally {
				try {
					// Runs on both the success and the "" paths so the retriever is always
					// released; release is declared to throw IOException here, hence the inner
					// catch.
					mdr.release();
				} catch (IOException e) {
				}
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			
			if(item.getItemId()==android.R.id.home){
				// The home icon, shown as an add icon by onCreate, opens the gallery chooser to
				// replace the current video.
				openVideoGallery();
			}else if(item.getItemId()==R.id.action_convert){
				
				// Runs the same handler as the on-screen convert button.
				findViewById(R.id.convert).performClick();
				
			}else if(item.getItemId()==R.id.action_video_list){
				
				// The interstitial comes from BaseActivity; when it is loaded, VideoList opens
				// only after the ad is closed, and a new ad is requested first, otherwise
				// VideoList opens at once.
				if(interstitial.isLoaded()){
		    		 interstitial.show();
		    		 interstitial.setAdListener(new AdListener(){

		    				@Override
		    				public void onAdClosed() {
		    					createInterstitial();
		    					Intent inst=new Intent(VideoConverterActivity.this, VideoList.class);
		    					startActivity(inst);
		    					
		    				}
		    			});
		    		
		    			 
		    	 }else{
		    		 Intent inst=new Intent(VideoConverterActivity.this, VideoList.class);
	    			 startActivity(inst);
		    	 }
				
				
			}else if(item.getItemId()==R.id.action_videos){
				Intent inst=new Intent(VideoConverterActivity.this, VideoActivity.class);
				startActivity(inst);
				finish();
			}else if(item.getItemId()==R.id.action_exit){
				finish();
			}else if(item.getItemId()==R.id.action_rate){
				
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getPackageName())));
				
			}
			return true;
		}
		
	private String getRealPathFromURI(Uri contentURI) {
	
		 // Resolves a content URI to a file path through its DATA column, reading only the first
		 // row; no row or no DATA column gives null. When the resolver returns no cursor, the URI's
		 // own path is used.
		 Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
		 String result;
	        if (cursor == null) { // No content provider data, use the URI path itself
	            result = contentURI.getPath();
	        } else { 
	            // Uses the MediaStore DATA column name from the image columns; the same column
	            // name is queried here for the picked video's row.
	            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA); 
	            result = cursor.moveToFirst() && idx != -1 ? cursor.getString(idx) : null;
	            cursor.close();
	        }
	        return result;
		  }

	/**
	 * Runs in order: layout and action bar, video view, the optional "vfname" path, the first-run
	 * license dialog, the storage permission request and finally the call-state listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setIcon(android.R.drawable.ic_menu_add);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setTitle("Select Video");
		init(R.layout.video_converter_layout);
		
		
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mVideoView.setMediaController(new MediaController(this));

		
		
		
		
		String path=getIntent().getStringExtra("vfname");
		if(path!=null){
			selectedPath=path;
			init(selectedPath);
		}
		
		
    	// "first" defaults to true, so the license dialog shows on every start until OK stores
    	// false.
    	if(PMSharedPrefUtil.getBooleanSetting(getApplicationContext(), "first", true)){
    		
    		LicenseDialog();
    	}
    	
    	
		// Storage access is asked for at each start; without READ_EXTERNAL_STORAGE the app closes.
		Intent permissions = new Intent(this, PermissionDialogActivity.class);
		permissions.putExtra(PermissionDialogActivity.TAG_PERMISSION, new String[] {
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE });
		permissions.putExtra(PermissionDialogActivity.TAG_MAJOR_PERMISSION,
				new String[] { Manifest.permission.READ_EXTERNAL_STORAGE });
		startActivityForResult(permissions, PermissionDialogActivity.TAG_REQUEST_CODE);

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if(telephonyManager!=null){
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		
	}
	

	
	
	 /**
	  * Shows a dialog that cannot be cancelled, with the HTML from R.string.license and clickable
	  * links; Cancel closes the activity, and OK records the license as accepted.
	  */
	 public void LicenseDialog(){
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("User License");
        
        TextView tv=new TextView(this);
        tv.setTextSize(18);
        tv.setPadding(15, 5, 5, 5);
        tv.setTextColor(Color.WHITE);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(Html.fromHtml(getString(R.string.license)));
        
        
        builder.setCancelable(false);
        
        
        
        builder.setView(tv);
       
        
        
		// Cancel is only offered while the license has not been accepted.
		if(PMSharedPrefUtil.getBooleanSetting(getApplicationContext(), "first", true)){
			builder.setNegativeButton("Cancel", new 
					
					 DialogInterface.OnClickListener() {
						 
						 public void onClick(DialogInterface dialog, int which){
				            	dialog.dismiss();
				            	finish();
				            }
	        });
		}
		
       
       
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which){
            	dialog.dismiss();
            	
            	if(PMSharedPrefUtil.getBooleanSetting(getApplicationContext(), "first", true)){
            		PMSharedPrefUtil.setSetting(getApplicationContext(), "first", false);
            	}
            	
            }
        });
        
       

        AlertDialog alert = builder.create();
        alert.show();  
       
    }
	
	  /**
	   * The button text is both what the user sees and the suffix the convert click appends to the
	   * output name, so changing it here changes the output file name.
	   */
	  private void setFormat(String format){
			((Button) findViewById(R.id.convert_type)).setText(format);
		    
			
		}
	
	private void startVideoPlayer(String path) {
		
		mVideoView.setVideoPath(path);
		mVideoView.requestFocus();
		// start and seekTo are called right after setVideoPath; VideoView applies them once the
		// player is ready.
		mVideoView.start();
		mVideoView.seekTo(videoDuration);
			
		
		
		 mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
             @Override
             public void onPrepared(MediaPlayer mp) {
            	 // Preparation is the point where the conversion controls and the info button
            	 // become usable for this source.
            	 findViewById(R.id.convert_type).setEnabled(true);
             	 findViewById(R.id.convert).setEnabled(true);
             	
             	 findViewById(R.id.info).setVisibility(View.VISIBLE);
             	 
             	 findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InfoDialog();
					}
				});
             }
         });
		
		// Returning true marks the error as handled, so VideoView shows no dialog of its own and
		// no completion callback follows; Error() shows this screen's message and closes it.
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Error();
					return true;
			}
		});
		
		
	}

	
	
	/**
	 * Fills the chooser from R.array.convert_list, skipping any entry whose text contains the
	 * source extension; for example, with ".mp4" every entry containing ".mp4" is left out.
	 */
	private void showFormats(String escapeFormat){
		
		strName=escapeFormat;
		
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setIcon(R.drawable.icon_small);
        builderSingle.setTitle("Select :-");
        
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice);
        
        
        String[] formats = getResources().getStringArray(R.array.convert_list);
        
        for(String s:formats){
        	
        	if(!s.contains(escapeFormat))
        	arrayAdapter.add(s);
        }
        
      
        builderSingle.setPositiveButton("Reset", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				setFormat(strName);
				dialog.dismiss();
			}
		});      
        
        builderSingle.setAdapter(arrayAdapter, 
        		new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                    // Picking an entry closes the dialog and puts that entry on the format button,
                    // ready for the next convert.
                    strName = arrayAdapter.getItem(which);
					setFormat(strName);
					
                   
                }
        });
        builderSingle.show();
    
		
	}

	
	
	
	/**
	 * Nothing is done when conversion starts.
	 */
	@Override
	public void OnStart() {
		
		
		
	}

	@Override
	public void OnError(String error) {
		// Conversion failures reuse the unsupported-format dialog, whose Ok closes this screen.
		Error();
	}

	@Override
	public void OnComplete(String fileName) {
		
		showConvertedVideo(fileName);
		
		
	}
	
	
	/**
	 * Opens ConvertedVideo with "pre" as the source path and "current" as the output path; when an
	 * interstitial is loaded it is shown first and the screen opens only on close, after a new ad
	 * is requested.
	 */
	private void showConvertedVideo(final String path){
		
		
		if(interstitial.isLoaded()){
   		 interstitial.show();
   		 interstitial.setAdListener(new AdListener(){

   				@Override
   				public void onAdClosed() {
   					createInterstitial();
   					Intent inst=new Intent(getApplicationContext(), ConvertedVideo.class);
   					inst.putExtra("pre", selectedPath);
   					inst.putExtra("current", path);
   					startActivity(inst);
   					
   				}
   			});
   		
   			 
   		}else{
   			Intent inst=new Intent(getApplicationContext(), ConvertedVideo.class);
					inst.putExtra("pre", selectedPath);
					inst.putExtra("current", path);
					startActivity(inst);
   		}
		
			
		
	}

	/**
	 * One dialog serves both player errors and conversion errors; its only button finishes the
	 * activity.
	 */
	private void Error(){
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
       
        String msg="Error : Sorry, File format is not supported for this file or device";
		
        builder.setMessage(msg);
       
        
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which){
            	dialog.dismiss();
            	finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();  
       
    }
	
	private void InfoDialog(){
    	
    	
    	// With no source chosen yet, the dialog is not shown.
    	if(selectedPath==null || selectedPath.length()==0)
    		return;
    	
    	// Any exception while gathering name, size or duration is swallowed, so no info dialog
    	// appears in that case.
    	try {
    		
    		String name="Name : "+Utils.getFileName(selectedPath);
    		String path="Path : "+selectedPath;
    		String resulation="Resulation : "+ resulationV;
    		String size="Size : "+Utils.getFileSizeInFormat(Utils.getFileSize(selectedPath));
    		String duration="Duration : "+TimeUtils.toFormattedTime(mVideoView.getDuration());


        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("Info");
	        String msg=name+"\n..................\n"+path+"\n"+"..................\n"+resulation+"\n"+"..................\n"+size+"\n"
	        			+"..................\n"+duration+"\n"+"..................\n";
	        
	       
	    	builder.setMessage(msg);
	        
	        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					
					dialog.dismiss();
				}
			});

	        AlertDialog alert = builder.create();
	        alert.show();  
		} catch (Exception e) {
			
		}
       
       
    }
}
