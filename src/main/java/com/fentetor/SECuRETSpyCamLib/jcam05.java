/*
 * Takes each camera frame from jcamSource.outpix, scales it by proc_scale into pixels_next and
 * keeps the frame before it in pixels_timeline. rectProcess builds pixelsOverlayS from that
 * earlier frame in one preview style (plain, embossed, washed or white), optionally recolours it
 * with colchg, runs the rectangle's per-frame work, draws the result on the drawot canvas and
 * wakes the streaming server. The constructor allocates the fill buffers, applies preferences
 * through proPrefs and starts the video and audio servers. processExit stops all of them. The
 * first rectProcess call turns mini_preview_display into the style flags and only primes the frame
 * buffers.
 */
package com.fentetor.SECuRETSpyCamLib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class jcam05 {

	/**
	 * Supplies the raw frame pixels (outpix), the camera and processing sizes (ct), and the
	 * canvases and paints (drawot, webcam) that everything here draws on.
	 */
	activityEffect jcamSource;
		
	String pushServer;	
	
	int width;
	int height;
	/**
	 * Pixel count at processing size; every int[] buffer here has this length and is indexed as
	 * j*width+i.
	 */
	int wxh;
		
	/**
	 * Factor from camera size to processing size, applied through Matrix pm; it also scales the
	 * overlay text positions and sizes.
	 */
	float proc_scale;
	/**
	 * Shown in processUpdate as whole seconds, truncated, so 2500 shows as 2.
	 */
	long lingerLingerMSecs, lingerActiveMSecs;
	
	int fidspan;
	/**
	 * Parsed with Integer.parseInt after trimming at the end of the constructor, so it must hold a
	 * decimal integer or the constructor throws.
	 */
	public String fidspanS = "0";
	
	boolean gaussian;
	boolean ipcamera;
	boolean do_master_all;
	public String sigmaS = "100";
	
	// streaming
	public boolean ynServe = true;
	public boolean audServe = true;
	int serveport;
	int audserveport;
	/**
	 * The constructor sets serveD to the opposite of the oServe argument; serveD is passed to
	 * svrSetData on every processed frame.
	 */
	public boolean serveO = false;
	public boolean serveD = true;
	
	// logging
	public boolean debug = false;
	
	// pre-processing
	public boolean jscr = true;
	public boolean joval = true;
	
	/**
	 * Base-image flags, tested in rectProcess in the order img_none, img_frame, img_emb, img_wash;
	 * the first true one decides the base image.
	 */
	public boolean img_none = false;
	public boolean img_frame = true;
	public boolean img_emb = false;
	public boolean img_wash = false;
	public boolean img_colchg = false; 
	
	public boolean filt_none = true;
	public boolean filt_grad = false;
	public boolean filt_edge = false;
	public boolean filt_gred = false;
	public boolean filt_diff = false;
	
	// processing
	public boolean mov_none = true;
	public boolean mov_data = false;
	public boolean mov_feat = false;
	
	public boolean br_none = true;
	public boolean br_grads = false;
	
	public boolean cog_none = true;
	public boolean cog_cr = false;
	public boolean cog_wire = false;
	
	// post-processing	
	public boolean show_rect = true;
	
	public boolean img_movers = false;
	public boolean img_heatmap = false;
	public boolean img_magnify = false;
	public boolean img_chart = false;
	
	public boolean img_start_lg = false;
	public boolean img_active_lg = false;
	public boolean img_fired_lg = false;
	
	public boolean img_start_bg = false;
	public boolean img_active_bg = false;
	public boolean img_end_bg = false;
		
	// overlay
	public boolean ynDisplayInfo = false;
	boolean availableLinger, availableCount, availableBackground, availableActivity;
	public boolean doActivity;
	public boolean doBackground;
	public boolean doLingers;
	public boolean doMovercounter;
	
	// counts
	int framecount;
	long processTime0;
	long processTime;
	long fcm;
	// 	image prep
	boolean resetConfig = true;
	/**
	 * Zero alpha with white colour bits, the fill value for transArray.
	 */
	int transparent = 0x00FFFFFF;
	public boolean sectest = false;
	
	/**
	 * Copied from ct in rectProcess, all but palAdj multiplied by 10, and passed to colchg, which
	 * clamps them.
	 */
	int satAdj = 0;
    int conAdj = 0;
    int briAdj = 0;
    int colAdj = 0;
    int palAdj = 0;
    int priAdj = 0;    
   
	// pixel buffers
	Bitmap bp_timeline, bp_pr_timeline, bp_next, bp_pr_next;

	/**
	 * pixels_next holds the newest scaled frame and pixels_timeline the one before it; the
	 * displayed image is built from pixels_timeline.
	 */
	int[] pixels_timeline, pixels_next;
	/**
	 * The frame that camDisplayPixels shows, rebuilt on every processed frame.
	 */
	int[] pixelsOverlayS;
	Matrix pm;
	

	// tuning
	int edgetol;
	int intRect;
	/**
	 * Opaque white, copied into pixelsOverlayS when no base image is selected.
	 */
	int[] whiteArray;
	int[] transArray;
	/**
	 * Set in rectProcess to 100 + ct.mtAdj*10, so ct.mtAdj 5 gives 150.
	 */
	int mtAdj = 100;
	
	/**
	 * Created lazily on first display and reused on later frames.
	 */
	Bitmap bmpDisplay;

	// tempo rectangles
	int rectsMax = 1;
	rectangle rectangles[] = new rectangle[rectsMax];	
	// timeline
	int seq_to_fire;
	int sensitivity;

	/**
	 * volatile so that the false written by processExit is visible to other threads.
	 */
	volatile boolean active = true;
	public StreamingWebServer jmfsvr;
	private audsvr05 audsvr;
	playsound alertSound;
	public long frameclock;

	int moversTotal;
	int moversLeft;
	int moversRight;
	
	/**
	 * formatTimeDateStamp writes the stamp addMask draws; both formatters are static and shared by
	 * all instances.
	 */
	public static SimpleDateFormat formatHHmm = new SimpleDateFormat("HHmm");
	public static SimpleDateFormat formatTimeDateStamp = new SimpleDateFormat("h:mm a, EEE, dd/MM/yyyy");

	/**
	 * Stays -1 until the first five-second window ends, and the Fps text is hidden until then.
	 */
	int fps = -1;
	int lingerCount;

	/**
	 * Sizes and settings are stored first, then the fill buffers, preferences, rectangle and
	 * servers are set up, in that order.
	 */
	jcam05(activityEffect jcs, int seq_to_fire, int sensitivity, float proc_scale, boolean gaussian, 
			boolean ipcamera, boolean ynServe, int servePort, boolean audServe, int audServePort, boolean oServe, 
			boolean do_master_all, String ip, String pushServer
			) {
		

		jcamSource = jcs;
		
		// Processing size; the bitmaps built from outpix use the camera size cWidth x cHeight
		// instead.
		width = jcamSource.ct.pWidth;
		height = jcamSource.ct.pHeight;
		wxh = width * height;

		this.seq_to_fire = seq_to_fire;
		this.sensitivity = sensitivity;
		
		this.proc_scale = proc_scale;
		this.gaussian = gaussian;
		this.ipcamera = ipcamera;
		this.do_master_all = do_master_all; 
	
		this.ynServe = ynServe; 
		this.audServe = audServe; 
		
		this.pushServer = pushServer;
				
		// mask buffers

		pixelsOverlayS = new int[wxh];
		whiteArray = new int[wxh];
		for(int i=0;i<wxh;i++) {		
			whiteArray[i] = 0xFFFFFFFF;
		}
		transArray = new int[wxh]; // TRANSPARANT
		for(int i=0;i<wxh;i++) {	
			transArray[i] = transparent;
		}		
		
		// serveO and serveD are assigned after this call, so the oServe argument decides them
		// whatever the preferences hold.
		proPrefs.setStandardLive(this,do_master_all); 


		// Test setup: turns on debug and serving and forces do_master_all for this instance.
		if (sectest) {
			debug = true;
			ynServe = true;
			serveD = false;
			this.ynServe = ynServe;
			this.do_master_all = true; 
			System.out.println("Testing123a " + sectest + " " + debug + " " + ynServe + " " + serveD + " " + this.do_master_all);
		}
		
		serveO = oServe;
		serveD = !oServe;
		
		// Runs after width and height are known, since the rectangle is laid out at processing
		// size.
		proPrefs.initiateRectangle(this, width, height);

 
		// media
		serveport = servePort;
		audserveport = audServePort;
		
		// This tests the ynServe parameter, which the test branch above keeps equal to the field.
		if (ynServe) { 
			try {
				// The server gets the camera size, not the processing size.
				jmfsvr = new StreamingWebServer(jcamSource.drawot.ct, Settings.PREFS_NAME, ip, serveport, false, 
						audServe, audserveport, this,
						jcamSource.ct.cWidth, jcamSource.ct.cHeight, 8000, pushServer); 		
				jmfsvr.start();
				Thread.yield();
			} catch (Exception e) {
				// On failure a partly built server is shut down and the field is nulled, so
				// rectProcess and processExit skip it.
				e.printStackTrace();
				if (jmfsvr != null)
					jmfsvr.processExit();
				jmfsvr = null;		
			}
		}
							
		// audserveport and debug must already be set, because startAudServe reads both.
		startAudServe();
		fidspan = Integer.parseInt(fidspanS.trim());			
	
		// Starts the first frame-rate window used by processUpdate.
		frameclock = System.currentTimeMillis();			
		alertSound = new playsound(jcamSource.drawot.ct, 0);
	}
	
	/**
	 * Stops any running audio server before making a new one, so calling this again replaces the
	 * server rather than adding a second. Only IOException is caught; on it the field ends up
	 * null.
	 */
	void startAudServe() {
		if (audServe) { 
			try { 
				stopAudServe();
				audsvr = new audsvr05(jcamSource.drawot.ct, audserveport, 8000, debug, pushServer);
				audsvr.start(); 
				Thread.yield();
			} 
			catch (IOException e) {
				e.printStackTrace();	
				if (audsvr != null)
					audsvr.processExit();
				audsvr = null;									
			}
		}				
	}
	
	/**
	 * Does nothing when audServe is false, even if audsvr is set.
	 */
	void stopAudServe() {
		if (audServe) { 
			if (audsvr != null)
				audsvr.processExit();
			audsvr = null;								
		}		
	}

	/**
	 * Clears active first, then shuts down the rectangles, the video server, the audio server and
	 * the alert sound.
	 */
	void processExit() {
		active = false;
		for (int rect=0; rect<rectangles.length; rect++) {
			if (rectangles[rect] != null) rectangles[rect].processExit();
		}
		if (jmfsvr != null) jmfsvr.processExit();
		jmfsvr = null;		
		stopAudServe();
		if (alertSound != null) alertSound.processExit();
	}
		
	/**
	 * For an IP camera, first draws the previous full-size frame bitmap on the webcam canvas. Then
	 * copies pixelsOverlayS into bmpDisplay and draws it at the origin of the drawot canvas. Any
	 * exception is printed and that frame is not shown.
	 */
	public void camDisplayPixels() {								
		try {
			if (ipcamera)
				jcamSource.webcam.ctest.drawBitmap(bp_timeline, 0, 0, jcamSource.webcam.paint);
	
			if (bmpDisplay == null)
				bmpDisplay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);	
			bmpDisplay.setPixels(pixelsOverlayS, 0, width, 0, 0, width, height);	
			
	        jcamSource.drawot.ctest.drawBitmap(bmpDisplay, 0, 0, jcamSource.drawot.paint);
		}
		catch (Exception e) {
			System.out.println("Exception camDisplayPixels " + e);
		} 		
	}
	
	/**
	 * Per-frame entry point. It reloads settings when resetConfig is set, rotates the frame
	 * buffers, builds and recolours the overlay, runs per-rectangle processing before and after
	 * display, optionally draws text, then wakes the server. Every exception is printed and the
	 * frame is dropped.
	 */
	void rectProcess() {					
		
		try {		
			if (resetConfig) {
				// Defaults come first, so any mode that matches none of the strings below keeps a
				// plain frame with no filters.
				edgetol = sensitivity;
				
				img_none = false; img_frame = true; img_emb = false; img_wash = false; img_colchg = false; 	

				filt_none = true; filt_grad = false; filt_edge = false;	filt_gred = false; filt_diff = false;			
	
				mov_none = true; mov_data = false; mov_feat = false;	
				
				br_none = true; br_grads = false;			
				cog_none = true; cog_cr = false; cog_wire = false;	
				
				show_rect = true; img_movers = false; img_heatmap = false; img_magnify = false;
				img_chart = false;
				
				img_start_lg = false; img_active_lg = false;
				img_fired_lg = false;

				img_start_bg = false; img_active_bg = false;
				img_end_bg = false;
										
				ynDisplayInfo = false;
				
				// Matches ignoring case against resource strings; the first match wins and later
				// branches are not tested.
				if (jcamSource.drawot.ct.mini_preview_display.equalsIgnoreCase(jcamSource.drawot.ct.getResources().getString(R.string._mpd_no_image))) {
					img_none = true; img_frame = false; img_emb = false; img_wash = false; img_colchg = false; 
				}
				else if (jcamSource.drawot.ct.mini_preview_display.equalsIgnoreCase(jcamSource.drawot.ct.getResources().getString(R.string._mpd_normal_frame))) {
					img_none = false; img_frame = true; img_emb = false; img_wash = false; img_colchg = false; 					
				}
				else if (jcamSource.drawot.ct.mini_preview_display.equalsIgnoreCase(jcamSource.drawot.ct.getResources().getString(R.string._mpd_embossed))) {
					img_none = false; img_frame = false; img_emb = true; img_wash = false; img_colchg = false; 										
				}
				else if (jcamSource.drawot.ct.mini_preview_display.equalsIgnoreCase(jcamSource.drawot.ct.getResources().getString(R.string._mpd_cartoon))) {
					// Cartoon mode combines wash, colchg and filt_edge.
					img_none = false; img_frame = false; img_emb = false; img_wash = true; img_colchg = true; 					
					filt_edge = true;
				}
				else if (jcamSource.drawot.ct.mini_preview_display.equalsIgnoreCase(jcamSource.drawot.ct.getResources().getString(R.string._mpd_gradients))) {
					filt_none = false; filt_grad = true; filt_edge = false;	filt_gred = false;									
				}
				else if (jcamSource.drawot.ct.mini_preview_display.equalsIgnoreCase(jcamSource.drawot.ct.getResources().getString(R.string._mpd_edges))) {
					filt_none = false; filt_grad = false; filt_edge = true;	filt_gred = false;									
				}
				else if (jcamSource.drawot.ct.mini_preview_display.equalsIgnoreCase(jcamSource.drawot.ct.getResources().getString(R.string._mpd_grad_edge))) {
					filt_none = false; filt_grad = false; filt_edge = false;	filt_gred = true;												
				}									
				else if (jcamSource.drawot.ct.mini_preview_display.equalsIgnoreCase(jcamSource.drawot.ct.getResources().getString(R.string._mpd_motion))) {
					img_none = true; img_frame = false; img_emb = false; img_wash = false;img_colchg = false; 
					filt_diff = true;
				}
				
				else if (jcamSource.drawot.ct.mini_preview_display.equalsIgnoreCase(jcamSource.drawot.ct.getResources().getString(R.string._mpd_activity_heatmap))) {
					img_heatmap = true;
				}
				
				else if (jcamSource.drawot.ct.mini_preview_display.equalsIgnoreCase(jcamSource.drawot.ct.getResources().getString(R.string._mpd_magnify_track))) {
					img_magnify = true;
				}					
				
				else if (jcamSource.drawot.ct.mini_preview_display.equalsIgnoreCase(jcamSource.drawot.ct.getResources().getString(R.string._mpd_activity_chart))) {
					img_chart = true;
				}		

				else if (jcamSource.drawot.ct.mini_preview_display.equalsIgnoreCase(jcamSource.drawot.ct.getResources().getString(R.string._mpd_combo_1))) {
					img_none = true; img_frame = false; img_emb = false; img_wash = false;img_colchg = false;
					filt_none = false; filt_grad = false; filt_edge = false;	filt_gred = true;
					img_chart = true;
				}

				else if (jcamSource.drawot.ct.mini_preview_display.equalsIgnoreCase(jcamSource.drawot.ct.getResources().getString(R.string._mpd_combo_2))) {
					img_none = false; img_frame = true; img_emb = false; img_wash = false;img_colchg = false; 	
					filt_none = false; filt_grad = false; filt_edge = false;	filt_gred = true;
					img_chart = true;
				}

				else if (jcamSource.drawot.ct.mini_preview_display.equalsIgnoreCase(jcamSource.drawot.ct.getResources().getString(R.string._mpd_combo_mega))) {
					img_none = false; img_frame = true; img_emb = false; img_wash = false;img_colchg = false; 	
					filt_none = false; filt_grad = false; filt_edge = false;	filt_gred = true;
					br_none = false; br_grads = true;			
					cog_none = false; cog_cr = false; cog_wire = true;	
					img_heatmap = true;
					img_chart = true;
				}
												
				// Product checks run after the mode choice, so they override show_rect, img_colchg
				// and img_chart.
				if (Settings.isGroovyCamProduct(jcamSource.drawot.ct)) {
					show_rect = false;
					img_colchg = true;					
				}
				else if (Settings.isBabyCamProduct(jcamSource.drawot.ct)) {
					show_rect = false;
					img_chart = true;
				}
				
				// ct.satAdj 50 becomes 500 here; colchg limits it to -1024..1024.
				satAdj = jcamSource.drawot.ct.satAdj*10;			
				conAdj = jcamSource.drawot.ct.conAdj*10;
				briAdj = jcamSource.drawot.ct.briAdj*10;
				colAdj = jcamSource.drawot.ct.colAdj*10;
				palAdj = jcamSource.drawot.ct.palAdj;
				priAdj = jcamSource.drawot.ct.priAdj*10;
				mtAdj = 100 + jcamSource.drawot.ct.mtAdj*10;
				resetConfig = false;
			}	    									
					
			// pixels
			
			if (pm == null) {
				pm = new Matrix();
				pm.setScale(proc_scale, proc_scale);
			}
			// First frame: only pixels_next is filled, and nothing is displayed or served until
			// the next call supplies a second frame.
			if (pixels_next == null) {
				pixels_next = new int[wxh];		
				// Wraps outpix at camera size, then scales it by pm; getPixels reads pWidth x
				// pHeight, so the scaled bitmap must be at least that large.
				bp_next = Bitmap.createBitmap(jcamSource.outpix, jcamSource.ct.cWidth, jcamSource.ct.cHeight, Bitmap.Config.ARGB_8888);
				bp_pr_next = Bitmap.createBitmap(bp_next, 0, 0, bp_next.getWidth(), bp_next.getHeight(), pm, false);
				bp_pr_next.getPixels(pixels_next, 0, jcamSource.ct.pWidth, 0, 0, jcamSource.ct.pWidth, jcamSource.ct.pHeight);
			}
			
			else {
				
				if (pixels_timeline == null) {
					pixels_timeline = new int[wxh];	
				}
			
				// The newest frame moves into pixels_timeline before pixels_next is overwritten,
				// so the overlay always lags the camera by one frame.
				System.arraycopy(pixels_next, 0, pixels_timeline, 0, wxh);
				
				// The bitmaps shift the same way; bp_timeline is the unscaled previous frame that
				// camDisplayPixels draws for an IP camera.
				bp_timeline = bp_next; 
				bp_next = Bitmap.createBitmap(jcamSource.outpix, jcamSource.ct.cWidth, jcamSource.ct.cHeight, Bitmap.Config.ARGB_8888);
				
				bp_pr_timeline = bp_pr_next;			
				bp_pr_next = Bitmap.createBitmap(bp_next, 0, 0, bp_next.getWidth(), bp_next.getHeight(), pm, false);
				bp_pr_next.getPixels(pixels_next, 0, jcamSource.ct.pWidth, 0, 0, jcamSource.ct.pWidth, jcamSource.ct.pHeight);			
												
				if (img_none) {
					System.arraycopy(whiteArray, 0, pixelsOverlayS, 0, wxh);
				}
				else if (img_frame) {
					System.arraycopy(pixels_timeline, 0, pixelsOverlayS, 0, wxh);
				}
				else if (img_emb) {
					// Zero tint and weight 3, giving a mid-grey relief.
					emboss(pixels_timeline, pixelsOverlayS, 0, 0, 0, 3); 	
				}
				else if (img_wash) {
					wash(pixels_timeline, pixelsOverlayS, false); 	
				}
				else {
					System.arraycopy(whiteArray, 0, pixelsOverlayS, 0, wxh);
				}
																
				// Recolours in place after the base image is built; colchg returns at once when
				// every adjustment is zero.
				if (img_colchg) {			
					colchg(pixelsOverlayS,satAdj,conAdj,briAdj,colAdj,palAdj,priAdj);
				}

				// master_all_data runs before display and master_all_pr after it. A rectangle that
				// is both pending and set is removed and its slot nulled, and the return ends this
				// frame without display or serving.
				if (do_master_all || Settings.isGroovyCamProduct(jcamSource.drawot.ct)) {
					for (int rect=0; rect<rectsMax; rect++) {
						if (rectangles[rect] == null)					
						    continue;
						try {
							if (rectangles[rect].pending && rectangles[rect].set) { 
								rectangles[rect].remove_All(); rectangles[rect] = null; return; }
							
							rectangles[rect].master_all_data();
						}
						catch (Exception e) {
							System.out.println("Exception process_data " + e);
						}
					}
				}

				camDisplayPixels(); 		

				if (do_master_all) {
					for (int rect=0; rect<rectsMax; rect++) {
						if (rectangles[rect] == null)					
						    continue;
						try {
							rectangles[rect].master_all_pr();
						}
						catch (Exception e) {
							System.out.println("Exception process_pr " + e);
						}
					}
				}
				
				// Runs after camDisplayPixels so the text lies over the image; the frame rate is
				// only counted while ynDisplayInfo is true.
				if (ynDisplayInfo)
					processUpdate();
										
				// The server is told about the frame only after drawing has finished.
				if (jmfsvr != null) {
					try {						
						jmfsvr.svrSetData(serveD);
						jmfsvr.svrNotifyThrs();						
					}
					catch (Exception e) {					
						System.out.println("svrSetData " + e);
					}
				}
			}
		}
		catch (Exception e) { 
			System.out.println("Exception rectProcess " + e);
		}    
	} 
		
	/**
	 * Draws the mover counts at bottom left and the activity and linger values at bottom right,
	 * all offsets scaled by proc_scale. It also counts frames: once more than 5000 ms have passed,
	 * fps = frames*1000/elapsed, e.g. 150 frames in 5020 ms gives 29, and then the window
	 * restarts.
	 */
	public void processUpdate() {
		try {
			
			jcamSource.drawot.paint.setTextSize(12 * proc_scale); 

			jcamSource.drawot.paint.setColor(0xFF00FFFF);
			jcamSource.drawot.ctest.drawText("Mov", 6 * proc_scale, height - 30 * proc_scale, jcamSource.drawot.paint);
			jcamSource.drawot.ctest.drawText(""+moversTotal, 30 * proc_scale, height - 30 * proc_scale, jcamSource.drawot.paint);	
			jcamSource.drawot.ctest.drawText("ML", 6 * proc_scale, height - 18 * proc_scale, jcamSource.drawot.paint);
			jcamSource.drawot.ctest.drawText(""+moversLeft, 30 * proc_scale, height - 18 * proc_scale, jcamSource.drawot.paint);
			jcamSource.drawot.ctest.drawText("MR", 6 * proc_scale, height - 6 * proc_scale, jcamSource.drawot.paint);
			jcamSource.drawot.ctest.drawText(""+moversRight, 30 * proc_scale, height - 6 * proc_scale, jcamSource.drawot.paint);
			

			jcamSource.drawot.ctest.drawText("Act", width - 50 * proc_scale, height - 30 * proc_scale, jcamSource.drawot.paint);		
			jcamSource.drawot.ctest.drawText(""+(int)(lingerActiveMSecs/1000), width - 30 * proc_scale, height - 30 * proc_scale, jcamSource.drawot.paint);
			jcamSource.drawot.ctest.drawText("Lt", width - 50 * proc_scale, height - 18 * proc_scale, jcamSource.drawot.paint);		
			jcamSource.drawot.ctest.drawText(""+(int)(lingerLingerMSecs/1000), width - 30 * proc_scale, height - 18 * proc_scale, jcamSource.drawot.paint);
			jcamSource.drawot.ctest.drawText("Ln", width - 50 * proc_scale, height - 6 * proc_scale, jcamSource.drawot.paint);		
			jcamSource.drawot.ctest.drawText(""+lingerCount, width - 30 * proc_scale, height - 6 * proc_scale, jcamSource.drawot.paint);

			framecount++;
			fcm = System.currentTimeMillis() - frameclock;
			if (fcm > 5000) {
				fps = (int)((framecount*1000L)/fcm);
				framecount = 0;
				frameclock = System.currentTimeMillis();
			}
			if (fps >= 0)
				jcamSource.drawot.ctest.drawText("Fps " + fps, width - 50 * proc_scale, 15 * proc_scale, jcamSource.drawot.paint);		
		}	
		catch (Exception e) { 
			System.out.println("Exception processUpdate " + e);
		}    
	} 
	
	/**
	 * Puts the corners in order so either drag direction works: (50,40)-(10,10) becomes top-left
	 * (10,10), bottom-right (50,40). Both sides must differ by more than 1, so 10 to 11 is refused
	 * and the slot keeps its previous rectangle.
	 */
	public void setRectangle(int rect, int rx0, int ry0, int rx1, int ry1) {
		int topleftx, toplefty, lowrightx, lowrighty;

		if (rx0 < rx1) { topleftx = rx0; lowrightx = rx1; }
		else           { topleftx = rx1; lowrightx = rx0; }

		if (ry0 < ry1) { toplefty = ry0; lowrighty = ry1; }
		else           { toplefty = ry1; lowrighty = ry0; }

		if ((lowrightx-topleftx) > 1 && (lowrighty-toplefty) > 1) // min size
			rectangles[rect] = new rectangle(this, rect, topleftx, toplefty, lowrightx, lowrighty, gaussian);
	}

	/**
	 * Only marks the rectangle; rectProcess removes it once it is also set.
	 */
	public void removeRectangle(int rect) {
		if (rectangles[rect] != null) rectangles[rect].pending = true;
	}

	/**
	 * Relief effect. Each pixel's grey (average of R, G, B) minus the grey of its down-right
	 * neighbour, times weight, is added to 127 plus the tint and clamped to 0..255. Grey 100
	 * against 90 with weight 3 gives 157. The last column and last row have no such neighbour and
	 * get the flat 127 plus tint.
	 */
	public void emboss( int[] in, int[] out, int r, int g, int b, int weight) {				
		try {
			int pix, red, green, blue, pixelsumgrey;
			// i is reset to 0 for each row, so cindex starts at the row's first pixel.
			for (int cindex,j=0,i=0;j<height; i=0,j++) {
		        
				cindex = j*width + i;	
				for (i=0; i<width; i++,cindex++) {	
					// This test keeps in[width+cindex+1], the down-right neighbour, inside the
					// buffer.
					if (i<width-1 && j<height-1) {
				        pix = in[width + cindex + 1];
				        red = (pix >> 16) & 0xFF;
				        green = (pix >> 8) & 0xFF;
				        blue = (pix >> 0) & 0xFF;
						pixelsumgrey = (red+green+blue)/3;
				        
				        pix = in[cindex];
				        
				        red = (pix >> 16) & 0xFF;
				        green = (pix >> 8) & 0xFF;
				        blue = (pix >> 0) & 0xFF;
						pixelsumgrey = (red+green+blue)/3 - pixelsumgrey;
						
						red = 127 + r;
						green = 127 + g;
						blue = 127 + b;
						red += pixelsumgrey * weight;
						green += pixelsumgrey * weight;
						blue += pixelsumgrey * weight;
						if (red < 0) red = 0;
						if (red > 255) red = 255;
						if (green < 0) green = 0;
						if (green > 255) green = 255;
						if (blue < 0) blue = 0;
						if (blue > 255) blue = 255;						
					}
					else {
						red = 127 + r;
						green = 127 + g;
						blue = 127 + b;
					}
					out[cindex] = (0xFF << 24) | ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | ((blue & 0xFF) << 0);
	
				}
			}				
			Thread.yield();	
		}
		catch (Exception e) { 
			System.out.println("emboss " + e);
		}      
	}

	/**
	 * Flattens similar colours for the cartoon look. out starts as a copy of in, and pixels are
	 * visited row by row. A mid-tone pixel away from the border takes the output colour of
	 * whichever left, top, top-left or top-right neighbour is closest in summed RGB, if each
	 * channel differs by less than w. Those neighbours are already written, so a flat colour
	 * spreads down and to the right.
	 */
	public void wash( int[] in, int[] out, boolean strong) {				
		try {
			int pix, red, green, blue, L, T, TL, TR, Min, w;
			int rl, gl, bl, rt, gt, bt, rtl, gtl, btl, rtr, gtr, btr;
			int cix, cindex;
			// Per-channel tolerance: 4, or 6 when strong; the leftward pass uses half of it (2 or
			// 3).
			w =  strong ? 6 : 4;
			boolean horz = true, vert = false;
			
			if (out != in)
				System.arraycopy(in, 0, out, 0, wxh);

			for (int j=0; j<height; j++) {
		        
				for (int i=0; i<width; i++) {
					cindex = j*width + i;
				        pix = in[cindex];
				        red = (pix >> 16) & 0xFF;
				        green = (pix >> 8) & 0xFF;
				        blue = (pix >> 0) & 0xFF;
						int grey = (red+green+blue)/3;										
						cix = cindex;
												
						// Only greys 16..239 are blended; near-black and near-white pixels keep
						// their own colour.
						if (grey >= 16 && grey <=239) {
							if (i>0 && i<width-1) {
								if (j>0 && j<height-1) {
									pix = in[cindex-1];
									rl = (pix >> 16) & 0xFF;
									gl = (pix >> 8) & 0xFF;
									bl = (pix >> 0) & 0xFF;
									
									pix = in[cindex-width];
									rt = (pix >> 16) & 0xFF;
									gt = (pix >> 8) & 0xFF;
									bt = (pix >> 0) & 0xFF;

									pix = in[cindex-width-1];
									rtl = (pix >> 16) & 0xFF;
									gtl = (pix >> 8) & 0xFF;
									btl = (pix >> 0) & 0xFF;

									pix = in[cindex-width+1];
									rtr = (pix >> 16) & 0xFF;
									gtr = (pix >> 8) & 0xFF;
									btr = (pix >> 0) & 0xFF;
																
									L = Math.abs(red+green+blue - (rl + gl + bl)); Min = L;
									T = Math.abs(red+green+blue - (rt + gt + bt)); if (T < Min) Min = T;
									TL = Math.abs(red+green+blue - (rtl + gtl + btl)); if (TL < Min) Min = TL;
									TR = Math.abs(red+green+blue - (rtr + gtr + btr)); if (TR < Min) Min = TR;
									
									// On equal differences the left neighbour wins, then top,
									// top-left and top-right, and a neighbour is used only if
									// every channel is within w.
									if (Min == L && Math.abs(red-rl) < w && Math.abs(green-gl) < w && Math.abs(blue-bl) < w) cix = cindex-1;
									else if (Min == T && Math.abs(red-rt) < w && Math.abs(green-gt) < w && Math.abs(blue-bt) < w) cix = cindex-width;
									else if (Min == TL && Math.abs(red-rtl) < w && Math.abs(green-gtl) < w && Math.abs(blue-btl) < w) cix = cindex-width-1;
									else if (Min == TR && Math.abs(red-rtr) < w && Math.abs(green-gtr) < w && Math.abs(blue-btr) < w) cix = cindex-width+1;

									if (cix != cindex) {
										out[cindex] = out[cix];
																								
										if (horz) {
											// (hix-cindex)+i is the column of hix, so the walk
											// stops at column 1 and never reads past the row
											// start. Each step copies the colour one pixel left
											// while the input pixels differ by less than w/2 per
											// channel and the output differs, and stops at the
											// first pixel that fails.
											for (int r0,g0,b0,r1,g1,b1,hix=cindex;(hix-cindex)+i>=1;hix--) {
												pix = in[hix];
												r0 = (pix >> 16) & 0xFF;
												g0 = (pix >> 8) & 0xFF;
												b0 = (pix >> 0) & 0xFF;
										
												pix = in[hix-1];
												r1 = (pix >> 16) & 0xFF;
												g1 = (pix >> 8) & 0xFF;
												b1 = (pix >> 0) & 0xFF;
									
												if (out[hix-1] != out[hix] && Math.abs(r0-r1) < w/2 && Math.abs(g0-g1) < w/2 && Math.abs(b0-b1) < w/2) {
													out[hix-1] = out[hix];
													
													if (vert) {
														for (int vix=hix-1;vix-width >= 0; vix-=width) {
															pix = in[vix];
															r0 = (pix >> 16) & 0xFF;
															g0 = (pix >> 8) & 0xFF;
															b0 = (pix >> 0) & 0xFF;
													
															pix = in[vix-width];
															r1 = (pix >> 16) & 0xFF;
															g1 = (pix >> 8) & 0xFF;
															b1 = (pix >> 0) & 0xFF;
					
															if (out[vix-width] != out[vix] && Math.abs(r0-r1) < w/2 && Math.abs(g0-g1) < w/2 && Math.abs(b0-b1) < w/2) {
																out[vix-width] = out[vix];
															}
															else
																break;
														}
													}
												}
												else
													break;
											}
										}
									}	
								}
							}
						}
					cindex++;
				}
			}			
			Thread.yield();	
		}
		catch (Exception e) { 
			System.out.println("wash " + e);
		}      
	}
	
	/**
	 * Returns bmp itself when jo and js are both false; otherwise draws on a mutable copy and
	 * returns that. Coordinates are divided by proc_scale to map processing space onto the bitmap,
	 * so with scale 0.5, mincx 40 becomes 80. It changes the shared drawot paint's text size and
	 * colour.
	 */
	public Bitmap addMask(float mincx, float mincy, float cw, float ch, Bitmap bmp, boolean jo, boolean js) {
		float jox, joy, jow, joh;
		
    	if (jo || js) {
    		
			jox = mincx/proc_scale; joy = mincy/proc_scale; jow = cw/proc_scale; joh = ch/proc_scale;

			Bitmap bmask = bmp.copy(Bitmap.Config.ARGB_8888, true);
    		Canvas cmask = new Canvas(bmask);		        		
    		
			jcamSource.drawot.paint.setTextSize(12); 
    		jcamSource.drawot.paint.setColor(0xFF00FFFF);
    		
    		try {
		    	if (jo) {
					jcamSource.drawot.paint.setStyle(Paint.Style.STROKE);
		    		int pad = 10;
		    		// The oval surrounds the area with 10 pixels of padding on every side.
		    		cmask.drawOval(new RectF(jox-pad, joy-pad, jox-pad+jow+2*pad, joy-pad+joh+2*pad), jcamSource.drawot.paint);
					// Puts the paint style back to FILL so later text drawing with the shared
					// paint is filled.
					jcamSource.drawot.paint.setStyle(Paint.Style.FILL);
		    	}

		    	if (js) {
		    		cmask.drawText(formatTimeDateStamp.format(new Date()), 12, 12, jcamSource.drawot.paint);
		    	}
    		}
    		catch (Exception e) { 
    			System.out.println("addMask " + e);
    		}  
    		bmp = bmask;
    	}
    	return bmp;
	}
	
	/**
	 * Recolours pixels in place in fixed order: pull towards a primary, saturation, brightness,
	 * contrast, hue-like channel rotation, then quantisation. nMin and nMax remember which channel
	 * was smallest and largest, and later stages refresh vMin and vMax through them rather than
	 * ranking again.
	 */
	public void colchg( int[] pixels, int satAdj, int conAdj, int briAdj, int colAdj, int palAdj, int priAdj) {				
		
		if (satAdj == 0 && conAdj == 0 && briAdj == 0 && colAdj == 0 && palAdj == 0 && priAdj == 0)
			return;
		
		try {
            int pix, cindex;
            
            int sc = 1024; // scale
            
            int red, gre, blu;
            
            int vMin, nMin, vMax, nMax, vDel, cMax, R, G, B;
            
            if (satAdj < -sc) satAdj = -sc;
            if (satAdj > sc) satAdj = sc;
            if (conAdj < -sc) conAdj = -sc;
            if (conAdj > sc) conAdj = sc;
            if (briAdj < -sc) briAdj = -sc;
            if (briAdj > sc) briAdj = sc;
            // colAdj is clamped to 0..1024, but the bands below stop at 1001; from 1001 to 1024 no
            // rotation is applied.
            if (colAdj < 0) colAdj = 0;
            if (colAdj > sc) colAdj = sc;
            if (palAdj < 0) palAdj = 0;
            if (palAdj > 255) palAdj = 255;		            
            if (priAdj < 0) priAdj = 0;
            if (priAdj > sc) priAdj = sc;            
            
            // Contrast factor at scale 1024: tan of 45 degrees times (1 + 0.999*conAdj/1024).
            // conAdj 0 gives 1024, i.e. no change; +512 gives about 2470; -1024 gives 0, which
            // turns every channel into 127. The 0.999 keeps the angle below 90 degrees at +1024.
            int contan = sc;
            if (conAdj != 0)
            	contan = (int)(sc * Math.tan((Math.PI*0.25 * ( (((float)(conAdj)/(float)sc) * 0.999F) + 1 ))));                   
            		
			for (int j=0; j<height; j++) {
		        
				for (int i=0; i<width; i++) {
					
					cindex = j*width + i;

			        pix = pixels[cindex];		
			        red = (pix >> 16) & 0xFF;
			        gre = (pix >> 8) & 0xFF;
			        blu = (pix >> 0) & 0xFF;
					
					vMin = red; nMin = 0;
					if (gre < vMin) { vMin = gre; nMin = 1; }
					if (blu < vMin) { vMin = blu; nMin = 2; }
			
					vMax = red; nMax = 0;
					if (gre > vMax) { vMax = gre; nMax = 1; }
					if (blu > vMax) { vMax = blu; nMax = 2; }
					
					vDel = vMax - vMin;
		            
					// Bright pixels (vMax+vMin at least 255) are pulled towards their strongest
					// primary; dark ones towards the complement of their weakest channel.
					// (200,100,50) is dark with blue weakest, so the target is (205,205,0), and
					// priAdj 512 gives (202,152,25).
					if (priAdj > 0) {
			
						cMax = nMax;
						if (vMax + vMin < 255)
							cMax = 3 + nMin;
						
						R = red; G = gre; B = blu;
						
			            if (cMax == 0) { R = red; G = 0; B = 0; }
			            else if (cMax == 1) { R = 0; G = gre; B = 0; }
			            else if (cMax == 2) { R = 0; G = 0; B = blu; }
			            else if (cMax == 3) { R = 0; G = 255 - red; B = 255 - red; }
			            else if (cMax == 4) { R = 255 - gre; G = 0; B = 255 - gre; }
			            else if (cMax == 5) { R = 255 - blu; G = 255 - blu; B = 0; }
			            
			            red = ((R * priAdj) + (sc-priAdj) * red) / sc;	
			            gre = ((G * priAdj) + (sc-priAdj) * gre) / sc;	
			            blu = ((B * priAdj) + (sc-priAdj) * blu) / sc;		
		
			            // recalc
						vMin = red; nMin = 0;
						if (gre < vMin) { vMin = gre; nMin = 1; }
						if (blu < vMin) { vMin = blu; nMin = 2; }
				
						vMax = red; nMax = 0;
						if (gre > vMax) { vMax = gre; nMax = 1; }
						if (blu > vMax) { vMax = blu; nMax = 2; }
						
						vDel = vMax - vMin;				            
					}
					
		            // saturation +ve = color, -ve = greyscale		           
		            if (satAdj != 0 && vDel > 0) {
		            	int satRatio;
		            	if (satAdj < 0)
		            		satRatio = satAdj;
		            	else
		            		satRatio = satAdj * vMin / vDel;
		            	if (nMax != 0)
		            		red = red+(vMax-red)*(-satRatio)/sc;
		            	if (nMax != 1)
		            		gre = gre+(vMax-gre)*(-satRatio)/sc;
		            	if (nMax != 2)
		            		blu = blu+(vMax-blu)*(-satRatio)/sc;
					
			            if (nMin == 0) vMin = red;
			            else if (nMin == 1) vMin = gre;
			            else if (nMin == 2) vMin = blu;
		            }		
		           	            
		            // brightness			            	            			
		            if (briAdj < 0) {
			            red = red + (((red) * briAdj) / sc); 
	  		            gre = gre + (((gre) * briAdj) / sc); 
			            blu = blu + (((blu) * briAdj) / sc); 
		            }
		            else if (briAdj > 0) {
			            red = red + (((255-red) * briAdj) / sc); 
	  		            gre = gre + (((255-gre) * briAdj) / sc); 
			            blu = blu + (((255-blu) * briAdj) / sc); 	            
		            }
	     	            
		            // recalc extremes
		            if (briAdj != 0) {
		            	
			            if (nMax == 0) vMax = red;
			            else if (nMax == 1) vMax = gre;
			            else if (nMax == 2) vMax = blu;
			            
			            if (nMin == 0) vMin = red;
			            else if (nMin == 1) vMin = gre;
			            else if (nMin == 2) vMin = blu;            		            
		            }
		            
		            // Stretches each channel about 127 by contan/1024 and clamps to 0..255.
		            if (conAdj != 0) {
		            	red = 127+(((red-127) * contan)/sc);
		            	if (red < 0) red = 0;
		            	if (red > 255) red = 255;
		            	gre = 127+(((gre-127) * contan)/sc);
		            	if (gre < 0) gre = 0;
		            	if (gre > 255) gre = 255;
		            	blu = 127+(((blu-127) * contan)/sc);
		            	if (blu < 0) blu = 0;
		            	if (blu > 255) blu = 255;
		            	

			            // recalc extremes
			            if (nMax == 0) vMax = red;
			            else if (nMax == 1) vMax = gre;
			            else if (nMax == 2) vMax = blu;
			            
			            if (nMin == 0) vMin = red;
			            else if (nMin == 1) vMin = gre;
			            else if (nMin == 2) vMin = blu;            		            
		            }
		            
            		// Each band of 167 (the last 166) blends linearly between two channel
            		// arrangements, either a permutation or the complement vMax+vMin-c, permuted.
            		// Each band ends where the next begins, so colour changes smoothly as colAdj
            		// rises; at 0 the pixel is unchanged and at 83 it is an even mix.
            		if (colAdj >= 0 && colAdj < 167) {
            			int r0, g0, b0, r1, g1, b1;
            			r0 = red; g0 = gre; b0 = blu;		
                		r1 = vMax + vMin - red; g1 = vMax + vMin - gre; b1 = vMax + vMin - blu;
                		int tmp = r1; r1 = b1; b1 = g1; g1 = tmp; 
                		red = ((167-colAdj)*r0 + (colAdj-0)*r1) / 167;
                		gre = ((167-colAdj)*g0 + (colAdj-0)*g1) / 167;
                		blu = ((167-colAdj)*b0 + (colAdj-0)*b1) / 167;
            		}
            		else if (colAdj >= 167 && colAdj < 334) {
            			int r0, g0, b0, r1, g1, b1;
                		r0 = vMax + vMin - red; g0 = vMax + vMin - gre; b0 = vMax + vMin - blu;
                		int tmp = r0; r0 = b0; b0 = g0; g0 = tmp;
                		r1 = gre; g1 = blu; b1 = red;
                		red = ((334-colAdj)*r0 + (colAdj-167)*r1) / 167;
                		gre = ((334-colAdj)*g0 + (colAdj-167)*g1) / 167;
                		blu = ((334-colAdj)*b0 + (colAdj-167)*b1) / 167;
            		}
            		else if (colAdj >= 334 && colAdj < 501) {
            			int r0, g0, b0, r1, g1, b1;
            			r0 = gre; g0 = blu; b0 = red;		
                		r1 = vMax + vMin - red; g1 = vMax + vMin - gre; b1 = vMax + vMin - blu;
                		red = ((501-colAdj)*r0 + (colAdj-334)*r1) / 167;
                		gre = ((501-colAdj)*g0 + (colAdj-334)*g1) / 167;
                		blu = ((501-colAdj)*b0 + (colAdj-334)*b1) / 167;
            		}            		
            		else if (colAdj >= 501 && colAdj < 667) {
            			int r0, g0, b0, r1, g1, b1;
                		r0 = vMax + vMin - red; g0 = vMax + vMin - gre; b0 = vMax + vMin - blu;		
                		r1 = blu; g1 = red; b1 = gre;
                		red = ((667-colAdj)*r0 + (colAdj-501)*r1) / 166;
                		gre = ((667-colAdj)*g0 + (colAdj-501)*g1) / 166;
                		blu = ((667-colAdj)*b0 + (colAdj-501)*b1) / 166;
            		}
            		else if (colAdj >= 667 && colAdj < 834) {
            			int r0, g0, b0, r1, g1, b1;
            			r0 = blu; g0 = red; b0 = gre;		
                		r1 = vMax + vMin - red; g1 = vMax + vMin - gre; b1 = vMax + vMin - blu;
                		int tmp = r1; r1 = g1; g1 = b1; b1 = tmp;
                		red = ((834-colAdj)*r0 + (colAdj-667)*r1) / 167;
                		gre = ((834-colAdj)*g0 + (colAdj-667)*g1) / 167;
                		blu = ((834-colAdj)*b0 + (colAdj-667)*b1) / 167;
            		}
            		else if (colAdj >= 834 && colAdj < 1001) {
            			int r0, g0, b0, r1, g1, b1;
                		r0 = vMax + vMin - red; g0 = vMax + vMin - gre; b0 = vMax + vMin - blu;
                		int tmp = r0; r0 = g0; g0 = b0; b0 = tmp;    		    		
                		r1 = red; g1 = gre; b1 = blu;
                		red = ((1001-colAdj)*r0 + (colAdj-834)*r1) / 167;
                		gre = ((1001-colAdj)*g0 + (colAdj-834)*g1) / 167;
                		blu = ((1001-colAdj)*b0 + (colAdj-834)*b1) / 167;
            		}

            		// Rounds each channel to the nearest multiple of palAdj: with 32, red 100
            		// becomes 96, and 250 rounds to 256 and is clamped to 255.
            		if (palAdj != 0) { 
         				int p = palAdj;
         				red = ((p/2+red)/p)*p;
         				gre = ((p/2+gre)/p)*p;
         				blu = ((p/2+blu)/p)*p;
         				if (red > 255) red=255;
         				if (gre > 255) gre=255;
         				if (blu > 255) blu=255;
         			}	                		            	
		            
					pixels[cindex] = (0xFF << 24) | ((red & 0xFF) << 16) | ((gre & 0xFF) << 8) | ((blu & 0xFF) << 0);
					cindex++;
				}
			}			

			Thread.yield();	
		}
		catch (Exception e) { 
			System.out.println("colchg " + e);
		}      
	}	

}
