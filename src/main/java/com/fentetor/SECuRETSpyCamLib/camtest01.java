/*
 * Activity that wires the app together. onCreate reads the preferences and opens the device camera
 * unless a remote camera address is set. It then builds the views, creates camThread with its
 * activityEffect (whose jcam05 holds the web server), and starts the preview, remote audio, Wi-Fi
 * status and UPnP advertisement. Frames reach ae only through camThread, from the preview callback
 * or the remote camera's /jpg URL. The remote* methods and processMessage serve commands from the
 * web page on other threads. onDestroy stops the frame thread before it releases the camera and
 * then the pipeline.
 */
package com.fentetor.SECuRETSpyCamLib;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltetor.sdk.GetJarManager;
import com.beltetor.sdk.GetJarPage;
import com.fentetor.Common.GeneralUtils;
import com.fentetor.Web.UPnPFentetorLiveStreamer.UPnPFentetorLiveStreamerWrap;
import com.fentetor.Web.WiFiStatusThread;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Launcher: the camera preview under the overlay, the frame pipeline, the web and audio servers,
 * UPnP advertisement, the remote camera and the remote commands from the web page.
 */
public class camtest01 extends Activity {

	// capture thread: frames from the camera or the network camera go through ae
	public class camThread extends Thread {
		public activityEffect ae;
		volatile boolean running = true;
		byte[] frame;

		/**
		 * Runs on the preview callback's thread and keeps only the newest frame: one not yet taken
		 * is replaced, so slow processing drops frames instead of queueing them.
		 */
		synchronized void newFrame(byte[] data) {
			frame = data;
			notify();
		}

		@Override
		public void run() {
			// The source is chosen once, when the thread starts.
			httpCamera webcamSource = ipcamera ? new httpCamera("http://" + remoteIP + ":" + remotePort + "/jpg") : null;
			while (running) {
				try {
					if (webcamSource != null) {
						Bitmap bmp = webcamSource.capture(true);
						if (bmp != null && running)
							ae.processBitmap(bmp);
						else
							Thread.sleep(500);
					}
					else {
						byte[] data;
						synchronized (this) {
							// An interrupt from processExit breaks this wait with
							// InterruptedException, caught below; the outer loop then sees running
							// false.
							while (running && frame == null)
								wait();
							data = frame;
							frame = null;
						}
						if (data != null && running)
							ae.processFrame(data);
					}
				} catch (InterruptedException e) {
					// woken by processExit
				} catch (Exception e) {
					// Any other failure skips that one frame, and the loop goes on.
					System.out.println("camThread " + e);
				}
			}
		}

		void processExit() {
			// running is cleared before the interrupt, so the woken thread sees it is stopping.
			running = false;
			interrupt();
		}
	}

	public camThread mThr;
	public String mini_preview_display;
	public int satAdj, conAdj, briAdj, colAdj, palAdj, priAdj, mtAdj;
	public int sWidth, sHeight;
	/**
	 * These defaults hold in remote mode or when the camera fails to open; otherwise they become
	 * the preview size.
	 */
	public int cWidth = 320, cHeight = 240;
	/**
	 * Processing size is camera size times proc_scale, e.g. 320x240 gives 160x120.
	 */
	public int pWidth, pHeight;
	public boolean enable_flash_button;

	static final float proc_scale = 0.5f;
	static final String WEB_PORT_KEY = "webPort";
	static final String AUDIO_PORT_KEY = "audioPort";
	static final String PUSH_SERVER_KEY = "pushServer";
	static final int MENU_EFFECTS = 1, MENU_SCANNER = 2, MENU_ABOUT = 3, MENU_MORE_APPS = 4, MENU_HELP = 5;

