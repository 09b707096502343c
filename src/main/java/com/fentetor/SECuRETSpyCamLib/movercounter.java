package com.fentetor.SECuRETSpyCamLib;

/**
 * Counts movers crossing a central band along the scan axis of one rectangle. Scanning runs along
 * the width when dir is true, otherwise along the height.
 */
public class movercounter {
	
	jcam05 jcamData;
	int rect;
	int rx0,ry0,W,H;
	int WxH;
	
	boolean cog0=false,cog1=false,ready=true,done=true,new0=false,new1=false;
	int mcband,mcbar,fidtol,cog_l,cog_r, moversLeft,moversRight,moversTotal;
	int cGreen=0xFF00FF00,cYellow=0xFFFFFF00,cRed=0xFFFF0000,cBlue=0xFF0000FF;
	boolean dir,LRTBdir,tempstop;
	int timerwait,timerdone;
	long cogtimer;

	public String fidtolS = "10"; //activity in 0.01% of the rectangle area needed to count a mover
	public String mcbandS = "20";//band width as percentage of the scan axis
	public String mcbarS = "5";//noise bar height as percentage of the other axis
	public String timerwaitS = "500";//milliseconds to wait for the mover to leave the band on the other side
	public String timerdoneS = "500";//milliseconds after a count before the next mover is looked for
	public boolean   ynbeep = true;
	public boolean dirLR = true;
	public boolean dirTB = false;
	boolean valid_mover;
	boolean resetConfig=true;
	int[] pixelsAbg, pixelsMovers;
	boolean beep;
	
