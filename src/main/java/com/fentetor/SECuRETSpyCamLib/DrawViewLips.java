/*
 * Animates a mouth over a face bitmap: doWaveLips keeps the last lipverts levels in a rolling
 * buffer and sorts a copy, lipsData turns the sorted levels and the fixed lip profiles into
 * outline vertices and mesh lines, and paintLips scales and offsets them onto the shared offscreen
 * canvas before doInvalidate shows it. lipsData must run before each paintLips, because paintLips
 * rewrites the outline arrays in place as screen coordinates. fill selects outline only (0),
 * outline plus fill (1) or mesh lines; it stays 1 in this class.
 */
package com.fentetor.SECuRETSpyCamLib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import java.util.Arrays;

public class DrawViewLips extends DrawView {

    private final int posx = 40, posy = 70, mT = 0, mB = 0, mL = 0, mR = 0;

    /**
     * Lip thickness per vertex as a percent of lipsTmax or lipsBmax; the array length sets
     * lipverts to 20.
     */
    private final int[] profileT = {25,40,50,60,70,80,85,90,95,100,100,100,100,100,100,100,95,90,85,85};
    private final int[] profileB = {15,30,40,50,60,70,75,80,85,90,95,98,100,100,99,98,97,96,95,95};
    private final int lipsTmax = 20;
    private int lipsBmax = 20;
    private final float scalelips =
        (float)0.25;
    private int mbW, midH, lipsT, lipsB, sBarT, sBarB, x, k, fill = 1; 
    private int lipverts, lipBars[], sortBars[], meshpoints[], xT[], yT[], xB[], yB[];
    public boolean debug = false;
    private Bitmap babyface, bfsc;
    private Path outerT, outerB;
    
    DrawViewLips(camtest01 context, int pW, int pH, int cW, int cH, int bord, int in) {
        super(context, pW, pH, cW, cH, bord, in);
        lipverts = profileT.length;
        lipBars = new int[lipverts];
        sortBars = new int[lipverts];
        // Eight entries for the two corner lines plus 16 (four lines) for each vertex after the
        // first: 8+19*16 = 312.
        meshpoints = new int[lipverts*4*4-8];
        // Indices 0 to 2*lipverts-1 walk the outer lip edge left to right, and the rest walk the
        // inner edge back, so the closed path encloses one lip.
        xT = new int[lipverts*4];
        yT = new int[lipverts*4];
        xB = new int[lipverts*4];
        yB = new int[lipverts*4];
        outerT = new Path();
        outerB = new Path();
        empty.setColor(Color.rgb(0xF5,0xD6,0xBA));
    }

    public void doWaveLips(int levelDataL) {
        try{
            for (int d = 0; d<lipverts-1; d++) { //shift each bar left
                lipBars[d] = lipBars[d+1];
            }      
            lipBars[lipverts-1] = levelDataL;
            System.arraycopy(lipBars, 0, sortBars, 0, lipverts);
            // Sorted ascending and mirrored about the centre by lipsData, so the mouth is open
            // least at the corners and most in the middle.
            Arrays.sort(sortBars);
            lipsData(pWidth+mL+mR,pHeight+mT+mB);
            paintLips();
        } catch (Exception e) {
            if (debug) System.out.println("debug doWaveLips "+e);
        }        
    }
    
