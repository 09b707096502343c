// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model.message;

// No messages travel in-process; failures pass null for the response.
public class UpnpResponse {
}