	Camera mCamera;
	boolean screenDim;
	/**
	 * Volatile because the web thread toggles it in remoteMotion while the frame thread reads it.
	 */
	volatile boolean motionDetection = true;
	MediaPlayer lullaby;
	MediaRecorder recorder;
	DrawView drawot, webcam, levelView;
	TextView wifiStatus;
	WiFiStatusThread wifiThread;
	AudioReceiveLine audioReceiver;
	ServiceConnection upnpConnection;
	Object portMapping;
	GetJarPage rewardPage;
	boolean ipcamera;
	String remoteIP, remotePort, remoteAudioPort;
	int webPort, audioPort;
	/**
	 * This stays loopback until the Wi-Fi callback reports a connection, and UPnP gets whatever
	 * value it holds when onCreate reaches that step.
	 */
	String ipAddress = "127.0.0.1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = getSharedPreferences(Settings.PREFS_NAME, MODE_PRIVATE);
		mini_preview_display = settings.getString(getString(R.string._miniPreviewDisplayKey), Settings.getMiniPreviewDisplayDef(this));
		satAdj = settings.getInt(GroovySettings.SATURATION_KEY, GroovySettings.SATURATION_NORMAL_DEF);
		conAdj = settings.getInt(GroovySettings.CONTRAST_KEY, GroovySettings.CONTRAST_NORMAL_DEF);
		briAdj = settings.getInt(GroovySettings.BRIGHTNESS_KEY, GroovySettings.BRIGHTNESS_NORMAL_DEF);
		colAdj = settings.getInt(GroovySettings.COLOUR_ADJ_KEY, GroovySettings.COLOUR_ADJ_NORMAL_DEF);
		priAdj = settings.getInt(GroovySettings.PRIMARY_ADJ_KEY, GroovySettings.PRIMARY_ADJ_NORMAL_DEF);
		mtAdj = settings.getInt(GroovySettings.OUTLINE_ADJ_KEY, GroovySettings.OUTLINE_ADJ_NORMAL_DEF);
		webPort = settings.getInt(WEB_PORT_KEY, 8000);
		audioPort = settings.getInt(AUDIO_PORT_KEY, 8001);
		String pushServer = settings.getString(PUSH_SERVER_KEY, "");
		remoteIP = settings.getString(getString(R.string._remoteCameraIPKey), "");
		remotePort = settings.getString(getString(R.string._remoteCameraPortKey), "");
		remoteAudioPort = settings.getString(getString(R.string._remoteCameraAudioPortKey), "");
		// Remote mode needs both the address and the port.
		ipcamera = remoteIP.length() > 0 && remotePort.length() > 0;

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		sWidth = metrics.widthPixels;
		sHeight = metrics.heightPixels;

		FrameLayout frame = new FrameLayout(this);
		if (!ipcamera) {
			try {
				mCamera = Camera.open();
				Camera.Parameters params = mCamera.getParameters();
				Camera.Size size = params.getPreviewSize();
				cWidth = size.width;
				cHeight = size.height;
				List<String> flashModes = params.getSupportedFlashModes();
				enable_flash_button = flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
			} catch (Exception e) {
				mCamera = null;
				GeneralUtils.showWarning(this, "The camera could not be opened.", false, "");
			}
			SurfaceView preview = new SurfaceView(this);
			frame.addView(preview);
			try {
				if (mCamera != null)
					mCamera.setPreviewDisplay(preview.getHolder());
			} catch (Exception e) {
			}
		}
		pWidth = (int) (cWidth * proc_scale);
		pHeight = (int) (cHeight * proc_scale);

		drawot = new DrawView(this, pWidth, pHeight, pWidth, pHeight, 0, 0xFF00FFFF);
		webcam = new DrawView(this, cWidth, cHeight, pWidth, pHeight, 0, 0xFF000000);
		// In a FrameLayout later children draw on top, so drawot's overlay lies over the remote
		// picture or the preview.
		if (ipcamera)
			frame.addView(webcam);
		frame.addView(drawot);

		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		wifiStatus = new TextView(this);
		screen.addView(wifiStatus);
		// A height of 0 with weight 1 gives the preview all the space left by the status line and
		// the level view.
		screen.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		if (ipcamera) {
			// Level views exist only in remote mode, where AudioReceiveLine feeds them.
			if (Settings.isBabyCamProduct(this) || Settings.isBabyCamReceiverProduct(this))
				levelView = new DrawViewLips(this, pWidth, pHeight, pWidth, pHeight, 0, 0xFFFF84E0);
			else
				levelView = new DrawViewBars(this, pWidth, pHeight / 2, pWidth, pHeight / 2, 0, 0xFFFFFFFF);
			screen.addView(levelView, new LinearLayout.LayoutParams(pWidth, pHeight / 2));
		}
		setContentView(screen);

		if (getResources().getBoolean(R.bool._useGetJar))
			rewardPage = new GetJarPage(GetJarManager.createContext(getString(R.string._productId), this, new ResultReceiver(null)));

