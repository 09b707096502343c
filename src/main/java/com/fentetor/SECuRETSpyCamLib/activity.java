/*
 * Detects motion in one rectangular region of a camera frame by comparing per-pixel gradients
 * across three consecutive frames, then draws diagnostics and optional images for that region.
 * do_activity is the per-frame entry point: it applies pending settings, allocates or drops the
 * heatmap, chart and magnifier buffers according to jcamData's flags, calls frameDrawing, then
 * graphDrawing. frameDrawing counts active pixels, tracks their centroid and eight extreme points,
 * and draws markers on jcamData's canvas. It also raises mover after enough consecutive active
 * frames, accumulates timing totals, and hands off to graphActivity and graphMagnify. Settings
 * arrive as public strings and are parsed only while resetConfig is set.
 */
package com.fentetor.SECuRETSpyCamLib;

import android.graphics.Color;

/**
 * rx0, ry0, W and H place the region inside the full jcamData frame; the gradient arrays passed in
 * cover only the region, W*H entries row by row.
 */
public class activity {
    int W, H, rx0, ry0, WxH, rect;
    /**
     * acts is the active-pixel count of the latest frame; avgi and avgj are the mean column and
     * row of those pixels, kept from the last frame that had any.
     */
    int acts, avgi, avgj;
    /**
     * Running totals over every active frame since construction; nothing in this class resets
     * them.
     */
    long activityFrames, activityMSecs, activityWSecs;
    /**
     * Per-log-period totals, cleared each time a log period ends in frameDrawing.
     */
    long sumframes, sumacts, suminctime, sumincacts;
    int heatStep;

    jcam05 jcamData;

    activity (
        jcam05 jcd,
        int rect,
        int rx0,
        int ry0,
        int W,
        int H
    ) {
        jcamData = jcd;
        this.rect = rect;
        this.rx0 = rx0;
        this.ry0 = ry0;
        this.W = W;
        this.H = H;
        // WxH sizes pixelsTot and normalises the weighted activity time.
        this.WxH = W * H;
        // Heat colours by decile slot: index 0 is green, then 1 to 10 run from blue through cyan,
        // green and yellow to red.
        tcol = new int[11];
        tcol[0] = Color.rgb(0, 255, 0);
        tcol[1] = Color.rgb(0, 0, 255);
        tcol[2] = Color.rgb(0, 102, 255);
        tcol[3] = Color.rgb(0, 204, 255);
        tcol[4] = Color.rgb(0, 255, 204);
        tcol[5] = Color.rgb(0, 255, 102);
        tcol[6] = Color.rgb(102, 255, 0);
        tcol[7] = Color.rgb(204, 255, 0);
        tcol[8] = Color.rgb(255, 204, 0);
        tcol[9] = Color.rgb(255, 102, 0);
        tcol[10] = Color.rgb(255, 0, 0);
    }

    /**
     * Consecutive frames with at least one active pixel; reset by an empty frame or when mover
     * fires.
     */
    short count_seq = 0;

    boolean drawEdges = false;
    boolean drawClusters = true;
    boolean drawExts = true;
    boolean drawLines = true;

    int clustern, clusterx, clustery;

    /**
     * Time of the previous frameDrawing call, used to measure how long each frame lasted.
     */
    long fidtime = System.currentTimeMillis();
    /**
     * Start of the current log period.
     */
    long timegroup = System.currentTimeMillis();
    long timestamp0 = 0;

    /**
     * Frames the magnifier window stays in place after activity stops; ct counts them down.
     */
    int holdMagFrames = 100;
    int ct = 0;
    boolean showMagFrame = false;
    /**
     * The magnifier window is the region size divided by magScale, e.g. W 320 gives totalw 160.
     */
    int magScale = 2;
    int totalw, totalh, topy, leftx;

    public boolean ynAudio;

