/*
 * Shows one saved image full-screen, with a banner ad and top and bottom menus that tapping the
 * image slides in or out. onCreate turns the file name passed by the gallery into a full path in
 * imgUrl, and every button action reads that path. The buttons open a store search page, delete
 * the file after a confirmation dialog, attach the image to an email, or offer it to other apps
 * through a FileProvider content URI. A successful delete sets the static deleted flag and
 * finishes, and the gallery reads that flag on its next start to rebuild its grid. postImage sends
 * the image as a Facebook upload request whose reply goes to SampleUploadListener.
 */
package com.alrarix.suit.smartsuit.photoeditor.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.BaseKeyListener;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.alrarix.suit.smartsuit.photoeditor.MimeTypes;
import com.alrarix.suit.smartsuit.photoeditor.R;
import com.alrarix.suit.smartsuit.photoeditor.utility.utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class Image_Detail extends Activity implements OnTouchListener,OnClickListener{

	/**
	 * Starts true, so the first tap runs the hide branch; each later tap flips it.
	 */
	private Boolean onOff=true;
	private ImageView mainImageView;
	private RelativeLayout menuTop,menuBottom;
	/**
	 * Static so it outlives this activity: set only after a file is really deleted, then read and
	 * reset by My_Gallery.onStart.
	 */
	public static boolean deleted=false;
	private ImageView facebookButton,delButton,mailButton,shareButton;
	/**
	 * Built with the app id from utility; postImage reads its access token.
	 */
	private Facebook facebook = new Facebook(utility.FBID);
	/**
	 * Holds the bare file name from the extras at first; onCreate then replaces it with the full
	 * path.
	 */
	private String imgUrl=null;
	/**
	 * Same folder and storage choice that My_Gallery lists, so a name from its grid resolves to
	 * the same file here.
	 */
	private String newFolder="/MaleFashionSuitStyle/";
	private String extStorageDirectory = Environment.getExternalStorageDirectory().toString();	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_detail);
		
		// Any exception during setup, such as a missing view, shows its text in a toast instead of
		// crashing, and the steps after it are skipped.
		try {
			
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.adlayout);
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			adLayout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			
			mainImageView= (ImageView) findViewById(R.id.mainImageView);
			menuTop=(RelativeLayout)findViewById(R.id.header);
			menuBottom=(RelativeLayout)findViewById(R.id.menuBottom);
			facebookButton=(ImageView)findViewById(R.id.facebookButton);
			delButton=(ImageView)findViewById(R.id.delButton);
			mailButton=(ImageView)findViewById(R.id.mailButton);
			shareButton=(ImageView)findViewById(R.id.shareButton);
			
			Bundle exBundle=this.getIntent().getExtras();
			if(exBundle!=null){
				// Read under the key ImgUrl, the same key My_Gallery's item click writes.
				imgUrl=exBundle.getString("ImgUrl");
			}
		
		// For example, the name a.png with a mounted card gives the external root followed by
		// /MaleFashionSuitStyle/a.png; otherwise the app's private files directory is used.
		if (isSdPresent()) {
			imgUrl=extStorageDirectory+newFolder+imgUrl;
		} else {
			imgUrl=getFilesDir()+newFolder+imgUrl;
		}
		
		if(imgUrl!=null){
			// Decoded at full size with no sampling; decodeFile returns null for an unreadable
			// file, which leaves the view empty.
			Bitmap bi=BitmapFactory.decodeFile(imgUrl);
			mainImageView.setImageBitmap(bi);
		}
		
		
		// The four buttons share one click listener, onClick, which tells them apart by view id.
		mainImageView.setOnTouchListener(this);
		facebookButton.setOnClickListener(this);
		delButton.setOnClickListener(this);
		mailButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	