    public void lipsData(int lWidth, int lHeight) {  
        try{
            k = 0;
            // A quarter of one vertex spacing: width 320 gives 320/20/2/2 = 4, and x = 4+8*i over
            // 40 positions, from 4 to 316.
            mbW = ((lWidth / lipverts)/2)/2;
            midH = lHeight / 2;
            lipsT = profileT[0]*(lipsTmax)/100;
            lipsB = lipsBmax*profileB[0]/100;
            // Opening grows with level: height 240 gives midH 120 and level 128 gives 100 px, so
            // the outer edge at 120-100-20 stays at 0 or below midH.
            sBarT = sortBars[0]*(midH-lipsTmax)/128;
            sBarB = sortBars[0]*(midH-lipsBmax)/128;      
            // Two vertical corner lines at the first and last x positions join the lips across the
            // opening.
            x = mbW + lWidth*(0+mL)/lipverts/2;
            meshpoints[k+0] = x;
            meshpoints[k+1] = midH - sBarT - lipsT;
            meshpoints[k+2] = x;
            meshpoints[k+3] = midH + sBarB + lipsB;
            k += 4;
            x = mbW + lWidth*((lipverts*2-1)+mL)/lipverts/2;
            meshpoints[k+0] = x;
            meshpoints[k+1] = midH - sBarT - lipsT;
            meshpoints[k+2] = x;
            meshpoints[k+3] = midH + sBarB + lipsB;
            k += 4;
            for(int i=0;i<lipverts;i++) {
                lipsT = profileT[i]*(lipsTmax)/100;
                lipsB = lipsBmax*profileB[i]/100;
                sBarT = sortBars[i]*(midH-lipsTmax)/128;
                sBarB = sortBars[i]*(midH-lipsBmax)/128;
                x = mbW + lWidth*(i+mL)/lipverts/2;
                // Mesh lines are stored only when fill is not 1 and skip vertex 0, which matches
                // the size of meshpoints.
                if (i!=0 && fill!=1) {
                    meshpoints[k+0] = x;
                    meshpoints[k+1] = midH - sBarT;
                    meshpoints[k+2] = x;
                    meshpoints[k+3] = midH - sBarT - lipsT;
                    k += 4;
                    meshpoints[k+0] = x;
                    meshpoints[k+1] = midH + sBarB;
                    meshpoints[k+2] = x;
                    meshpoints[k+3] = midH + sBarB + lipsB;
                    k += 4;
                }
                xT[i] = x;
                yT[i] = midH - sBarT - lipsT;
                xT[(lipverts*4-1) - i] = x;
                yT[(lipverts*4-1) - i] = midH - sBarT;
                xB[i] = x;
                yB[i] = midH + sBarB + lipsB;
                xB[(lipverts*4-1) - i] = x;
                yB[(lipverts*4-1) - i] = midH + sBarB;
                // Mirrored x position for the right half, filling the matching outline slots.
                x = mbW + lWidth*((lipverts*2-1-i)+mL)/lipverts/2;
                if (i!=0 && fill!=1) {
                    meshpoints[k+0] = x;
                    meshpoints[k+1] = midH - sBarT;
                    meshpoints[k+2] = x;
                    meshpoints[k+3] = midH - sBarT - lipsT;
                    k += 4;
                    meshpoints[k+0] = x;
                    meshpoints[k+1] = midH + sBarB;
                    meshpoints[k+2] = x;
                    meshpoints[k+3] = midH + sBarB + lipsB;
                    k += 4;
                }
                xT[(lipverts*2-1) - i] = x;
                yT[(lipverts*2-1) - i] = midH - sBarT - lipsT;
                xT[(lipverts*2) + i] = x;
                yT[(lipverts*2) + i] = midH - sBarT;
                xB[(lipverts*2-1) - i] = x;
                yB[(lipverts*2-1) - i] = midH + sBarB + lipsB;
                xB[(lipverts*2) + i] = x;
                yB[(lipverts*2) + i] = midH + sBarB;
            }
        } catch (Exception e) {
            if (debug) System.out.println("debug lipsData "+e);
        }        
    }   
    
    public void paintLips() {  
        try{
            ctest.drawPaint(empty); //clear the canvas before painting
            paint.setColor(inner);
            if (babyface == null) {
                // Decoded once on the first paint, scaled to canvas size and reused on later
                // frames.
                babyface = BitmapFactory.decodeResource(getResources(), R.drawable.baby_no_mouth);
                bfsc = Bitmap.createScaledBitmap(babyface,pWidth,pHeight,false);
            }            
            ctest.drawBitmap(bfsc, 0, 0, null);            
            // The two corner lines are always drawn, whatever fill is.
            for (int k = 0; k < 8; k+=4) {
                ctest.drawLine((int)(scalelips*meshpoints[k+0])+posx,(int)(scalelips*meshpoints[k+1])+posy,
                    (int)(scalelips*meshpoints[k+2])+posx,(int)(scalelips*meshpoints[k+3])+posy,paint);
            }
            if (fill!=1)            
                for (int k=8;k<meshpoints.length;k+=4) {
                    ctest.drawLine((int)(scalelips*meshpoints[k+0])+posx,(int)(scalelips*meshpoints[k+1])+posy,
                        (int)(scalelips*meshpoints[k+2])+posx,(int)(scalelips*meshpoints[k+3])+posy,paint);
                }
            outerT.reset();
            outerB.reset();
            for (int i=0;i<lipverts*4;i++) {
                // Converts in place, so a second paintLips without a new lipsData would scale the
                // vertices twice.
                xT[i] = (int)(scalelips*xT[i])+posx;
                yT[i] = (int)(scalelips*yT[i])+posy;
                xB[i] = (int)(scalelips*xB[i])+posx;
                yB[i] = (int)(scalelips*yB[i])+posy;
                if (i==0) outerT.moveTo(xT[i],yT[i]);
                else outerT.lineTo(xT[i],yT[i]);
                if (i==0) outerB.moveTo(xB[i],yB[i]);
                else outerB.lineTo(xB[i],yB[i]);
            }
            outerT.close();
            outerB.close();
            // fill 0 strokes the border only, 1 strokes and then fills with inner, and any other
            // value leaves just the mesh lines.
            if (fill == 0 || fill == 1) {
                paint.setColor(border);
                paint.setStyle(Paint.Style.STROKE);
                ctest.drawPath(outerT,paint);
                ctest.drawPath(outerB,paint);
            }
            if (fill == 1) {
                paint.setColor(inner);
                paint.setStyle(Paint.Style.FILL);
                ctest.drawPath(outerT,paint);
                ctest.drawPath(outerB,paint);
            }
            doInvalidate();
        } catch (Exception e) {
            Log.w("System.out","debug2 paintLips error "+e);            
        }
    }   
}
