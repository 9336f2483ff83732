/*
 * Lets the user place a photo under a decorative frame and export the combined picture. onCreate
 * reads the photo path from shared preferences and takes the frame from the launching intent's
 * "id", fits both views to the display and wires up the controls. Dragging moves the photo by
 * changing its margins, the seek bar scales it between half and double its fitted size, and the
 * rotate buttons turn it in 10-degree steps. The current/base size field pairs are shared by
 * onProgressChanged and rotateImg, so zoom and rotation build on each other. saveImg and shareImg
 * rebuild the photo-frame overlap from the views' layout params, redraw it at the frame bitmap's
 * resolution, write a JPEG under the public Pictures folder and then show an ad.
 */
package com.brimevik.funnyphotofaces;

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
 * The activity is the listener for the seek bar, for touches on the photo and for every button, so
 * onClick tells the buttons apart by comparing view references.
 */
public class EditorActivity extends Activity implements OnSeekBarChangeListener, OnTouchListener, OnClickListener {
 
    /**
     * Kept so the frames button can return this same intent as the result.
     */
    private Intent intent;
    /**
     * Index into DataBase.frames. It is 0 when the launching intent has no "id" extra.
     */
    private int id;
    
    private ImageView img;
    private ImageView frame;
    private SeekBar seekBar;
    private ImageButton framesButton;
    private ImageButton rotateLeftButton;
    private ImageButton rotateRightButton;
    private ImageButton saveButton;
    private FrameLayout editor;
    
    /**
     * Fitted on-screen size of the photo from resizeImg. It only seeds the size fields below.
     */
    private float[] imgSize;
    private float[] frameSize;
    
    /**
     * Margins and raw pointer position captured at ACTION_DOWN. Each move adds the pointer's
     * travel since then to these start margins.
     */
    private int startMarginT = 0;
    private int startMarginL = 0;
    private int startX = 0;
    private int startY = 0;
    private int endX = 0;
    private int endY = 0;
    private int status;
    private static final int START_DRAGGING = 0;
    private static final int STOP_DRAGGING = 1;
    
    /**
     * The photo decoded once in onCreate at full resolution. rotateImg always rotates from this
     * bitmap, so repeated turns never resample an already rotated image.
     */
    private Bitmap bMap;
    private Bitmap frameBitMap;
    private String path;
    
    private float[] origImgSize;    
    /**
     * Pixel size of the frame bitmap. Dividing it by the frame's on-screen size gives the scale
     * used when exporting.
     */
    private float[] origFrameSize;
    
    /**
     * Bounding box of the rotated photo. Current is the box at the present zoom and is the size
     * the view is laid out with. Base is that box at zoom 50 and is recomputed after every
     * rotation.
     */
    private float currentRotateImgWidth;
    private float currentRotateImgHeight;
    private float baseRotateImgWidth;
    private float baseRotateImgHeight;
    
    /**
     * Unrotated photo size. Base is the fitted size at zoom 50 and is only set in onCreate.
     * Current follows the seek bar and is the scale at which rotateImg measures.
     */
    private float currentImgWidth;
    private float currentImgHeight;
    private float baseImgWidth;
    private float baseImgHeight;
    
    /**
     * Starting seek bar position; 50 means the fitted size.
     */
    private int zoom = 50;
    /**
     * Absolute rotation in degrees. Each button press changes it by 10, and it is applied to the
     * unrotated bitmap on every redraw and export.
     */
    private int angle = 0;
    
    /**
     * A fresh decode of the photo file, made on each export.
     */
    private Bitmap origBitMap;
    
    private InterstitialAd interstitial;
    
    Appnext appnext;
    
