/*
 * Finds UPnP devices of one device type on the local network, reads each one's streaming IP
 * address, port and audio port through three UPnP actions, and lets the user save a chosen
 * device's values as the remote camera in shared preferences. onCreate binds to the UPnP service.
 * When the binding connects, the registry listener is attached and a search starts. Each matching
 * remote device then gets three asynchronous action calls whose callbacks fill one shared
 * DeviceDisplay, and the device joins the list only once all three values are non-empty. Registry
 * removals and menu rescans keep the list in step, and upnpService is null until the binding
 * connects and again after it disconnects.
 */
package com.fentetor.SECuRETSpyCamLib;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fentetor.Common.GeneralUtils;
import com.fentetor.Web.FentetorStreamingDetails;
import com.fentetor.Web.FentetorUpnpService;
import com.fentetor.Web.UPnPFentetorLiveStreamer;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

public class UPnPScanner extends ListActivity {
    /**
     * One listener instance, so onDestroy removes exactly the object that onServiceConnected added
     * to the registry.
     */
    private BrowseRegistryListener registryListener = new BrowseRegistryListener();
    private ArrayAdapter<DeviceDisplay> listAdapter;
    private DeviceType deviceType;
	private ServiceId serviceId;

	{
		deviceType = new UDADeviceType(UPnPFentetorLiveStreamer.DEVICE_TYPE, UPnPFentetorLiveStreamer.DEVICE_VERSION);
		serviceId = new UDAServiceId(FentetorStreamingDetails.DSD_SERVICE_NAME);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.upnp_scanner);

        // Starts empty and is changed only on the UI thread, by deviceAdded and deviceRemoved;
        // each row's text comes from DeviceDisplay.toString.
        listAdapter = new ArrayAdapter<DeviceDisplay>(this, android.R.layout.simple_list_item_1);
        setListAdapter(listAdapter);
        
        TextView tv = (TextView)findViewById(R.id.upnp_scanner_tv_scanning_hint);
        // The hint text, the button icon, the button's target and the link text below all branch
        // on the same product check, so the two variants never mix.
        if (Settings.isBabyCamReceiverProduct(this))
        {
        	tv.setText(getResources().getString(R.string.ensure_device_is_active_babycam));
        }
        else
        {
        	tv.setText(getResources().getString(R.string.ensure_device_is_active_livestream));
        }
        