		mThr = new camThread();
		mThr.ae = new activityEffect(this, drawot, webcam, 3, 10, proc_scale, true, ipcamera,
				webPort, audioPort, Environment.getExternalStorageDirectory().getAbsolutePath(), pushServer);
		jcam05 jcamData = mThr.ae.jcamData;
		if (!Settings.isDemoProduct(this))
			proPrefs.setProLive(jcamData);
		// A null jmfsvr means the web server did not start, so the push setup and UPnP below are
		// skipped.
		if (jcamData.jmfsvr == null)
			GeneralUtils.showWarning(this, "The web server could not be started on port " + webPort + ".", false, "");
		else if (pushServer.length() > 0) {
			String[] hostPort = pushServer.split(":");
			// Same "host:port" parsing as audsvr05, with a default of 80.
			jcamData.jmfsvr.initpush(hostPort[0], hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : 80);
		}

		if (mCamera != null) {
			// The callback is set before startPreview, and newFrame only stores the frame, so
			// frames arriving before mThr starts are kept.
			mCamera.setPreviewCallback(new Camera.PreviewCallback() {
				public void onPreviewFrame(byte[] data, Camera camera) {
					mThr.newFrame(data);
				}
			});
			mCamera.startPreview();
		}
		mThr.start();

		if (ipcamera && remoteAudioPort.length() > 0) {
			// Remote sound is played at a fixed 8000 Hz. A non-numeric port throws from onCreate.
			audioReceiver = new AudioReceiveLine(this, remoteIP, Integer.parseInt(remoteAudioPort), 8000, false);
			audioReceiver.start();
		}

