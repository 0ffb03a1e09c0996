// Stands in for the Wi-Fi radio's hotspot (soft AP), which Robolectric does not model.
package com.letv.euitransfer.stubs;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Robolectric's WifiManager shadow plus the hidden soft-AP calls that receive.wifi.WifiAdmin
 * makes: the started AP keeps its WifiConfiguration (getWifiApConfiguration) and reports enabled
 * until stopped.
 */
@Implements(WifiManager.class)
public class ShadowSoftApWifiManager extends ShadowWifiManager {
    private boolean apEnabled;

    @Implementation
    protected boolean startSoftAp(WifiConfiguration config) {
        setWifiApConfiguration(config);
        apEnabled = true;
        return true;
    }

    @Implementation
    protected boolean stopSoftAp() {
        boolean wasEnabled = apEnabled;
        apEnabled = false;
        return wasEnabled;
    }

    @Implementation
    protected boolean isWifiApEnabled() {
        return apEnabled;
    }
}