    GoogleAnalyticsTracker tracker;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);        
        
        setContentView(R.layout.editor);
        
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);   
        
        // google analytics
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.start("UA-0000000-0", this);
        tracker.trackPageView("/kff_editor");
        tracker.dispatch();
        
        intent = getIntent();        
        id = intent.getIntExtra("id", 0);    
        
        // The photo path is read from the preferences file and key named by StartActivity's
        // constants.
        SharedPreferences prefs = getSharedPreferences(StartActivity.PHF_PREFS_FILENAME, MODE_PRIVATE);
        path = prefs.getString(StartActivity.PHF_IMAGE_PATH, ""); 
        
        Display display = getWindowManager().getDefaultDisplay();
        
        img = (ImageView)findViewById(R.id.img);
        img.setDrawingCacheEnabled(true);
        img.setOnTouchListener(this);
        
        // The file must decode to a bitmap, because its width and height are read on the next
        // line.
        bMap = BitmapFactory.decodeFile(path);                   
        origImgSize = new float[] {bMap.getWidth(),  bMap.getHeight()};
        // Sizes the view to the photo fitted inside the display, keeping the aspect ratio.
        imgSize = resizeImg(img, bMap.getWidth(),  bMap.getHeight(), display.getWidth(), display.getHeight()); 
        img.setImageBitmap(bMap);  
        
        // Rotated and unrotated sizes start equal because the angle is 0. Base equals current
        // because the seek bar starts at 50.
        currentRotateImgWidth = imgSize[0];
        baseRotateImgWidth = currentRotateImgWidth;
        
        currentImgWidth = currentRotateImgWidth;
        baseImgWidth = currentImgWidth;       
        
        currentRotateImgHeight = imgSize[1];
        baseRotateImgHeight = currentRotateImgHeight;
        
        currentImgHeight = currentRotateImgHeight;
        baseImgHeight = currentImgHeight;       
        
        frame = (ImageView) findViewById(R.id.frame);
        // The frame is shown as the view's background. Its decoded bitmap is kept for its pixel
        // size and for drawing on top of the exported picture.
        frameBitMap = BitmapFactory.decodeResource(getResources(), DataBase.frames[id]);
        frame.setBackgroundResource(DataBase.frames[id]);
        origFrameSize = new float[] {frameBitMap.getWidth(),  frameBitMap.getHeight()};        
        // The frame view is also fitted to the display. Its laid-out size becomes wf and hf in
        // saveImg and shareImg.
        frameSize = resizeImg(frame, frameBitMap.getWidth(),  frameBitMap.getHeight(), display.getWidth(), display.getHeight());        
        
        seekBar = (SeekBar)findViewById(R.id.seek_bar);
        // The range is 0 to 100, with the midpoint meaning unzoomed, which matches the formulas in
        // onProgressChanged.
        seekBar.setMax(100);
        seekBar.setProgress(zoom);
        seekBar.setOnSeekBarChangeListener(this);
        
        framesButton = (ImageButton)findViewById(R.id.framesButton);
        framesButton.setOnClickListener(this);
        
        rotateLeftButton =(ImageButton)findViewById(R.id.rotateLeftButton);
        rotateLeftButton.setOnClickListener(this);
        
        rotateRightButton =(ImageButton)findViewById(R.id.rotateRightButton);
        rotateRightButton.setOnClickListener(this);
        
        saveButton =(ImageButton)findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);
        
        // Requested here so the interstitial may be loaded by the time an export finishes;
        // otherwise displayInterstitial uses its fallback.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        interstitial.loadAd(interstitialAdRequest);
    }
    
    /**
     * Shows the interstitial if it has finished loading. Otherwise it creates an Appnext instance
     * and shows its bubble, storing the instance so onBackPressed can close the bubble.
     */
    public void displayInterstitial(){
        if (interstitial.isLoaded()) {
            interstitial.show();
        }else{
            appnext = new Appnext(this);
            appnext.setAppID("00000000-0000-0000-0000-000000000000");
            appnext.showBubble();             
        }
    }   
    
    /**
     * Back first closes a visible Appnext bubble and only leaves the screen when no bubble is
     * showing. appnext stays null until the fallback has run once.
     */
    public void onBackPressed(){
        if(appnext!=null && appnext.isBubbleVisible()){
            appnext.hideBubble();
        }else{
            super.onBackPressed();
        }
    }
        
    public void onClick(View view){
        // Returns RESULT_OK with the launching intent and closes the editor.
        if(view == framesButton){            
            this.setResult(RESULT_OK,intent);
            finish();         
        }
        else if(view == rotateLeftButton){
            // Each press moves the absolute angle by 10 degrees, here counterclockwise since a
            // positive angle turns clockwise; rotateImg always starts from the unrotated bMap.
            angle-=10;
            rotateImg();
        }
        else if(view == rotateRightButton){
            angle+=10;
            rotateImg();
        }
        else if(view == saveButton){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the dialog closes only through Save or Share.
            builder.setMessage("Save or Share photo")
                .setCancelable(false)
                .setPositiveButton("Save on SD", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                saveImg();                                
                           }
            })
            .setNegativeButton("Share", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                shareImg();
                           }
            });
            AlertDialog alert = builder.create();
            alert.show();                        
        }        
    }
    
    /**
     * Maps the seek bar value to a size. Above 50, each step adds base/50, so 100 doubles the
     * size; below 50, each step removes base/100, so 0 halves it. With a base width of 480, a
     * value of 75 gives 480 + 25 * 9.6 = 720, and 0 gives 480 - 50 * 4.8 = 240. Both the unrotated
     * size and the rotated box are rescaled, and each result is truncated to an int.
     */
    public void onProgressChanged(SeekBar seekBar, int zoombar, boolean fromUser) {
      
        FrameLayout.LayoutParams rllp = (FrameLayout.LayoutParams) img.getLayoutParams();
        
        if(zoombar>50){      
            currentRotateImgWidth = (int)(baseRotateImgWidth + (zoombar-50)*(baseRotateImgWidth/50));
            currentRotateImgHeight = (int)(baseRotateImgHeight + (zoombar-50)*(baseRotateImgHeight/50));
            
            currentImgWidth = (int)(baseImgWidth + (zoombar-50)*(baseImgWidth/50));
            currentImgHeight = (int)(baseImgHeight + (zoombar-50)*(baseImgHeight/50));
        }
        else if(zoombar<50){
            currentRotateImgWidth = (int)(baseRotateImgWidth - (50-zoombar)*(baseRotateImgWidth/100));
            currentRotateImgHeight = (int)(baseRotateImgHeight - (50-zoombar)*(baseRotateImgHeight/100));
            
            currentImgWidth = (int)(baseImgWidth - (50-zoombar)*(baseImgWidth/100));
            currentImgHeight = (int)(baseImgHeight - (50-zoombar)*(baseImgHeight/100));
        }
        else{
            currentRotateImgWidth = (int)(baseRotateImgWidth);
            currentRotateImgHeight = (int)(baseRotateImgHeight);
            
            currentImgWidth = (int)(baseImgWidth);
            currentImgHeight = (int)(baseImgHeight);
        }
        
        // The view takes the rotated box, which equals the unrotated size while the angle is 0.
        rllp.width =(int) currentRotateImgWidth;
        rllp.height =(int) currentRotateImgHeight;        
        img.setLayoutParams(rllp);              
    }
    
    /**
     * Rotates the full-resolution photo to the absolute angle for display and resizes the view to
     * the rotated bounding box at the current zoom. Base rotated sizes are then multiplied by
     * baseImg/currentImg, so the seek bar formula reproduces this box. For example, base 480x360
     * at zoom 100 is 960x720; a 90-degree turn gives about 720x960, and the new base box is 720 *
     * 0.5 = 360 by 960 * 0.5 = 480.
     */
    private void rotateImg(){           
        Matrix mat = new Matrix();
        mat.postRotate(angle);       
       
        Bitmap bMapScaled = Bitmap.createScaledBitmap(bMap, (int)currentImgWidth, (int)currentImgHeight, true);
        // Only this bitmap's width and height are used, to measure the rotated box at on-screen
        // size.
        Bitmap bMapRotate = Bitmap.createBitmap(bMapScaled, 0, 0, bMapScaled.getWidth(), bMapScaled.getHeight(), mat, true);
        
        // The displayed bitmap comes from bMap rather than the scaled copy, so it keeps full
        // detail.
        Bitmap bMapRotateHQ = Bitmap.createBitmap(bMap, 0, 0,  bMap.getWidth(), bMap.getHeight(), mat, true);
        img.setImageBitmap(bMapRotateHQ);
        
        currentRotateImgWidth = bMapRotate.getWidth();
        currentRotateImgHeight = bMapRotate.getHeight();
        
        baseRotateImgWidth = currentRotateImgWidth*(baseImgWidth/currentImgWidth);
        baseRotateImgHeight = currentRotateImgHeight*(baseImgHeight/currentImgHeight);
        
        FrameLayout.LayoutParams rllp = (FrameLayout.LayoutParams) img.getLayoutParams();
        rllp.width =(int) currentRotateImgWidth;
        rllp.height =(int) currentRotateImgHeight;
        img.setLayoutParams(rllp);      
    }    
    
    public void onStartTrackingTouch(SeekBar seekBar) {}    
    public void onStopTrackingTouch(SeekBar seekBar) {}

    /**
     * Drags the view by changing its margins. Raw screen coordinates are used because the view
     * itself moves during the drag, which would shift coordinates measured relative to the view.
     * Returning true keeps later move and up events coming to this listener.
     */
    public boolean onTouch(View view, MotionEvent me) {
        
        FrameLayout.LayoutParams rllp = (FrameLayout.LayoutParams) view.getLayoutParams();
        
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
          status = START_DRAGGING;        
          ((View)view.getParent()).invalidate();        
          startMarginL = rllp.leftMargin;
          startMarginT = rllp.topMargin;    
          startX = (int) me.getRawX();
          startY = (int) me.getRawY();      
        }
        
        if (me.getAction() == MotionEvent.ACTION_UP) status = STOP_DRAGGING;
        
        if ((me.getAction() == MotionEvent.ACTION_MOVE)){           
          endX = (int)me.getRawX();
          endY = (int)me.getRawY();    
          // For example, a start margin of 20 and a pointer moved from 300 to 340 give a left
          // margin of 60.
          rllp.leftMargin = startMarginL + (endX-startX);  
          rllp.topMargin = startMarginT + (endY-startY);  
          view.setLayoutParams(rllp);
          view.invalidate();        
        }  
        return true;
    }
    
    /**
     * Fits a size inside the layout while keeping its ratio, by dividing both sides by the larger
     * of the two size ratios; smaller images are scaled up the same way. A 2000x1000 photo on a
     * 480x800 display gives kw 4.17 and kh 1.25, so 480x240. A 240x400 photo gives 0.5 for both
     * ratios and becomes 480x800. The result is written into the view's existing params object
     * without calling setLayoutParams, and is also returned.
     */
    private float[] resizeImg(ImageView img, float imgWidth,  float imgHeight, float layoutWidth, float layoutHeight){     
        FrameLayout.LayoutParams rllp = (FrameLayout.LayoutParams) img.getLayoutParams();
        float result[] = new float[2];
        float kw = imgWidth/layoutWidth;
        float kh = imgHeight/layoutHeight;
        
        // An exact size match skips the division and keeps the values as given.
        if(imgWidth!=layoutWidth || imgHeight!=layoutHeight){
            if(kw>kh){
                result[0] = layoutWidth;
                result[1] = imgHeight/kw;
            }
            else{
                result[0] = imgWidth/kh;
                result[1] = layoutHeight;           
            }
        }
        else{
            result[0] = imgWidth;
            result[1] = imgHeight;
        }
        
        rllp.width =(int) result[0];
        rllp.height =(int) result[1];
        
        return result;
    }
    
    /**
     * Builds the exported picture and offers it through the share chooser. All geometry is worked
     * out in view pixels and then converted to frame bitmap pixels. Nothing is written or shown
     * when the photo and frame do not overlap.
     */
    private void shareImg(){ 
        // A copy: the crop size written into it below must not resize the photo view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) img.getLayoutParams());
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) frame.getLayoutParams();
        float wi = lp.width;
        float hi = lp.height;
        float Mx = lp.leftMargin;
        float My = lp.topMargin;
        float wf = flp.width;
        float hf = flp.height;
        // The photo's extent in frame coordinates, treating the photo as centered in the frame and
        // then shifted by its margins; clamping to the frame leaves the visible overlap. For a
        // 480x640 frame, a 400x300 photo and Mx 100, My 0, x runs from 140 to 540, clamped to
        // 140..480, and y runs from 170 to 470.
        float x1 = (wf/2 - wi/2) + Mx;
        float x2 = (wf/2 + wi/2) + Mx;
        float y1 = (hf/2 - hi/2) + My;
        float y2 = (hf/2 + hi/2) + My;
        if (x1 < 0) x1 = 0;
        if (x2 > wf) x2 = wf;
        if (y1 < 0) y1 = 0;
        if (y2 > hf) y2 = hf;
        // Overlap area. The int cast counts an area under one pixel as none.
        int square = (int) (Math.max(x2-x1, 0)*Math.max(y2-y1, 0));
        // The same overlap measured from the photo's top-left corner and clamped to the photo. In
        // the example, x01 is -140, clamped to 0, and x02 is 340, giving the same width of 340 as
        // in frame coordinates.
        float x01 = (wi/2 - wf/2) - Mx;
        float x02 = (wi/2 + wf/2) - Mx;
        float y01 = (hi/2 - hf/2) - My;
        float y02 = (hi/2 + hf/2) - My;
        if (x01 < 0) x01 = 0;
        if (x02 > wi) x02 = wi;
        if (y01 < 0) y01 = 0;
        if (y02 > hi) y02 = hi;
        
        // koef       
        float kx = origFrameSize[0]/wf;
        // Together with kx, this converts view pixels to frame bitmap pixels; a 960x1280 frame
        // shown at 480x640 gives 2 on both axes. The photo coordinates use the frame's factors
        // too, so the photo is redrawn at the frame bitmap's scale.
        float ky = origFrameSize[1]/hf;
        
        // frame real coords
        float x1_ = x1*kx;
        float x2_ = x2*kx;
        float y1_ = y1*ky;
        float y2_ = y2*ky;
        
        // image instrument coords
        float x01_ = x01*kx;
        float x02_ = x02*kx;
        float y01_ = y01*ky;
        float y02_ = y02*ky;
        
        // image real coords
        float currentImgW = wi*kx;
        float currentImgH = hi*ky;
        
        // When square is 0 the method ends here, writing no file and showing no message.
        if(square>0){
            
            Matrix mat = new Matrix();
            mat.postRotate(angle);            
            
            // Decodes the file again instead of reusing bMap. It then applies the same absolute
            // rotation as on screen before scaling to the photo's size in frame bitmap pixels.
            origBitMap = BitmapFactory.decodeFile(path);
            Bitmap bMapRotate = Bitmap.createBitmap(origBitMap, 0, 0,  origBitMap.getWidth(), origBitMap.getHeight(), mat, true);
            Bitmap currentImgBitMap = Bitmap.createScaledBitmap(bMapRotate, (int)currentImgW, (int)currentImgH, true);                          
            // Keeps only the part of the photo under the frame, starting at the clamped x01_ and
            // y01_.
            Bitmap cropedImg = Bitmap.createBitmap(currentImgBitMap, (int)x01_, (int)y01_, (int)(x02_-x01_), (int)(y02_-y01_));
            lp.width = cropedImg.getWidth();
            lp.height = cropedImg.getHeight();
            
            // R.drawable.blank, scaled to the frame bitmap's size, is the drawing surface. The
            // crop is drawn at the overlap's frame position, and the frame is drawn last so it
            // sits on top.
            Bitmap bmOverlay = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blank), frameBitMap.getWidth(), frameBitMap.getHeight(), true);
            
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(cropedImg, x1_, y1_, null);
            canvas.drawBitmap(frameBitMap, 0, 0, null);           
            
            File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getApplicationContext().getPackageName());            
            // Every export gets a new file under Pictures/<package name>, named with the current
            // time in milliseconds.
            File photo = new File(saveDir, String.format("photo_%s.jpg", System.currentTimeMillis()));
            
            if(!saveDir.exists()){
                saveDir.mkdirs();
            }            
            try {                
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Encoded at quality 100 into memory, then written to the file in one call.
                bmOverlay.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                FileOutputStream fo = new FileOutputStream(photo);
                fo.write(bytes.toByteArray());
                fo.close();
                
                // The media scan makes the new file visible to gallery apps; the completion
                // callback does nothing.
                MediaScannerConnection.scanFile(EditorActivity.this,
                    new String[] { photo.toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {}
                });                           
                
                //  Share photo
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                // The chooser receives a file URI pointing at the saved JPEG.
                Uri uri = Uri.fromFile(photo);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(share, "Share photo"));
                
                // Показываем рекламу                
                displayInterstitial();
                
            } catch (IOException e) {
                // A write failure is printed and shown as a long toast with the exception text.
                // The ad call in the try block is skipped then.
                e.printStackTrace();
                Toast.makeText(EditorActivity.this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * Uses the same overlap, scaling and compositing steps as shareImg and differs only at the
     * end. After the JPEG is written and scanned, a non-cancelable dialog shows the file path, and
     * the ad appears only after Ok is pressed.
     */
    private void saveImg(){
        // A copy: the crop size written into it below must not resize the photo view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) img.getLayoutParams());
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) frame.getLayoutParams();
        float wi = lp.width;
        float hi = lp.height;
        float Mx = lp.leftMargin;
        float My = lp.topMargin;
        float wf = flp.width;
        float hf = flp.height;
        float x1 = (wf/2 - wi/2) + Mx;
        float x2 = (wf/2 + wi/2) + Mx;
        float y1 = (hf/2 - hi/2) + My;
        float y2 = (hf/2 + hi/2) + My;
        if (x1 < 0) x1 = 0;
        if (x2 > wf) x2 = wf;
        if (y1 < 0) y1 = 0;
        if (y2 > hf) y2 = hf;
        int square = (int) (Math.max(x2-x1, 0)*Math.max(y2-y1, 0));
        float x01 = (wi/2 - wf/2) - Mx;
        float x02 = (wi/2 + wf/2) - Mx;
        float y01 = (hi/2 - hf/2) - My;
        float y02 = (hi/2 + hf/2) - My;
        if (x01 < 0) x01 = 0;
        if (x02 > wi) x02 = wi;
        if (y01 < 0) y01 = 0;
        if (y02 > hi) y02 = hi;
        
        // koef       
        float kx = origFrameSize[0]/wf;
        float ky = origFrameSize[1]/hf;
        
        // frame real coords
        float x1_ = x1*kx;
        float x2_ = x2*kx;
        float y1_ = y1*ky;
        float y2_ = y2*ky;
        
        // image instrument coords
        float x01_ = x01*kx;
        float x02_ = x02*kx;
        float y01_ = y01*ky;
        float y02_ = y02*ky;
        
        // image real coords
        float currentImgW = wi*kx;
        float currentImgH = hi*ky;
        
        // As in shareImg, a zero overlap ends the method without any output.
        if(square>0){
            
            Matrix mat = new Matrix();
            mat.postRotate(angle);            
            
            origBitMap = BitmapFactory.decodeFile(path);
            Bitmap bMapRotate = Bitmap.createBitmap(origBitMap, 0, 0,  origBitMap.getWidth(), origBitMap.getHeight(), mat, true);
            Bitmap currentImgBitMap = Bitmap.createScaledBitmap(bMapRotate, (int)currentImgW, (int)currentImgH, true);                          
            Bitmap cropedImg = Bitmap.createBitmap(currentImgBitMap, (int)x01_, (int)y01_, (int)(x02_-x01_), (int)(y02_-y01_));
            lp.width = cropedImg.getWidth();
            lp.height = cropedImg.getHeight();
            
            Bitmap bmOverlay = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.blank), frameBitMap.getWidth(), frameBitMap.getHeight(), true);
            
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(cropedImg, x1_, y1_, null);
            canvas.drawBitmap(frameBitMap, 0, 0, null);               
            
            File saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getApplicationContext().getPackageName());            
            File photo = new File(saveDir, String.format("photo_%s.jpg", System.currentTimeMillis()));
            
            if(!saveDir.exists()){
                saveDir.mkdirs();
            }            
            try {                
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bmOverlay.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                FileOutputStream fo = new FileOutputStream(photo);
                fo.write(bytes.toByteArray());
                fo.close();
                
                MediaScannerConnection.scanFile(EditorActivity.this,
                    new String[] { photo.toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {}
                });
                
                // The ad waits for the user's confirmation, unlike shareImg, where it follows the
                // chooser directly.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(String.format("Photo saved successfull. File %s", photo.toString()))
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    
                                    // Показываем рекламу                            
                                    displayInterstitial();
                               }
                });
                AlertDialog alert = builder.create();
                alert.show();
                
            } catch (IOException e) {
                // An IOException skips the confirmation dialog and therefore the ad as well.
                e.printStackTrace();
                Toast.makeText(EditorActivity.this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }        
    } 
}