	public movercounter(jcam05 jcd, int rect, int rx0, int ry0, int W, int H ){
		this.jcamData=jcd;
		this.rect = rect;
		this.rx0=rx0; this.ry0=ry0;
		this.W=W; this.H=H;
		this.WxH=W*H; 
	}
	
/**
 * fidgetx or fidgety is read by position along the scan axis and must have at least R entries.
 */
public void do_movercounter( int [] fidgetx, int [] fidgety){
		if (resetConfig){	
			LRTBdir=dirLR;
			fidtol=Integer.parseInt(fidtolS.trim());
			mcband=Integer.parseInt(mcbandS.trim());
			mcbar=Integer.parseInt(mcbarS.trim());
			timerwait=Integer.parseInt(timerwaitS.trim());
			timerdone=Integer.parseInt(timerdoneS.trim());
			dir=dirLR;
			beep=ynbeep;
			resetConfig=false;
		}
		if (jcamData.img_movers == true){
			if (pixelsAbg == null){  
				// pixelsMovers aliases the same array as pixelsAbg.
				pixelsAbg = new int[jcamData.wxh];  pixelsMovers= pixelsAbg;
			}
		}else {
			pixelsAbg = null;  pixelsMovers= pixelsAbg;

		}
		
		int R = (dir) ? W : H;//band scan axis size
		int T = (dir) ? H : W;
		// For example, W=200 and mcband=20 give mcband2=40, band 80..119 and cog_=99.
		int mcband2 = mcband*R/100; if (mcband2<1) mcband2=1; if (mcband2>R) mcband2=R;
		// For example, H=100 and mcbar=5 give mcbar2=5 and bar_=95. Only values above mcbar2 count
		// as activity.
		int mcbar2 = mcbar*T/100; if (mcbar2<0) mcbar2=0; if (mcbar2>T) mcbar2=T+1;
		int band_pos0 = (R/2 - mcband2/2);
		int band_pos1 = (band_pos0 + mcband2) - 1;
		int cog_ = (band_pos0 + band_pos1) / 2;
		int cndx,bar_ = T-mcbar2;
		int set0=band_pos0, set1=band_pos1;
		
		if (jcamData.img_movers){
			// The overlay is rebuilt from a transparent frame each call.
			System.arraycopy(jcamData.transArray, 0, pixelsAbg, 0,jcamData.wxh);			// base transparant
			jcamData.rectangles[rect].overlayBluesReds_fids(pixelsAbg, fidgetx, fidgety, dir, !dir);// detailed grads
			jcamData.rectangles[rect].drawRectangle(pixelsAbg);										// get outlines
		
			for (int p=0; p<R; p++){//noise bar across the scan axis
				cndx = (ry0+((dir)?bar_:p))*jcamData.width+ (rx0+((dir)?p:bar_)); pixelsAbg[cndx]=cYellow;}//noisebar color
			for (int p=0; p<bar_; p++){//band edges
				int cndx0 = (ry0+((dir)?p:band_pos0))*jcamData.width+ (rx0+((dir)?band_pos0:p)); //start 
				int cndx1 = (ry0+((dir)?p:band_pos1))*jcamData.width+ (rx0+((dir)?band_pos1:p)); //end
				if (cog0==false && new0==false)	 pixelsAbg[cndx0]=cYellow; //start  color
				else pixelsAbg[cndx0]=cGreen; //start  color
				if (cog1==false && new1==false)	 pixelsAbg[cndx1]=cYellow; //end 
				else pixelsAbg[cndx1]=cGreen; //end 
			}
			for (int r=0; r < R; r+=2){ for (int c=0; c<T; c+=2 ){//draw areas per axis
				cndx = (ry0+((dir)?c:r))*jcamData.width+ (rx0+((dir)?r:c)); 
				if ((r<band_pos0 || r>band_pos1) || c>bar_){ pixelsAbg[cndx]=cYellow;}//outer
				else if ((r>band_pos0 && r<band_pos1) && c<bar_){ //inner
					if (cog0||new0) if (r<=cog_l) pixelsAbg[cndx]=cGreen; //left part smaller or equal than left origin
					if (cog1||new1) if (r>=cog_r) pixelsAbg[cndx]=cGreen; //right part right of right origin
				} }}
		}
						
		// find activity in the band, grow the group outward until the gap exceeds the band width,
		// then follow its centre of gravity across the band
		
		if (ready){  //looking for a new mover
			// motion measure
			boolean active_mover=false;//motion detected
			int fid_val_,fid_pos_=0;
			for (int p=band_pos0; p<=band_pos1; p++){ 
				fid_val_ = (dir)?fidgetx[p]:fidgety[p];
				if (fid_val_>mcbar2){
					// fid_pos_ ends as the last active position inside the band.
					fid_pos_=p;
					active_mover=true;
					cndx = (ry0+((dir)?bar_:p))*jcamData.width+ (rx0+((dir)?p:bar_));	
					if (jcamData.img_movers) pixelsAbg[cndx]=cRed;//gradient detected color
				}
			}
			//cog calc
			if (active_mover==true && new0==false && new1==false){
				int rmin,rmax,fid_pos_0=fid_pos_,fid_pos_1=fid_pos_,fid_pos_Prev;
				//back
				fid_pos_Prev=fid_pos_;//last active position
				// Walk outward until more than mcband2 inactive positions follow the last active
				// one. This stops at the array ends.
				while((--fid_pos_0)>=0){
					fid_val_ = (dir)?fidgetx[fid_pos_0]:fidgety[fid_pos_0];
					if (fid_val_>mcbar2)
						fid_pos_Prev = fid_pos_0;//last active position
					if ((fid_pos_Prev-fid_pos_0) > mcband2) break;
				} rmin=fid_pos_0+1;
				//forward
				fid_pos_Prev=fid_pos_;//last active position
				while ((++fid_pos_1)<=(R-1)){
					fid_val_ = (dir)?fidgetx[fid_pos_1]:fidgety[fid_pos_1];
					if (fid_val_>mcbar2) fid_pos_Prev = fid_pos_1;//last active position
					if ((fid_pos_1-fid_pos_Prev) > mcband2) break;
				}
				rmax=fid_pos_1-1;
				//fidcog
				int tot_cog_val=0,sum_cog_val=0,cog_val_;
				for (int p=rmin; p<=rmax; p++){ 
					cog_val_ =(dir)?fidgetx[p]:(fidgety[p]); 
					if (cog_val_>mcbar2){ tot_cog_val+=cog_val_; sum_cog_val+=(cog_val_*p);}
				}
				// This is the activity-weighted mean position: tot_cog_val sums the weights.
				// For example, 10 at 80 and 30 at 90 give 3500/40=87.
				if (tot_cog_val!=0) cog_ = sum_cog_val / tot_cog_val;
				
				// Each mover adds to the total once, when its summed activity exceeds fidtol in
				// 0.01% of the area. For example, with WxH=20000 and fidtol=10, the sum must
				// exceed 20.
				if (valid_mover==false && (((long)tot_cog_val*10000) > (fidtol*WxH)) ){
					 valid_mover=true;//enough activity to count as a mover
					 if (beep) jcamData.alertSound.play();
					 jcamData.moversTotal++;	moversTotal++;
					 // cog_l then tracks the largest cog seen and cog_r the smallest.
					 cog_l=0; cog_r=R;
				}	// cog detected					
				if (valid_mover){//note on which side of the band the cog is
					if(cog_<set0) {//cog is left
						// Being seen right and then left flags new0, which is counted as
						// moversLeft.
						if (cog1) {	new0=true; }//crossed from the right
						else cog0=true;}//first cog								
					else if (cog_>set1){ //cog is right
						if (cog0){ new1=true; }
						else cog1=true;}
					if (cog_>cog_l) cog_l=cog_;//new width
					if (cog_<cog_r) cog_r=cog_;
				}
			}
			if (active_mover==false && valid_mover){
				if (tempstop==false){
					if (cog0 || cog1){
						// The pause starts only when one side has been seen without a crossing. A
						// crossing closes the mover at once.
						if (new0==false && new1==false) { tempstop=true; cogtimer=System.currentTimeMillis(); }//wait for the mover to reappear
					}} else {//waiting for the mover
					if (new0||new1) tempstop=false;	//re-active motion
					if ((System.currentTimeMillis() - cogtimer) > timerwait) tempstop=false;//timed out
				}
				// A mover that never crossed stays in the total but not in either direction.
				if (tempstop==false){
					if(new0){moversLeft++; jcamData.moversLeft++;}
					if(new1){moversRight++; jcamData.moversRight++;}
					String mcEvent = rect+ " " + moversLeft + " " + moversRight + " "+ moversTotal; 
					if (jcamData.debug ) System.out.println(mcEvent);
					// The timerdone pause is measured from this close.
					cogtimer = System.currentTimeMillis();
					ready=false; valid_mover=false; 
					cog0=false; cog1=false; new0=false; new1=false;
				}
			}
		}else{//wait before looking for the next mover
			if ((System.currentTimeMillis() - cogtimer) > timerdone) {ready=true; }
		}
}

}