    void do_activity(
        short[] gradients1,
        short[] gradients,
        short[] gradients0
    ) {
        // Integer.parseInt throws NumberFormatException on non-numeric text; because resetConfig
        // is cleared last, a failed parse is tried again on the next call.
        if (resetConfig) {
            scaler = Integer.parseInt(scalerS.trim());
            logMSecs = Integer.parseInt(logMSecsS.trim());
            drawExts = ynExts;
            drawLines = ynLines;
            decay = Integer.parseInt(decayS.trim());
            decayt = Integer.parseInt(decaytS.trim());
            heatStep = Integer.parseInt(heatStepS.trim());
            resetConfig = false;
        }

        // The heatmap is painted on a fresh copy of transArray each frame, so colours are redrawn
        // every time while pixelsTot keeps the accumulated counts. Turning the option off drops
        // both buffers, so totals restart from zero when it is turned back on.
        if (jcamData.img_heatmap) {
            if (pixelsHeatmap == null)
                pixelsHeatmap = new int[jcamData.width * jcamData.height];
            if (pixelsTot == null) pixelsTot = new long[WxH];
            System.arraycopy(jcamData.transArray, 0,
                pixelsHeatmap, 0, jcamData.wxh);
        } else {
            pixelsHeatmap = null;
            pixelsTot = null;
        }
        // While the magnifier is not holding a window, its position falls back to the region
        // origin.
        if (jcamData.img_magnify) {
            totalw = W / magScale;
            totalh = H / magScale;
            if (!showMagFrame) {
                topy = ry0;
                leftx = rx0;
            }
        } else ct = 0;
        // Like the heatmap, the chart is painted on a fresh image copy each frame; dropping it
        // also restarts the scroll position.
        if (jcamData.img_chart) {
            if (pixelsChart == null)
                pixelsChart = new int[jcamData.width * jcamData.height];
            if (graph_acts == null) graph_acts = new int[W];
            System.arraycopy(jcamData.transArray, 0,
                pixelsChart, 0, jcamData.wxh);
        } else {
            pixelsChart = null;
            graph_acts = null;
            graph_pos = 0;
        }

        frameDrawing(gradients1, gradients, gradients0);

        if (jcamData.img_chart && pixelsChart != null)
            graphDrawing();

        // A pending reset is applied after this frame's heatmap is drawn, so cleared totals first
        // show on the next frame.
        if (resetTot) {
            if (jcamData.img_heatmap) pixelsTot = new long[WxH];
            resetTot = false;
        }
    }

