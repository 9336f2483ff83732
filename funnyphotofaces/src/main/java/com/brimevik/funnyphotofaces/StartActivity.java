/*
 * Lets the user pick a gallery photo or take one with the camera, then prepares it for the next
 * screen. The chosen URI is turned into a file path in onActivityResult, and photoTaken decodes
 * that file, scales it to fit 800x800 with resizeImg and rotates it by its EXIF orientation. It
 * then saves the result as a JPEG in the app's files directory, stores that path in shared
 * preferences under PHF_IMAGE_PATH and opens FramesGrid.
 */
package com.brimevik.funnyphotofaces;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.appnext.appnextsdk.Appnext;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class StartActivity extends Activity {

	/**
	 * Request codes tell onActivityResult which of the two pickers is answering.
	 */
	private static final int CHOOSE_PHOTO = 1;
	private static final int CAPTURE_PHOTO = 2;
	// The camera writes the photo here, as it returns no data URI.
	private final File capturedPhoto = new File(
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "captured_photo.jpg");

	/**
	 * Preference key and file name that photoTaken uses to store the saved photo's path.
	 */
	public final static String PHF_IMAGE_PATH = "phf_image_path";
	public final static String PHF_PREFS_FILENAME = "phf_prefs_filename";

	/**
	 * Set by onActivityResult just before photoTaken reads it.
	 */
	private String selectedImagePath;

	private final int MAX_IMAGE_WIDTH = 800;
	private final int MAX_IMAGE_HEIGHT = 800;

	GoogleAnalyticsTracker tracker;
	Appnext appnext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Tracker
        tracker = GoogleAnalyticsTracker.getInstance();

		// Start the tracker in manual dispatch mode...
        tracker.start("UA-XXXXXXXX-X", this);

		// The tracker is in manual dispatch mode, so the page view is only sent because dispatch
		// follows at once.
		tracker.trackPageView("/kff_start");
        tracker.dispatch();

		setContentView(R.layout.start);

		((Button) findViewById(R.id.ButtonChoosePhoto))
				.setOnClickListener(new OnClickListener() {

					public void onClick(View actionTaken) {
						choosePhoto();
					}
				});

		((Button) findViewById(R.id.ButtonCapturePhoto))
				.setOnClickListener(new OnClickListener() {

					public void onClick(View actionTaken) {
						capturePhoto();
					}
				});
	}
	
	@Override
    public void onBackPressed() {
        // A back press first hides a visible bubble; only a press with no bubble showing leaves
        // the activity.
        if(appnext != null && appnext.isBubbleVisible()){
        	appnext.hideBubble();
        }else{
        	super.onBackPressed();
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(appnext == null){
			Random rand = new Random();
			if(rand.nextInt(2) == 1000){				
				appnext = new Appnext(StartActivity.this);
				appnext.setAppID("YOUR_APPNEXT_APP_ID"); // Set your App ID here
		        appnext.showBubble();
				
			}
		}
	}

	public void choosePhoto() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(photoPickerIntent, CHOOSE_PHOTO);
	}

	public void capturePhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to capturedPhoto, which the CAPTURE_PHOTO branch falls
		// back to.
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedPhoto));
		startActivityForResult(takePictureIntent, CAPTURE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		switch (requestCode) {

		case CHOOSE_PHOTO:
			if (resultCode == RESULT_OK) {
				Uri selectedImageUri = imageReturnedIntent.getData();
				this.selectedImagePath = getRealPathFromURI(selectedImageUri);
				photoTaken();
			}
			break;

		case CAPTURE_PHOTO:
			if (resultCode == RESULT_OK) {
				// With EXTRA_OUTPUT set, the camera may return a null intent or no data URI, so
				// the known file URI is used instead.
				Uri selectedImageUri = imageReturnedIntent == null || imageReturnedIntent.getData() == null
						? Uri.fromFile(capturedPhoto) : imageReturnedIntent.getData();
				this.selectedImagePath = getRealPathFromURI(selectedImageUri);
				photoTaken();
			}
			break;
		}
	}

	/**
	 * Falls back to the URI's own path when no cursor comes back; otherwise it reads the DATA
	 * column of the first row, or gives null when there is no such row or column.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		Cursor cursor = getContentResolver().query(contentURI, null, null,
				null, null);
		if (cursor == null) {
			return contentURI.getPath();
		} else {
			boolean found = cursor.moveToFirst();
			int idx = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			// Both checks are needed: reading an empty cursor or a column index of -1 would throw.
			String res = found && idx >= 0 ? cursor.getString(idx) : null;
			cursor.close();
			return res;
		}
	}

	private void photoTaken() {
    	try {
	    	Bitmap bMap = BitmapFactory.decodeFile(this.selectedImagePath);
	    	if (bMap == null) {
	    		return; // no readable photo: the start screen stays
	    	}
	    	// For a 1600x1200 photo, kw=2 and kh=1.5, so the result is 800x600.
	    	float[] imgSize = this.resizeImg(bMap.getWidth(), bMap.getHeight());
	    	// Scaling comes before rotation, so the rotation works on the smaller bitmap.
	    	bMap = Bitmap.createScaledBitmap(bMap, (int) imgSize[0], (int) imgSize[1], true);
    	 
			ExifInterface intf = new ExifInterface(this.selectedImagePath);		
			// A missing tag counts as normal, and flipped or transposed values also leave the
			// angle at 0.
			int orientation = intf.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int angle = 0;

			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
			{
				angle = 90;
			}
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180) 
			{
				angle = 180;
			}
			if (orientation == ExifInterface.ORIENTATION_ROTATE_270) 
			{
				angle = 270;
			}

			Matrix mat = new Matrix();
			// Passing the matrix to createBitmap maps the bitmap's bounds, so a 90 or 270 degree
			// turn swaps the sides, for example 800x600 becomes 600x800.
			mat.setRotate(angle, (float) bMap.getWidth() / 2, (float) bMap.getHeight() / 2);
			
			bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), mat, true);
	    	
			// The timestamp gives each save a new file name, and earlier files are left in place.
			File small_photo = new File(this.getFilesDir(), String.format("small_cache_%s.jpg", System.currentTimeMillis()));
			
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The JPEG is written at quality 100 and held fully in memory before it goes to the
			// file.
			bMap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			FileOutputStream fo = new FileOutputStream(small_photo);
			fo.write(bytes.toByteArray());
			fo.close();
			
			SharedPreferences pref = getSharedPreferences(PHF_PREFS_FILENAME, MODE_PRIVATE); // 0
			// - for private mode
			Editor editor = pref.edit();

			editor.putString(PHF_IMAGE_PATH, small_photo.getPath());		
			// apply writes to disk in the background, but reads in the same process see the new
			// value at once, so the next activity finds the path.
			editor.apply();
			
			Intent intent = new Intent(getApplicationContext(), FramesGrid.class);
            startActivity(intent);
        	
		} catch (IOException e) {
			e.printStackTrace();
		}  
	}

	/**
	 * Scales by the larger of the two ratios so both sides fit within 800 and the aspect ratio is
	 * kept, and images already inside the bounds come back unchanged, never enlarged. For
	 * 1000x2000, kw=1.25 and kh=2.5, so the result is 400x800.
	 */
	private float[] resizeImg(float imgWidth, float imgHeight) {
		float kw = imgWidth / MAX_IMAGE_WIDTH;
		float kh = imgHeight / MAX_IMAGE_HEIGHT;

		if (imgWidth > MAX_IMAGE_WIDTH || imgHeight > MAX_IMAGE_HEIGHT) {
			if (kw > kh) {
				imgWidth = MAX_IMAGE_WIDTH;
				imgHeight = imgHeight / kw;
			} else {
				imgHeight = MAX_IMAGE_HEIGHT;
				imgWidth = imgWidth / kh;
			}
		}

		return new float[] { imgWidth, imgHeight };
	}

}
