package in.draroria.wearables.Utils;

import android.content.Context;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's IP address, sent with requests so the server can log where they came from.
 */
public class GetIpAddress {

    public GetIpAddress(Context context) {
    }

    public Map<String, String> ipAddressParams() {
        Map<String, String> params = new HashMap<>();
        params.put("ipAddress", ipAddress());
        return params;
    }

    // The first IPv4 address of a network interface other than loopback.
    private String ipAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return "";
    }
}