    void frameDrawing(
        short[] gradients1,
        short[] gradients,
        short[] gradients0
    ) {
        // Rindex walks the region in the gradient arrays' row-major order, starting at -1 so the
        // first increment gives 0.
        int Rindex = -1;
        // edgetol is taken as a percentage of 20*255; e.g. edgetol 10 gives 20*10*255/100 = 510.
        int tDtol = 20 * jcamData.edgetol * 255 / 100;
        totmax = 0;

        // detect pixels whose gradient changes across 3 adjacent frames
        acts = 0;
        // actsi and actsj sum the image coordinates of active pixels for their mean.
        int actsi = 0, actsj = 0;
        clustern = 0;
        jcamData.jcamSource.drawot.paint.setColor (Color.CYAN);
        for (int j = ry0; j < ry0 + H; j++) {
            for (int i = rx0; i < rx0 + W; i++) {
                Rindex++;
                // Active means the current gradient differs by more than tDtol from both
                // gradients1 and gradients0 and itself exceeds tDtol.
                if (Math.abs(gradients1[Rindex] - gradients[Rindex]) > tDtol &&
                    Math.abs(gradients[Rindex] - gradients0[Rindex]) > tDtol && gradients[Rindex] > tDtol)
                {
                    acts++;
                    actsi += i; actsj += j;
                    // The first active pixel seeds the centroid sums and all eight extremes, so
                    // clustern > 0 guarantees the ext fields belong to this frame.
                    if (clustern == 0) {
                        clusterx = i;
                        clustery = j;
                        clustern = 1;
                        extNx = extNWx = extWx = extSWx = extSx = extSEx = extEx = extNEx = i;
                        extNy = extNWy = extWy = extSWy = extSy = extSEy = extEy = extNEy = j;
                    } else {
                        clusterx += i;
                        clustery += j;
                        clustern++;

                        // Each extreme minimises or maximises one direction: y for N and S, x for
                        // W and E, x+y for NW and SE, x-y for SW and NE. Comparisons are strict,
                        // so on a tie the pixel met first in the top-to-bottom, left-to-right scan
                        // is kept.
                        int m1aN = extNy;
                        int m1aS = extSy;
                        int m1aW = extWx;
                        int m1aE = extEx;
                        int m1aNW = extNWx + extNWy;
                        int m1aSE = extSEx + extSEy;
                        int m1aSW = extSWx - extSWy;
                        int m1aNE = extNEx - extNEy;

                        int m1bN = j;
                        int m1bS = j;
                        int m1bW = i;
                        int m1bE = i;
                        int m1bNW = i + j;
                        int m1bSE = i + j;
                        int m1bSW = i - j;
                        int m1bNE = i - j;

                        if (m1bN < m1aN) { extNx = i; extNy = j; }
                        if (m1bS > m1aS) { extSx = i; extSy = j; }
                        if (m1bW < m1aW) { extWx = i; extWy = j; }
                        if (m1bE > m1aE) { extEx = i; extEy = j; }
                        if (m1bNW < m1aNW) { extNWx = i; extNWy = j; }
                        if (m1bSE > m1aSE) { extSEx = i; extSEy = j; }
                        if (m1bSW < m1aSW) { extSWx = i; extSWy = j; }
                        if (m1bNE > m1aNE) { extNEx = i; extNEy = j; }
                    }

                    if (drawEdges) {
                        jcamData.jcamSource.drawot.ctest.drawPoint(
                            i, j, jcamData.jcamSource.drawot.paint);
                    }
                    // Each hit adds 100 to the pixel's total; the bound stops growth near the long
                    // limit.
                    if (jcamData.img_heatmap && pixelsTot != null &&
                            pixelsTot[Rindex] <= 9999999999999999L) {
                        pixelsTot[Rindex] += 100;
                    }
                }
                // totmax is the largest total over the whole region, hit or not, and normalises
                // the histogram in graphActivity.
                if (jcamData.img_heatmap && pixelsTot != null) {
                    if (pixelsTot[Rindex] > totmax) totmax = pixelsTot[Rindex];
                }
            }
        }

        Thread.yield();

        // Markers are drawn in this order so the red centroid mark ends up over the cyan one, the
        // octagon and the lines.
        if (clustern > 0) {
            if (drawClusters) drawClusters2(2, Color.GREEN);
            if (drawClusters) drawClusters(4, Color.CYAN);
            if (drawExts) showExtents(Color.CYAN);
            if (drawLines) drawLines(Color.BLUE);
            if (drawClusters) drawClusters(3, Color.RED);
            count_seq++;
        } else count_seq = 0;

        // mover is true for one frame per run: with seq_to_fire 3, the third active frame in a row
        // sets it and restarts the count, so the next firing needs three more.
        if (count_seq >= jcamData.seq_to_fire) {
            mover = true;
            count_seq = 0;
        } else mover = false;

        // inctime is the wall-clock time since the previous call; it is added to the totals only
        // for frames with activity.
        long inctime = System.currentTimeMillis() - fidtime;
        fidtime = System.currentTimeMillis();
        if (acts > 0) {
            activityMSecs += inctime;
            // Weighted time scales the interval by the percentage of the region active; e.g. 40 ms
            // with 500 of 10000 pixels active adds 40*500*100/10000 = 200.
            activityWSecs += inctime*acts*100/(long)(WxH);
            activityFrames++;

            sumacts += acts;
            suminctime += inctime;
            sumincacts += inctime*acts*100/(long)(WxH);
            sumframes++;

            avgi = actsi/acts; avgj = actsj/acts;
        }

        // Once logMSecs ms have passed since the period began, the totals are formatted (printed
        // only in debug mode) and cleared, even when nothing was active.
        int milligroup = logMSecs;
        boolean doLogEvent = false;
        if ((System.currentTimeMillis() - timegroup) >= milligroup) {
            doLogEvent = true;
            timegroup = System.currentTimeMillis();
        }

        if (doLogEvent) {
            String actEvent;
            if (sumacts != 0) {
                actEvent = ""+rect+" "+sumacts+" "+suminctime+" "
                    +sumincacts+" "+sumframes
                    +" "+avgi+" "+avgj+" "+WxH+" "+milligroup;
                if (jcamData.debug) System.out.println(actEvent);
            }
            sumacts = 0; suminctime = 0; sumincacts = 0; sumframes = 0;
        }

        if (jcamData.img_heatmap && pixelsTot != null) graphActivity();
        if (jcamData.img_magnify) graphMagnify();
    }

