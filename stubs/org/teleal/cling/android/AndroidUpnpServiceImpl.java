// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {

	protected UpnpService upnpService;
	protected Binder binder = new Binder();

	@Override
	public void onCreate() {
		super.onCreate();
		// Unlike Cling, which starts network transports here, this stub only joins the in-process
		// list that searches read.
		upnpService = new UpnpServiceImpl(
				new AndroidUpnpServiceConfiguration((WifiManager) getSystemService(Context.WIFI_SERVICE)));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		upnpService.shutdown();
		super.onDestroy();
	}

	protected class Binder extends android.os.Binder implements AndroidUpnpService {

		public UpnpService get() {
			return upnpService;
		}

		public Registry getRegistry() {
			return upnpService.getRegistry();
		}

		public ControlPoint getControlPoint() {
			return upnpService.getControlPoint();
		}
	}
}
