package com.fentetor.SECuRETSpyCamLib;

/**
 * Detection core for one rectangle of the processing frame.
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

	rectangle(jcam05 jcd, int rect, int rx0, int ry0, int rx1, int ry1, boolean gaussian) {
		jcamData = jcd;
		this.rect = rect;
		this.rx0 = rx0; this.ry0 = ry0; this.rx1 = rx1; this.ry1 = ry1;
		W = rx1 - rx0 + 1;
		H = ry1 - ry0 + 1;
		WxH = W * H;
		this.gaussian = gaussian;
		act = new activity(jcd, rect, rx0, ry0, W, H);
		bg = new background(jcd, rect, rx0, ry0, W, H);
		mc = new movercounter(jcd, rect, rx0, ry0, W, H);
		set = true;
	}

	void master_all_data() {
	}

	void master_all_pr() {
	}

	void overlayBluesReds_fids(int[] pixels, int[] fidgetx, int[] fidgety, boolean x, boolean y) {
	}

	void drawRectangle(int[] pixels) {
	}

	void remove_All() {
	}

	void processExit() {
	}
}