    public void graphDrawing() {
        // graph_pos is the next column to fill; once W columns exist, the history shifts left one
        // slot and the last column is overwritten, giving a scrolling chart.
        if (graph_pos >= W) {
            graph_pos--;
            System.arraycopy(graph_acts, 1, graph_acts, 0, W-1);
        }
        graphDrawingI();
        graph_pos++;
    }

    int scaler;
    int[] graph_acts;
    int graph_pos;
    public void graphDrawingI() {
        int cBlue = Color.BLUE;
        int cRed = Color.RED;
        // Bar height is acts*scaler/W, capped below H; e.g. acts 500, scaler 10, W 200 gives 25
        // rows.
        int grlen = acts*scaler/W; if (grlen >= H) grlen = H-1;
        graph_acts[graph_pos] = grlen;
        int cindex;
        int g0, g1, p0, p1, g;
        for (int p = 0; p <= graph_pos; p++) {
            // cindex is the region's bottom row in column rx0+p; subtracting width*g moves up g
            // rows.
            cindex = (ry0 + H - 1) * jcamData.width + (rx0 + p);
            g0 = 0;
            g1 = graph_acts[p];
            // Red fills the bar from the bottom; blue then traces the step from the previous
            // column's height to this one, forming a line over the bars.
            for (g = g0; g <= g1; g++) pixelsChart[cindex - jcamData.width * g] = cRed;
            g0 = 0;
            if (p > 0) g0 = graph_acts[p-1];
            g1 = graph_acts[p];
            p0 = g0; p1 = g1; if (p1 < p0) { p0 = g1; p1 = g0; }
            for (g = p0; g <= p1; g++) pixelsChart[cindex - jcamData.width * g] = cBlue;
        }
    }

