package com.fentetor.SECuRETSpyCamLib;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.Arrays;

/**
 * Detection core for one rectangle of the processing frame. master_all_data builds the gradients
 * and edges of the region, counts the changed pixels, runs background and mover counting and
 * draws the data overlays into jcamData.pixelsOverlayS. master_all_pr runs after the overlay is
 * on the drawot canvas: it runs activity, which draws there, and draws the processed overlays.
 */
public class rectangle {

	jcam05 jcamData;
	int rect;
	int rx0, ry0, rx1, ry1, W, H, WxH;
	boolean gaussian;
	volatile boolean pending = false;
	boolean set = false;

	activity act;
	background bg;
	movercounter mc;

	// Gradients of the previous (0), the timeline (displayed) and the next (1) frame, region
	// row-major, W*H. jcam05 shows pixels_timeline one frame behind pixels_next, so each frame
	// can be judged against the one before and the one after it.
	short[] gradients0, gradients, gradients1;
	boolean[] edges;	// timeline gradient over the edge threshold
	boolean[] diffs;	// timeline gradient changed by more than tDtol since the previous frame
	int[] lum, tmp;
	int[] kernel;
	int ksum;

	int tDtol;
	int fids;			// changed pixels this frame
	int[] fidgetx;		// changed pixels per column, W
	int[] fidgety;		// changed pixels per row, H
	int cogx, cogy;		// centre of gravity of the changed pixels, frame coordinates

	int[] pixelsRect;
	Bitmap bmpOverlay;

	int cBlue = 0xFF0000FF, cRed = 0xFFFF0000, cGreen = 0xFF00FF00, cCyan = 0xFF00FFFF, cMagenta = 0xFFFF00FF, cYellow = 0xFFFFFF00, cBlack = 0xFF000000;

	rectangle(jcam05 jcd, int rect, int rx0, int ry0, int rx1, int ry1, boolean gaussian) {
		jcamData = jcd;
		this.rect = rect;
		this.rx0 = rx0; this.ry0 = ry0; this.rx1 = rx1; this.ry1 = ry1;
		W = rx1 - rx0 + 1;
		H = ry1 - ry0 + 1;
		WxH = W * H;
		this.gaussian = gaussian;
		if (gaussian) {
			// sigmaS is in hundredths of a pixel; the kernel reaches out two sigmas
			float sigma = Integer.parseInt(jcd.sigmaS.trim()) / 100f;
			int r = (int) Math.ceil(2 * sigma);
			if (r < 1) r = 1;
			kernel = new int[2*r+1];
			ksum = 0;
			for (int d=-r; d<=r; d++) {
				kernel[d+r] = Math.round(1024 * (float) Math.exp(-d*d / (2 * sigma * sigma)));
				ksum += kernel[d+r];
			}
		}
		act = new activity(jcd, rect, rx0, ry0, W, H);
		bg = new background(jcd, rect, rx0, ry0, W, H);
		mc = new movercounter(jcd, rect, rx0, ry0, W, H);
		set = true;
	}

