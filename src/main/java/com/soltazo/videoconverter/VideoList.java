/*
 * Lists the plain files in the output folder held under the "folder" setting (default
 * PMSharedPrefUtil.DEFAULT_PATH) and opens a tapped file in ConvertedVideo. The list is rebuilt in
 * every onResume, so files written while another screen was on top show up on return. A tap may
 * first show an interstitial ad; ConvertedVideo then receives "pre" as "no" and the file's path as
 * "current".
 */
package com.soltazo.videoconverter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bsrsoft.adapter.RootDataobj;
import com.bsrsoft.adapter.SmsListAdepter;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.util.ArrayList;

import net.video.trimmer.util.FileSizeFormatter;
import net.video.trimmer.util.PMSharedPrefUtil;

public class VideoList extends BaseActivity {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.gallery_list);
		actionBar.setTitle("Video List");
	}
	
	@Override
    protected void onResume() {
        
		refreshListViewDownLoadList();
		super.onResume();
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * Replaced on each refresh; the click handler reads this field, so positions match the adapter
	 * set in the same refresh.
	 */
	ArrayList<RootDataobj> allData=new ArrayList<RootDataobj>();
	
	private void refreshListViewDownLoadList() {
		
		
		
		allData=getListFiles();
		
		ListView listView = (ListView) findViewById(R.id.listView_gallery_list);
		
		if(allData==null || allData.size()==0){
			// The empty view is attached only when the folder yields no files.
			listView.setEmptyView(findViewById(R.id.no_data));
		}
		
		listView.setAdapter(new SmsListAdepter(getApplicationContext(), allData));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id){
				
				showConvertedVideo(allData.get(position).name,allData.get(position).url,position);
			}

		});
		
		
	}
	
	private ArrayList<RootDataobj> getListFiles(){
		// listFiles returns null when the folder is missing or unreadable, which gives an empty
		// list; entries keep listFiles' order, and subfolders are skipped.
		File parentDir = new File(PMSharedPrefUtil.getSetting(this,"folder",PMSharedPrefUtil.DEFAULT_PATH)+"/");
		ArrayList<RootDataobj> allData=new ArrayList<RootDataobj>();
	    File[] files = parentDir.listFiles();
	    
	    if(files==null){
	    	return allData;
	    }
	    
	    for (File file : files) {
	    	if(!file.isDirectory()){
	    		
	    		String name=file.getName();
	    		String url=parentDir.getAbsolutePath()+"/"+file.getName();
	    		String size=FileSizeFormatter.formatFileSize(file.length());
	        allData.add(new RootDataobj(name,url,true,size));
	            
	        }
	    }
	    
	    return allData;
	}
	
	/**
	 * Only the path is forwarded; "pre" is "no" because no source video is known from this list.
	 */
	private void showConvertedVideo(final String cat, final String path,int pos){
		
		
		if(interstitial.isLoaded()){
   		 interstitial.show();
   		 interstitial.setAdListener(new AdListener(){

   				@Override
   				public void onAdClosed() {
   					createInterstitial();
   					Intent inst=new Intent(getApplicationContext(), ConvertedVideo.class);
   					inst.putExtra("pre","no");
   					inst.putExtra("current", path);
   					startActivity(inst);
   					
   				}
   			});
   		
   			 
   		}else{
   			Intent inst=new Intent(getApplicationContext(), ConvertedVideo.class);
					inst.putExtra("pre","no");
					inst.putExtra("current", path);
					startActivity(inst);
   		}
		
			
		
		
		
	}
	
	
}