    private void drawLines(int col) {
        if (clustern >= 1) {
            int m1aN = extNy;
            int m1aS = extSy;
            int m1aW = extWx;
            int m1aE = extEx;
            int m1aNW = extNWx + extNWy;
            int m1aSE = extSEx + extSEy;
            int m1aSW = extSWx - extSWy;
            int m1aNE = extNEx - extNEy;
            int cogbx = clusterx/clustern;
            int cogby = clustery/clustern;
            // The eight tests check the centroid against the same half-planes the extremes define.
            if ((m1aN <= cogby) && (m1aS >= cogby) &&
                (m1aW <= cogbx) && (m1aE >= cogbx) &&
                (m1aNW <= (cogbx + cogby)) && (m1aSE >= (cogbx + cogby)) &&
                (m1aSW <= (cogbx - cogby)) && (m1aNE >= (cogbx - cogby)))
            {  // only when the centre of gravity lies inside the extents octagon
                jcamData.jcamSource.drawot.paint.setColor (col);
                jcamData.jcamSource.drawot.ctest.drawLine(
                    clusterx/clustern, clustery/clustern, extNx, extNy,
                    jcamData.jcamSource.drawot.paint);
                jcamData.jcamSource.drawot.ctest.drawLine(
                    clusterx/clustern, clustery/clustern, extNEx, extNEy,
                    jcamData.jcamSource.drawot.paint);
                jcamData.jcamSource.drawot.ctest.drawLine(
                    clusterx/clustern, clustery/clustern, extEx, extEy,
                    jcamData.jcamSource.drawot.paint);
                jcamData.jcamSource.drawot.ctest.drawLine(
                    clusterx/clustern, clustery/clustern, extSEx, extSEy,
                    jcamData.jcamSource.drawot.paint);
                jcamData.jcamSource.drawot.ctest.drawLine(
                    clusterx/clustern, clustery/clustern, extSx, extSy,
                    jcamData.jcamSource.drawot.paint);
                jcamData.jcamSource.drawot.ctest.drawLine(
                    clusterx/clustern, clustery/clustern, extSWx, extSWy,
                    jcamData.jcamSource.drawot.paint);
                jcamData.jcamSource.drawot.ctest.drawLine(
                    clusterx/clustern, clustery/clustern, extWx, extWy,
                    jcamData.jcamSource.drawot.paint);
                jcamData.jcamSource.drawot.ctest.drawLine(
                    clusterx/clustern, clustery/clustern, extNWx, extNWy,
                    jcamData.jcamSource.drawot.paint);
            }
        }
    }

    private void showExtents(int col) {
        // W here is the west bound and hides the region-width field for the rest of the method.
        int N = extNy;
        int S = extSy;
        int W = extWx;
        int E = extEx;
        int F0 = extNWx + extNWy;
        int F1 = extSEx + extSEy;
        int B0 = extSWx - extSWy;
        int B1 = extNEx - extNEy;
        // Each corner is where two neighbouring boundary lines meet: y=N, x+y=F0, x=W, x-y=B0,
        // y=S, x+y=F1, x=E and x-y=B1. E.g. N=10 and F0=50 put the first corner at (40, 10).
        int px0 = F0 - N, py0 = N;
        int px1 = W, py1 = F0 - W;
        int px2 = W, py2 = W - B0;
        int px3 = B0 + S, py3 = S;
        int px4 = F1 - S, py4 = S;
        int px5 = E, py5 = F1 - E;
        int px6 = E, py6 = E - B1;
        int px7 = B1 + N, py7 = N;
        jcamData.jcamSource.drawot.paint.setColor(col);
        jcamData.jcamSource.drawot.ctest.drawLine(px0, py0, px1, py1,
            jcamData.jcamSource.drawot.paint);
        jcamData.jcamSource.drawot.ctest.drawLine(px1, py1, px2, py2,
            jcamData.jcamSource.drawot.paint);
        jcamData.jcamSource.drawot.ctest.drawLine(px2, py2, px3, py3,
            jcamData.jcamSource.drawot.paint);
        jcamData.jcamSource.drawot.ctest.drawLine(px3, py3, px4, py4,
            jcamData.jcamSource.drawot.paint);
        jcamData.jcamSource.drawot.ctest.drawLine(px4, py4, px5, py5,
            jcamData.jcamSource.drawot.paint);
        jcamData.jcamSource.drawot.ctest.drawLine(px5, py5, px6, py6,
            jcamData.jcamSource.drawot.paint);
        jcamData.jcamSource.drawot.ctest.drawLine(px6, py6, px7, py7,
            jcamData.jcamSource.drawot.paint);
        jcamData.jcamSource.drawot.ctest.drawLine(px7, py7, px0, py0,
            jcamData.jcamSource.drawot.paint);
    }

    /**
     * Marks the centroid of the active pixels with drawCluster.
     */
    private void drawClusters(int s, int col) {
        if (clustern >= 1) {
            int cogbx = clusterx / clustern;
            int cogby = clustery / clustern;
            drawCluster(s, col, cogbx, cogby);
        }
    }