	/**
	 * Runs before camDisplayPixels, so everything drawn here goes into pixelsOverlayS.
	 */
	void master_all_data() {
		if (!set) return;
		int width = jcamData.width;
		int[] out = jcamData.pixelsOverlayS;

		// the same tolerance as activity.frameDrawing, on the same gradient scale
		tDtol = 20 * jcamData.edgetol * 255 / 100;

		if (gradients1 == null) {
			gradients0 = new short[WxH]; gradients = new short[WxH]; gradients1 = new short[WxH];
			edges = new boolean[WxH]; diffs = new boolean[WxH];
			lum = new int[WxH]; tmp = new int[WxH];
			fidgetx = new int[W]; fidgety = new int[H];
			// the first timeline frame stands in for the frame before it
			gradients(jcamData.pixels_timeline, gradients1);
			System.arraycopy(gradients1, 0, gradients, 0, WxH);
		}
		// last frame's next is this frame's timeline; the oldest buffer takes the new next
		short[] g = gradients0; gradients0 = gradients; gradients = gradients1; gradients1 = g;
		gradients(jcamData.pixels_next, gradients1);

		// outlines: mtAdj (100 plus 10 per outline step) lowers the edge threshold
		int edgetol = tDtol * 100 / jcamData.mtAdj;
		int gmax = 1, sumx = 0, sumy = 0;
		fids = 0;
		Arrays.fill(fidgetx, 0);
		Arrays.fill(fidgety, 0);
		for (int j=0, k=0; j<H; j++) {
			for (int i=0; i<W; i++, k++) {
				edges[k] = gradients[k] > edgetol;
				diffs[k] = Math.abs(gradients[k] - gradients0[k]) > tDtol;
				if (diffs[k]) {
					fids++; fidgetx[i]++; fidgety[j]++;
					sumx += i; sumy += j;
				}
				if (gradients[k] > gmax) gmax = gradients[k];
			}
		}
		if (fids > 0) { cogx = rx0 + sumx / fids; cogy = ry0 + sumy / fids; }

		// neither draws on the canvas: background keeps its images, movercounter its overlay
		if (jcamData.doBackground) bg.do_background(fids, tDtol, gradients, edges);
		if (jcamData.doMovercounter) mc.do_movercounter(fidgetx, fidgety);

		boolean perPixel = jcamData.filt_grad || jcamData.filt_gred || jcamData.br_grads || jcamData.filt_edge || jcamData.filt_diff || jcamData.mov_feat;
		for (int j=0, k=0; perPixel && j<H; j++) {
			int cindex = (ry0 + j) * width + rx0;
			for (int i=0; i<W; i++, k++, cindex++) {
				if (jcamData.filt_grad || jcamData.filt_gred) {
					// gradients as grey; a quarter of the black to white step (3060) is white
					int c = gradients[k] >> 2;
					if (c > 255) c = 255;
					out[cindex] = 0xFF000000 | (c << 16) | (c << 8) | c;
				}
				// contrasted: the gradient stretched to the region's highest darkens the picture
				if (jcamData.br_grads)
					out[cindex] = darken(out[cindex], gradients[k] * 255 / gmax);
				// edges black over the picture, yellow over the grey gradients
				if (jcamData.filt_edge && edges[k])
					out[cindex] = cBlack;
				if (jcamData.filt_gred && edges[k])
					out[cindex] = cYellow;
				if (jcamData.filt_diff && diffs[k])
					out[cindex] = cRed;
				// observed features: the pixels activity counts, an edge that is there in this
				// frame only
				if (jcamData.mov_feat && diffs[k] && gradients[k] > tDtol && Math.abs(gradients1[k] - gradients[k]) > tDtol)
					out[cindex] = cGreen;
			}
		}
		if (jcamData.mov_data)
			overlayBluesReds_fids(out, fidgetx, fidgety, true, true);

		if (fids > 0 && jcamData.cog_cr) {
			for (int d=-5; d<=5; d++) {
				dot(out, cogx + d, cogy, cMagenta);
				dot(out, cogx, cogy + d, cMagenta);
			}
		}
		if (fids > 0 && jcamData.cog_wire) {
			// a net of lines every 16 pixels, anchored at the centre of gravity
			for (int x = rx0 + (cogx - rx0) % 16; x <= rx1; x += 16)
				for (int y=ry0; y<=ry1; y++) dot(out, x, y, cMagenta);
			for (int y = ry0 + (cogy - ry0) % 16; y <= ry1; y += 16)
				for (int x=rx0; x<=rx1; x++) dot(out, x, y, cMagenta);
		}
	}

	/**
	 * Runs after camDisplayPixels: activity's lines and the processed overlays go straight onto
	 * the drawot canvas, over the picture.
	 */
	void master_all_pr() {
		if (!set) return;
		DrawView drawot = jcamData.jcamSource.drawot;

		if (jcamData.doActivity) act.do_activity(gradients1, gradients, gradients0);

		// the tracked window, magnified to fill the rectangle
		if (jcamData.img_magnify && act.showMagFrame && jcamData.bp_pr_timeline != null)
			drawot.ctest.drawBitmap(jcamData.bp_pr_timeline,
					new Rect(act.leftx, act.topy, act.leftx + act.totalw, act.topy + act.totalh),
					new Rect(rx0, ry0, rx1 + 1, ry1 + 1), drawot.paint);
		if (jcamData.img_heatmap && act.pixelsHeatmap != null) drawOverlay(act.pixelsHeatmap);
		if (jcamData.img_chart && act.pixelsChart != null) drawOverlay(act.pixelsChart);
		if (jcamData.img_movers && mc.pixelsMovers != null) drawOverlay(mc.pixelsMovers);

		// background event images, small and side by side along the top of the rectangle
		if (jcamData.img_start_bg) drawSmall(bg.imageStart, 0);
		if (jcamData.img_active_bg) drawSmall(bg.imageActive, 1);
		if (jcamData.img_end_bg) drawSmall(bg.imageEnd, 2);

		if (jcamData.show_rect) {
			if (pixelsRect == null) {
				pixelsRect = new int[jcamData.wxh];
				System.arraycopy(jcamData.transArray, 0, pixelsRect, 0, jcamData.wxh);
				drawRectangle(pixelsRect);
			}
			drawOverlay(pixelsRect);
		}
	}

