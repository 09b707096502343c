/*
 * Runs Robolectric tests that drive the camtest01 camera app end to end. start stores the web and
 * audio ports in preferences and sets up the activity; UPnPScannerTest and rectangleTest reuse it.
 * Test frames are built as ARGB arrays, converted to NV21 with Start.toNV21 and pushed through the
 * shadow camera's preview callback. feed blocks until drawot.paintbuffer is replaced, which marks
 * the capture thread as done with that frame. Tests then read the processing state in jcam05
 * through app.mThr.ae.jcamData, and reach the web server with get and package-name checks with
 * product.
 */
package com.fentetor.SECuRETSpyCamLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class camtest01Test {

	/**
	 * The audio port is always the next one up, matching what start writes.
	 */
	static final int WEB_PORT = 18600, AUDIO_PORT = WEB_PORT + 1;

	ActivityController<camtest01> controller;
	camtest01 app;

	@Before
	public void setUp() throws Exception {
		controller = start(WEB_PORT);
		app = controller.get();
	}

	// the app as the start runs it, on a test web port with the audio port next to it
	static ActivityController<camtest01> start(int webPort) throws Exception {
		Start.connectDevices();
		// commit writes synchronously, so the ports are stored before setup reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFS_NAME, 0).edit()
				.putInt(camtest01.WEB_PORT_KEY, webPort).putInt(camtest01.AUDIO_PORT_KEY, webPort + 1).commit();
		return Robolectric.buildActivity(camtest01.class).setup();
	}

	@After
	public void tearDown() {
		// The controller is null when a test has already destroyed the activity itself.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	// a flat frame of one colour, or a black frame with a white block at x
	static int[] frame(camtest01 app, int colour, int blockX) {
		// When blockX is negative, every pixel is the given colour. Otherwise the block is
		// cWidth/8 wide, from blockX, and spans the rows strictly between cHeight/4 and
		// 3·cHeight/4. With a cWidth of 640, that gives an 80 pixel wide block.
		int[] argb = new int[app.cWidth * app.cHeight];
		for (int j = 0; j < app.cHeight; j++)
			for (int i = 0; i < app.cWidth; i++)
				argb[j * app.cWidth + i] = (blockX >= 0 && i >= blockX && i < blockX + app.cWidth / 8
						&& j > app.cHeight / 4 && j < app.cHeight * 3 / 4) ? Color.WHITE : colour;
		return argb;
	}

	static byte[] nv21(camtest01 app, int[] argb) {
		return Start.toNV21(Bitmap.createBitmap(argb, app.cWidth, app.cHeight, Bitmap.Config.ARGB_8888), app.cWidth, app.cHeight);
	}

	// one preview frame through the camera, waiting until the capture thread has processed it
	static void feed(camtest01 app, int[] argb) {
		byte[] data = nv21(app, argb);
		// The old bitmap is taken before the callback, and feed waits for a different object. It
		// therefore relies on the capture thread putting a new paintbuffer in place for each
		// frame.
		Bitmap old = app.drawot.paintbuffer;
		shadowOf(app.mCamera).invokePreviewCallback(data);
		waitFor(() -> app.drawot.paintbuffer != old);
	}

	static void waitFor(BooleanSupplier cond) {
		// Polls every 10 ms and fails the test once 10 s have passed.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}

	int overlayCentre() {
		jcam05 j = app.mThr.ae.jcamData;
		// Index of the centre pixel: row height/2 times width, plus width/2.
		return j.pixelsOverlayS[(j.height / 2) * j.width + j.width / 2];
	}

	@Test
	public void startCreatesPipelineAndServersAndExitEndsThem() throws Exception {
		jcam05 j = app.mThr.ae.jcamData;
		assertTrue(app.mThr.isAlive());
		assertNotNull(j.jmfsvr);
		assertNotNull(j.rectangles[0]);
		// The preview is half the capture width.
		assertEquals(app.cWidth / 2, app.pWidth);
		new Socket("127.0.0.1", WEB_PORT).close();
		new Socket("127.0.0.1", AUDIO_PORT).close();

		controller.pause().stop().destroy();
		controller = null;
		// The capture thread gets up to 3 s to end after the activity is destroyed; exit also
		// clears jmfsvr and closes the web port.
		app.mThr.join(3000);
		assertFalse(app.mThr.isAlive());
		assertNull(j.jmfsvr);
		try {
			new Socket("127.0.0.1", WEB_PORT).close();
			fail("web port still open");
		} catch (java.io.IOException expected) {
		}
	}

	@Test
	public void takenWebPortIsWarnedAbout() throws Exception {
		// The setUp instance is destroyed first so it releases port 18600 before the test occupies
		// it.
		controller.pause().stop().destroy();
		ServerSocket taken = new ServerSocket(WEB_PORT);
		try {
			controller = Robolectric.buildActivity(camtest01.class).setup();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(controller.get().mThr.ae.jcamData.jmfsvr);
			AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.warning), shadowOf(warning).getTitle().toString());
			assertTrue(shadowOf(warning).getMessage().toString().contains("" + WEB_PORT));
		} finally {
			taken.close();
		}
	}

	@Test
	public void cameraFramesReachTheOverlay() {
		int red = Color.rgb(200, 30, 30);
		feed(app, frame(app, red, -1));
		feed(app, frame(app, red, -1));
		int c = overlayCentre();
		assertTrue("red frame drawn: " + Integer.toHexString(c), Color.red(c) > 150 && Color.green(c) < 80);
		// Idling the main looper runs the drawing posted there, so paintbuffer shows the frame
		// when its centre pixel is read.
		shadowOf(Looper.getMainLooper()).idle();
		int shown = app.drawot.paintbuffer.getPixel(app.pWidth / 2, app.pHeight / 2);
		assertTrue(Color.red(shown) > 150 && Color.green(shown) < 80);
	}

	@Test
	public void previewModesAndColourAdjustments() {
		int grey = Color.rgb(100, 100, 100);
		jcam05 j = app.mThr.ae.jcamData;

		app.mini_preview_display = app.getString(R.string._mpd_no_image);
		// resetConfig is set with each mode change, before the next frame is fed.
		j.resetConfig = true;
		feed(app, frame(app, grey, -1));
		feed(app, frame(app, grey, -1));
		assertEquals(0xFFFFFFFF, overlayCentre());

		// a flat frame embosses to the base grey
		app.mini_preview_display = app.getString(R.string._mpd_embossed);
		j.resetConfig = true;
		feed(app, frame(app, grey, -1));
		assertEquals(Color.rgb(127, 127, 127), overlayCentre());

		// the cartoon applies the colour adjustments: brightness 100 is 1000/1024 of the way to white
		app.mini_preview_display = app.getString(R.string._mpd_cartoon);
		app.briAdj = 100;
		j.resetConfig = true;
		// The grey of 100 is 155 short of white; 155·1000/1024 ≈ 151, so the centre becomes 251.
		feed(app, frame(app, grey, -1));
		assertTrue(j.img_wash && j.img_colchg && j.filt_edge);
		assertEquals(Color.rgb(251, 251, 251), overlayCentre());

		app.mini_preview_display = app.getString(R.string._mpd_combo_mega);
		j.resetConfig = true;
		feed(app, frame(app, grey, -1));
		assertTrue(j.filt_gred && j.br_grads && j.cog_wire && j.img_heatmap && j.img_chart);
	}

	@Test
	public void motionCapturesTheFrameAndMotionToggleStopsIt() {
		File folder = new File(Settings.getFolderPath(app));
		for (int f = 0; f < 6; f++)
			feed(app, frame(app, Color.BLACK, (f % 2) * app.cWidth / 2));
		playsound alert = app.mThr.ae.jcamData.alertSound;
		// Files are checked only once the alert sound is playing.
		waitFor(() -> alert.mMediaPlayer != null && alert.mMediaPlayer.isPlaying());
		String[] captured = folder.list();
		assertTrue(captured.length > 0);
		assertTrue(captured[0].endsWith(".jpg"));
		assertNotNull(BitmapFactory.decodeFile(new File(folder, captured[0]).getPath()));

		// remoteMotion turns motion capture off. After one more frame, the folder is emptied, and
		// twelve moving frames must save nothing.
		app.remoteMotion();
		feed(app, frame(app, Color.BLACK, -1));
		for (File f : folder.listFiles())
			f.delete();
		for (int f = 0; f < 12; f++)
			feed(app, frame(app, Color.BLACK, (f % 2) * app.cWidth / 2));
		assertEquals(0, folder.list().length);
	}

	@Test
	public void proLiveCountsMoversAndReportsBackgroundChange() throws Exception {
		jcam05 j = app.mThr.ae.jcamData;
		proPrefs.setProLive(j);
		feed(app, frame(app, Color.BLACK, -1));
		j.img_start_bg = j.img_active_bg = j.img_end_bg = true;
		// Steps the block right by cWidth/16 from 0 to 13·cWidth/16, which makes 14 frames and
		// leaves it where the loop below holds it.
		for (int x = 0; x < app.cWidth * 7 / 8; x += app.cWidth / 16)
			feed(app, frame(app, Color.BLACK, x));
		assertTrue(j.moversTotal >= 1);
		assertTrue(j.moversRight >= 1);

		// the block stays where it stopped: once the scene settles, the change is reported
		background bg = j.rectangles[0].bg;
		long end = System.currentTimeMillis() + 4000;
		// The same still frame is fed for up to 4 s until the background end image is set.
		while (bg.imageEnd == null && System.currentTimeMillis() < end)
			feed(app, frame(app, Color.BLACK, app.cWidth * 13 / 16));
		assertNotNull(bg.imageEnd);
		assertNotNull(bg.imageStart);
	}

	@Test
	public void moverAndBorderThresholdsTakeTheirWholeAreas() {
		jcam05 j = app.mThr.ae.jcamData;
		feed(app, frame(app, Color.BLACK, -1));
		feed(app, frame(app, Color.BLACK, -1));

		// a mover filling 400 columns of a 1000 x 600 rectangle: 240000 changed pixels
		movercounter mc = new movercounter(j, 0, 0, 0, 1000, 600);
		mc.ynbeep = false;
		j.img_movers = false;
		int[] columns = new int[1000];
		Arrays.fill(columns, 300, 700, 600);
		mc.do_movercounter(columns, new int[600]);
		assertEquals(1, mc.moversTotal);

		// a 10 x 10 rectangle with a border of 1: 36 border pixels, 20 of them changed is under 75%
		background bg = new background(j, 0, 0, 0, 10, 10);
		bg.fidsborderS = "1";
		bg.fidsactinsS = "7500";
		short[] gradients = new short[100];
		boolean[] edges = new boolean[100];
		bg.do_background(0, 10, gradients, edges);	// learns the empty background
		bg.do_background(100, 10, gradients, edges);	// an event starts
		// Moving timebg 5 s back clears any wait since the event started. Rows 0 and 9 then
		// change: 20 of the 36 border pixels, about 56%, under the 7500 threshold.
		bg.timebg = System.currentTimeMillis() - 5000;
		Arrays.fill(gradients, 0, 10, (short) 100);
		Arrays.fill(gradients, 90, 100, (short) 100);
		bg.do_background(0, 10, gradients, edges);
		assertEquals("the quiet border lets the background be relearned", 100, bg.pixelsGrads0bg[0]);
	}

	@Test
	public void torchTogglesFromTheWebPage() throws Exception {
		// Each GET of the torch page toggles the flash mode, and get fails unless the reply is
		// 200.
		assertTrue(app.enable_flash_button);
		get("/x99_torch_toggle.xml");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, app.mCamera.getParameters().getFlashMode());
		get("/x99_torch_toggle.xml");
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, app.mCamera.getParameters().getFlashMode());
	}

	static void get(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + WEB_PORT + path).openConnection();
		assertEquals(200, conn.getResponseCode());
		conn.disconnect();
	}

	@Test
	public void processMessageBranches() throws Exception {
		File folder = new File(Settings.getFolderPath(app));
		try {
			// PHOTO throws before any frame exists; after two frames, it saves exactly one file.
			app.processMessage(new String[] {"PHOTO"}, "/127.0.0.1", "PHOTO");
			fail("no frame yet");
		} catch (Exception expected) {
		}
		feed(app, frame(app, Color.BLUE, -1));
		feed(app, frame(app, Color.BLUE, -1));
		app.processMessage(new String[] {"PHOTO"}, "/127.0.0.1", "PHOTO");
		assertEquals(1, folder.list().length);

		// the video records for the chosen time, then the preview runs again
		long start = System.currentTimeMillis();
		// VIDEO 1 blocks for at least the chosen second and leaves the camera previewing again.
		app.processMessage(new String[] {"VIDEO", "1"}, "/127.0.0.1", "VIDEO 1");
		assertTrue(System.currentTimeMillis() - start >= 1000);
		assertTrue(shadowOf(app.mCamera).isPreviewing());
		try {
			// An unknown command is rejected with an exception.
			app.processMessage(new String[] {"AUDIO"}, "/127.0.0.1", "AUDIO");
			fail("unknown command accepted");
		} catch (Exception expected) {
		}
	}

	static Context product(String pkg) {
		// Only getPackageName is overridden, so the Settings product checks see the given name
		// while everything else comes from the application.
		return new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public String getPackageName() {
				return pkg;
			}
		};
	}

	@Test
	public void productChecksReadThePackageName() {
		// The test app's own package counts as both the demo product and the live-stream product.
		assertTrue(Settings.isDemoProduct(app));
		assertTrue(Settings.isLiveStreamProduct(app));
		assertFalse(Settings.isGroovyCamProduct(app) || Settings.isBabyCamProduct(app));

		Context groovy = product("com.fentetor.GroovyCam");
		assertTrue(Settings.isGroovyCamProduct(groovy));
		assertFalse(Settings.isDemoProduct(groovy));
		assertEquals(R.drawable.icon_groovycam, Settings.getAppIcon(groovy));

		Context receiver = product("com.fentetor.BabyCamReceiverBETA");
		// The receiver package is not a BabyCam product, while BabyCamMonitor is.
		assertTrue(Settings.isBabyCamReceiverProduct(receiver));
		assertFalse(Settings.isBabyCamProduct(receiver));
		assertTrue(Settings.isBabyCamProduct(product("com.fentetor.BabyCamMonitor")));
	}
}
