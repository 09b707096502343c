package com.fentetor.Web;

import org.teleal.cling.android.AndroidUpnpServiceImpl;

/**
 * The app's UPnP service (declared in the manifest): UPnPFentetorLiveStreamer registers its device
 * through it and UPnPScanner searches through it.
 */
public class FentetorUpnpService extends AndroidUpnpServiceImpl {
}