        ImageButton bt = (ImageButton)findViewById(R.id.upnp_scanner_ib_app_link);
        if (Settings.isBabyCamReceiverProduct(this)) {
        	bt.setImageResource(R.drawable.icon_babycam);
        } else {
        	bt.setImageResource(R.drawable.icon_livestream);
        }
        // Opens the demo download for the product variant through GeneralUtils.doUpgrade; the two
        // calls differ only in the two product strings.
        bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				if (Settings.isBabyCamReceiverProduct(UPnPScanner.this))
				{
					GeneralUtils.doUpgrade(UPnPScanner.this, 
							getResources().getInteger(R.integer._disChannel), 
							getResources().getString(R.string.get_demo_version), 
							"BabyCamMonitorBETA", 
							"babycam-monitor-demo", 
							"", 
							null, 
							"", 
							"", 
							"", 
							0, 
							false);
				}
				else
				{
					GeneralUtils.doUpgrade(UPnPScanner.this, 
							getResources().getInteger(R.integer._disChannel), 
							getResources().getString(R.string.get_demo_version), 
							"SECuRETLiveStreamBETA", 
							"securet-livestream-demo", 
							"", 
							null, 
							"", 
							"", 
							"", 
							0, 
							false);
				}
			}
        });
        tv = (TextView)findViewById(R.id.upnp_scanner_tv_app_link);
        if (Settings.isBabyCamReceiverProduct(this))
        {
        	tv.setText(getResources().getString(R.string.to_get_babycam));
        }
        else
        {
        	tv.setText(getResources().getString(R.string.to_get_livestream));
        }
        
        // Binding is asynchronous, so no search can run here; discovery starts only from
        // onServiceConnected.
        bindService(
            new Intent(this, FentetorUpnpService.class),
            serviceConnection,
            Context.BIND_AUTO_CREATE
        );
        
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // The service may not have connected before the activity is destroyed. The listener is
        // removed before unbinding so the registry stops calling back into this activity.
        if (upnpService != null) {
            upnpService.getRegistry().removeListener(registryListener);
        }
        unbindService(serviceConnection);
    }
  
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Rows exist only for devices that passed isDeviceReady, so the three address fields shown
        // below are non-empty.
        final DeviceDisplay deviceDisplay = listAdapter.getItem(position);
        if (deviceDisplay != null) 
        {
        	String configs = "IP Address - " + deviceDisplay.ipAddress + "\nPort - " + deviceDisplay.port + "\nAudio Port - " + deviceDisplay.audioPort;
            LayoutInflater factory = LayoutInflater.from(this);
            final View viewingDetailsView = factory.inflate(R.layout.viewing_details, null);
            // The positive button saves this device as the remote camera and the negative button
            // only closes the dialog.
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setView(viewingDetailsView);
            TextView tv = (TextView) viewingDetailsView.findViewById(R.id.viewing_details_tv_title);
            alert.setIcon(Settings.getAppIcon(this));
            alert.setTitle(deviceDisplay.toString());
            tv.setText(getResources().getString(R.string.receive_from_this_device));
            TextView subTv = (TextView) viewingDetailsView.findViewById(R.id.viewing_details_tv_sub);
            subTv.setText(configs);
           	alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes), 
           			new DialogInterface.OnClickListener() {
    	           		public void onClick(DialogInterface dialog, int id) {
    	           			
    	           			// Stores the camera type and the three address strings in the app's
    	           			// private preferences under keys taken from resources; commit writes
    	           			// them before the confirmation appears.
    	           			SharedPreferences settings = getSharedPreferences(
    	           					Settings.PREFS_NAME, 
    	           					Context.MODE_PRIVATE);
    	           			SharedPreferences.Editor editor = settings.edit();

    	           			if (Settings.isBabyCamReceiverProduct(UPnPScanner.this)) {
    	           				editor.putString(getResources().getString(R.string._remoteCameraTypeKey), 
    	           					getResources().getString(R.string._rct_babycam));
    	           			}
    	           			else
    	           			{
    	           				editor.putString(getResources().getString(R.string._remoteCameraTypeKey), 
        	           					getResources().getString(R.string._rct_livestream));
    	           			}
    	           			editor.putString(getResources().getString(R.string._remoteCameraIPKey), deviceDisplay.ipAddress);
        	           		editor.putString(getResources().getString(R.string._remoteCameraPortKey), deviceDisplay.port);
        	           		editor.putString(getResources().getString(R.string._remoteCameraAudioPortKey), deviceDisplay.audioPort);
        	           		editor.commit();
        	           		
        	           		// Closes the choice dialog, then shows a confirmation that cannot be
        	           		// cancelled, so leaving the screen takes the OK button, which finishes
        	           		// the activity.
        	           		dialog.cancel();
        	           		AlertDialog alert = new AlertDialog.Builder(UPnPScanner.this).create();
        	               	alert.setCancelable(false);
        	               	alert.setIcon(Settings.getAppIcon(UPnPScanner.this));
        	               	alert.setTitle(getResources().getString(R.string.app_name));
        	               	alert.setMessage(getResources().getString(R.string.details_saved));
        	               	alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), 
        	               			new DialogInterface.OnClickListener() {
	        	                   		public void onClick(DialogInterface dialog, int id) {
	        	               				dialog.cancel();
	        	               				finish();
	        	               			}
	        	               		});
        	               	alert.show();
    	           		}
           			});
           	alert.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.no), 
           			new DialogInterface.OnClickListener() {
    	           		public void onClick(DialogInterface dialog, int id) {
    	           			dialog.cancel();
    	           		}
           			}
           	);
           	alert.show();
        }
    }
    
    /**
     * The three callbacks share one DeviceDisplay and may finish in any order. Each callback
     * stores its own value and then checks readiness, so the row is added by whichever callback
     * completes the set. For example, with IP, then audio port, then port: after the IP the port
     * is still "", so nothing happens; after the audio port the port is still "", so nothing
     * happens; after the port all three are set and the row is added. If more than one callback
     * sees the full set, deviceAdded's position check keeps a single row.
     */
    private void executeActions(
            AndroidUpnpService upnpService,
            final Device device,
            Service dsdService) {

    	final DeviceDisplay deviceDisplay = new DeviceDisplay(device);

        ActionInvocation getIPAddressInvocation =
                new GetIPAddressActionInvocation(dsdService);
        upnpService.getControlPoint().execute(
                new ActionCallback(getIPAddressInvocation) {
                    @Override
                    public void success(ActionInvocation invocation) {
                        // A missing output leaves the field as "", so this device stays unlisted.
                        ActionArgumentValue value = invocation.getOutput(FentetorStreamingDetails.DSD_RESULT_IP_ADDRESS);
                        if (value != null)
                        {
                        	deviceDisplay.ipAddress = value.toString().trim();
                        }
                        if (isDeviceReady(deviceDisplay))
                        {
                        	deviceAdded(deviceDisplay);
                        }
                    }
                    @Override
                    public void failure(ActionInvocation invocation,
                                        UpnpResponse operation,
                                        String defaultMsg) {
                        // A failed action is only printed; its field stays "" and the device never
                        // appears in the list.
                        System.err.println(defaultMsg);
                    }
                }
        );

        ActionInvocation getPortInvocation =
                new GetPortActionInvocation(dsdService);
        upnpService.getControlPoint().execute(
                new ActionCallback(getPortInvocation) {
                    @Override
                    public void success(ActionInvocation invocation) {
                        ActionArgumentValue value = invocation.getOutput(FentetorStreamingDetails.DSD_RESULT_PORT);
                        if (value != null)
                        {
                        	deviceDisplay.port = value.toString().trim();
                        }
                        if (isDeviceReady(deviceDisplay))
                        {
                        	deviceAdded(deviceDisplay);
                        }
                    }
                    @Override
                    public void failure(ActionInvocation invocation,
                                        UpnpResponse operation,
                                        String defaultMsg) {
                        System.err.println(defaultMsg);
                    }
                }
        );
        
        ActionInvocation getAudioPortInvocation =
                new GetAudioPortActionInvocation(dsdService);
        upnpService.getControlPoint().execute(
                new ActionCallback(getAudioPortInvocation) {
                    @Override
                    public void success(ActionInvocation invocation) {
                        ActionArgumentValue value = invocation.getOutput(FentetorStreamingDetails.DSD_RESULT_AUDIO_PORT);
                        if (value != null)
                        {
                        	deviceDisplay.audioPort = value.toString().trim();
                        }
                        if (isDeviceReady(deviceDisplay))
                        {
                        	deviceAdded(deviceDisplay);
                        }
                    }
                    @Override
                    public void failure(ActionInvocation invocation,
                                        UpnpResponse operation,
                                        String defaultMsg) {
                        System.err.println(defaultMsg);
                    }
                }
        );

    }
    
    /**
     * True only when all three values are non-empty after trimming; a new DeviceDisplay starts
     * with "" in each field, so it is never ready at first.
     */
    private boolean isDeviceReady(DeviceDisplay deviceDisplay)
    {
    	return ((!deviceDisplay.ipAddress.trim().equals("")) && 
    		   (!deviceDisplay.port.trim().equals("")) && 
    		   (!deviceDisplay.audioPort.trim().equals("")));
    }

    /**
     * Callers reach this from action callbacks off the UI thread, so the adapter is changed inside
     * runOnUiThread. getPosition uses DeviceDisplay.equals, which compares only the device, so a
     * fresh object for an already listed device takes the old row's index.
     */
    private void deviceAdded(final DeviceDisplay deviceDisplay) {
        runOnUiThread(new Runnable() {
            public void run() {
                int position = listAdapter.getPosition(deviceDisplay);
                if (position >= 0) {
                    // Device already in the list, re-set new value at same position
                    listAdapter.remove(deviceDisplay);
                    listAdapter.insert(deviceDisplay, position);
                } else {
                    listAdapter.add(deviceDisplay);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single item with id 0, which onOptionsItemSelected maps to a rescan.
        menu.add(0, 0, 0, R.string.rescan)
                .setIcon(android.R.drawable.ic_menu_search);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                searchNetwork();
                break;
        }
        return false;
    }

    /**
     * Does nothing before the service connects. Emptying the registry first makes devices that
     * answer the new search count as new additions, so their addresses are fetched again.
     */
    protected void searchNetwork() {
        if (upnpService == null) return;
        upnpService.getRegistry().removeAllRemoteDevices();
        upnpService.getControlPoint().search();
    }

    class BrowseRegistryListener extends DefaultRegistryListener {

        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        	// Devices of another type, or lacking the service with serviceId, are ignored and get
        	// no action calls.
        	if (device.getType().equals(deviceType)) {
	            Service dsdService = device.findService(serviceId);
	            if (dsdService != null) {
	                executeActions(upnpService, device, dsdService);
	            }
            } 
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            deviceRemoved(device);
        }

        /**
         * A new DeviceDisplay finds the listed row because equality depends only on the device; if
         * the device was never listed, the removal finds nothing.
         */
        private void deviceRemoved(final Device device) {
            runOnUiThread(new Runnable() {
                public void run() {
                	listAdapter.remove(new DeviceDisplay(device));
                }
            });
        }

    }

    /**
     * A list row for one device. Its identity and hash come from the device alone, and the three
     * address strings are filled by the action callbacks.
     */
    class DeviceDisplay {

        public Device device;
        /**
         * Volatile because each field is written by one callback and read by the readiness checks
         * of the others.
         */
        public volatile String ipAddress;
        public volatile String port;
        public volatile String audioPort;

        public DeviceDisplay(Device device) {
            this.device = device;
            this.ipAddress = "";
            this.port = "";
            this.audioPort = "";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
            {
            	return true;
            }
            // The exact-class check keeps objects of any subclass from being equal to a
            // DeviceDisplay.
            if ((o == null) || (getClass() != o.getClass()))
            {
            	return false;
            }
            DeviceDisplay that = (DeviceDisplay) o;
            return device.equals(that.device);
        }

        @Override
        public int hashCode() {
            return device.hashCode();
        }

        @Override
        public String toString() {
            // Prefers the friendly name from the device details and falls back to the device's
            // display string when details or name are absent.
            String name =
                    device.getDetails() != null && device.getDetails().getFriendlyName() != null
                            ? device.getDetails().getFriendlyName()
                            : device.getDisplayString();
            // Display a little star while the device is being loaded
            return device.isFullyHydrated() ? name : name + " *";
        }
    }

    /**
     * Invocation of the service's IP-address action; executeActions reads its output by the same
     * result name after success.
     */
    class GetIPAddressActionInvocation extends ActionInvocation {

        GetIPAddressActionInvocation(Service service) {
            super(service.getAction(FentetorStreamingDetails.DSD_GET_IP_ADDRESS));
            getOutput(FentetorStreamingDetails.DSD_RESULT_IP_ADDRESS);
        }
    }
    
    /**
     * Same pattern as the IP invocation, for the port action and its result name.
     */
    class GetPortActionInvocation extends ActionInvocation {

        GetPortActionInvocation(Service service) {
            super(service.getAction(FentetorStreamingDetails.DSD_GET_PORT));
            getOutput(FentetorStreamingDetails.DSD_RESULT_PORT);
        }
    }

    /**
     * Same pattern as the IP invocation, for the audio-port action and its result name.
     */
    class GetAudioPortActionInvocation extends ActionInvocation {

        GetAudioPortActionInvocation(Service service) {
            super(service.getAction(FentetorStreamingDetails.DSD_GET_AUDIO_PORT));
            getOutput(FentetorStreamingDetails.DSD_RESULT_AUDIO_PORT);
        }
    }    
    
    /**
     * Clears the list, adds the listener and then searches, in that order, so that answers to the
     * search reach the listener.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            upnpService = (AndroidUpnpService) service;

            // Clear the list
            listAdapter.clear();

            // Get ready for future device advertisements
            upnpService.getRegistry().addListener(registryListener);

            // Search asynchronously for all devices
            searchNetwork();
        }

        // Nulling the field makes searchNetwork and onDestroy skip their service calls.
        public void onServiceDisconnected(ComponentName className) {
            upnpService = null;
        }
    };
    
    /**
     * Set only by the service connection callbacks; null before the first connect and after a
     * disconnect.
     */
    private AndroidUpnpService upnpService;
}
