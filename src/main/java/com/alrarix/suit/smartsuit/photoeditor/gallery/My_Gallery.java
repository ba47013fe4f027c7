package com.alrarix.suit.smartsuit.photoeditor.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alrarix.suit.smartsuit.photoeditor.MimeTypes;
import com.alrarix.suit.smartsuit.photoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of every file in the app folder, decoded to quarter-size bitmaps on a background thread and
 * shown three columns per screen width.
 */
public class My_Gallery extends Activity{
	
	/**
	 * Holds raw names from File.list(), in the same order as photo, so grid position maps to file
	 * name. That holds only while every decode adds exactly one entry.
	 */
	private String[] imageFileList;
	private GridView gridView;
	private ArrayList<Bitmap> photo = new ArrayList<Bitmap>();
	private String _location;
	private ImageAdapter imageAdapter;
	/**
	 * Position-keyed thumbnails; keys must be cleared whenever photo is rebuilt, or positions
	 * would map to the wrong images.
	 */
	private HashMap<Integer, Bitmap> cache=new HashMap<Integer, Bitmap>();
	private String newFolder="/MaleFashionSuitStyle/";
	private String extStorageDirectory = Environment.getExternalStorageDirectory().toString();	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_gallery);

		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent=new Intent(My_Gallery.this,Image_Detail.class);
				intent.putExtra("ImgUrl", imageFileList[position]);
				startActivity(intent);
			}
		});
		// Loading runs off the UI thread because every file is decoded.
		new MyGalleryAsy().execute();
	}

	
    public class MyGalleryAsy extends AsyncTask<Void, Void, Void> { 
    		 
        private ProgressDialog dialog;
    
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(My_Gallery.this,"", "Loading ...", true);
            dialog.show();
        }
    
        @Override
        protected Void doInBackground(Void... params) {
        	readImage();
            return null;
        }
    
        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Each cell is a square with one third of the screen width: for example, 1080 px gives
            // 360 px cells.
            int cellWidth = displayMetrics.widthPixels/3;
            
            // An empty folder leaves the grid without an adapter and shows nothing.
            if(photo.size()>0){
    		    imageAdapter=new ImageAdapter(My_Gallery.this,cellWidth);
    			gridView.setAdapter(imageAdapter);
    			
    			}  
        }
    }
    
    
public void openFile(File url) {
	
	    Intent intent = new Intent(Intent.ACTION_VIEW);
	    Uri fileuri = Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath()+newFolder+url.getName());
	    String mime = MimeTypes.getMimeType(url.getName());
	    intent.setDataAndType(fileuri, mime);
	    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION );
	    try { 
	    		startActivity(Intent.createChooser(intent, "Open file"));	           
	         } catch (Exception e) {         }
	         
		}

 
	    
	    
    @Override
	protected void onStart() {
		
		super.onStart();
		// Reloads only after Image_Detail deleted a file; the list and cache are reset before the
		// new load so stale positions are not reused. The grid lets go of the old adapter, so it
		// reads nothing while the list is rebuilt off the UI thread.
		if(Image_Detail.deleted){
			gridView.setAdapter(null);
			photo=new ArrayList<Bitmap>();
			cache.clear();
			new MyGalleryAsy().execute();
			Image_Detail.deleted=false;
		}
		
	}
    

    private void readImage(){
    	
    	try {
    		if (isSdPresent()) {
    			_location=extStorageDirectory+newFolder;
    		} else {
    			_location=getFilesDir()+newFolder;
    		}
    					
    		File f=new File(_location);
    		if(f.isDirectory()){
    				imageFileList=f.list();
    						
    			if(imageFileList!=null){
    				// Each side is decoded at a quarter, the thumbnail's size, not at full size.
    				BitmapFactory.Options quarter = new BitmapFactory.Options();
    				quarter.inSampleSize = 4;
    				for(int i=0;i<imageFileList.length;i++){
    					try {
    						// decodeFile returns null for non-image files, and the null is still
    						// added, which keeps positions aligned with imageFileList.
    						photo.add(BitmapFactory.decodeFile(_location+imageFileList[i].trim(), quarter));
    						} catch (Exception e) { }
    					  }
    			}
    		
    		}
    			}
    			catch (Exception e) {}							 
    }
 
    

	public static boolean isSdPresent() {
		
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	
	}
	
	
	private Bitmap cacheImage(Integer position){
		Bitmap captureBitmap=null;
		
		try {
			
			// A cached thumbnail is returned before the entry is read, so a cache hit skips the
			// null check.
			if(cache.containsKey(position)){
			return cache.get(position);
			}
			captureBitmap = photo.get(position);
			// A file that did not decode has no thumbnail, and its cell stays empty.
			if(captureBitmap==null){
				return null;
			}
			// photo already holds quarter-size decodes, which are the thumbnails: for example, a
			// 2000x1600 image is decoded at 500x400.
			cache.put(position, captureBitmap);
			
		} catch (OutOfMemoryError e) {
			cache.clear();
		}	
		return captureBitmap;		
	}
	
	
	public class ImageAdapter extends BaseAdapter {
		private int mGalleryItemBackground;
		private Context context;
		private LayoutInflater layoutInflater;
		private int width;
		
	public ImageAdapter(Context c) {
		this.context=c;
		}


	public ImageAdapter(Context c,int cellWidth) {
		this.context=c;
		this.width=cellWidth;		
		}

	@Override
	public int getCount() {
		return photo.size();
		}

	@Override
	public Object getItem(int position) {
		return null;
		}

	@Override
	public long getItemId(int position) {
		return 0;
		}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	
		
		layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is never reused, so a fresh layout is inflated for every cell that is shown.
		View v= layoutInflater.inflate(R.layout.galleryadapter, null);
		RelativeLayout layout=(RelativeLayout) v.findViewById(R.id.galleryLayout);
		ImageView imageView = new ImageView(context);
		layout.addView(imageView, new RelativeLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.width));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.width));

		imageView.setImageBitmap(cacheImage(position));
		return v;
	}		
		public void updateItemList(ArrayList<Bitmap> newItemList) {
			My_Gallery.this.photo = newItemList;
			// refresh the view
			notifyDataSetChanged();
		}
	}		
}
