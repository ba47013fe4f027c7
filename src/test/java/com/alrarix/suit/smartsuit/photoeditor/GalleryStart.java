/*
 * Run by hand to see both apps start against real pictures. For each launcher activity found in
 * the merged manifest, it copies the files from the folder named by the "pictures" property into
 * the folder that gallery lists, then starts the gallery. It prints the cells the grid laid out
 * with their thumbnail sizes and draws the window into a PNG under target/.
 */
package com.alrarix.suit.smartsuit.photoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: the host's part for both apps. Copies the pictures of -Dpictures=FOLDER into each
 * launcher's folder, starts each launcher that the manifest names, prints its grid and writes a
 * PNG of its screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryStart {

	@Test
	public void start() throws Exception {
		// Without the property the current directory is used.
		File pictures = new File(System.getProperty("pictures", "."));
		// Background tasks run in place; their results still wait for the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
			Class<? extends Activity> gallery = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(gallery, launcher);
			// `get` returns the activity before any lifecycle call, so its files dir and fields
			// can be read before pictures are copied and before the gallery loads.
			Activity activity = controller.get();
			// `isSdPresent` picks external storage or the files dir the same way the gallery does,
			// so the copies land where it will look.
			File folder = new File(((Boolean) gallery.getMethod("isSdPresent").invoke(null)
					? Environment.getExternalStorageDirectory() : activity.getFilesDir()) + (String) field(activity, "newFolder"));
			folder.mkdirs();
			// `listFiles` returns null when the path is not a readable directory, and that case
			// copies nothing.
			File[] files = pictures.listFiles(File::isFile);
			for (File picture : files == null ? new File[0] : files) {
				// `Files.copy` throws if a file of that name is already in the target folder.
				Files.copy(picture.toPath(), new File(folder, picture.getName()).toPath());
			}

			controller.setup();
			shadowOf(Looper.getMainLooper()).idle();
			// Child views exist only for the cells laid out on screen, so this may be fewer than
			// the files; child i is printed with `imageFileList[i]`.
			GridView grid = (GridView) activity.findViewById(R.id.gridView);
			String[] names = (String[]) field(activity, "imageFileList");
			System.out.println(info.activityInfo.name + ": " + grid.getChildCount() + " cells from " + folder);
			for (int i = 0; i < grid.getChildCount(); i++) {
				ImageView image = (ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
				Bitmap thumbnail = image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
				System.out.println("  " + names[i] + ": " + (thumbnail == null ? "no thumbnail"
						: thumbnail.getWidth() + "x" + thumbnail.getHeight()));
			}

			View screen = activity.getWindow().getDecorView();
			// The decor view has its size from the layout done during setup and idling.
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			File png = new File("target", gallery.getName() + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("  screen: " + png);
		}
	}

	/**
	 * `getDeclaredField` finds only fields declared on the activity's own class, not inherited
	 * ones.
	 */
	private static Object field(Activity activity, String name) throws Exception {
		Field field = activity.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(activity);
	}
}