    /**
     * Marks each of the eight extreme points with drawCluster.
     */
    private void drawClusters2(int s, int col) {
        drawCluster(s, col, extNx, extNy);
        drawCluster(s, col, extNEx, extNEy);
        drawCluster(s, col, extEx, extEy);
        drawCluster(s, col, extSEx, extSEy);
        drawCluster(s, col, extSx, extSy);
        drawCluster(s, col, extSWx, extSWy);
        drawCluster(s, col, extWx, extWy);
        drawCluster(s, col, extNWx, extNWy);
    }

    /**
     * Draws a square from posDx-s to posDx+s with both diagonals, centred on the given point.
     */
    private void drawCluster(int s, int col, int posDx, int posDy) {
        jcamData.jcamSource.drawot.paint.setColor(col);
        jcamData.jcamSource.drawot.ctest.drawLine(
            posDx - s, posDy - s, posDx + s, posDy + s,
            jcamData.jcamSource.drawot.paint);
        jcamData.jcamSource.drawot.ctest.drawLine(
            posDx + s, posDy - s, posDx - s, posDy + s,
            jcamData.jcamSource.drawot.paint);
        jcamData.jcamSource.drawot.ctest.drawLine(
            posDx - s, posDy - s, posDx + s, posDy - s,
            jcamData.jcamSource.drawot.paint);
        jcamData.jcamSource.drawot.ctest.drawLine(
            posDx - s, posDy + s, posDx + s, posDy + s,
            jcamData.jcamSource.drawot.paint);
        jcamData.jcamSource.drawot.ctest.drawLine(
            posDx - s, posDy - s, posDx - s, posDy + s,
            jcamData.jcamSource.drawot.paint);
        jcamData.jcamSource.drawot.ctest.drawLine(
            posDx + s, posDy - s, posDx + s, posDy + s,
            jcamData.jcamSource.drawot.paint);
    }

    int[] tcol;

    public void graphActivity() {
        int pos, totcol, prop;
        int rindex = -1;
        // Histogram of totals over 100 bins; since every total is at most totmax,
        // 100*total/(totmax+1) stays within 0 to 99.
        int[] graphtot = new int[100];
        int j, i, t;

        for (i = 0; i < WxH; i++) {
            rindex++;
            pos = (int)(100 * pixelsTot[rindex] / (totmax+1));
            graphtot[pos]++;
        }
        Thread.yield();
        // The cumulative sum starts at bin 2, leaving bin 0 out, so graphtot[99] counts pixels in
        // bins 1 to 99.
        for (pos = 2; pos < 100; pos++) {
            graphtot[pos] += graphtot[pos-1];
        }
        int totpos = graphtot[99];
        if (totpos != 0) {
            int lastprop = 0;
            // graphpos[k] gets the first bin where the cumulative share reaches k*10 percent. A
            // bin that jumps several deciles fills only the highest one: if bin 5 first reaches
            // 35%, graphpos[3] is 5 and slots 1 and 2 stay -1. The search ends because
            // graphtot[99] is 100%.
            int[] graphpos = new int[11];
            for (prop = 0; prop <= 100; prop += 10) {
                graphpos[prop / 10] = -1;
            }
            pos = 1;
            while (lastprop < 100) {
                while (graphtot[pos] * 100 / totpos < lastprop + 10) pos++;
                prop = graphtot[pos]*100/ totpos /10*10;
                graphpos[prop/10] = pos;
                lastprop = prop;
            }

            // The step must be at least 1 or the loops never advance. With a larger step, only
            // every heatStep-th pixel in each direction is recoloured.
            if (heatStep < 1) heatStep = 1;
            int cindex;
            j = 0;
            while (j < H) {
                i = 0;
                while (i < W) {
                    cindex = (ry0 + j) * jcamData.width + (rx0 + i);
                    rindex = (W * j) + i;
                    long pixtot = pixelsTot[rindex];
                    if (pixtot != 0) {
                        pos = (int) (100 * pixtot / (totmax+1));
                        totcol = 0;
                        // The colour index is the first slot whose bin covers pos; -1 slots never
                        // match, and 0 is used if none does.
                        for (t = 0; t <= 10; t++) {
                            if (pos <= graphpos[t]) {
                                totcol = t;
                                break;
                            }
                        }
                        if (pixelsTot[rindex] != 0)
                            pixelsHeatmap[cindex] = tcol[totcol];
                    }
                    i += heatStep;
                }
                j += heatStep;
            }
            Thread.yield();
            rindex = -1;
            // Every decayt minutes, all totals shrink by decay percent; e.g. decay 1 turns 10000
            // into 9900. tottime starts at 0, so the first pass that reaches here decays at once.
            if ((System.currentTimeMillis() - tottime) > (60000*decayt)) {
                tottime = System.currentTimeMillis();
                for (i = 0; i < WxH; i++) {
                    rindex++;
                    pixelsTot[rindex] = ((100 - decay) * pixelsTot[rindex]) / 100;
                }
            }
            Thread.yield();
        }
    }
    long tottime, totmax;

