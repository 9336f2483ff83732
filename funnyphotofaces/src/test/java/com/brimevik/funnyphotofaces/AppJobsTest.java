/*
 * Robolectric tests drive the app from the activity its manifest launches, through choosing or
 * capturing a photo, the frame grid and the editor, to saving, sharing and leaving with Back. Each
 * test starts with start() and clicks buttons through answer(), which feeds a result back to the
 * start screen. grid() and tapFrame() then build each next activity from the intent the previous
 * one started, and editor() chains all of these. MediaProvider, registered under the "media"
 * authority, answers gallery lookups from a static path that tests set or that its call method
 * records. BlendingCanvas is switched on only for the save test, so composite pixels can be
 * checked.
 */
package com.brimevik.funnyphotofaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Each job of the app, run from the activity that the manifest names as launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards, so photo files never
	 * leak between tests.
	 */
	@Rule
	public TemporaryFolder gallery = new TemporaryFolder();

	/** The system gallery: its cursor names the file of the picked photo in the DATA column. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static, so it outlives a single test: tests that depend on it set it themselves, and
		 * call overwrites it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			// Returning true reports a successful creation, which Robolectric needs before it
			// routes queries here.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the DATA column is offered. When path is null the cursor has zero rows, which
			// makes a picked content URI unresolvable.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
			if (path != null) {
				cursor.addRow(new Object[] {path});
			}
			return cursor;
		}

		/** The scan that a file URI for the camera goes through: the file gets a row. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The argument is kept as the gallery's file path, so a later query, or a test writing
			// the camera's file, sees it.
			path = arg;
			Bundle out = new Bundle();
			// Every call returns this same content URI, whatever argument was passed.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9"));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Robolectric's legacy canvas copies a bitmap's pixels over the target, where a device blends
	 * them by their alpha: this one blends, so the photo shows through the frame's middle.
	 */
	@Implements(Canvas.class)
	public static class BlendingCanvas extends ShadowLegacyCanvas {
		/**
		 * Kept at construction so drawBitmap can write pixels into the bitmap the canvas draws on.
		 */
		private Bitmap target;

		@Override
		@Implementation
		protected void __constructor__(Bitmap bitmap) {
			super.__constructor__(bitmap);
			target = bitmap;
		}

		@Override
		@Implementation
		protected void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			// The loops stop at the target's right and bottom edges. The offsets are truncated to
			// whole pixels.
			for (int y = 0; y < bitmap.getHeight() && y + (int) top < target.getHeight(); y++) {
				for (int x = 0; x < bitmap.getWidth() && x + (int) left < target.getWidth(); x++) {
					int over = bitmap.getPixel(x, y), under = target.getPixel(x + (int) left, y + (int) top);
					// Worked blend: alpha 255 keeps the over colour, alpha 0 keeps the under
					// colour, and alpha 128 with red 255 over red 0 gives 255*128/255 = 128.
					int a = Color.alpha(over);
					// Color.rgb makes every written pixel fully opaque, whatever either alpha was.
					target.setPixel(x + (int) left, y + (int) top, Color.rgb(
							(Color.red(over) * a + Color.red(under) * (255 - a)) / 255,
							(Color.green(over) * a + Color.green(under) * (255 - a)) / 255,
							(Color.blue(over) * a + Color.blue(under) * (255 - a)) / 255));
				}
			}
		}
	}

	/**
	 * The launcher comes from the package manager's launch intent, so a manifest change is caught
	 * here. The cast throws if the launcher is not a StartActivity, and setup() runs create, start
	 * and resume.
	 */
	private StartActivity start() throws ClassNotFoundException {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return (StartActivity) Robolectric.buildActivity(launcher, launch).setup().get();
	}

	/** A JPEG whose left half is red and right half blue. */
	private File photo(int width, int height) throws IOException {
		// Pixels are row-major, so i % width is the column. With width 800, columns 0 to 399 are
		// red and 400 to 799 are blue.
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = i % width < width / 2 ? Color.RED : Color.BLUE;
		}
		File file = gallery.newFile();
		FileOutputStream out = new FileOutputStream(file);
		// Even at quality 100, JPEG only keeps colours close to the originals, which is why redAt
		// uses thresholds.
		Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return file;
	}

	/** Clicks the button and hands back the host's answer; returns the intent the button sent. */
	private Intent answer(StartActivity start, int button, int resultCode, Uri photo) {
		// getNextStartedActivity consumes the intent, so each click's intent is read exactly once.
		// A null photo gives a result intent with no data.
		start.findViewById(button).performClick();
		Intent sent = shadowOf(start).getNextStartedActivity();
		shadowOf(start).receiveResult(sent, resultCode, new Intent().setData(photo));
		return sent;
	}

	private String storedPath(StartActivity start) {
		// Mode 0 is MODE_PRIVATE. The result is null when the app has stored no photo.
		return start.getSharedPreferences(StartActivity.PHF_PREFS_FILENAME, 0).getString(StartActivity.PHF_IMAGE_PATH, null);
	}

	private static int[] size(String path) {
		// Decodes the whole file. An undecodable path gives a null bitmap, and this line then
		// throws.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return new int[] {bitmap.getWidth(), bitmap.getHeight()};
	}

	private FramesGrid grid(StartActivity start) {
		// Consumes the started intent. The next answer() therefore sees the following click's
		// intent, not this one.
		Intent opened = shadowOf(start).getNextStartedActivity();
		assertEquals(FramesGrid.class.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(FramesGrid.class, opened).setup().get();
	}

	private EditorActivity tapFrame(FramesGrid grid, int position) {
		GridView view = (GridView) grid.findViewById(R.id.grid);
		// The position doubles as the item id. The grid must start the editor for a result, with
		// the position in the "id" extra.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		ShadowActivity.IntentForResult opened = shadowOf(grid).getNextStartedActivityForResult();
		assertEquals(position, opened.intent.getIntExtra("id", -1));
		return Robolectric.buildActivity(EditorActivity.class, opened.intent).setup().get();
	}

	/** From the app's start: a chosen 800x600 photo, then the frame at the given position. */
	private EditorActivity editor(int position) throws Exception {
		StartActivity start = start();
		answer(start, R.id.ButtonChoosePhoto, Activity.RESULT_OK, Uri.fromFile(photo(800, 600)));
		return tapFrame(grid(start), position);
	}

	private static FrameLayout.LayoutParams params(Activity activity, int id) {
		// The cast holds only while the view's parent is a FrameLayout.
		return (FrameLayout.LayoutParams) activity.findViewById(id).getLayoutParams();
	}

	private static void drag(View view, float dx, float dy) {
		// All three events share one timestamp. Only the difference between down and move counts,
		// so dx and dy become the margin changes.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}

	private static File[] saved() {
		// Same directory the editor writes to. listFiles gives null while it does not exist, and
		// that counts as zero files.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				RuntimeEnvironment.getApplication().getPackageName());
		File[] files = dir.listFiles();
		return files == null ? new File[0] : files;
	}

	/** Presses Save and picks "Save on SD" or "Share" in the dialog. */
	private static void save(EditorActivity editor, int button) {
		editor.findViewById(R.id.saveButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the message makes sure the dialog is the save-or-share choice and not an
		// earlier one.
		assertEquals("Save or Share photo", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		// Runs work posted to the main thread, such as dialogs shown after the click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean redAt(File file, int x, int y) {
		int pixel = BitmapFactory.decodeFile(file.getPath()).getPixel(x, y);
		// The loose bounds absorb JPEG colour error. Blue pixels fail on both tests.
		return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
	}

	@Test
	public void startsFromLauncherWithBothButtons() throws Exception {
		StartActivity start = start();
		assertEquals("Choose photo", ((Button) start.findViewById(R.id.ButtonChoosePhoto)).getText().toString());
		assertEquals("Capture photo", ((Button) start.findViewById(R.id.ButtonCapturePhoto)).getText().toString());
		assertEquals(View.VISIBLE, start.findViewById(R.id.ButtonChoosePhoto).getVisibility());
		assertEquals(View.VISIBLE, start.findViewById(R.id.ButtonCapturePhoto).getVisibility());
	}

	@Test
	public void choosePhotoShrinksItToFit800AndOpensTheGrid() throws Exception {
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		// Fitting into 800: 1600x1200 halves to 800x600, 1000x2000 halves to 400x800, and 600x400
		// is kept unchanged, not enlarged.
		MediaProvider.path = photo(1600, 1200).getPath();
		StartActivity start = start();
		Intent pick = answer(start, R.id.ButtonChoosePhoto, Activity.RESULT_OK, Uri.parse("content://media/external/images/media/7"));
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// The app keeps its own copy in its files directory, not the gallery's file.
		assertTrue(storedPath(start).startsWith(start.getFilesDir().getPath()));
		assertEquals(800, size(storedPath(start))[0]);
		assertEquals(600, size(storedPath(start))[1]);
		// Consumes the grid intent so the next click's intent comes out first.
		grid(start);

		// A file URI skips the provider lookup.
		answer(start, R.id.ButtonChoosePhoto, Activity.RESULT_OK, Uri.fromFile(photo(1000, 2000)));
		assertEquals(400, size(storedPath(start))[0]);
		assertEquals(800, size(storedPath(start))[1]);
		grid(start);

		answer(start, R.id.ButtonChoosePhoto, Activity.RESULT_OK, Uri.fromFile(photo(600, 400)));
		assertEquals(600, size(storedPath(start))[0]);
		assertEquals(400, size(storedPath(start))[1]);
	}

	@Test
	public void cancelledOrUnreadablePickLeavesTheStartScreen() throws Exception {
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		// An empty cursor: the OK pick below names no file.
		MediaProvider.path = null;
		// Decoding no file gives null, as on a device.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		StartActivity start = start();
		answer(start, R.id.ButtonChoosePhoto, Activity.RESULT_CANCELED, null);
		// The gallery has no row, so no file, for this photo.
		answer(start, R.id.ButtonChoosePhoto, Activity.RESULT_OK, Uri.parse("content://media/external/images/media/8"));
		// Neither the cancelled pick nor the unresolvable one may open the grid, store a path or
		// write a file.
		assertNull(shadowOf(start).getNextStartedActivity());
		assertNull(storedPath(start));
		assertEquals(0, start.getFilesDir().list().length);
		assertFalse(start.isFinishing());
	}

	@Test
	public void capturePhotoTakesTheSameWay() throws Exception {
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		StartActivity start = start();
		// First capture: the result carries the photo's file URI, as a pick would.
		Intent capture = answer(start, R.id.ButtonCapturePhoto, Activity.RESULT_OK, Uri.fromFile(photo(1600, 1200)));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertEquals(800, size(storedPath(start))[0]);
		grid(start);

		// The camera writes the photo where it was asked to, which the media store names, and
		// returns no data.
		start.findViewById(R.id.ButtonCapturePhoto).performClick();
		capture = shadowOf(start).getNextStartedActivity();
		// The app must name where the camera should write.
		assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// MediaProvider.path was set by the click through call, so this replaces the camera's
		// target with a 1000x2000 photo.
		Files.copy(photo(1000, 2000).toPath(), new File(MediaProvider.path).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Null data: the app must read the file it asked the camera to write.
		shadowOf(start).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(400, size(storedPath(start))[0]);
		grid(start);
	}

	@Test
	public void photoIsTurnedByItsExifOrientation() throws Exception {
		// Each row is {EXIF orientation, expected width, expected height}. A 90-degree turn swaps
		// 800x600 to 600x800, and 0 writes no EXIF tag.
		int[][] expected = {{ExifInterface.ORIENTATION_ROTATE_90, 600, 800}, {ExifInterface.ORIENTATION_ROTATE_180, 800, 600}, {0, 800, 600}};
		for (int[] turn : expected) {
			File photo = photo(1600, 1200);
			if (turn[0] != 0) {
				// The tag is written into the JPEG in place, so the app reads it from the same
				// file.
				ExifInterface exif = new ExifInterface(photo.getPath());
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(turn[0]));
				exif.saveAttributes();
			}
			StartActivity start = start();
			answer(start, R.id.ButtonChoosePhoto, Activity.RESULT_OK, Uri.fromFile(photo));
			assertEquals(turn[1], size(storedPath(start))[0]);
			assertEquals(turn[2], size(storedPath(start))[1]);
		}
	}

	@Test
	public void chosenFrameIsLaidOverThePhotoFittedToTheScreen() throws Exception {
		// Frames 0 and 17 differ in their corner pixel (checked after the loop), so the background
		// comparison tells them apart.
		for (int position : new int[] {0, 17}) {
			EditorActivity editor = editor(position);
			// An 800x600 photo shown at 320x240, which is a scale of 0.4.
			assertEquals(320, params(editor, R.id.img).width);
			assertEquals(240, params(editor, R.id.img).height);
			Bitmap background = ((BitmapDrawable) editor.findViewById(R.id.frame).getBackground()).getBitmap();
			Bitmap expected = BitmapFactory.decodeResource(editor.getResources(), DataBase.frames[position]);
			assertEquals(expected.getPixel(0, 0), background.getPixel(0, 0));
		}
		assertNotEquals(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), DataBase.frames[0]).getPixel(0, 0),
				BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), DataBase.frames[17]).getPixel(0, 0));
	}

	@Test
	public void editZoomsRotatesDragsAndReturnsToTheGrid() throws Exception {
		EditorActivity editor = editor(3);
		SeekBar seekBar = (SeekBar) editor.findViewById(R.id.seek_bar);
		// Progress 75 from base 320x240: 320 + 25*6.4 = 480 and 240 + 25*4.8 = 360.
		seekBar.setProgress(75);
		assertEquals(480, params(editor, R.id.img).width);
		assertEquals(360, params(editor, R.id.img).height);
		// Progress 0: 320 - 50*3.2 = 160 and 240 - 50*2.4 = 120, allowing 1 for float rounding.
		seekBar.setProgress(0);
		assertEquals(160, params(editor, R.id.img).width);
		assertEquals(120, params(editor, R.id.img).height, 1);
		seekBar.setProgress(50);
		assertEquals(320, params(editor, R.id.img).width);

		editor.findViewById(R.id.rotateRightButton).performClick();
		// 320x240 turned 10 degrees: 320 sin 10 + 240 cos 10 = 292 high.
		assertEquals(292, params(editor, R.id.img).height, 1);
		editor.findViewById(R.id.rotateLeftButton).performClick();
		// Turning back to 0 degrees restores 320x240, because the rotated base is rescaled at
		// every turn.
		assertEquals(320, params(editor, R.id.img).width);
		assertEquals(240, params(editor, R.id.img).height);

		drag(editor.findViewById(R.id.img), -40, 0);
		// The drag's dx lands directly in the margin, since the margins start from 0.
		assertEquals(-40, params(editor, R.id.img).leftMargin);
		assertEquals(0, params(editor, R.id.img).topMargin);

		editor.findViewById(R.id.framesButton).performClick();
		// The frames button returns OK and finishes, sending the user back to the grid.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
	}

	@Test
	@Config(shadows = BlendingCanvas.class)
	public void saveWritesTheFramedPhotoAtTheFrameSize() throws Exception {
		EditorActivity editor = editor(0);
		save(editor, AlertDialog.BUTTON_POSITIVE);
		File[] files = saved();
		assertEquals(1, files.length);
		File file = files[0];
		// Named photo_ plus the current milliseconds.
		assertTrue(file.getName().matches("photo_\\d+\\.jpg"));
		// The output has the frame bitmap's size, not the on-screen size.
		assertEquals(400, size(file.getPath())[0]);
		assertEquals(300, size(file.getPath())[1]);
		// The photo's red half ends at the middle, 200, under the frame's see-through part.
		assertTrue(redAt(file, 180, 150));
		// Saving works on a copy of the layout params, so the preview keeps its size.
		assertEquals(320, params(editor, R.id.img).width);
		assertEquals(240, params(editor, R.id.img).height);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Photo saved successfull. File " + file, shadowOf(done).getMessage().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After Ok the bubble is visible, so no interstitial was loaded.
		assertTrue(editor.appnext.isBubbleVisible());

		// Dragged 40 of 320 screen pixels left: 50 of 400 in the file, so x 180 shows blue.
		EditorActivity moved = editor(0);
		drag(moved.findViewById(R.id.img), -40, 0);
		save(moved, AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, saved().length);
		// listFiles gives no order, so the new file is whichever is not the first one.
		File dragged = saved()[0].equals(file) ? saved()[1] : saved()[0];
		assertFalse(redAt(dragged, 180, 150));
		assertTrue(redAt(dragged, 140, 150));

		// Left margin -40-400 = -440: the photo spans -440 to -120 against a frame from 0 to 320,
		// so the overlap area is 0 and no file is written.
		drag(moved.findViewById(R.id.img), -400, 0);
		save(moved, AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, saved().length);
		// Wholly past the frame's right and bottom edges.
		drag(moved.findViewById(R.id.img), 800, 400);
		save(moved, AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, saved().length);
	}

	@Test
	public void shareSendsTheSavedJpegThroughAChooser() throws Exception {
		EditorActivity editor = editor(0);
		// The negative button is Share, which also writes the file before sharing it.
		save(editor, AlertDialog.BUTTON_NEGATIVE);
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		assertEquals(Uri.fromFile(saved()[0]), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(400, size(saved()[0].getPath())[0]);
		assertTrue(editor.appnext.isBubbleVisible());
		assertEquals(320, params(editor, R.id.img).width);

		// Margins 400 and 400 leave no overlap, so sharing writes nothing and the count stays 1.
		drag(editor.findViewById(R.id.img), 400, 400);
		save(editor, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, saved().length);
	}

	@Test
	public void backHidesTheBubbleBeforeLeaving() throws Exception {
		EditorActivity editor = editor(0);
		save(editor, AlertDialog.BUTTON_NEGATIVE);
		// The first Back only hides the bubble that sharing showed. The second one leaves the
		// screen.
		editor.onBackPressed();
		assertFalse(editor.appnext.isBubbleVisible());
		assertFalse(editor.isFinishing());
		editor.onBackPressed();
		assertTrue(editor.isFinishing());

		StartActivity start = start();
		// The start screen shows no bubble, so one Back finishes it.
		start.onBackPressed();
		assertTrue(start.isFinishing());
	}
}
