/*
 * Lets the user place a photo inside a decorative frame. The photo comes from the path stored in
 * shared preferences and the frame from the intent's id, and both are fitted to the screen.
 * Dragging moves the photo through its layout margins, the slider scales it between half and
 * double its fitted size, and the rotate buttons turn it in 10-degree steps. The fitted, zoomed
 * and rotated sizes live in shared fields, so each control builds on what the others left. Save
 * and Share redo the on-screen placement at the frame's own pixel size, draw the frame over the
 * photo into a JPEG in the public Pictures folder, and then show an ad.
 */
package com.brimevik.kidsphotoframes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.appnext.appnextsdk.Appnext;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Acts as its own listener for the slider, for touches on the photo and for the four buttons, so
 * onClick tells its source apart by comparing the view against each button field.
 */
public class EditorActivity extends Activity implements OnSeekBarChangeListener, OnTouchListener, OnClickListener {

    /**
     * Photo file path read from preferences in onCreate; both export methods decode this file
     * again and rotate that fresh copy instead of reusing the displayed bitmap.
     */
    private String path;
    /**
     * Unrotated photo; rotateImg always starts from this bitmap and applies the whole accumulated
     * angle, so turns are never stacked on an already rotated image.
     */
    private Bitmap bMap;
    private Bitmap origBitMap;
    private Bitmap frameBitMap;
    private FrameLayout editor;
    private ImageView img;
    private ImageView frame;
    private SeekBar seekBar;
    private ImageButton framesButton;
	private ImageButton rotateLeftButton;
	private ImageButton rotateRightButton;
	private ImageButton saveButton;
    private Intent intent;
    private InterstitialAd interstitial;
    
    private static final int START_DRAGGING = 0;
    private static final int STOP_DRAGGING = 1;
    private int startMarginT = 0;
    private int startMarginL = 0;
    private int startX = 0;
    private int startY = 0;
    private int endX = 0;
    private int endY = 0;
    private int status;
    private int angle=0;
    /**
     * Slider start position; 50 means the fitted size with no scaling.
     */
    private int zoom=50;
    private int id;
    /**
     * Sizes in pixels. Base values hold the size at slider position 50 and current values follow
     * the slider. The plain pair is the unrotated photo, and the Rotate pair is the bounding box
     * of the rotated photo, which is what the view is laid out with.
     */
    private float currentImgWidth;
    private float baseImgWidth;
    private float currentImgHeight;
    private float baseImgHeight;
    private float currentRotateImgWidth;
    private float baseRotateImgWidth;
    private float currentRotateImgHeight;
    private float baseRotateImgHeight;
    private float[] origImgSize;
    private float[] imgSize;
    /**
     * Native pixel size of the frame bitmap; the exports use it to map on-screen positions to
     * output pixels.
     */
    private float[] origFrameSize;
    private float[] frameSize;
    
