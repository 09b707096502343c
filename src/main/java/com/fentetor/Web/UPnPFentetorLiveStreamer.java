/*
 * Wraps the Cling UPnP library in static helpers. One helper binds a UPnP service component, and a
 * ServiceConnection registers a local device on connect, carrying a FentetorStreamingDetails
 * service seeded with the given address and ports. Another helper starts a separate UPnP stack
 * that asks the router for two TCP port mappings. Callers pass the same connection object to
 * bindService and unbindService, and pass the object returned by startPortMappingService to
 * shutdownPortMappingService.
 */
package com.fentetor.Web;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import java.net.URI;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.binding.LocalServiceBindingException;
import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.support.igd.PortMappingListener;
import org.teleal.cling.support.model.PortMapping;

public class UPnPFentetorLiveStreamer {

    /**
     * The device type also salts the unique device identifier, so changing it changes the identity
     * other devices see.
     */
    public static final String DEVICE_TYPE = "FentetorLiveStreamer";
    public static final int DEVICE_VERSION = 1;
    public static final String DEVICE_MANUFACTURER_DETAILS = "Examplesoft";
    public static final String DEVICE_MODEL_NAME = "Examplesoft Live Streamer";
    public static final String DEVICE_MODEL_NUMBER = "v1";
    public static final String DEVICE_MODEL_DESCRIPTION = "An Android application that streams live video and audio to other connected devices.";
    /**
     * " 1" and " 2" are appended to tell the video and audio mappings apart.
     */
    public static final String PORT_MAPPING_DESCRIPTION = "Examplesoft Live Streamer port mapping";

    public static class UPnPFentetorLiveStreamerWrap {

        /**
         * BIND_AUTO_CREATE starts the service if it is not running. The connection's callbacks
         * arrive later, not during this call.
         */
        public static void bindService(Context ctx, ServiceConnection serviceConnection) {
            ctx.bindService(
                    new Intent(ctx, FentetorUpnpService.class) ,
                    serviceConnection ,
                    Context.BIND_AUTO_CREATE
            );
        }

        /**
         * Must receive the same ServiceConnection object that was passed to bindService.
         */
        public static void unbindService(Context ctx, ServiceConnection serviceConnection) {
            ctx.unbindService(serviceConnection);
        }

        // returns ServiceConnection
        public static ServiceConnection getServiceConnection(final Context ctx, final String friendlyName, final int resID, final String ipAddress, final String port, final String audioPort) {

            // The arguments are captured as finals and used only when the service connects and
            // createDevice runs.
            final ServiceConnection serviceConnection = new ServiceConnection() {

                private AndroidUpnpService upnpService;
                // Built from the same salt as the lookup in onServiceConnected, so that lookup can
                // find a device created here.
                private UDN udn = UDN.uniqueSystemIdentifier(DEVICE_TYPE);

                public void onServiceConnected(ComponentName className, IBinder service) {
                    upnpService = (AndroidUpnpService) service;

                    // Register the device unless it is already registered
                    if (upnpService != null) {
                        // Checking the registry first keeps a reconnect from registering a second
                        // device with the same identity.
                        LocalDevice localDevice = upnpService.getRegistry().getLocalDevice(UDN.uniqueSystemIdentifier(DEVICE_TYPE), true);
                        if (localDevice == null) {
                            try {
                                // A failure in building or adding the device is only printed, and
                                // the service then runs without the device.
                                upnpService.getRegistry().addDevice(createDevice());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    // Only the reference is dropped. The registered device is not removed here.
                    upnpService = null;
                }

                private LocalDevice createDevice() throws ValidationException, LocalServiceBindingException {

                    DeviceType type = new UDADeviceType(DEVICE_TYPE, DEVICE_VERSION);

                    DeviceDetails details = new DeviceDetails(
                            friendlyName,
                            new ManufacturerDetails(DEVICE_MANUFACTURER_DETAILS),
                            new ModelDetails(
                                    DEVICE_MODEL_NAME,
                                    DEVICE_MODEL_DESCRIPTION,
                                    DEVICE_MODEL_NUMBER
                            )
                    );

                    // The binder reads the class's UPnP annotations into a service description,
                    // and DefaultServiceManager provides the instance whose setters are called
                    // below.
                    LocalService<FentetorStreamingDetails> dsdService
                            = new AnnotationLocalServiceBinder().read(FentetorStreamingDetails.class);

                    dsdService.setManager(new DefaultServiceManager<FentetorStreamingDetails>(dsdService, FentetorStreamingDetails.class));

                    // Seeding happens before the device is registered, so the first client query
                    // sees the given address and ports instead of the defaults.
                    dsdService.getManager().getImplementation().setIPAddress(ipAddress);
                    dsdService.getManager().getImplementation().setPort(port);
                    dsdService.getManager().getImplementation().setAudioPort(audioPort);

                    Icon icon = null;
                    // Any failure to open or wrap the resource leaves icon null, and the device is
                    // then published without an icon.
                    try {
                        // Resource
                        icon = new Icon("image/png", 48, 48, 8, URI.create("icon.png"), ctx.getResources().openRawResource(resID));
                    } catch (Exception e) {
                    }

                    if (icon == null) {
                        return new LocalDevice(new DeviceIdentity(udn), type, details, dsdService);
                    } else {
                        return new LocalDevice(new DeviceIdentity(udn), type, details, icon, dsdService);
                    }

                }
            };

            return serviceConnection;
        }

        public static Object
        startPortMappingService
                (Context ctx, final String ipAddress, int intport, int audioport) {
            // Returned as a plain Object so that callers need no Cling types. It stays null if the
            // stack cannot be created.
            Object portMapper = null;

            try {

                // One TCP mapping is made for each of the two ports, both pointing at ipAddress.
                PortMapping desiredMapping1 = new PortMapping(
                        intport,
                        ipAddress,
                        PortMapping.Protocol.TCP,
                        PORT_MAPPING_DESCRIPTION + " 1"
                );

                PortMapping desiredMapping2 = new PortMapping(
                        audioport,
                        ipAddress,
                        PortMapping.Protocol.TCP,
                        PORT_MAPPING_DESCRIPTION + " 2"
                );

                UpnpService upnpService =
                        new UpnpServiceImpl
                                (
                                        new AndroidUpnpServiceConfiguration((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE))
                                );

                // Assigned before the listeners are added, so that if a later step throws, the
                // stack that was already created is still returned and can be shut down.
                portMapper = upnpService;

                // Add a listener for device registration events
                upnpService.getRegistry().addListener(
                        new PortMappingListener(desiredMapping1)
                );

                // Add a listener for device registration events
                upnpService.getRegistry().addListener(
                        new PortMappingListener(desiredMapping2)
                );

                // Starts discovery. The listeners act later, as responses arrive.
                upnpService.getControlPoint().search();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return portMapper;
        }

        public static void shutdownPortMappingService(Object portMappingService) {

            // A null argument does nothing. Any other value must be the object
            // startPortMappingService returned, or the cast throws.
            if (portMappingService != null) {
                final UpnpService ups = (UpnpService) portMappingService;

                // The stack is shut down on its own thread so the caller does not wait for
                // shutdown() to finish.
                Thread t = new Thread(
                        new Runnable() {

                            public void run() {
                                try {
                                    ups.shutdown();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                );

                t.start();
            }
        }
    }
}
