/*
 * Defines a UPnP service, read through Cling's annotations, that holds three strings (an IP
 * address, a port and an audio port), each with a get and a set action. Each field starts at its
 * default constant, and the same constant is declared as the state variable's default value, so
 * the two always agree. The setters store whatever string they are given without checking it.
 */
package com.fentetor.Web;

import org.teleal.cling.binding.annotations.UpnpAction;
import org.teleal.cling.binding.annotations.UpnpInputArgument;
import org.teleal.cling.binding.annotations.UpnpOutputArgument;
import org.teleal.cling.binding.annotations.UpnpService;
import org.teleal.cling.binding.annotations.UpnpServiceId;
import org.teleal.cling.binding.annotations.UpnpServiceType;
import org.teleal.cling.binding.annotations.UpnpStateVariable;

/**
 * The service id and the service type both use the name constant, with type version 1.
 */
@UpnpService(serviceId = @UpnpServiceId(FentetorStreamingDetails.DSD_SERVICE_NAME), serviceType = @UpnpServiceType(value = FentetorStreamingDetails.DSD_SERVICE_NAME, version = 1))
public class FentetorStreamingDetails {

    public static final String DSD_SERVICE_NAME = "FentetorStreamingDetails";

    public static final String DSD_DEFAULT_IP_ADDRESS = "192.168.0.2";
    public static final String DSD_DEFAULT_PORT = "8000";
    public static final String DSD_DEFAULT_AUDIO_PORT = "8001";

    /**
     * Action and argument names for clients. The NEW_ and RESULT_ constants are the argument names
     * used in the annotations below.
     */
    public static final String DSD_GET_IP_ADDRESS = "GetIPAddress";
    public static final String DSD_SET_IP_ADDRESS = "SetIPAddress";
    public static final String DSD_NEW_IP_ADDRESS = "NewIPAddressValue";
    public static final String DSD_RESULT_IP_ADDRESS = "ResultIPAddress";

    public static final String DSD_GET_PORT = "GetPort";
    public static final String DSD_SET_PORT = "SetPort";
    public static final String DSD_NEW_PORT = "NewPortValue";
    public static final String DSD_RESULT_PORT = "ResultPort";

    public static final String DSD_GET_AUDIO_PORT = "GetAudioPort";
    public static final String DSD_SET_AUDIO_PORT = "SetAudioPort";
    public static final String DSD_NEW_AUDIO_PORT = "NewAudioPortValue";
    public static final String DSD_RESULT_AUDIO_PORT = "ResultAudioPort";

    /**
     * With sendEvents false, changes made through the set actions are not pushed to subscribers,
     * so clients must call the get actions to see them.
     */
    @UpnpStateVariable(defaultValue = DSD_DEFAULT_IP_ADDRESS, sendEvents = false)
    private String IPAddress = DSD_DEFAULT_IP_ADDRESS;

    @UpnpStateVariable(defaultValue = DSD_DEFAULT_PORT, sendEvents = false)
    private String Port = DSD_DEFAULT_PORT;

    @UpnpStateVariable(defaultValue = DSD_DEFAULT_AUDIO_PORT, sendEvents = false)
    private String AudioPort = DSD_DEFAULT_AUDIO_PORT;

    @UpnpAction
    public void setIPAddress(@UpnpInputArgument(name = DSD_NEW_IP_ADDRESS) String newIPAddressValue) {
        IPAddress = newIPAddressValue;
    }

    @UpnpAction(out = @UpnpOutputArgument(name = DSD_RESULT_IP_ADDRESS))
    public String getIPAddress() {
        return IPAddress;
    }

    @UpnpAction
    public void setPort(@UpnpInputArgument(name = DSD_NEW_PORT) String newPortValue) {
        Port = newPortValue;
    }

    @UpnpAction(out = @UpnpOutputArgument(name = DSD_RESULT_PORT))
    public String getPort() {
        return Port;
    }

    @UpnpAction
    public void setAudioPort(@UpnpInputArgument(name = DSD_NEW_AUDIO_PORT) String newAudioPortValue) {
        AudioPort = newAudioPortValue;
    }

    @UpnpAction(out = @UpnpOutputArgument(name = DSD_RESULT_AUDIO_PORT))
    public String getAudioPort() {
        return AudioPort;
    }
}
