/*
 * Runs each test once per app: two gallery apps that list the pictures in one folder. Each app's
 * My_Gallery and Image_Detail are loaded by name from its package. A test writes real PNG files
 * into the folder, starts an activity with Robolectric and checks the grid's adapter, the views,
 * the dialogs and the intents that were started. The static `deleted` flag on Image_Detail and
 * FileProvider's static root cache are shared state, so both are reset before every test. The main
 * looper is idled after each start or click so that posted work and the loading task's result
 * arrive before anything is checked.
 */
package com.alrarix.suit.smartsuit.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The jobs of both gallery apps, each app through its own My_Gallery and Image_Detail. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryJobsTest {

	/**
	 * The name "{0}" makes each run show the app's package, so a failure says which app broke.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> apps() {
		// Each row is an app's package and the folder name it appends to its base directory; both
		// strings start and end with a slash so they join directly onto a path.
		return Arrays.asList(new Object[][] {
				{ "com.alrarix.suit.smartsuit.photoeditor", "/MaleFashionSuitStyle/" },
				{ "com.draletor.photosuit.photoeditor", "/HitmanSuitStyle/" } });
	}

	private final String app;
	private final String newFolder;
	private final Class<? extends Activity> gallery;
	private final Class<? extends Activity> detail;

	@SuppressWarnings("unchecked")
	public GalleryJobsTest(String app, String newFolder) throws Exception {
		this.app = app;
		this.newFolder = newFolder;
		// Loading by name keeps one test class for both apps; a missing class fails the
		// constructor, and with it every test for that app.
		gallery = (Class<? extends Activity>) Class.forName(app + ".gallery.My_Gallery");
		detail = (Class<? extends Activity>) Class.forName(app + ".gallery.Image_Detail");
	}

	@Before
	public void runLoadingInPlace() throws Exception {
		// The gallery's loading task runs on the main thread, so idling the looper finishes it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// FileProvider keeps the roots it read in a static cache, and each test has new folders.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		// The field is not public, so `get` would throw IllegalAccessException without this.
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		// A delete in one test sets this static flag, so it is reset here so that each test starts
		// from false.
		detail.getField("deleted").setBoolean(null, false);
	}

	private File folder() {
		// Example: a files dir of ".../files" gives ".../files/MaleFashionSuitStyle/", the folder
		// the gallery lists while external storage is not set mounted.
		return new File(RuntimeEnvironment.getApplication().getFilesDir() + newFolder);
	}

	private File picture(File dir, String name, int width, int height) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Only the size matters: the bitmap is blank and the quality argument has no effect
			// for PNG.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private ActivityController<? extends Activity> startGallery() {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(gallery).setup();
		// `setup` only runs the lifecycle; idling delivers the loading task's result so the grid
		// has its adapter before a test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private GridView grid(Activity activity) {
		return (GridView) activity.findViewById(R.id.gridView);
	}

	private Activity startDetail(String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), detail).putExtra("ImgUrl", name);
		// The detail screen gets only the bare file name in "ImgUrl", not a path, so it must find
		// the folder itself.
		return Robolectric.buildActivity(detail, intent).setup().get();
	}

	private Activity answerDelete(String name, int button) {
		Activity activity = startDetail(name);
		activity.findViewById(R.id.delButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling lets the work posted by the button's click finish before the caller checks the
		// file, the flag or the toast.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private Intent chosen(Activity activity) {
		// The chooser wraps the real intent in EXTRA_INTENT; `getNextStartedActivity` also removes
		// it from the queue, so a second call returns the next start.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private String appUrl() throws Exception {
		// Read by reflection so that each app's own constant is compared, not the one in this
		// test's package.
		return (String) Class.forName(app + ".utility.utility").getField("AppUrl").get(null);
	}

	@Test
	public void galleryShowsACellPerFileWithQuarterThumbnails() throws Exception {
		picture(folder(), "wide.png", 400, 200);
		picture(folder(), "tall.png", 40, 80);
		try (FileOutputStream notes = new FileOutputStream(new File(folder(), "notes.txt"))) {
			notes.write("not a picture".getBytes());
		}
		Activity activity = startGallery().get();
		GridView grid = grid(activity);

		// The text file still gets a cell, so the count is every file in the folder, not only the
		// pictures.
		assertEquals(3, grid.getAdapter().getCount());
		HashSet<String> sizes = new HashSet<String>();
		int cell = activity.getResources().getDisplayMetrics().widthPixels / 3;
		for (int i = 0; i < 3; i++) {
			ViewGroup layout = (ViewGroup) grid.getAdapter().getView(i, null, grid);
			assertEquals(cell, layout.getLayoutParams().height);
			Bitmap thumbnail = ((BitmapDrawable) ((ImageView) layout.getChildAt(0)).getDrawable()).getBitmap();
			// A set is used because the listing order of the folder is not fixed; a file that does
			// not decode gives a null bitmap and counts as "empty".
			sizes.add(thumbnail == null ? "empty" : thumbnail.getWidth() + "x" + thumbnail.getHeight());
		}
		// Each thumbnail is a quarter of each side: 400x200 becomes 100x50 and 40x80 becomes
		// 10x20.
		assertEquals(new HashSet<String>(Arrays.asList("100x50", "10x20", "empty")), sizes);
	}

	@Test
	public void missingOrEmptyFolderLeavesGridWithoutAdapter() {
		// The folder does not exist yet here; the next start covers a folder that exists but holds
		// nothing, and both leave the adapter null.
		assertNull(grid(startGallery().get()).getAdapter());
		folder().mkdirs();
		assertNull(grid(startGallery().get()).getAdapter());
	}

	@Test
	public void tapOnCellOpensDetailWithThatFile() throws Exception {
		picture(folder(), "one.png", 8, 8);
		picture(folder(), "two.png", 8, 8);
		Activity activity = startGallery().get();
		grid(activity).performItemClick(null, 1, 0);

		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(detail.getName(), opened.getComponent().getClassName());
		// The position follows the folder's own listing order, so the expected name is read from
		// `list()` rather than assumed to be "two.png".
		assertEquals(folder().list()[1], opened.getStringExtra("ImgUrl"));
	}

	@Test
	public void detailShowsPictureAndLiftTogglesMenus() throws Exception {
		picture(folder(), "shown.png", 400, 200);
		Activity activity = startDetail("shown.png");
		ImageView image = (ImageView) activity.findViewById(R.id.mainImageView);
		View header = activity.findViewById(R.id.header);
		View menuBottom = activity.findViewById(R.id.menuBottom);

		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(400, shown.getWidth());
		assertEquals(200, shown.getHeight());

		// A press alone changes nothing; only a lift toggles, so the first lift hides the header
		// and bottom menu and the second shows them again.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.VISIBLE, header.getVisibility());
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.GONE, header.getVisibility());
		assertEquals(View.GONE, menuBottom.getVisibility());
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(View.VISIBLE, menuBottom.getVisibility());
	}

	@Test
	public void storeButtonViewsStoreSearch() throws Exception {
		picture(folder(), "a.png", 8, 8);
		Activity activity = startDetail("a.png");
		activity.findViewById(R.id.facebookButton).performClick();

		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The button's action is checked only by the start of the search link, not by the search
		// terms.
		assertTrue(store.getDataString().startsWith("https://play.google.com/store/search?q="));
	}

	@Test
	public void deleteYesRemovesFileAndGalleryReloadsWithoutIt() throws Exception {
		File gone = picture(folder(), "gone.png", 8, 8);
		picture(folder(), "kept.png", 8, 8);
		ActivityController<? extends Activity> galleryController = startGallery();
		assertEquals(2, grid(galleryController.get()).getAdapter().getCount());
		// Stopping the gallery first lets restart and resume run its reload, which is where the
		// delete should show up.
		galleryController.pause().stop();

		Activity activity = answerDelete("gone.png", DialogInterface.BUTTON_POSITIVE);
		assertFalse(gone.exists());
		// The flag is set by the delete and, at 264, is clear again once the gallery has reloaded.
		assertTrue(detail.getField("deleted").getBoolean(null));
		assertTrue(activity.isFinishing());

		galleryController.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, grid(galleryController.get()).getAdapter().getCount());
		assertFalse(detail.getField("deleted").getBoolean(null));

		// Deleting the last picture leaves the grid with nothing to show.
		galleryController.pause().stop();
		answerDelete("kept.png", DialogInterface.BUTTON_POSITIVE);
		galleryController.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// A reload with no files left gives the same null adapter as an empty folder.
		assertNull(grid(galleryController.get()).getAdapter());
	}

	@Test
	public void deleteCancelKeepsFileAndFailedDeleteShowsError() throws Exception {
		File kept = picture(folder(), "kept.png", 8, 8);
		Activity activity = answerDelete("kept.png", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(kept.exists());
		assertFalse(activity.isFinishing());

		// A folder that holds a file cannot be deleted.
		File busy = new File(folder(), "busy.png");
		// `File.delete` cannot remove a directory that still holds a file, so the "yes" answer
		// hits the failure path.
		new File(busy, "inside").mkdirs();
		Activity failing = answerDelete("busy.png", DialogInterface.BUTTON_POSITIVE);
		assertEquals("error", ShadowToast.getTextOfLatestToast());
		assertTrue(busy.exists());
		assertFalse(failing.isFinishing());
		assertFalse(detail.getField("deleted").getBoolean(null));
	}

	@Test
	public void mailSendsTheFileAsJpegWithAppLink() throws Exception {
		File file = picture(folder(), "mailed.png", 8, 8);
		Activity activity = startDetail("mailed.png");
		activity.findViewById(R.id.mailButton).performClick();

		Intent mail = chosen(activity);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The type is fixed as "image/JPEG" even though the attached file is a PNG.
		assertEquals("image/JPEG", mail.getType());
		Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", attached.getScheme());
		assertEquals(app + ".share", attached.getAuthority());
		assertEquals(file.getName(), attached.getLastPathSegment());
		// Without the read grant the receiving app could not open the content URI.
		assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("Sample mail", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the end of the body is checked, so any text may come before the store link.
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith(appUrl()));
	}

	@Test
	public void shareSendsContentUriOfTheAppsAuthority() throws Exception {
		picture(folder(), "shared.png", 8, 8);
		Activity activity = startDetail("shared.png");
		activity.findViewById(R.id.shareButton).performClick();

		Intent share = chosen(activity);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("content", share.getData().getScheme());
		assertEquals(app + ".share", share.getData().getAuthority());
		assertEquals("shared.png", share.getData().getLastPathSegment());
		// The same URI is set both as data and as the stream extra, and its type follows the
		// ".png" name.
		assertEquals(share.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("image/png", share.getType());
	}

	@Test
	public void mountedExternalStorageIsTheFolderListedAndShared() throws Exception {
		// With storage mounted, both the grid and the detail screen use the external directory
		// instead of the files dir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File external = new File(Environment.getExternalStorageDirectory() + newFolder);
		picture(external, "out.png", 40, 40);
		assertEquals(1, grid(startGallery().get()).getAdapter().getCount());

		Activity activity = startDetail("out.png");
		assertEquals(40, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.mainImageView)).getDrawable()).getBitmap().getWidth());
		activity.findViewById(R.id.shareButton).performClick();
		assertEquals(app + ".share", chosen(activity).getData().getAuthority());
	}

	@Test
	public void galleryOpenFileViewsFileWithItsMimeType() throws Exception {
		Activity activity = startGallery().get();
		// `openFile` is public and called directly with a relative file; the data ends with the
		// folder plus the name, so the gallery builds the path from its folder and the file name.
		gallery.getMethod("openFile", File.class).invoke(activity, new File("photo.jpg"));

		Intent view = chosen(activity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/jpeg", view.getType());
		assertTrue(view.getDataString().endsWith(newFolder + "photo.jpg"));
	}
}
