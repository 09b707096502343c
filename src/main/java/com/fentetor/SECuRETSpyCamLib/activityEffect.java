/*
 * Turns each incoming frame into the shared outpix array at the camera size (cWidth x cHeight).
 * While jcamData is active, it then runs the detection pass and invalidates the overlay views.
 * When the first rectangle's activity reports a mover and motion detection is on, it asks
 * camtest01 for a capture. camThread delivers the frames one at a time, so outpix is reused for
 * every frame.
 */
package com.fentetor.SECuRETSpyCamLib;

import android.graphics.Bitmap;

/**
 * Feeds frames into the pipeline: camera NV21 preview frames (or network camera bitmaps) become
 * outpix at cWidth x cHeight, then each frame runs jcamData.rectProcess and redraws the overlay.
 */
public class activityEffect {

	camtest01 ct;
	DrawView drawot;
	DrawView webcam;
	int[] outpix;
	jcam05 jcamData;

	activityEffect(camtest01 ct, DrawView drawot, DrawView webcam, int seq_to_fire, int sensitivity, float proc_scale,
			boolean gaussian, boolean ipcamera, int servePort, int audServePort, String documentRoot, String pushServer) {
		this.ct = ct;
		this.drawot = drawot;
		this.webcam = webcam;
		// outpix is sized once; onCreate fixes cWidth and cHeight from the preview size before it
		// builds this object.
		outpix = new int[ct.cWidth * ct.cHeight];
		jcamData = new jcam05(this, seq_to_fire, sensitivity, proc_scale, gaussian, ipcamera, true, servePort,
				true, audServePort, false, true, documentRoot, pushServer);
	}

	// camera preview frame, NV21
	void processFrame(byte[] nv21) {
		decodeNV21(nv21, outpix, ct.cWidth, ct.cHeight);
		process();
	}

	// network camera frame
	void processBitmap(Bitmap bmp) {
		if (bmp.getWidth() != ct.cWidth || bmp.getHeight() != ct.cHeight)
			bmp = Bitmap.createScaledBitmap(bmp, ct.cWidth, ct.cHeight, false);
		bmp.getPixels(outpix, 0, ct.cWidth, 0, 0, ct.cWidth, ct.cHeight);
		process();
	}

	private void process() {
		if (!jcamData.active)
			return;
		jcamData.rectProcess();
		drawot.doInvalidate();
		if (jcamData.ipcamera)
			webcam.doInvalidate();
		// Only rectangle 0 can trigger a capture. r, or its act, can be null after remove_All.
		rectangle r = jcamData.rectangles[0];
		if (r != null && r.act != null && r.act.mover && ct.motionDetection)
			ct.motionCapture();
	}

	static void decodeNV21(byte[] yuv, int[] out, int width, int height) {
		int frameSize = width * height;
		for (int j = 0, yp = 0; j < height; j++) {
			// NV21 holds width*height luma bytes, then V,U pairs at half resolution in both
			// directions: row j uses chroma row j >> 1, and a new pair is read at each even
			// column.
			int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
			for (int i = 0; i < width; i++, yp++) {
				int y = (0xff & yuv[yp]) - 16;
				if (y < 0) y = 0;
				if ((i & 1) == 0) {
					v = (0xff & yuv[uvp++]) - 128;
					u = (0xff & yuv[uvp++]) - 128;
				}
				// The coefficients are scaled by 1024. Clamping to 262143 (2^18 - 1) leaves 8 bits
				// after the shifts, which place red at bits 16-23, green at 8-15 and blue at 0-7.
				// For example, a Y byte of 16 with U = V = 128 gives r = g = b = 0, so opaque
				// black.
				int y1192 = 1192 * y;
				int r = (y1192 + 1634 * v);
				int g = (y1192 - 833 * v - 400 * u);
				int b = (y1192 + 2066 * u);
				r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
				g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
				b = b < 0 ? 0 : (b > 262143 ? 262143 : b);
				out[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
	}

	void processExit() {
		jcamData.processExit();
	}
}
