package com.fentetor.SECuRETSpyCamLib;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Tracks background change inside one rectangle at origin (rx0, ry0), W by H pixels. Activity
 * thresholds are in 0.01% of the rectangle area and are tested as fids*10000 > threshold*WxH. For
 * example, with WxH=5000 and fidsactive=50, the scene is active above 25 changed pixels.
 */
public class background {

jcam05 jcamData;
int rect;
int rx0, ry0, W, H, WxH;
int	fidsborder,fidsactins;
int fidsactive,fidsreclockL,fidsreclockS,fidssetbg,highestactfids,fidsreport,fidsdelayL,fidsdelayS;
boolean fidscolChg;

	
short []pixelsGrads0bg, pixelsGrads00bg;
boolean [] pixelsEdges0bg, pixelsEdges00bg;
boolean flagbg,backgroundactive,beep;
long timebg;
Bitmap bmp_img_start, bmp_img_active, bmp_img_end, imageStart, imageActive, imageEnd;
Matrix scaleMatrix ;
		public String fidsactiveS 		= "50"				;	//*activity in 0.01% of the rectangle area above which the scene is active
		public String fidssetbgS 		= "0" 				;	//*activity in 0.01% units at or below which the background is relearned (0 = only when there is no activity)
		public String fidsborderS 		= "0"				;	//*width of the border area checked while active, 0 = disabled
		public String fidsactinsS 		= "100"				;	//*activity in 0.01% units for the border area to count as active
		public String fidsreportS 		= "10" 				;	//changed area in 0.01% units that gets reported as a background change
		public boolean colChg			= true				;	//toggle chanel/colour change detection
		public String fidsdelayLS 		= "20000" 			;	//time in milliseconds after which the background is relearned even while the border area is active
		public String fidsdelaySS 		= "1500" 			;	//time in milliseconds without strong activity before the changed background is measured
		public String fidsreclockLS       = "25"				;	//*activity in 0.01% units that always postpones the relearn
		public String fidsreclockSS       = "10"				;	//activity in 0.01% units that postpones the relearn while the scene changed recently
		public boolean ynbeep			= true				;	//beep when a background change is reported

boolean resetConfig=true;

public void do_background(int fids, int tDtol,
						  short [] gradients, boolean [] edges ){

	// The first call seeds the learned background from the current frame. gradients and edges must
	// hold at least WxH entries.
	if (pixelsGrads0bg == null){ pixelsGrads0bg = new short[WxH]; 
					System.arraycopy(gradients, 0, pixelsGrads0bg, 0,WxH);}
	if (pixelsEdges0bg == null) {pixelsEdges0bg = new boolean[WxH]; 
					System.arraycopy(edges, 0, pixelsEdges0bg, 0,WxH); }
	// The pre-event copy is only allocated here; it is filled when an event starts.
	if (pixelsGrads00bg == null) pixelsGrads00bg = new short[WxH]; 
	if (pixelsEdges00bg == null) pixelsEdges00bg = new boolean[WxH]; 

	if (bmp_img_start == null) bmp_img_start = Bitmap.createBitmap(jcamData.jcamSource.ct.cWidth, jcamData.jcamSource.ct.cHeight, Bitmap.Config.ARGB_8888);
	if (bmp_img_active == null) bmp_img_active = Bitmap.createBitmap(jcamData.jcamSource.ct.cWidth, jcamData.jcamSource.ct.cHeight, Bitmap.Config.ARGB_8888);
	if (bmp_img_end == null) bmp_img_end = Bitmap.createBitmap(jcamData.jcamSource.ct.cWidth, jcamData.jcamSource.ct.cHeight, Bitmap.Config.ARGB_8888);
	

	// The settings strings are parsed once. Set resetConfig again after changing them. A
	// non-numeric string throws NumberFormatException.
	if (resetConfig){
		fidsactive   =Integer.parseInt(fidsactiveS.trim());
		fidsreclockL = Integer.parseInt(fidsreclockLS.trim());
		fidsreclockS = Integer.parseInt(fidsreclockSS.trim());
		fidssetbg	 =Integer.parseInt(fidssetbgS.trim());
		fidsreport=Integer.parseInt(fidsreportS.trim());
		fidsdelayL = Integer.parseInt(fidsdelayLS.trim());
		fidsdelayS = Integer.parseInt(fidsdelaySS.trim());
		fidsborder = Integer.parseInt(fidsborderS.trim());
		fidsactins	 =Integer.parseInt(fidsactinsS.trim());
		fidscolChg= colChg;
		beep = ynbeep;
		resetConfig = false;
	}

		// This clamp makes any frame that postpones the long relearn also count as active.
		if (fidsactive < fidsreclockL ) fidsactive = fidsreclockL; //active threshold is never below the relearn clock
		if ((long)fids*10000 > fidsreclockL*WxH ){//too significant scene change to be background	
			timebg = System.currentTimeMillis();//keep postponing relearn
			if (jcamData.debug )System.out.println("Rect"+(rect)+" clock resetL "+ (fids*10000/WxH) +"v"+ fidsreclockL);			
		}else {if ((long)fids*10000 > fidsreclockS*WxH ){//need fast catchup
			// Weaker activity only extends a postponement that is still within fidsdelayS. After a
			// quiet spell it cannot restart the clock.
			if ((System.currentTimeMillis() - timebg) <= fidsdelayS ){ //only if recently still changed a lot
				timebg = System.currentTimeMillis();//postpone
				if (jcamData.debug ) System.out.println("Rect"+(rect)+" clock resetS "+ (fids*10000/WxH) +"v"+ fidsreclockS);
			}
		}		}
					

		if ((long)fids*10000 > fidsactive*WxH ){	//highest activity
			if (jcamData.debug )System.out.println("Rect"+(rect)+" scene active "+ (fids*10000/WxH) +"v"+ fidsactive);
			// At event start, keep the background from before the event and use the last relearned
			// frame as the start image.
			if (!backgroundactive){
				highestactfids = 0;
				if (jcamData.debug ) System.out.println("Rect"+(rect)+" new event & new bg copy");
				System.arraycopy(pixelsGrads0bg, 0, pixelsGrads00bg, 0,pixelsGrads0bg.length);//keep the background from before the event
				System.arraycopy(pixelsEdges0bg, 0, pixelsEdges00bg, 0,pixelsEdges0bg.length);

				bmp_img_start = Bitmap.createBitmap(bmp_img_end);
				// A report now waits until the background has been relearned at least once after
				// the event started.
				flagbg=false;
				backgroundactive=true;
			}
			if (fids > highestactfids){
				highestactfids = fids;
				// The active image is the frame with the highest fids seen during this event.
				bmp_img_active = Bitmap.createBitmap(jcamData.bp_timeline);
			}
		}else {
		// A report needs an open event, more than fidsdelayS since the last postpone, and a
		// relearn since the event started.
		if (backgroundactive && (System.currentTimeMillis() - timebg) > fidsdelayS && flagbg) {// ready to measure changed background 
			backgroundactive = false;//background is being reported to outside now
			if (jcamData.debug )System.out.println("Rect"+(rect)+" timed out to settled & post bg ready");
			// The min bounds start at the frame size so that the first changed pixel sets them.
			int rindex = -1, bgchgdA = 0, bgchgdL = 0, bgchgdC = 0, maxcx = 0, mincx = jcamData.width, maxcy = 0, mincy = jcamData.height;
			for (int j = 0; j < H; j++) {
				for (int i = 0; i < W; i++) {
					rindex++;
					// The background arrays are rectangle-local and row-major: rindex = j*W + i.
					if (Math.abs(pixelsGrads00bg[rindex] - pixelsGrads0bg[rindex]) > tDtol) {
						if (pixelsEdges0bg[rindex] && (pixelsEdges00bg[rindex] == false)){//adding color
							bgchgdA++;
						} else if ((pixelsEdges0bg[rindex] == false) && pixelsEdges00bg[rindex]){//lost color
							bgchgdL++;
						} else if (pixelsEdges0bg[rindex] && pixelsEdges00bg[rindex] && colChg) { //const color
							bgchgdC++;
						}
						if ((rx0 + i) > maxcx) maxcx = rx0 + i;
						if ((rx0 + i) < mincx) mincx = rx0 + i;
						if ((ry0 + j) > maxcy) maxcy = ry0 + j;
						if ((ry0 + j) < mincy) mincy = ry0 + j;
					}
				}
			}
			if (jcamData.debug )System.out.println("Rect" + (rect) + " ALC= " + bgchgdA + "," + bgchgdL + "," + bgchgdC + ". " + ((bgchgdA + bgchgdL + bgchgdC) * 10000 / WxH));
			// For example, 12 changed pixels of 5000 give 24, which beats fidsreport=10.
			if ( ((long)(bgchgdA+bgchgdL+bgchgdC)*10000) > (fidsreport*WxH)){//compare in 0.01% units against the report threshold
				if (jcamData.debug )System.out.println("Rect" + (rect) + " reports  " + ((bgchgdA + bgchgdL + bgchgdC) * 10000 / WxH) + "v" + fidsreport+" beep");
				if (beep) jcamData.alertSound.play();
				String bgEvent = rect+ " "+ bgchgdA + " " + bgchgdL + " " + bgchgdC + " " + ((bgchgdA + bgchgdL + bgchgdC) * 10000 / WxH)+" "+ fidsreport;
				if (jcamData.debug )System.out.println(bgEvent);		
				// The mask covers the bounding box of the changed pixels, in frame coordinates.
				bmp_img_end = jcamData.addMask(mincx,mincy,maxcx-mincx,maxcy-mincy,bmp_img_end, jcamData.joval, jcamData.jscr);

				display_event(bmp_img_start, bmp_img_active, bmp_img_end);
			}
		}
		boolean insideactive=false;
		int fidsinside =0;
		if (backgroundactive && (System.currentTimeMillis() - timebg) > fidsdelayS && fidsborder > 0) {// check activity in the border area
			for (int j = 0 ;j < H ; j++ ){
				for (int i = 0; i < W; i++) {
					// This selects pixels within fidsborder of any side of the rectangle.
					if (i < (0+fidsborder) || i >= W-(fidsborder) || j < (0+fidsborder) || j >= (H-(fidsborder))) {
						int rindex = (j * W) + i;
						if (Math.abs(pixelsGrads00bg[rindex] - gradients[rindex]) > tDtol) fidsinside++;
					}
				}
			}
			int insidewxh = WxH - ((W - 2 * fidsborder) * (H - 2 * fidsborder));
			if(((long)fidsinside*10000) > (fidsactins*insidewxh)) insideactive=true;//check fids times 10000 against percentage * inside area
			if (jcamData.debug ) System.out.println("Rect" + (rect) + " inside "+fidsactins+ " "+fidsinside +"v" + (fidsinside * 10000 / WxH)+" "+insideactive);
		}
		// Relearn when there is no event, when the border is quiet, or when the event is older
		// than fidsdelayL. In every case activity must be at or below fidssetbg; with fidssetbg=0
		// that means fids must be 0.
		if ((backgroundactive == false || insideactive == false || (backgroundactive && (System.currentTimeMillis() - timebg) > fidsdelayL))  
			&& ((long)fids*10000) <= (fidssetbg * WxH)) {	//if false don't reset and make new baseline
				System.arraycopy(gradients, 0, pixelsGrads0bg, 0, WxH);//discard background and re-learn
				System.arraycopy(edges, 0, pixelsEdges0bg, 0, WxH);//so can re-learn after slow shift, but not high motion
				// The end image is always the frame of the latest relearn.
				bmp_img_end = Bitmap.createBitmap(jcamData.bp_timeline);
				flagbg=true;
		}
	}
	
}
	
public void display_event(Bitmap bmp_start, Bitmap bmp_active, Bitmap bmp_end){
	// With no image flag set, all three outputs are cleared.
	if( !jcamData.img_start_bg && !jcamData.img_active_bg && !jcamData.img_end_bg ) { 
		imageStart = null; imageActive = null; imageEnd = null;
	}else{
		// The matrix is built once, so a later change to proc_scale is not picked up. The scale is
		// proc_scale/4.
		if (scaleMatrix == null) { 
			scaleMatrix = new Matrix();
			scaleMatrix.setScale(jcamData.proc_scale*1/(float)4,jcamData.proc_scale*1/(float)4);
		}
		imageStart = Bitmap.createBitmap(bmp_start,0,0,bmp_start.getWidth(),bmp_start.getHeight(),scaleMatrix,false);
		imageActive = Bitmap.createBitmap(bmp_active,0,0,bmp_active.getWidth(),bmp_active.getHeight(),scaleMatrix,false);
		imageEnd = Bitmap.createBitmap(bmp_end,0,0,bmp_end.getWidth(),bmp_end.getHeight(),scaleMatrix,false);
	}
}

public background(jcam05 jcd, int rect, int rx0, int ry0, int W, int H ){
	this.jcamData = jcd;
	this.rect = rect;
	this.rx0 = rx0;
	this.ry0 = ry0;
	this.W = W;
	this.H = H;
	WxH = W * H;
}

}
