package com.draletor.photosuit.photoeditor.gallery;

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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draletor.photosuit.photoeditor.MimeTypes;
import com.draletor.photosuit.photoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class My_Gallery extends Activity {
	private String imageFileList[]; 
	private GridView gridView;
	private ImageAdapter imageAdapter;
	private String _location;
	private ArrayList<Bitmap> photo = new ArrayList<Bitmap>();
	private HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();
	private String newFolder = "/HitmanSuitStyle/";
	private String extStorageDirectory = Environment
			.getExternalStorageDirectory().toString();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_gallery);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				Intent intent = new Intent(My_Gallery.this, Image_Detail.class);
				// Passes just the bare file name. Image_Detail adds the storage root and folder
				// itself, so both classes must use the same folder.
				intent.putExtra("ImgUrl", imageFileList[position]);
				startActivity(intent);
			}
		});
		new MyGalleryAsy().execute();

	}
	public void openFile(File file) {
			
		   Intent intent = new Intent(Intent.ACTION_VIEW);
		   // The uri is a raw path with no scheme, built from external storage even when the
		   // gallery was read from internal files.
		   Uri uri=Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath()+newFolder+ file.getName());
		   String mimeType = MimeTypes.getMimeType(file.getName());
		   intent.setDataAndType(uri, mimeType);
		   intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		   try {  
		      startActivity(Intent.createChooser(intent, "Open file"));
		   } catch (Exception ex) {
		      // No application can read the file 
		   }
		}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds the list only after Image_Detail reports a delete. Positions shift after a
		// removal, so both the photo list and the position-keyed cache must be dropped before
		// reloading. The grid lets go of the old adapter, so it reads nothing while the list is
		// rebuilt off the UI thread.
		if (Image_Detail.deleted) {
			gridView.setAdapter(null);
			photo = new ArrayList<Bitmap>();
			// thumbnails are cached by position, which shifts after a delete
			cache.clear();
			new MyGalleryAsy().execute();
			Image_Detail.deleted = false;
		}
	}

	private void readImage() {
		try {
			if (isSdPresent()) {
				_location = extStorageDirectory + newFolder;
			} else {
				_location = getFilesDir() + newFolder;
			}

			File file = new File(_location);
			if (file.isDirectory()) { 
				// Every entry in the folder is listed and decoded at a quarter of each side, the
				// thumbnail's size. An entry that fails to decode adds null to photo, keeping
				// indexes aligned with imageFileList so grid clicks open the right file.
				imageFileList = file.list(); 
				if (imageFileList != null) {
					BitmapFactory.Options quarter = new BitmapFactory.Options();
					quarter.inSampleSize = 4;
					for (int i = 0; i < imageFileList.length; i++) {
						try {
							Bitmap bi = BitmapFactory.decodeFile(_location
									+ imageFileList[i].trim(), quarter);
							photo.add(bi);
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	public static boolean isSdPresent() {

		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private int mGalleryItemBackground;
		private int width;
		private Context context;

		public ImageAdapter(Context c) {
			context = c;
		}

		public ImageAdapter(Context c, int width) {
			context = c;
			this.width = width;
		}

		public int getCount() {  
			return photo.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A new row view is inflated on every call, and convertView is not reused. Each cell is
		 * sized to width by width, one third of the screen.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = layoutInflater
					.inflate(R.layout.galleryadapter, null);
			RelativeLayout itemImageLayout = (RelativeLayout) itemView
					.findViewById(R.id.galleryLayout);

			ImageView imageView = new ImageView(context);
			itemImageLayout.addView(imageView, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, width));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			itemImageLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,width));

			Bitmap bi = cacheImage(position);

			imageView.setImageBitmap(bi);
			return itemView;
		}

		public void updateItemList(ArrayList<Bitmap> itemList) {
			photo = itemList;
			notifyDataSetChanged();
		}
	}

	/**
	 * Thumbnails are a quarter of each side, so 1/16 of the pixels; photo already holds them at
	 * that size. A 2000x1600 photo becomes 500x400. A file that did not decode, or an
	 * OutOfMemoryError, gives null and an empty cell; on the error the whole cache is dropped.
	 */
	private Bitmap cacheImage(Integer id) {
		Bitmap bi = null;
		try {
			if (cache.containsKey(id)) {
				return cache.get(id);
			}
			bi = photo.get(id);
			if (bi == null) {
				return null;
			}
			cache.put(id, bi);
		} catch (OutOfMemoryError error) {
			cache.clear();

		}
		return bi;
	}

	public class MyGalleryAsy extends AsyncTask<Void, Void, Void> {
		Bitmap mBitmap;
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(My_Gallery.this, "", "Loading ...",
					true);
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
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int cellWidth = dm.widthPixels / 3;
			// With an empty folder no adapter is set, and the grid shows nothing.
			if (photo.size() > 0) {
				imageAdapter = new ImageAdapter(My_Gallery.this, cellWidth);
				gridView.setAdapter(imageAdapter);
			}
		}
	}
}