    public void graphMagnify() {
        if (clustern > 0) {
            // Activity reloads the hold counter and centres the window on the bounding box of the
            // extremes.
            ct = holdMagFrames;
            showMagFrame = true;
            int centrex = (extWx + extEx) / 2;
            int rightw = totalw / 2, leftw = totalw - rightw;
            // The window is shifted, not shrunk, to stay inside the image; e.g. totalw 160,
            // centrex 600, width 640 makes rightw 40 and leftw 120, so leftx is 480.
            if (centrex + rightw > jcamData.width) {
                rightw = jcamData.width - centrex;
                leftw = totalw - rightw;
            }
            else if (centrex - leftw < 0) { leftw = centrex; rightw = totalw - leftw; }
            int centrey = (extNy + extSy) / 2;
            int bottomh = totalh / 2, toph = totalh - bottomh;
            if (centrey + bottomh > jcamData.height) {
                bottomh = jcamData.height - centrey;
                toph = totalh - bottomh;
            }
            else if (centrey - toph < 0) { toph = centrey; bottomh = totalh - toph; }
            topy = centrey - toph;
            leftx = centrex - leftw;
        }
        else {
            // Without activity the window stays for holdMagFrames frames, then showMagFrame clears
            // and do_activity moves it back to the region origin.
            ct--;
            if (ct <= 0) { ct = 0; showMagFrame = false; return; }
        }
        Thread.yield();
    }

    /**
     * Only sets a flag; do_activity replaces the totals at the end of its next call.
     */
    public void resetTot() { resetTot = true; }

    // option values, parsed from the string settings in do_activity
    int decay;
    /**
     * decay is a percentage and decayt a period in minutes, both applied in graphActivity.
     */
    int decayt;
    /**
     * Coordinates of the eight extreme active pixels, named by compass direction; valid only while
     * clustern > 0.
     */
    int extEx, extEy, extNEx, extNEy, extNWx, extNWy, extNx, extNy,
        extSEx, extSEy, extSWx, extSWy, extSx, extSy, extWx, extWy;

    int[] pixelsHeatmap;
    int[] pixelsChart;
    long[] pixelsTot;

    boolean resetTot;
    /**
     * Set by frameDrawing; volatile so a read in another thread sees the latest value.
     */
    volatile boolean mover;

    /**
     * Defaults are applied on the first do_activity call because resetConfig starts true; later
     * changes take effect only once resetConfig is set again.
     */
    public String scalerS = "10";
    public String logMSecsS = "5000";
    public boolean ynExts = true;
    public boolean ynLines = true;
    public String decayS = "1";
    public String decaytS = "60";
    public String heatStepS = "1";
    boolean resetConfig = true;

    int logMSecs;
}
