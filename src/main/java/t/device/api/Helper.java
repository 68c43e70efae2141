/*
 * Checks whether the device's active network carries a VPN transport.
 */
package t.device.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.blankj.utilcode.util.Utils;

public class Helper {
    /**
     * True while the active network runs over a VPN.
     */
    public static boolean isVpnUsed() {
        ConnectivityManager manager = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as no VPN. The call needs the network-state permission.
        Network network = manager.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        // Capabilities can be null if the network goes away between the two calls. That also
        // counts as no VPN.
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }
}