public static boolean isSdPresent() {
		
		// True only when external storage is mounted with read and write access.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each tap toggles the top and bottom menus in or out
		switch(event.getAction()){
		
		// Only the release counts, so one press and release toggles once; returning true consumes
		// every touch event on the image.
		case MotionEvent.ACTION_UP:
			
			if(onOff){

				onOff=false;
				Animation animationTop=AnimationUtils.loadAnimation(this, R.anim.menu_top_slide_up);
				menuTop.setVisibility(View.GONE);
				menuTop.startAnimation(animationTop);
				// bringToFront raises each menu above its siblings in the parent while it
				// animates.
				menuTop.bringToFront();
				
				Animation animationBottom=AnimationUtils.loadAnimation(this, R.anim.slide_from_left_to_right);
				menuBottom.setVisibility(View.GONE);
				menuBottom.startAnimation(animationBottom);
				menuBottom.bringToFront();
			
				
			}
			else{
				onOff=true;
				Animation animationTop=AnimationUtils.loadAnimation(this, R.anim.menu_top_slide_down);
				menuTop.setVisibility(View.VISIBLE);
				menuTop.startAnimation(animationTop);
				menuTop.bringToFront();
				
				Animation animationBottom=AnimationUtils.loadAnimation(this, R.anim.slide_from_right_to_left);
				menuBottom.setVisibility(View.VISIBLE);
				menuBottom.startAnimation(animationBottom);
				menuBottom.bringToFront();
				
			}
			break;
		}
		return true;
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.facebookButton) {
				// Opens a store search page through ACTION_VIEW rather than posting anything.
				crossPromotion("https://play.google.com/store/search?q=exampledeveloper");	
		} else if (id == R.id.delButton) {
			confirmDelete();
		} else if (id == R.id.mailButton) {
			sendemail();
		} else if (id == R.id.shareButton) {
			// Sharing uses the full path built in onCreate.
			openFile(new File(imgUrl));
		}
	}
	
	
	/**
	 * Sends the file through ACTION_SEND with its MIME type looked up from the file name.
	 * getUriForFile needs a provider declared under this authority whose paths include the file;
	 * if not, it throws before the try below. The read-grant flag lets the receiving app open the
	 * content URI.
	 */
	public void openFile(File url) {

	    Intent intent = new Intent(Intent.ACTION_SEND);
	    String mime = MimeTypes.getMimeType(url.getName());
	       Uri fileURI = FileProvider.getUriForFile(this,"com.alrarix.suit.smartsuit.photoeditor.share",url);	            
	           intent.setDataAndType(fileURI, mime);
	           intent.putExtra(Intent.EXTRA_STREAM, fileURI);
	           intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);           
	           try {
	              startActivity(Intent.createChooser(intent, "Open file"));    
	            } 
	           catch (Exception e) {
	              Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
	           }           
		}
	 
	    
	    
	/**
	 * Re-encodes the decoded image as PNG bytes, where the quality argument has no effect, and
	 * sends them with caption, link and access token as a POST. The request runs asynchronously,
	 * and SampleUploadListener gets the reply.
	 */
	public void postImage() {                    

		Bitmap bi=BitmapFactory.decodeFile(imgUrl);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();                    
		bi.compress(Bitmap.CompressFormat.PNG, 100, baos);                                       
		byte[] data = baos.toByteArray();                    
		String appUrl=utility.AppUrl;                    
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append("Male Fashion Suit Style App Available here..Play Link");
		// start is the caption prefix's length, and end adds the URL's length, so the span covers
		// just the appended URL.
		int start = ssb.length();
		ssb.append(appUrl);
		int end = ssb.length();
		ssb.setSpan(new URLSpan(appUrl), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);                    
		Bundle params = new Bundle();                  
		params.putString("access_token", facebook.getAccessToken());                   
		// toString drops the span, so name and caption get plain text with the URL appended.
		params.putString("name", ssb.toString());                    
		params.putString("caption", ssb.toString());                    
		params.putString("link", "https://play.google.com/store/apps/developer?id=Example+Developer");                    
		params.putString("method", "photos.upload");                    
		params.putByteArray("picture", data);                    
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);                    
		mAsyncRunner.request(null, params, "POST", new SampleUploadListener(), null);                
		}

		/**
		 * Only onComplete acts: it logs the reply, parses it as JSON and reads src, logging a
		 * warning if the key is missing or the reply holds a Facebook error. The other callbacks
		 * do nothing.
		 */
		public class SampleUploadListener extends BaseKeyListener implements AsyncFacebookRunner.RequestListener {

		    @Override
		    public void onComplete(String response, Object state) {
		        try {
		            Log.d("Facebook-Example", "Response: " + response.toString());
		            JSONObject json = Util.parseJson(response);
		            json.getString("src");
		                     
		        } catch (JSONException e) {
		            Log.w("Facebook-Example", "JSON Error in response");
		        } 
		        catch (FacebookError e) {
		            Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
		        }      
		    }

		    /**
		     * Returns its argument unchanged.
		     */
		    public Bitmap getInputType(Bitmap img) {
				return img;
			}

			@Override
			public int getInputType() {
				return 0;
			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {

			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,Object state) {
			
			}

			@Override
			public void onIOException(IOException e, Object state) {
				
			}

			@Override
			public void onMalformedURLException(MalformedURLException e, Object state) {
				
			}
		}
	
	/**
	 * Attaches the image as a content URI with a read grant and puts the captioned link in the
	 * body. Any exception, including a bad provider path, ends in a toast.
	 */
	private void sendemail(){
		try {
			File photo=new File(imgUrl);
			Uri imageuri=FileProvider.getUriForFile(this,"com.alrarix.suit.smartsuit.photoeditor.share",photo);
			String appUrl=utility.AppUrl;
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append("Male Fashion Suit Style App Available here..Play Link");
			int start = ssb.length();
			ssb.append(appUrl);
			int end = ssb.length();
			// Same caption and span as postImage; here the spanned builder itself is passed on.
			ssb.setSpan(new URLSpan(appUrl), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			String[] recipients = { "mymail@email.com", "" };
			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Sample mail");
			emailIntent.putExtra(Intent.EXTRA_STREAM,imageuri);
			emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Passed as a CharSequence, so the URLSpan goes along with the text.
			emailIntent.putExtra(Intent.EXTRA_TEXT, ssb);
			emailIntent.setType("text/html");
			// The second setType replaces the first, so the intent's type is image/JPEG.
			emailIntent.setType("image/JPEG");
		
			startActivity(Intent.createChooser(emailIntent, "Send mail client :"));	  
		
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
		}
		
	}

	
		/**
		 * Deletes the file only after the user taps Yes. On success the flag is set and the
		 * activity finishes, returning to the gallery; if delete returns false, a toast says error
		 * and the activity stays open. Cancel only closes the dialog.
		 */
		private void confirmDelete(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Remove Option!");
	    builder.setMessage("Are You sure to want to deleted ?");
		builder.setPositiveButton("Yes",
	      new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();	
			File file = new File(imgUrl);
			if(file.delete()){

				Image_Detail.deleted=true;
				Image_Detail.this.finish();
			}
			else{
				Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
			}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			dialog.cancel();

			}
		});
	    Dialog alertdialog= builder.create(); 
	    alertdialog.show();
	    
	}
	
	/**
	 * Shares only a text message with the app link through a chooser; no image is attached.
	 */
	private void btnShareOnClick() {
	
	String appUrl=utility.AppUrl;
	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	sharingIntent.setType("text/plain");
	sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
	sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Male Fashion Suit Style App");
	sharingIntent.putExtra(Intent.EXTRA_TEXT, "Male Fashion Suit Style App Available here..Play Link " + appUrl);
	startActivity(Intent.createChooser(sharingIntent, "Share this app via"));
	
	}
	
	
	/**
	 * True whenever an active network exists, whether or not it is currently connected;
	 * getActiveNetworkInfo returns null only when there is no default network.
	 */
	private boolean isNetworkConnected() {		  
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);	  
	    NetworkInfo ni = cm.getActiveNetworkInfo();
	    if (ni == null) {
	     return false;
	    }
	    return true;
	}

	/**
	 * Offers the image to apps accepting image/jpeg through a chooser, granting read access to the
	 * URI passed.
	 */
	private void shareOnFacebook(){
		Intent shareIntent = new Intent();
		 shareIntent.setAction(Intent.ACTION_SEND);
		 shareIntent.setType("image/jpeg");
		 Uri fileURI = FileProvider.getUriForFile(this,"android.support.FILE_PROVIDER_PATHS",new File(imgUrl));
         shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileURI));
         shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		 startActivity(Intent.createChooser(shareIntent, "Share image using"));
	}
	
	/**
	 * Hands the address to whichever app handles ACTION_VIEW for it, such as a browser or store
	 * app.
	 */
	private void crossPromotion(String appAddress){
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(appAddress));
		startActivity(i);
	}

}
