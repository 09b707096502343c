package com.fentetor.SECuRETSpyCamLib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.fentetor.Web.FentetorUpnpService;
import com.fentetor.Web.WebServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The start: runs the app (camtest01) under Robolectric for a set time, as the README says.
 * It plays the device's part: the camera gets preview frames made from the given images in turn,
 * the camera has a torch, the speaker gets media info, and Wi-Fi is connected on this machine's loopback address.
 * The system's part: the app's UPnP service is bound. Properties: images (comma-separated image
 * files), seconds (run time), fps, screens (folder for the window PNGs), webPort and audioPort,
 * remote (a saved remote camera, ip:port:audioPort) and password (the web pages' login), all
 * written to the app's settings first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		String[] images = System.getProperty("images", "").split(",");
		long seconds = Long.parseLong(System.getProperty("seconds", "60"));
		int fps = Integer.parseInt(System.getProperty("fps", "4"));
		File screens = new File(System.getProperty("screens", "target/screens"));
		screens.mkdirs();

		connectDevices();
		Application application = RuntimeEnvironment.getApplication();
		FentetorUpnpService upnp = Robolectric.buildService(FentetorUpnpService.class).create().get();
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName(application, FentetorUpnpService.class), upnp.onBind(null));
		SharedPreferences.Editor settings = application.getSharedPreferences(Settings.PREFS_NAME, 0).edit();
		settings.putInt(camtest01.WEB_PORT_KEY, Integer.parseInt(System.getProperty("webPort", "8000")));
		settings.putInt(camtest01.AUDIO_PORT_KEY, Integer.parseInt(System.getProperty("audioPort", "8001")));
		settings.putString(WebServer.P_PASSWORD, System.getProperty("password", ""));
		String[] remote = System.getProperty("remote", "").split(":");
		if (remote.length == 3) {
			settings.putString(application.getString(R.string._remoteCameraIPKey), remote[0]);
			settings.putString(application.getString(R.string._remoteCameraPortKey), remote[1]);
			settings.putString(application.getString(R.string._remoteCameraAudioPortKey), remote[2]);
		}
		settings.commit();

		ActivityController<camtest01> controller = Robolectric.buildActivity(camtest01.class).setup();
		camtest01 app = controller.get();
		System.out.println("camtest01 started: browse to http://127.0.0.1:" + app.webPort + "/ (sound on port " + app.audioPort + ")");

		byte[][] frames = new byte[0][];
		if (app.mCamera != null && images[0].length() > 0) {
			frames = new byte[images.length][];
			for (int i = 0; i < images.length; i++)
				frames[i] = toNV21(BitmapFactory.decodeFile(images[i]), app.cWidth, app.cHeight);
		}

		long end = System.currentTimeMillis() + seconds * 1000, nextScreen = 0;
		int shot = 0;
		for (int f = 0; System.currentTimeMillis() < end && !app.isFinishing(); f++) {
			if (frames.length > 0)
				shadowOf(app.mCamera).invokePreviewCallback(frames[f % frames.length]);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / fps));
			Thread.sleep(1000 / fps);
			if (System.currentTimeMillis() >= nextScreen) {
				writeScreen(app, new File(screens, "screen" + (shot++ % 10) + ".png"));
				nextScreen = System.currentTimeMillis() + 5000;
			}
		}
		System.out.println("camtest01 stopping");
		controller.pause().stop().destroy();
		// the captures folder lives in Robolectric's temporary storage: keep a copy
		File captures = new File(System.getProperty("captures", "target/captures"));
		captures.mkdirs();
		for (File f : new File(Settings.getFolderPath(app)).listFiles())
			java.nio.file.Files.copy(f.toPath(), new File(captures, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		System.out.println("captures copied to " + captures);
	}

	static void connectDevices() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// the camera has a torch
		Camera camera = Camera.open();
		Camera.Parameters params = camera.getParameters();
		shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(params);
		camera.release();
		// the microphone gives silence at the pace of a real one at 8000 Hz (16 bytes a ms)
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				try {
					Thread.sleep(len / 16);
				} catch (InterruptedException e) {
				}
				return len;
			}
		});
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi).setConnectionInfo(info);
	}

	static void writeScreen(camtest01 app, File file) throws Exception {
		View root = app.getWindow().getDecorView();
		if (root.getWidth() == 0)
			return;
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen " + file);
	}

	// the camera's part: an image as an NV21 preview frame
	static byte[] toNV21(Bitmap image, int width, int height) {
		Bitmap bmp = Bitmap.createScaledBitmap(image, width, height, true);
		int[] argb = new int[width * height];
		bmp.getPixels(argb, 0, width, 0, 0, width, height);
		byte[] yuv = new byte[width * height * 3 / 2];
		int uv = width * height;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int p = argb[j * width + i];
				int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
				int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
				yuv[j * width + i] = (byte) Math.max(0, Math.min(255, y));
				if ((j & 1) == 0 && (i & 1) == 0) {
					int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
					int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
					yuv[uv++] = (byte) Math.max(0, Math.min(255, v));
					yuv[uv++] = (byte) Math.max(0, Math.min(255, u));
				}
			}
		}
		return yuv;
	}
}