    GoogleAnalyticsTracker tracker;
	Appnext appnext;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.editor);
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        tracker= GoogleAnalyticsTracker.getInstance(); 
        tracker.start("UA-XXXXXXX-X", this);
        tracker.trackPageView("/kff_editor"); 
        tracker.dispatch();
		
        // The launching intent is kept so the frames button can hand the same intent back as the
        // result.
        intent = getIntent();
		id = intent.getIntExtra("id", 0);
		
		SharedPreferences pref = getSharedPreferences(
				StartActivity.PHF_PREFS_FILENAME, MODE_PRIVATE);
		path = pref.getString(StartActivity.PHF_IMAGE_PATH, "");
	
		Display display = getWindowManager().getDefaultDisplay();
        
        img = (ImageView)findViewById(R.id.img);
        img.setDrawingCacheEnabled(true);
        img.setOnTouchListener(this);
        
        // The view is fitted to the display, and all four size pairs start from that fitted size
        // because no zoom or rotation applies yet.
        bMap = BitmapFactory.decodeFile(path);
        origImgSize = new float[]{bMap.getWidth(), bMap.getHeight()};
        imgSize = this.resizeImg(img, bMap.getWidth(), bMap.getHeight(), display.getWidth(), display.getHeight());
        img.setImageBitmap(bMap);
        currentRotateImgWidth = imgSize[0];
        baseRotateImgWidth = imgSize[0];
        currentImgWidth = imgSize[0];
        baseImgWidth = imgSize[0];
        currentRotateImgHeight = imgSize[1];
        baseRotateImgHeight = imgSize[1];
        currentImgHeight = imgSize[1];
        baseImgHeight = imgSize[1];

        frame = (ImageView)findViewById(R.id.frame);
        // The frame is shown as the view's background; the decoded bitmap is kept for its pixel
        // size and to draw over the photo during export.
        frameBitMap = BitmapFactory.decodeResource(getResources(), DataBase.frames[id]);
        frame.setBackgroundResource(DataBase.frames[id]);
        origFrameSize = new float[]{frameBitMap.getWidth(), frameBitMap.getHeight()};
        frameSize = this.resizeImg(frame, frameBitMap.getWidth(), frameBitMap.getHeight(), display.getWidth(), display.getHeight());

        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setMax(100);
        // The progress is set before the listener is attached, so onProgressChanged does not run
        // during setup.
        seekBar.setProgress(zoom);
        seekBar.setOnSeekBarChangeListener(this);
        
        framesButton = (ImageButton) findViewById(R.id.framesButton);
        framesButton.setOnClickListener(this);
        rotateLeftButton = (ImageButton) findViewById(R.id.rotateLeftButton);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton = (ImageButton) findViewById(R.id.rotateRightButton);
        rotateRightButton.setOnClickListener(this);
        saveButton = (ImageButton) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);
        
        // Loaded up front so displayInterstitial can show it later if it is ready by then.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        interstitial.loadAd(interstitialAdRequest);
	}
	
	public void displayInterstitial() {
		// Falls back to an Appnext bubble when no interstitial has loaded yet; the bubble is kept
		// in a field so onBackPressed can close it.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}else{
			appnext= new Appnext(this);
			appnext.setAppID("00000000-0000-0000-0000-000000000000");
			appnext.showBubble();
		}
	}
	
	@Override  
	public void onBackPressed(){     
	    // Back first closes a visible bubble and leaves the editor only when none is showing;
	    // appnext stays null until the fallback has been used once.
	    if(appnext!=null && appnext.isBubbleVisible())
	    	appnext.hideBubble();
	    else
	    	super.onBackPressed();   
	}
	
	@Override
	public void onClick(View view) {
		if (view == framesButton) {
			// Ends the editor with RESULT_OK and the same intent, id included, that opened it; the
			// current edit is not passed back.
			setResult(RESULT_OK, intent);
	    	finish();
		} else if (view == rotateLeftButton){
			// A positive angle turns clockwise, so left takes 10 degrees off.
			angle -= 10;
			rotateImg();
		} else if (view == rotateRightButton){
			angle += 10;
			rotateImg();
		} else if (view == saveButton){
        	// The dialog can't be dismissed with Back, so one of its two buttons has to be chosen.
        	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Save or Share photo")
                   .setCancelable(false)
                   .setPositiveButton("Save on SD", new DialogInterface.OnClickListener() {
               	           public void onClick(final DialogInterface dialog, final int id) {
                   	           dialog.cancel();
                   	           saveImg();
                              }
                          })
                   .setNegativeButton("Share", new DialogInterface.OnClickListener() {
                       public void onClick(final DialogInterface dialog,  final int id) {
                   	    dialog.cancel();
	                    shareImg();
                        }
           });
           final AlertDialog alert = builder.create();
           alert.show();	
		}
	}
	
	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress,
			final boolean fromUser) {
		// Maps the slider onto a scale factor. Above 50 each step adds 1/50 of the base size and
		// below 50 each step removes 1/100, so 100 gives double and 0 gives half. For a base width
		// of 400, progress 75 gives 400+25*8 = 600 and progress 25 gives 400-25*4 = 300.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) img.getLayoutParams();
		if (progress>50){
			currentRotateImgWidth=(int)(baseRotateImgWidth+(progress-50)*(baseRotateImgWidth/50));
			currentRotateImgHeight=(int)(baseRotateImgHeight+(progress-50)*(baseRotateImgHeight/50));
			currentImgWidth=(int)(baseImgWidth+(progress-50)*(baseImgWidth/50));
			currentImgHeight=(int)(baseImgHeight+(progress-50)*(baseImgHeight/50));
		} else if (progress<50){
			currentRotateImgWidth=(int)(baseRotateImgWidth-(50-progress)*(baseRotateImgWidth/100));
			currentRotateImgHeight=(int)(baseRotateImgHeight-(50-progress)*(baseRotateImgHeight/100));
			currentImgWidth=(int)(baseImgWidth-(50-progress)*(baseImgWidth/100));
			currentImgHeight=(int)(baseImgHeight-(50-progress)*(baseImgHeight/100));
		} else {
			currentRotateImgWidth=((int)baseRotateImgWidth);
			currentRotateImgHeight=((int)baseRotateImgHeight);
			currentImgWidth=((int)baseImgWidth);
			currentImgHeight=((int)baseImgHeight);
		}
		// The view is sized by the rotated bounding box; the unrotated sizes are kept only so
		// rotateImg can rescale from them.
		lp.width = (int)currentRotateImgWidth;
		lp.height = (int)currentRotateImgHeight;
		img.setLayoutParams(lp);
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
	}
	
	/**
	 * The scaled copy is rotated only to measure the bounding box at the current zoom. The view
	 * shows the full-size rotated bitmap, stretched into that box by the layout size set below.
	 */
	private void rotateImg(){
		Matrix mat = new Matrix();
		mat.postRotate(angle);
		Bitmap bMapScaled = Bitmap.createScaledBitmap(bMap, (int)currentImgWidth, (int)currentImgHeight, true);
		Bitmap bMapRotate = Bitmap.createBitmap(bMapScaled, 0, 0,bMapScaled.getWidth(), bMapScaled.getHeight(), mat, true);
		Bitmap bMapRotateHQ = Bitmap.createBitmap(bMap, 0, 0,bMap.getWidth(), bMap.getHeight(), mat, true);
		img.setImageBitmap(bMapRotateHQ);
        currentRotateImgWidth=bMapRotate.getWidth();
        currentRotateImgHeight=bMapRotate.getHeight();
        // Rescales the new box back to slider position 50 so later slider moves grow or shrink it
        // consistently. With base width 400, current width 600 and a box 650 wide, the base box
        // becomes 650*400/600 ≈ 433.
        baseRotateImgWidth = currentRotateImgWidth*(baseImgWidth/currentImgWidth);
        baseRotateImgHeight = currentRotateImgHeight*(baseImgHeight/currentImgHeight);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) img.getLayoutParams();
        lp.width = (int)currentRotateImgWidth;
        lp.height = (int)currentRotateImgHeight;
        img.setLayoutParams(lp);
	}
	
	public boolean onTouch(final View view, final MotionEvent event) {
		// Dragging works on layout margins. The start margins and raw screen coordinates are kept
		// on ACTION_DOWN, and each move sets margin = start margin + finger travel. Raw
		// coordinates are used because view-relative ones would shift as the view itself moves.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			status = START_DRAGGING;
			((View) view.getParent()).invalidate();

			startMarginL = lp.leftMargin;
			startMarginT = lp.topMargin;

			startX = (int) event.getRawX();
			startY = (int) event.getRawY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			status = STOP_DRAGGING;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			endX = (int) event.getRawX();
			endY = (int) event.getRawY();
			lp.leftMargin = startMarginL + (endX - startX);
			lp.topMargin = startMarginT + (endY - startY);
			view.setLayoutParams(lp);
			view.invalidate();
		}
		// Consuming every event keeps MOVE and UP events coming to this view after DOWN.
		return true;
	}
	
	private float[] resizeImg(ImageView img, float currentBitmapWidth, float currentBitmapHeight, float containerWidth, float containerHeight){
		// Fits the bitmap inside the container while keeping its aspect ratio, scaling up as well
		// as down: the side with the larger ratio takes the container's size. A 2000×1000 bitmap
		// in an 800×1280 container gives ratios 2.5 and about 0.78, so the result is 800×400.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) img.getLayoutParams();

        if (currentBitmapWidth != containerWidth || currentBitmapHeight != containerHeight) {
	        float kwidth = currentBitmapWidth / containerWidth;
	        float kheight = currentBitmapHeight / containerHeight;
	        if (kwidth > kheight) {
	        	currentBitmapWidth = containerWidth;
	        	currentBitmapHeight = currentBitmapHeight / kwidth;
	        } else {
	        	currentBitmapHeight = containerHeight;
	        	currentBitmapWidth = currentBitmapWidth / kheight;
	        }
        }
        
        // Written into the view's own layout params object without calling setLayoutParams; the
        // returned pair keeps the fractional fitted size.
        lp.width = (int)currentBitmapWidth;
        lp.height = (int)currentBitmapHeight;
        return new float[]{currentBitmapWidth, currentBitmapHeight};
	}
	
	/**
	 * Builds the same composite as saveImg, writes it to the Pictures folder and hands the file to
	 * a share chooser.
	 */
	private void shareImg(){
        // A copy: the crop size written into it below must not resize the photo view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) img.getLayoutParams());
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) frame.getLayoutParams();
        // The geometry treats both views as centred in the same parent, with the photo shifted by
        // its margins; the photo's size here is its on-screen bounding box.
        float wi=lp.width, hi=lp.height, mx=lp.leftMargin, my=lp.topMargin, wf=flp.width, hf=flp.height;
        // Visible part of the photo in frame coordinates
        float x1=wf/2-wi/2+mx, x2=wf/2+wi/2+mx, y1=hf/2-hi/2+my, y2=hf/2+hi/2+my;
        if (x1<0) x1=0;
        if (x2>wf) x2=wf;
        if (y1<0) y1=0;
        if (y2>hf) y2=hf;
        // Overlap area of photo and frame; when the photo lies fully outside the frame it is zero,
        // and nothing is written or shown.
        int square = (int)(Math.max(x2-x1, 0)*Math.max(y2-y1, 0));
        // Same area in photo coordinates
        float x01=wi/2-wf/2-mx, x02=wi/2+wf/2-mx, y01=hi/2-hf/2-my, y02=hi/2+hf/2-my;
        if (x01<0) x01=0;
        if (x02>wi) x02=wi;
        if (y01<0) y01=0;
        if (y02>hi) y02=hi;
        // kx and ky turn on-screen frame pixels into frame-bitmap pixels, and both rectangles are
        // scaled by them. Example: a 400×600 frame and a 500×300 photo moved 100 left overlap at x
        // 0–350, y 150–450 in the frame and x 150–500, y 0–300 in the photo. With an 800×1200
        // frame bitmap, the photo is scaled to 1000×600, cropped 700×600 from (300,0) and drawn at
        // (0,300).
        float kx = origFrameSize[0]/wf, ky = origFrameSize[1]/hf;
        float x1_ = x1*kx, x2_ = x2*kx, y1_ = y1*ky, y2_ = y2*ky;
        float x01_ = x01*kx, x02_ = x02*kx, y01_ = y01*ky, y02_ = y02*ky;
        float currentImgW = wi*kx, currentImgH = hi*ky;
        if(square > 0){
        	Matrix mat = new Matrix();
        	mat.postRotate(angle);
            // The file is rotated by the same angle as the view, so its bounding box has the
            // on-screen box's proportions; scaling it to currentImgW×currentImgH puts it at the
            // frame bitmap's resolution.
            origBitMap = BitmapFactory.decodeFile(this.path);
    		Bitmap bMapRotate = Bitmap.createBitmap(origBitMap, 0, 0, origBitMap.getWidth(), origBitMap.getHeight(), mat, true);
    		Bitmap currentImgBitMap = Bitmap.createScaledBitmap(bMapRotate, (int)currentImgW, (int)currentImgH, true);
    		        	
    		Bitmap cropedImg = Bitmap.createBitmap(currentImgBitMap, (int)x01_, (int)y01_, (int)(x02_-x01_), (int)(y02_-y01_));
    		lp.width=cropedImg.getWidth();
    		lp.height=cropedImg.getHeight();

            // A blank drawable scaled to the frame's pixel size serves as the canvas. The cropped
            // photo is drawn first and the frame over it, so the photo shows only where the frame
            // lets it through.
            Bitmap bmOverlay = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blank),
    				frameBitMap.getWidth(), frameBitMap.getHeight(), true);
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(cropedImg, x1_, y1_, null);
            canvas.drawBitmap(frameBitMap, 0, 0, null);
            // Output goes to a folder named after the package inside the public Pictures
            // directory, with the current time in milliseconds in the file name.
            File saveDir = new File (
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    getApplicationContext().getPackageName());
            final File photo = new File(saveDir,
            	String.format("photo_%s.jpg", System.currentTimeMillis()));
		    if (!saveDir.exists()) {
		        saveDir.mkdirs();
		    }
			try {
				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// The JPEG is encoded at quality 100 in memory, then written to the file in one
				// call; the media scan afterwards lets gallery apps list it.
				bmOverlay.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
				FileOutputStream fo = new FileOutputStream(photo);
				fo.write(bytes.toByteArray());
				fo.close();
				
				MediaScannerConnection.scanFile(this, new String[] { photo.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
				    public void onScanCompleted(final String path, final Uri uri) {}
				});
				
			    Intent share = new Intent(Intent.ACTION_SEND);
			    share.setType("image/jpeg");
			    // The chooser gets a file Uri for the saved JPEG, and the ad is requested right
			    // after the chooser is started.
			    final Uri uri = Uri.fromFile(photo);
			    share.putExtra(Intent.EXTRA_STREAM, uri);
			    startActivity(Intent.createChooser(share, "Share photo"));
			    displayInterstitial();
			} catch (final IOException e) {
				e.printStackTrace();
				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Follows the same steps as shareImg up to writing the file; instead of sharing, it shows the
	 * saved path in a dialog whose Ok button triggers the ad.
	 */
	private void saveImg(){
        // A copy: the crop size written into it below must not resize the photo view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) img.getLayoutParams());
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) frame.getLayoutParams();
        float wi=lp.width, hi=lp.height, mx=lp.leftMargin, my=lp.topMargin, wf=flp.width, hf=flp.height;
        float x1=wf/2-wi/2+mx, x2=wf/2+wi/2+mx, y1=hf/2-hi/2+my, y2=hf/2+hi/2+my;
        if (x1<0) x1=0;
        if (x2>wf) x2=wf;
        if (y1<0) y1=0;
        if (y2>hf) y2=hf;
        // As in shareImg, a zero overlap ends the method with no file and no message.
        int square = (int)(Math.max(x2-x1, 0)*Math.max(y2-y1, 0));
        float x01=wi/2-wf/2-mx, x02=wi/2+wf/2-mx, y01=hi/2-hf/2-my, y02=hi/2+hf/2-my;
        if (x01<0) x01=0;
        if (x02>wi) x02=wi;
        if (y01<0) y01=0;
        if (y02>hi) y02=hi;
        float kx = origFrameSize[0]/wf, ky = origFrameSize[1]/hf;
        float x1_ = x1*kx, x2_ = x2*kx, y1_ = y1*ky, y2_ = y2*ky;
        float x01_ = x01*kx, x02_ = x02*kx, y01_ = y01*ky, y02_ = y02*ky;
        float currentImgW = wi*kx, currentImgH = hi*ky;
        if(square > 0){
        	Matrix mat = new Matrix();
        	mat.postRotate(angle);
            origBitMap = BitmapFactory.decodeFile(this.path);
    		Bitmap bMapRotate = Bitmap.createBitmap(origBitMap, 0, 0, origBitMap.getWidth(), origBitMap.getHeight(), mat, true);
    		Bitmap currentImgBitMap = Bitmap.createScaledBitmap(bMapRotate, (int)currentImgW, (int)currentImgH, true);
    		        	
    		// The crop rectangle is the frame's area in photo coordinates, scaled to the frame
    		// bitmap's pixels by kx and ky.
    		Bitmap cropedImg = Bitmap.createBitmap(currentImgBitMap, (int)x01_, (int)y01_, (int)(x02_-x01_), (int)(y02_-y01_));
    		lp.width=cropedImg.getWidth();
    		lp.height=cropedImg.getHeight();
    		
            Bitmap bmOverlay = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blank),
            		frameBitMap.getWidth(), frameBitMap.getHeight(), true);
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(cropedImg, x1_, y1_, null);
            canvas.drawBitmap(frameBitMap, 0, 0, null);
            File saveDir = new File (
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    getApplicationContext().getPackageName());
            final File photo = new File(saveDir,
					String.format("photo_%s.jpg", System.currentTimeMillis()));
		    if (!saveDir.exists()) {
		        saveDir.mkdirs();
		    }
			try {
				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				bmOverlay.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
				final FileOutputStream fo = new FileOutputStream(photo);
				fo.write(bytes.toByteArray());
				fo.close();
				
				MediaScannerConnection.scanFile(this, new String[] { photo.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
				    public void onScanCompleted(final String path, final Uri uri) {}
				});
				
            	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The message shows the full path of the file just written.
                builder.setMessage(String.format("Photo saved successfull. File %s", photo.toString()))
                       .setCancelable(false)
                       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    	   public void onClick(final DialogInterface dialog, final int id) {
                    		   dialog.cancel();
                   		    	displayInterstitial();
                           }
                       });
                final AlertDialog alert = builder.create();
                alert.show();
			} catch (final IOException e) {
				e.printStackTrace();
				Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			}
        }
	}

}
