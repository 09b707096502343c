/*
 * Runs Robolectric tests on the UPnPScanner activity, the screen that lists discovered cameras.
 * Before each test, a real FentetorUpnpService is created and registered as the answer to
 * bindService, so the app's UPnP code reaches it. The first test starts a camtest01 camera, waits
 * for the scanner's list to show it, then taps the item and confirms the dialog. It checks that
 * the IP, web port, audio port and camera type are written to SharedPreferences. The second test
 * registers a device with an empty audio port and expects the list to stay empty.
 */
package com.fentetor.SECuRETSpyCamLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListAdapter;

import com.fentetor.Web.FentetorUpnpService;
import com.fentetor.Web.UPnPFentetorLiveStreamer.UPnPFentetorLiveStreamerWrap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UPnPScannerTest {

	Application application;
	ServiceController<FentetorUpnpService> upnp;

	// the system's part: binding the app's UPnP service
	@Before
	public void bindUpnpService() {
		application = RuntimeEnvironment.getApplication();
		upnp = Robolectric.buildService(FentetorUpnpService.class).create();
		// Robolectric does not start services on bindService by itself; mapping the component to
		// this binder makes every bind from app code connect to the service instance created
		// above.
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName(application, FentetorUpnpService.class), upnp.get().onBind(null));
	}

	@After
	public void unbindUpnpService() {
		// Destroying the service after each test gives the next test a fresh one with no devices
		// left over.
		upnp.destroy();
	}

	/**
	 * Polls for up to 3000 ms, idling the main looper every 20 ms so discovery callbacks posted to
	 * the main thread get to run. It returns when the count reaches expected or time runs out, so
	 * callers must check the count themselves. The last idle flushes anything that arrived after
	 * the final check.
	 */
	static ListAdapter scan(UPnPScanner scanner, int expected) {
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end && scanner.getListAdapter().getCount() < expected) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return scanner.getListAdapter();
	}

	@Test
	public void startedCameraIsListedAndChoosingItSavesIt() throws Exception {
		ActivityController<camtest01> camera = camtest01Test.start(18620);
		SharedPreferences prefs = application.getSharedPreferences(Settings.PREFS_NAME, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(camera.get().portMapping);

		ActivityController<UPnPScanner> scanner = Robolectric.buildActivity(UPnPScanner.class).setup();
		ListAdapter list = scan(scanner.get(), 1);
		assertEquals(1, list.getCount());
		UPnPScanner.DeviceDisplay device = (UPnPScanner.DeviceDisplay) list.getItem(0);
		assertEquals(application.getString(R.string.app_name), device.toString());
		assertEquals("127.0.0.1", device.ipAddress);
		assertEquals("18620", device.port);
		// The audio port is the web port plus one, as camtest01Test.start stores it: 18620 gives
		// 18621.
		assertEquals("18621", device.audioPort);

		shadowOf(scanner.get().getListView()).performItemClick(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Only the positive button of the confirm dialog stores the choice; the idle lets the
		// click's work finish before the preferences are read.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("127.0.0.1", prefs.getString(application.getString(R.string._remoteCameraIPKey), ""));
		assertEquals("18620", prefs.getString(application.getString(R.string._remoteCameraPortKey), ""));
		assertEquals("18621", prefs.getString(application.getString(R.string._remoteCameraAudioPortKey), ""));
		assertEquals(application.getString(R.string._rct_livestream), prefs.getString(application.getString(R.string._remoteCameraTypeKey), ""));

		scanner.destroy();
		camera.pause().stop().destroy();
	}

	@Test
	public void deviceIsListedOnlyWhenAllThreeValuesAreKnown() {
		UPnPFentetorLiveStreamerWrap.bindService(application, UPnPFentetorLiveStreamerWrap.getServiceConnection(
				application, "no audio", R.drawable.icon_livestream, "127.0.0.1", "18630", ""));
		shadowOf(Looper.getMainLooper()).idle();
		ActivityController<UPnPScanner> scanner = Robolectric.buildActivity(UPnPScanner.class).setup();
		// No device ever arrives here, so scan waits the full 3 s and a count of 0 shows that an
		// entry with an empty audio port is never listed.
		assertEquals(0, scan(scanner.get(), 1).getCount());
		scanner.destroy();
	}
}
