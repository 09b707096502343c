/*
 * A Runnable that polls every two seconds while isActive is true and reports the Wi-Fi enabled and
 * connected flags, the SSID, the IP address and the port to the overridable setWiFiStatus. The
 * address comes from WifiManager, or, if enabled, from a scan of the network interfaces when Wi-Fi
 * is off or has no address. Any value not found is reported as "-".
 */
package com.fentetor.Web;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class WiFiStatusThread implements Runnable {

    public static final String N_A = "-";
    /**
     * Volatile so that a change from another thread is seen by the loop, which then ends after its
     * current sleep.
     */
    public volatile boolean isActive;
    public Context mCtx;
    public String mPort;
    public boolean mCheckForAdditionalIPs;

    public WiFiStatusThread(Context ctx, String port, boolean checkAdditionalIPs) throws Exception {
        mCtx = ctx;
        mPort = port;
        mCheckForAdditionalIPs = checkAdditionalIPs;
        isActive = true;
    }

    public void run() {
        // Gives this thread a Looper. Looper.prepare throws if called twice on one thread, so each
        // thread may run this only once.
        Looper.prepare();

        while (isActive) {
            doWiFiStatus();             // fills information and calls setWiFiStatus
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
            }
        }

        // Once the context is cleared, a later doWiFiStatus call fails to get WifiManager, prints
        // the error, and goes on without it.
        mCtx = null;
    }

    public void doWiFiStatus() {
        WifiManager wifiManager = null;
        String SSID = N_A;
        String IPAddress = N_A;
        String port = N_A;
        boolean wifiEnabled = false;
        boolean wifiConnected = false;


        try {
            wifiManager = (WifiManager) mCtx.getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (wifiManager != null) {
                wifiEnabled = wifiManager.isWifiEnabled();

                // get IP address
                int IPNumber = wifiManager.getConnectionInfo().getIpAddress();

                // An address of 0 means there is no Wi-Fi connection, so the SSID, address and
                // port stay "-".
                if (IPNumber == 0) {
                    wifiConnected = false;
                } else {
                    wifiConnected = true;
                    SSID = wifiManager.getConnectionInfo().getSSID();
                    // A null SSID becomes empty and is then replaced by "-" below.
                    if (SSID == null) {
                        SSID = "";
                    }
                    SSID = SSID.trim();

                    // The bytes are read lowest first, so the int's low byte becomes the first
                    // group of the dotted address.
                    IPAddress = (IPNumber & 0xFF) + "." + ((IPNumber >> 8) & 0XFF) + "." + ((IPNumber >> 16) & 0XFF) + "." + ((IPNumber >> 24) & 0XFF);
                    IPAddress = IPAddress.trim();
                    port = mPort;

                    if (SSID.equalsIgnoreCase("")) {
                        SSID = N_A;
                    }

                    if (IPAddress.equalsIgnoreCase("")) {
                        IPAddress = N_A;
                    }
                }
            }

            // The fallback runs only when it was asked for and Wi-Fi is off or has no address.
            if (mCheckForAdditionalIPs && (!wifiEnabled || !wifiConnected)) {
                String tryIPAddress = N_A;
                try {
                    // Goes through every non-loopback address and keeps the last one seen, but
                    // stops at the first one that has the wanted prefix.
                    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()) {
                                tryIPAddress = inetAddress.getHostAddress().trim();

                                if (tryIPAddress.startsWith("192.")) {
                                    break;
                                }
                            }
                        }

                        // The inner break leaves only the inner loop, so the same test is repeated
                        // here to leave the outer one.
                        if (tryIPAddress.startsWith("192.")) {
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Only an address with the prefix counts. Any other result sets the address to
                // "-", while the flags keep their earlier values.
                if (tryIPAddress.startsWith("192.")) {
                    wifiEnabled = true;
                    wifiConnected = true;

                    IPAddress = tryIPAddress;

                    SSID = "This Access Point";

                    port = mPort;
                } else {
                    IPAddress = N_A;
                }
            }

        } catch (Exception e) {
            // Any other failure resets every value to its default before the status is reported.
            e.printStackTrace();
            wifiEnabled = false;
            wifiConnected = false;
            SSID = N_A;
            IPAddress = N_A;
            port = N_A;
        }

        // Runs on every pass, so the hook also gets the default values after a failure.
        setWiFiStatus(wifiEnabled, wifiConnected, SSID, IPAddress, port);
    }

    // Hook for subclasses to receive the current Wi-Fi status

    public void setWiFiStatus(boolean enabled, boolean connected, String SSID, String IPAddress, String port) {
    }
}