		try {
			wifiThread = new WiFiStatusThread(this, "" + webPort, false) {
				@Override
				public void setWiFiStatus(boolean enabled, boolean connected, String SSID, String IPAddress, String port) {
					// This runs on the Wi-Fi thread, so the text is set through runOnUiThread.
					final String status = connected ? "Browse to http://" + IPAddress + ":" + port : "Wi-Fi not connected";
					if (connected)
						ipAddress = IPAddress;
					runOnUiThread(new Runnable() {
						public void run() {
							wifiStatus.setText(status);
						}
					});
				}
			};
			wifiThread.doWiFiStatus();
			new Thread(wifiThread).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (jcamData.jmfsvr != null) {
			// ipAddress is read now, not later, so a connection reported after this point is not
			// passed to UPnP.
			upnpConnection = UPnPFentetorLiveStreamerWrap.getServiceConnection(this, getString(R.string.app_name),
					Settings.getAppIcon(this), ipAddress, "" + webPort, "" + audioPort);
			UPnPFentetorLiveStreamerWrap.bindService(this, upnpConnection);
			portMapping = UPnPFentetorLiveStreamerWrap.startPortMappingService(this, ipAddress, webPort, audioPort);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The upgrade check repeats on every resume while the resource flag is true.
		if (getResources().getBoolean(R.bool._useGetJar))
			GeneralUtils.doGetJarUpgradeCheck(this, rewardPage, Settings.PREFS_NAME);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_EFFECTS, 0, R.string.select_groovy_effect);
		menu.add(0, MENU_SCANNER, 0, "Remote Camera");
		menu.add(0, MENU_ABOUT, 0, "About");
		menu.add(0, MENU_MORE_APPS, 0, "More Apps");
		menu.add(0, MENU_HELP, 0, R.string.help);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_EFFECTS:
				new GroovySettings(this).doGroovyEffects(rewardPage);
				return true;
			case MENU_SCANNER:
				startActivity(new Intent(this, UPnPScanner.class));
				return true;
			case MENU_ABOUT:
				String version = "";
				try {
					version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (Exception e) {
				}
				GeneralUtils.doAbout(this, getString(R.string.app_name), Settings.getAppIcon(this), version,
						getResources().getInteger(R.integer._disChannel));
				return true;
			case MENU_MORE_APPS:
				GeneralUtils.doMoreApps(this);
				return true;
			case MENU_HELP:
				GeneralUtils.showHelp(this, "Browse to the address shown at the top of the screen to watch this camera.", false, "");
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// the newest frame as a JPEG in the captures folder
	File saveFrame(String prefix) {
		try {
			// The bitmap comes from the pipeline, null before the first processed frame; any
			// failure also returns null.
			Bitmap bmp = mThr.ae.jcamData.bp_timeline;
			if (bmp == null)
				return null;
			// Milliseconds in the name keep several captures within one second apart.
			File file = new File(Settings.getFolderPath(this), prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file;
		} catch (Exception e) {
			System.out.println("saveFrame " + e);
			return null;
		}
	}

	// activity.mover fired while motion detection is on
	void motionCapture() {
		// Called from the frame thread for each processed frame whose mover flag is set while
		// detection is on.
		saveFrame("motion_");
		mThr.ae.jcamData.alertSound.play();
	}

	public void remoteFlash() {
		// Does nothing without a camera or without torch support, found in onCreate.
		if (mCamera == null || !enable_flash_button)
			return;
		Camera.Parameters params = mCamera.getParameters();
		boolean torchOn = Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode());
		params.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
		mCamera.setParameters(params);
	}

	public void remoteScreenDim() {
		// The flag flips on the calling thread, and the window change runs on the UI thread. 0.01
		// is near-dark; BRIGHTNESS_OVERRIDE_NONE returns control to the system setting.
		screenDim = !screenDim;
		runOnUiThread(new Runnable() {
			public void run() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.screenBrightness = screenDim ? 0.01f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				getWindow().setAttributes(lp);
			}
		});
	}

	public synchronized void remotePlayLullaby() {
		// The player is made lazily and loops. create returns null on failure, and then nothing
		// plays.
		if (lullaby == null) {
			lullaby = MediaPlayer.create(this, R.raw.lullaby);
			if (lullaby == null)
				return;
			lullaby.setLooping(true);
		}
		lullaby.start();
	}

	public synchronized void remoteStopLullaby() {
		if (lullaby != null) {
			lullaby.stop();
			// A stopped MediaPlayer cannot restart without preparing again, so it is released and
			// nulled, and the next play creates a new one.
			lullaby.release();
			lullaby = null;
		}
	}

	public void remoteMotion() {
		motionDetection = !motionDetection;
	}

	public void remoteOff() {
		runOnUiThread(new Runnable() {
			public void run() {
				// finish must run on the UI thread, and leads on to onDestroy.
				finish();
			}
		});
	}

	/**
	 * Capture form from the web page: args[0] is PHOTO or VIDEO, args[1] the video length in
	 * seconds.
	 */
	public void processMessage(String[] args, String address, String raw) throws Exception {
		// PHOTO is tested first. VIDEO needs a length, e.g. ["video", " 10"] records 10 seconds.
		// Failures throw to the caller.
		if (args.length > 0 && args[0].equalsIgnoreCase("PHOTO")) {
			if (saveFrame("photo_") == null)
				throw new Exception("No frame to capture");
		}
		else if (args.length > 1 && args[0].equalsIgnoreCase("VIDEO")) {
			recordVideo(Integer.parseInt(args[1].trim()));
		}
		else
			throw new Exception("Unknown remote control " + raw);
	}

	// records with the device camera; the live stream pauses for the duration
	synchronized void recordVideo(int seconds) throws Exception {
		// Synchronized so two recordings cannot overlap; the calling thread blocks for the whole
		// length.
		if (mCamera == null)
			throw new Exception("No camera");
		File file = new File(Settings.getFolderPath(this), "video_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4");
		// The preview stops and the camera is unlocked so MediaRecorder can take it. During
		// recording no preview frames reach camThread.
		mCamera.stopPreview();
		mCamera.unlock();
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs sources set before the output format, and the format before the
			// encoders and the file.
			recorder.setCamera(mCamera);
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			// The 1000L multiplier keeps the product in long arithmetic.
			Thread.sleep(seconds * 1000L);
			recorder.stop();
		} finally {
			// This cleanup runs even when prepare or start throws: the camera is relocked and the
			// preview restarts.
			recorder.release();
			recorder = null;
			mCamera.lock();
			mCamera.startPreview();
		}
	}

	@Override
	protected void onDestroy() {
		// The UPnP service is unbound first, and an unbind failure is ignored, so teardown
		// continues.
		if (upnpConnection != null) {
			try {
				UPnPFentetorLiveStreamerWrap.unbindService(this, upnpConnection);
			} catch (Exception e) {
			}
			UPnPFentetorLiveStreamerWrap.shutdownPortMappingService(portMapping);
			upnpConnection = null;
		}
		if (wifiThread != null)
			wifiThread.isActive = false;
		if (audioReceiver != null)
			audioReceiver.close();
		// The frame thread is stopped and joined, up to two seconds, before the camera and
		// pipeline are released, so a frame is not left mid-processing.
		if (mThr != null) {
			mThr.processExit();
			try {
				mThr.join(2000);
			} catch (InterruptedException e) {
			}
		}
		if (mCamera != null) {
			// The callback is cleared before stopPreview, so no further newFrame calls arrive.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		if (mThr != null && mThr.ae != null)
			mThr.ae.processExit();
		remoteStopLullaby();
		super.onDestroy();
	}
}
