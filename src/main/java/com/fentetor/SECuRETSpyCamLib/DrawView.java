package com.fentetor.SECuRETSpyCamLib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

/**
 * Offscreen view: subclasses draw into ctest, which is backed by btest at pW by pH. onDraw shows a
 * snapshot of it, scaled to cW by cH when the sizes differ.
 */
public class DrawView extends View {

    public Paint paint = new Paint();
    public Paint empty = new Paint();
    protected Bitmap btest,paintbuffer;
    public Canvas ctest;
    
    protected int pWidth, pHeight, cWidth, cHeight; //parent and canvas sizes
    
    public int border, inner;
    
    public camtest01 ct;

    DrawView(camtest01 context, int pW, int pH, int cW, int cH, int bord, int in) { 
        super(context);
        ct = context;
        pWidth = pW; //canvas size
        pHeight = pH;
        cWidth = cW; //parent size
        cHeight = cH;
        border = bord;
        inner = in;
        btest = Bitmap.createBitmap(pW,pH,Bitmap.Config.ARGB_8888); //main canvas
        ctest = new Canvas(btest);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(inner);
        empty.setColor(0xFF000000);
        paintbuffer = Bitmap.createBitmap(pW,pH,Bitmap.Config.ARGB_8888);//temp buffer
    }   
/*    = createScaledBitmap(dst, width, height, filter)
    Creates a new bitmap, scaled from an existing bitmap, when possible. If the specified width and height are the same as the current width and height of the source bitmap, the source bitmap is returned and no new bitmap is created.
*/
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try{
            // Scaling allocates a new bitmap on every frame, so it is skipped when the sizes
            // match.
            if (pWidth == cWidth && pHeight == cHeight) 
                canvas.drawBitmap(paintbuffer, 0, 0, paint); //save cpu if the same size
            else 
                canvas.drawBitmap(Bitmap.createScaledBitmap(paintbuffer,cWidth,cHeight,false), 0, 0, paint);
        } catch (Exception e) {
            Log.w("System.out","debug2 onDraw error "+e);        
        }
    }
    
    public void doInvalidate() {
        // Snapshot copy, so onDraw shows a finished frame while ctest goes on being drawn into.
        // postInvalidate lets this run off the UI thread.
        paintbuffer = btest.copy(Bitmap.Config.ARGB_8888, false);
        postInvalidate();
    }   
    
    /**
     * After this, any further paint call throws NullPointerException.
     */
    void processExit() {    // clean up stuff if necessary   
        ctest = null;
        btest = null;
        paint = null;
        empty = null;
        ct = null;
    }

}
