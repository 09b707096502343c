/*
 * Draws a scrolling level meter: each doWaveBars call shifts the stored bar heights and colors one
 * slot left, puts the new level with its color in the rightmost slot, then paintBars clears the
 * shared offscreen canvas, draws each bar and calls the parent's doInvalidate to show it. Levels
 * are read on a 0 to 128 scale.
 */
package com.fentetor.SECuRETSpyCamLib;

import android.graphics.Color;
import android.util.Log;

public class DrawViewBars extends DrawView {

    private final int mL = 10;
    private final int mR = 10;
    private final int mT = 10;
    private final int mB = 10;
    private final int bW = 10;
    private final int bS = 5;
    
    private int bars, h, red = 255, green = 255, blue = 255;
    private int[] hgtBars, colBars;

    public boolean debug = false;
    
    DrawViewBars(camtest01 context, int pW, int pH, int cW, int cH, int bord, int in) {
        super(context, pW, pH, cW, cH, bord, in);
        // Bars fit between the side margins at 15 px per bar, for example pWidth 200 gives
        // (200-20)/15 = 12 bars.
        bars = (pWidth-mL-mR)/(bW+bS);
        h = pHeight-mT-mB;
        hgtBars = new int[bars];
        colBars = new int[bars];
        for (int d = 0; d<bars; d++) colBars[d] = Color.rgb(0xFF,0xFF,0xFF); //white
        empty.setColor(0xFF000000);
    }

    public void doWaveBars(int levelDataL) {
        try{
            for (int d = 0; d<bars-1; d++) { //shift each bar left
                colBars[d] = colBars[d+1];
                hgtBars[d] = hgtBars[d+1];
            }      
            boolean ryg = true; //true red to yellow, false yellow to green
            // Levels of 0x40 and up run red to yellow: 0x80 gives green 0 (red), 0x40 gives green
            // 255 (yellow); below 0x40, 0 gives red 0 (green).
            if (levelDataL<0x40) ryg=false;
            if (ryg == true) { //red to yellow
                red = 0xFF;
                green = ((((2*0x40)-levelDataL)*(0xFF))/0x40);
                blue = 0;
            } else if (ryg == false){ //yellow to green
                red = ((levelDataL*(0xFF))/0x40);
                green = 0xFF;
                blue = 0;
            }
            colBars[bars-1] = Color.rgb(red,green,blue);
            hgtBars[bars-1] = levelDataL;
            paintBars();
        } catch (Exception e) {
            if (debug) System.out.println("debug doWave "+e);
        }        
    }   
    
    public void paintBars() {  
        try{
            ctest.drawPaint(empty); //clear the canvas before painting
            for (int i=0; i<bars; i++) {           
                // Height is level*h/128, so with h 100 a level of 64 draws 50 px; levels that
                // round to 0 px are skipped.
                if (hgtBars[i]*h/128>0) {
                    paint.setColor(colBars[i]);
                    ctest.drawRect(mL+i*(bW+bS), pHeight-mB-(hgtBars[i]*h/128), (mL+i*(bW+bS))+bW-1, pHeight-mB-1, paint);
                }
            }
            doInvalidate();
        } catch (Exception e) {
            Log.w("System.out","debug2 paintBars error "+e);       
        }        
    }   
}
