/*
 * Shows one saved image full-screen, loaded from the app folder on external storage or, when no
 * card is mounted, from the internal files directory, with a banner ad and a top and a bottom menu
 * bar. The path built in onCreate from the file name passed by My_Gallery is kept in imgUrl, and
 * every later action reads it. Tapping the image toggles both bars; the buttons open a store
 * search, attach the image to an email, share it through a FileProvider chooser, or delete it
 * after confirmation. A successful delete sets the static deleted flag, which My_Gallery.onStart
 * reads to reload its grid.
 */
package com.draletor.photosuit.photoeditor.gallery;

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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.BaseKeyListener;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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
import com.draletor.photosuit.photoeditor.MimeTypes;
import com.draletor.photosuit.photoeditor.R;
import com.draletor.photosuit.photoeditor.utility.utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles both the image's touches and every button's clicks, so onCreate registers
 * this same object on each view.
 */
public class Image_Detail extends Activity implements View.OnTouchListener,
		View.OnClickListener {
	private ImageView mainImageView, delButton, mailButton, facebookButton,
			 shareButton;
	private RelativeLayout menuTop, menuBottom;
	/**
	 * True while both menu bars are shown; each finger lift on the image flips it.
	 */
	private Boolean onOff = true;
	private Facebook facebook = new Facebook(utility.FBID);

	private String imgUrl = null;
	/**
	 * Static so it survives this activity finishing; it is set only after a file is really
	 * removed, and My_Gallery.onStart clears it after reloading.
	 */
	public static boolean deleted = false;
	/**
	 * Same folder string as in My_Gallery, so both activities resolve the same directory.
	 */
	private String newFolder = "/HitmanSuitStyle/";
	private String extStorageDirectory = Environment
			.getExternalStorageDirectory().toString();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_detail);
		// Any failure during setup shows the exception text as a toast, and every step after the
		// failing one is skipped, so some buttons may be left without listeners.
		try {
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.adlayout);
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adLayout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			
			mainImageView = (ImageView) findViewById(R.id.mainImageView);
			menuTop = (RelativeLayout) findViewById(R.id.header);
			menuBottom = (RelativeLayout) findViewById(R.id.menuBottom);
			facebookButton = (ImageView) findViewById(R.id.facebookButton);
			delButton = (ImageView) findViewById(R.id.delButton);
			mailButton = (ImageView) findViewById(R.id.mailButton);
			shareButton = (ImageView) findViewById(R.id.shareButton);

			// The extra holds only a bare file name, taken from My_Gallery's list of the folder's
			// entries.
			Bundle exBundle = getIntent().getExtras();
			if (exBundle != null) {
				imgUrl = exBundle.getString("ImgUrl");
			}

			// The storage choice mirrors My_Gallery.readImage; with a mounted card, a name of
			// a.png becomes the storage root plus /HitmanSuitStyle/a.png.
			if (isSdPresent()) {
				 imgUrl = extStorageDirectory + newFolder + imgUrl;
			} else {
				 imgUrl= getFilesDir() + newFolder + imgUrl;
			}
			if (imgUrl != null) {
				// decodeFile returns null for a file it cannot decode, which leaves the view
				// empty.
				Bitmap bi = BitmapFactory.decodeFile(imgUrl);
				mainImageView.setImageBitmap(bi);
			}
			mainImageView.setOnTouchListener(this);
			facebookButton.setOnClickListener(this);
			delButton.setOnClickListener(this);
			mailButton.setOnClickListener(this);
			shareButton.setOnClickListener(this);
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), ex.toString(),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * A card mounted read-only reports a state other than MEDIA_MOUNTED, so it counts as absent
	 * here.
	 */
	public static boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returning true for every event, ACTION_DOWN included, is what makes the view go on receiving
	 * the matching ACTION_UP.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (onOff) {
				onOff = false;
				// Hide path: both bars become GONE and play their slide-out animations, and
				// bringToFront keeps them drawn above the image.
				Animation animationTop = AnimationUtils.loadAnimation(Image_Detail.this, R.anim.menu_top_slide_up);
				menuTop.setVisibility(View.GONE);
				menuTop.startAnimation(animationTop);
				menuTop.bringToFront();
				
				Animation animationBottom = AnimationUtils.loadAnimation(Image_Detail.this, R.anim.slide_from_left_to_right);
				menuBottom.setVisibility(View.GONE);
				menuBottom.startAnimation(animationBottom);
				menuBottom.bringToFront();
				
			} else {				
				// Show path: the same steps as hiding, with the opposite slide animations and
				// VISIBLE.
				onOff = true;
				Animation animationTop = AnimationUtils.loadAnimation(Image_Detail.this, R.anim.menu_top_slide_down);
				menuTop.setVisibility(View.VISIBLE);
				menuTop.startAnimation(animationTop);
				menuTop.bringToFront();
				
				Animation animationBottom = AnimationUtils.loadAnimation(Image_Detail.this, R.anim.slide_from_right_to_left);
				menuBottom.setVisibility(View.VISIBLE);
				menuBottom.startAnimation(animationBottom);
				menuBottom.bringToFront();
			}

			break;
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Views are dispatched by id; an id not listed here does nothing.
		switch (v.getId()) {
		case R.id.facebookButton:
			// This button opens a store search in a viewer rather than posting anything.
			crossPromotion("https://play.google.com/store/search?q=samplestudio");
			break;

		case R.id.mailButton:
			sendemail();
			break;

		case R.id.delButton:
			confirmDelete();
			break;

		case R.id.shareButton:
			openFile(new File(imgUrl));
			break;

		}

	}

	/**
	 * The receiving app gets a content URI from FileProvider; getUriForFile throws
	 * IllegalArgumentException when the authority or the file's folder is not configured for the
	 * provider, and that call is outside the try below.
	 */
	public void openFile(File file) {

		Intent i = new Intent(Intent.ACTION_SEND);
		// The MIME type is chosen from the file name alone.
		String mimeType = MimeTypes.getMimeType(file.getName());

		Uri uri = FileProvider.getUriForFile(Image_Detail.this,"com.draletor.photosuit.photoeditor.share",file);
		i.setDataAndType(uri, mimeType);
		i.putExtra(Intent.EXTRA_STREAM, uri);
		  // Without this read grant, the chosen app could not open the content URI.
		  i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(Intent.createChooser(i, "Open file"));
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.toString(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The image is decoded and re-encoded as PNG; PNG is lossless, so the quality of 100 has no
	 * effect. The bytes go into the "picture" parameter, and the request runs asynchronously, with
	 * the outcome reported to SampleUploadListener.
	 */
	public void postImage() {
		Bitmap bi = BitmapFactory.decodeFile(imgUrl);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bi.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] data = baos.toByteArray();
		String urlLink = utility.AppUrl;
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append("Male Fashion Suit Style App Available here..Play Link");
		ssb.append(urlLink);
		// The link span starts where the fixed text ends and runs to the end; that text is 53
		// characters, so a 20-character link is spanned from 53 to 73. toString below drops the
		// span, so the parameters get plain text.
		ssb.setSpan(new URLSpan(urlLink), "Male Fashion Suit Style App Available here..Play Link".length(), ssb.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Bundle param = new Bundle();
		param.putString("access_token", facebook.getAccessToken());
		param.putString("name", ssb.toString());
		param.putString("caption", ssb.toString());
		param.putString("link",
				"https://play.google.com/store/apps/developer?id=Sample+Studio");

		// set the method
		param.putString("method", "photos.upload");
		param.putByteArray("picture", data);

		// create async runner
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);

		// finally, upload
		mAsyncRunner.request(null, param, "POST", new SampleUploadListener(),
				null);
	}

	/**
	 * Callbacks for the upload request: only onComplete does any work, parsing the reply and
	 * logging the outcome; the error callbacks are empty.
	 */
	public class SampleUploadListener extends BaseKeyListener implements
			AsyncFacebookRunner.RequestListener {
		@Override
		public void onComplete(final String response, final Object state) {
			JSONObject jsonObject;
			try {
				Log.d("Facebook-Example", "Response: " + response.toString());
				jsonObject = Util.parseJson(response);
				// getString throws JSONException when the reply has no "src" key; the catch below
				// then logs a warning.
				jsonObject.getString("src");

			} catch (JSONException e) {
				Log.w("Facebook-Example", "JSON Error in response");
			} catch (FacebookError e) {
				Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
		}

		@Override
		public int getInputType() {
			return 0;
		}

		public Bitmap getInputType(Bitmap img) {
			return img;
		}
	}

	/**
	 * The image goes as a FileProvider content URI with a read grant; the text extra is the
	 * SpannableStringBuilder itself, passed as a CharSequence. Any exception here, including one
	 * from getUriForFile, ends in a toast.
	 */
	private void sendemail() {
		try {
			File photo = new File(imgUrl);
			Uri imageuri = FileProvider.getUriForFile(Image_Detail.this,
					"com.draletor.photosuit.photoeditor.share", photo);
			String urlLink = utility.AppUrl;
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append("Male Fashion Suit Style App Available here..Play Link");
			ssb.append(urlLink);
			ssb.setSpan(new URLSpan(urlLink),"Male Fashion Suit Style App Available here..Play Link".length(), ssb.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			String recipients[] = { "someone@mail.example", "" };
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					recipients);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT,
					"Sample mail");
			emailIntent.putExtra(Intent.EXTRA_STREAM,
					imageuri);
			emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			emailIntent.putExtra(Intent.EXTRA_TEXT, ssb);
			emailIntent.setType("text/html");
			emailIntent.setType("image/JPEG");
			startActivity(Intent.createChooser(emailIntent,
					"Send mail client :"));
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), ex.toString(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Nothing is deleted until Yes is pressed. A successful delete finishes this activity, so the
	 * gallery comes back and its onStart sees the flag; if the delete fails, a toast shows and the
	 * image stays open.
	 */
	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Remove Option!");
		builder.setMessage("Are You sure to want to deleted ?");
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						File fileDel = new File(imgUrl);
						if (fileDel.delete()) {
							deleted = true;
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "error",
									Toast.LENGTH_LONG).show();
						}
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shares only the promotional text and link, with no image attached.
	 */
	private void btnShareOnClick() {
		String urlLink = utility.AppUrl;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				"Male Fashion Suit Style App");
		shareIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						"Male Fashion Suit Style App Available here..Play Link "+ urlLink );
		startActivity(Intent.createChooser(shareIntent, "Share this app via"));
	}

	/**
	 * A device counts as online whenever any active network info exists; its connection state is
	 * not checked.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return false;
		} else
			return true;
	}

	private void shareOnFacebook() {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");

		Uri imageUri = FileProvider.getUriForFile(this,
				"android.support.FILE_PROVIDER_PATHS", new File(imgUrl));
		shareIntent.putExtra(Intent.EXTRA_STREAM,
				Uri.parse("file://" + imageUri));

		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(shareIntent, "Share image using"));
	}

	/**
	 * Unlike openFile, this launch is not wrapped in a try, so with no app to handle the URI an
	 * ActivityNotFoundException propagates.
	 */
	private void crossPromotion(String appAddress) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(appAddress));
		startActivity(i);
	}
}
