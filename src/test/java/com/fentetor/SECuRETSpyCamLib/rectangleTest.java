package com.fentetor.SECuRETSpyCamLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class rectangleTest {

	ActivityController<camtest01> controller;
	camtest01 app;
	jcam05 jcamData;

	@Before
	public void setUp() throws Exception {
		controller = camtest01Test.start(18670);
		app = controller.get();
		jcamData = app.mThr.ae.jcamData;
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	// a grey NV21 preview frame of luma y, with a 40 pixel square of luma block at processing
	// coordinates (bx, by), or none when bx < 0
	void feed(int y, int block, int bx, int by) {
		byte[] nv21 = new byte[app.cWidth * app.cHeight * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int j = 0; j < app.cHeight; j++)
			for (int i = 0; i < app.cWidth; i++)
				nv21[j * app.cWidth + i] = (byte) ((bx >= 0 && i / 2 >= bx && i / 2 < bx + 40 && j / 2 >= by && j / 2 < by + 40) ? block : y);
		app.mThr.ae.processFrame(nv21);
	}

	@Test
	public void changedBlockIsCountedInItsColumnsAndRows() {
		feed(100, 0, -1, 0);
		feed(100, 0, -1, 0);
		feed(100, 235, 60, 30);
		feed(100, 235, 60, 30);	// the block frame is now the timeline frame
		rectangle r = jcamData.rectangles[0];

		assertTrue(r.fids > 0);
		assertEquals(r.fids, Arrays.stream(r.fidgetx).sum());
		assertEquals(r.fids, Arrays.stream(r.fidgety).sum());
		// the block's outline changes: its sides fill their columns and rows, the middle ones
		// hold only the top and bottom (or left and right) edges, none outside the block
		assertTrue(r.fidgetx[60] > r.fidgetx[80] && r.fidgetx[99] > r.fidgetx[80] && r.fidgetx[80] > 0);
		assertTrue(r.fidgety[30] > r.fidgety[50] && r.fidgety[69] > r.fidgety[50] && r.fidgety[50] > 0);
		assertEquals(0, r.fidgetx[50] + r.fidgetx[110] + r.fidgety[20] + r.fidgety[80]);
		assertEquals(80, r.cogx, 1);
		assertEquals(50, r.cogy, 1);
	}

	@Test
	public void changeBelowTheSensitivityToleranceIsNotCounted() {
		feed(100, 0, -1, 0);
		feed(100, 0, -1, 0);
		feed(100, 120, 60, 30);
		feed(100, 120, 60, 30);
		rectangle r = jcamData.rectangles[0];
		assertEquals(510, r.tDtol);
		assertEquals(0, r.fids);

		// the same faint block, leaving again, counts at sensitivity 2
		jcamData.sensitivity = 2;
		jcamData.resetConfig = true;
		feed(100, 0, -1, 0);
		feed(100, 0, -1, 0);
		assertEquals(102, r.tDtol);
		assertTrue(r.fids > 0);
	}

	@Test
	public void movingBlockFiresActivityAfterSeqToFireFrames() {
		assertEquals(3, jcamData.seq_to_fire);
		feed(100, 0, -1, 0);
		for (int f = 0; f < 3; f++) {
			feed(100, 235, f % 2 == 0 ? 20 : 100, 30);
			assertFalse(jcamData.rectangles[0].act.mover);
		}
		feed(100, 235, 100, 30);
		assertTrue(jcamData.rectangles[0].act.mover);
	}
}
