/*
 * Before each test, writes web and audio ports into the settings and calls Start.connectDevices
 * for loopback Wi-Fi, a torch and a silent microphone, then builds camtest01. One test checks the
 * Wi-Fi status text. Another runs a second instance as viewer of the first and checks that its
 * frames and sound arrive. A third points the push server setting at a local socket and waits for
 * a JPEG post.
 */
package com.fentetor.SECuRETSpyCamLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteCameraTest {

	SharedPreferences prefs;
	ActivityController<camtest01> camera, viewer;

	@Before
	public void setUp() throws Exception {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFS_NAME, 0);
		// The ports are written before any activity is built, so each instance reads them at
		// start.
		prefs.edit().putInt(camtest01.WEB_PORT_KEY, 18640).putInt(camtest01.AUDIO_PORT_KEY, 18641).commit();
		Start.connectDevices();
	}

	@After
	public void tearDown() {
		// Each test builds only some of the two activities, so only those that exist are torn
		// down.
		if (viewer != null)
			viewer.pause().stop().destroy();
		if (camera != null)
			camera.pause().stop().destroy();
	}

	@Test
	public void wifiStatusShowsTheAddressToBrowseTo() {
		camera = Robolectric.buildActivity(camtest01.class).setup();
		// Idling lets the app's posted status update run before the text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Browse to http://127.0.0.1:18640", camera.get().wifiStatus.getText().toString());
	}

	@Test
	public void remoteCameraFramesAreShownAndProcessed() throws Exception {
		camera = Robolectric.buildActivity(camtest01.class).setup();
		camtest01 a = camera.get();
		int green = Color.rgb(30, 200, 30);
		camtest01Test.feed(a, camtest01Test.frame(a, green, -1));
		camtest01Test.feed(a, camtest01Test.frame(a, green, -1));

		// The viewer gets its own ports 18650/18651, so its servers do not collide with the
		// camera's in the same process. Its remote keys point at the camera's 18640/18641.
		prefs.edit().putInt(camtest01.WEB_PORT_KEY, 18650).putInt(camtest01.AUDIO_PORT_KEY, 18651)
				.putString(a.getString(R.string._remoteCameraIPKey), "127.0.0.1")
				.putString(a.getString(R.string._remoteCameraPortKey), "18640")
				.putString(a.getString(R.string._remoteCameraAudioPortKey), "18641").commit();
		viewer = Robolectric.buildActivity(camtest01.class).setup();
		camtest01 b = viewer.get();
		assertTrue(b.ipcamera);
		camtest01Test.waitFor(() -> b.mThr.ae.jcamData.bp_timeline != null);
		// The viewer's buffer is polled until its centre pixel is no longer 0, meaning a frame has
		// been drawn.
		camtest01Test.waitFor(() -> b.webcam.paintbuffer.getPixel(b.cWidth / 2, b.cHeight / 2) != 0);
		int shown = b.webcam.paintbuffer.getPixel(b.cWidth / 2, b.cHeight / 2);
		// The bounds leave room for JPEG and YUV colour loss on the way.
		assertTrue(Integer.toHexString(shown), Color.green(shown) > 150 && Color.red(shown) < 80);

		// its sound plays through a SourceLine and goes to a WAV capture, sized when the viewer closes
		File folder = new File(Settings.getFolderPath(b));
		// The wait lasts until the viewer has a line and its WAV has grown past 2000 bytes.
		camtest01Test.waitFor(() -> b.audioReceiver.line != null && wav(folder) != null && wav(folder).length() > 2000);
		// Destroying the viewer closes its capture. Clearing the field keeps tearDown from
		// destroying it twice.
		viewer.pause().stop().destroy();
		viewer = null;
		byte[] head = new byte[44];
		DataInputStream in = new DataInputStream(new FileInputStream(wav(folder)));
		in.readFully(head);
		in.close();
		assertEquals("RIFF", new String(head, 0, 4));
		// The data size at offset 40 is rebuilt from its three low little-endian bytes, enough for
		// any file under 16 MB.
		assertEquals(wav(folder).length() - 44, (head[40] & 0xFF) | (head[41] & 0xFF) << 8 | (head[42] & 0xFF) << 16);
	}

	/**
	 * The first .wav found is returned, or null when there is none. listFiles gives no set order.
	 */
	static File wav(File folder) {
		for (File f : folder.listFiles())
			if (f.getName().endsWith(".wav"))
				return f;
		return null;
	}

	@Test
	public void pushServerGetsEachNewFrame() throws Exception {
		ServerSocket push = new ServerSocket(18660);
		// A 10 s timeout makes accept fail instead of hanging if nothing is posted.
		push.setSoTimeout(10000);
		prefs.edit().putString(camtest01.PUSH_SERVER_KEY, "127.0.0.1:18660").commit();
		camera = Robolectric.buildActivity(camtest01.class).setup();
		camtest01 a = camera.get();
		camtest01Test.feed(a, camtest01Test.frame(a, Color.RED, -1));
		camtest01Test.feed(a, camtest01Test.frame(a, Color.RED, -1));

		byte[] jpg;
		int length;
		String type;
		do {	// audsvr05 posts the sound there too
			Socket s = push.accept();
			DataInputStream in = new DataInputStream(s.getInputStream());
			length = 0;
			type = "";
			// Header lines are read up to the blank line. The substrings skip "content-length:"
			// (15 chars) and "content-type:" (13 chars).
			for (String line = in.readLine(); line.length() > 0; line = in.readLine()) {
				if (line.toLowerCase().startsWith("content-length:"))
					length = Integer.parseInt(line.substring(15).trim());
				if (line.toLowerCase().startsWith("content-type:"))
					type = line.substring(13).trim();
			}
			jpg = new byte[length];
			// Exactly the declared body length is read, so the connection can be answered and
			// closed.
			in.readFully(jpg);
			s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
			s.close();
		} while (!type.equals("image/jpeg"));
		push.close();
		assertNotNull(BitmapFactory.decodeByteArray(jpg, 0, length));
	}
}