	/**
	 * Change counts as bars in a frame-size array: per column (x) in blue up from the bottom edge,
	 * per row (y) in red in from the right edge, one pixel per changed pixel.
	 */
	void overlayBluesReds_fids(int[] pixels, int[] fidgetx, int[] fidgety, boolean columns, boolean rows) {
		int width = jcamData.width;
		if (columns) {
			for (int i=0; i<W; i++)
				for (int k=0; k<fidgetx[i] && k<H; k++) pixels[(ry1 - k) * width + rx0 + i] = cBlue;
		}
		if (rows) {
			for (int j=0; j<H; j++)
				for (int k=0; k<fidgety[j] && k<W; k++) pixels[(ry0 + j) * width + rx1 - k] = cRed;
		}
	}

	/**
	 * The rectangle's outline in a frame-size array.
	 */
	void drawRectangle(int[] pixels) {
		int width = jcamData.width;
		for (int i=rx0; i<=rx1; i++) { pixels[ry0 * width + i] = cCyan; pixels[ry1 * width + i] = cCyan; }
		for (int j=ry0; j<=ry1; j++) { pixels[j * width + rx0] = cCyan; pixels[j * width + rx1] = cCyan; }
	}

	void remove_All() {
		set = false;
		gradients0 = null; gradients = null; gradients1 = null;
		edges = null; diffs = null; lum = null; tmp = null;
		fidgetx = null; fidgety = null;
		pixelsRect = null; bmpOverlay = null;
		act = null; bg = null; mc = null;
	}

	void processExit() {
		remove_All();
	}

	/**
	 * Sobel |gx|+|gy| of r+g+b over the region, the border rows and columns held. A black to
	 * white step gives 3060. Smoothed first when gaussian.
	 */
	private void gradients(int[] pixels, short[] grad) {
		int width = jcamData.width, pix;
		for (int j=0, k=0; j<H; j++) {
			int cindex = (ry0 + j) * width + rx0;
			for (int i=0; i<W; i++, k++, cindex++) {
				pix = pixels[cindex];
				lum[k] = ((pix >> 16) & 0xFF) + ((pix >> 8) & 0xFF) + (pix & 0xFF);
			}
		}
		if (gaussian) {
			smooth(lum, tmp, 1, W);		// along rows
			smooth(tmp, lum, W, H);		// along columns
		}
		for (int j=0, k=0; j<H; j++) {
			int up = (j > 0 ? j-1 : j) * W, mid = j * W, down = (j < H-1 ? j+1 : j) * W;
			for (int i=0; i<W; i++, k++) {
				int l = i > 0 ? i-1 : i, r = i < W-1 ? i+1 : i;
				int gx = lum[up+r] + 2*lum[mid+r] + lum[down+r] - lum[up+l] - 2*lum[mid+l] - lum[down+l];
				int gy = lum[down+l] + 2*lum[down+i] + lum[down+r] - lum[up+l] - 2*lum[up+i] - lum[up+r];
				grad[k] = (short) (Math.abs(gx) + Math.abs(gy));
			}
		}
	}

	/**
	 * One gaussian pass: step is 1 along rows or W along columns, n the length of that line.
	 */
	private void smooth(int[] in, int[] out, int step, int n) {
		int r = kernel.length / 2;
		for (int k=0; k<WxH; k++) {
			int p = (step == 1) ? k % W : k / W;
			int sum = 0;
			for (int d=-r; d<=r; d++) {
				int q = p + d;
				if (q < 0) q = 0;
				if (q > n-1) q = n-1;
				sum += kernel[d+r] * in[k + (q - p) * step];
			}
			out[k] = sum / ksum;
		}
	}

	// the colour scaled down by v/255, opaque
	private int darken(int pix, int v) {
		int red = ((pix >> 16) & 0xFF) * (255 - v) / 255;
		int gre = ((pix >> 8) & 0xFF) * (255 - v) / 255;
		int blu = (pix & 0xFF) * (255 - v) / 255;
		return 0xFF000000 | (red << 16) | (gre << 8) | blu;
	}

	// one pixel, only inside the rectangle
	private void dot(int[] pixels, int x, int y, int col) {
		if (x >= rx0 && x <= rx1 && y >= ry0 && y <= ry1) pixels[y * jcamData.width + x] = col;
	}

	// a frame-size pixel array onto the canvas; transparent pixels leave the picture
	private void drawOverlay(int[] pixels) {
		if (bmpOverlay == null)
			bmpOverlay = Bitmap.createBitmap(jcamData.width, jcamData.height, Bitmap.Config.ARGB_8888);
		bmpOverlay.setPixels(pixels, 0, jcamData.width, 0, 0, jcamData.width, jcamData.height);
		jcamData.jcamSource.drawot.ctest.drawBitmap(bmpOverlay, 0, 0, jcamData.jcamSource.drawot.paint);
	}

	private void drawSmall(Bitmap bmp, int slot) {
		if (bmp != null)
			jcamData.jcamSource.drawot.ctest.drawBitmap(bmp, rx0 + slot * bmp.getWidth(), ry0, jcamData.jcamSource.drawot.paint);
	}
}
