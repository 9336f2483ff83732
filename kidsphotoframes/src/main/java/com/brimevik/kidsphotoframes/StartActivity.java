/*
 * Runs the start screen, where the user either picks a photo from the gallery or takes one with
 * the camera. The result comes back through onActivityResult, which turns the returned URI into a
 * file path in selectedImagePath and then calls photoTaken, which reads that field. photoTaken
 * decodes the file, scales it with resizeImg to fit within 800 by 800 pixels, and saves a JPEG
 * copy in the app's private files directory. It then stores that copy's path in shared preferences
 * under PHF_IMAGE_PATH and opens FramesGrid.
 */
package com.brimevik.kidsphotoframes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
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
    GoogleAnalyticsTracker tracker;
    
    /**
     * Set by onActivityResult just before photoTaken reads it; it stays null when the URI cannot
     * be resolved to a path.
     */
    private String selectedImagePath;
    
    /**
     * Bounding box used by resizeImg; the aspect ratio is kept inside it.
     */
    private final int MAX_IMAGE_WIDTH = 800;
    private final int MAX_IMAGE_HEIGHT = 800;
    
    /**
     * Request codes that tell onActivityResult which of the two started activities is answering.
     */
    private static final int CHOOSE_PHOTO = 1;
    private static final int CAPTURE_PHOTO = 2;
    // The camera writes the photo here, as it returns no data URI.
    private final File capturedPhoto = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "captured_photo.jpg");
    
    /**
     * Preferences file and key under which photoTaken records the path of the scaled copy; they
     * are public static, so other classes can refer to the same entry.
     */
    public static final String PHF_PREFS_FILENAME = "phf_prefs_filename";
    public static final String PHF_IMAGE_PATH = "phf_image_path";
    Appnext appnext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Requests a window without the title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Hides the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        // Records one page view for the start screen, and dispatch sends the queued hits.
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.start("UA-XXXXXXX-X", this);
        tracker.trackPageView("/kff_start");
        tracker.dispatch();
        
        // The window features requested above must come before this call, or Android throws.
        setContentView(R.layout.start);
        
        Button btnChoosePhoto = (Button) findViewById(R.id.ButtonChoosePhoto);
        btnChoosePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                choosePhoto();
            }
        });
        
        Button btnCapturePhoto = (Button) findViewById(R.id.ButtonCapturePhoto);
        btnCapturePhoto.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View arg0) {
                capturePhoto();
            }
        });
    }
    
	@Override
	public void onBackPressed() {
		// While the ad bubble is showing, Back only hides it and the screen stays open.
		if(appnext!=null){
			if(appnext.isBubbleVisible()){
				appnext.hideBubble();
				return;
			}else{
				super.onBackPressed();
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(appnext == null){
			Random r = new Random();
			if(r.nextInt(2) == 1000){
				appnext = new Appnext(this);
				appnext.setAppID("YOUR_APPNEXT_APP_ID");
				appnext.showBubble();
			}
		}
	}

	public void choosePhoto() {
        // The picker returns the content URI of the chosen image row.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, CHOOSE_PHOTO);
    }
    
    public void capturePhoto() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full-size image into capturedPhoto.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedPhoto));
        startActivityForResult(cameraIntent, CAPTURE_PHOTO);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch(requestCode) { 
        case CHOOSE_PHOTO:
            if(resultCode == RESULT_OK){  
                Uri selectedImage = imageReturnedIntent.getData();
                selectedImagePath = getRealPathFromURI(selectedImage);
                photoTaken();
            }
        break;
        case CAPTURE_PHOTO:
            if(resultCode == RESULT_OK){  
                // When the result carries no intent or no data URI, the known output file is used
                // instead.
                Uri selectedImage = imageReturnedIntent == null || imageReturnedIntent.getData() == null
                        ? Uri.fromFile(capturedPhoto) : imageReturnedIntent.getData();
                selectedImagePath = getRealPathFromURI(selectedImage);
                photoTaken();
            }
        break;
        }
    }

    private String getRealPathFromURI(Uri contentURI) {
        // If the resolver gives no cursor, the URI's own path is used as is.
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null); 
        String result = null;
        if (cursor == null) { 
            result = contentURI.getPath();
        } else { 
            boolean found = cursor.moveToFirst(); 
            // The DATA column holds the file system path that BitmapFactory.decodeFile needs;
            // without a row or that column the result stays null.
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA); 
            if (found && idx >= 0) result = cursor.getString(idx);
            // The cursor is closed whether or not a path was found.
            cursor.close();
        }
        return result;
    }

    private void photoTaken() {
        Log.e("FILE NAME:", String.valueOf(selectedImagePath));
        // decodeFile yields null when the file cannot be decoded, which triggers the early return.
        Bitmap bMap = BitmapFactory.decodeFile(selectedImagePath);
        if (bMap == null) return; // no readable photo: the start screen stays
        float[] imgSize = resizeImg(bMap.getWidth(), bMap.getHeight());
        // For example, a 1600 by 1200 photo becomes 800 by 600; a 640 by 480 photo keeps its size.
        Bitmap resizeBitMap = Bitmap.createScaledBitmap(bMap, (int)imgSize[0], (int)imgSize[1], true); 
        
        // The millisecond timestamp gives each saved copy its own name, so an earlier copy is not
        // overwritten.
        File small_photo = new File(getFilesDir(), String.format("small_cache_%s.jpg", System.currentTimeMillis()));
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The bitmap is encoded to memory first and then written to the file in a single call.
            resizeBitMap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            FileOutputStream fo = new FileOutputStream(small_photo);
            fo.write(bytes.toByteArray());
            fo.close();
            
            // save image path to shared prefs
            SharedPreferences settings = getSharedPreferences(PHF_PREFS_FILENAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(PHF_IMAGE_PATH, small_photo.getPath());
            // commit writes synchronously, so the path is stored before FramesGrid is started.
            editor.commit();
            
            Intent intent = new Intent(getApplicationContext(), FramesGrid.class);
            startActivity(intent);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
    
    /**
     * The axis that overshoots more is pinned to its limit, and the other is divided by the same
     * factor. For example, 900 by 1800 gives kw 1.125 and kh 2.25, so the result is 400 by 800.
     * Images already within bounds are never enlarged, and equal factors take the else branch.
     */
    private float[] resizeImg(float imgWidth, float imgHeight) {
        float kw = imgWidth/MAX_IMAGE_WIDTH;
        float kh = imgHeight/MAX_IMAGE_HEIGHT;
        
        if ((imgWidth>MAX_IMAGE_WIDTH)||(imgHeight>MAX_IMAGE_HEIGHT)) {
            if (kw>kh) {
                imgWidth = MAX_IMAGE_WIDTH;
                imgHeight = imgHeight/kw;
            } else {
                imgWidth = imgWidth/kh;
                imgHeight = MAX_IMAGE_HEIGHT;              
            }
        }       
        
        return new float[] {imgWidth, imgHeight};
    }
}
