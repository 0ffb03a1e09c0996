package com.letv.euitransfer.receive.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.letv.euitransfer.flash.utils.StringUtils;
import com.letv.euitransfer.receive.util.LogUtils;

/**
 * Receiver-side Wi-Fi: the hotspot it opens, the Wi-Fi radio, its SSID and IP, and mobile data.
 * The hotspot and mobile-data calls are hidden platform methods, reached by reflection; where the
 * platform refuses them they fail quietly and the hotspot simply never reports enabled.
 */
public class WifiAdmin {
    private static final String TAG = "WifiAdmin";
    private static WifiAdmin mInstance;
    private Context mContext;
    private WifiManager mWifiManager;
    private String mSSID;
    private String mPasswd;

    private WifiAdmin(Context context) {
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiAdmin getInstance(Context context) {
        // One per application: a new Application gets a new one.
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new WifiAdmin(context);
        }
        return mInstance;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public boolean isWifiApEnabled() {
        Object on = invoke(mWifiManager, "isWifiApEnabled", new Class[0]);
        return Boolean.TRUE.equals(on);
    }

    /**
     * Stops the hotspot if one is on.
     */
    public void closeWifiAp() {
        if (isWifiApEnabled()) {
            closeWifiApDirect();
        }
    }

    public void closeWifiApDirect() {
        invoke(mWifiManager, "stopSoftAp", new Class[0]);
    }

    /**
     * Starts a hotspot named ssid, WPA with pwd (open when pwd is empty); type is only logged.
     * Returns 0 when the platform accepted the start, -1 otherwise. isWifiApEnabled tells when it
     * is up.
     */
    public int startWifiAp(String ssid, String pwd, int type) {
        mSSID = ssid;
        mPasswd = pwd;
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        if (TextUtils.isEmpty(pwd)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = pwd;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        Object started = invoke(mWifiManager, "startSoftAp", new Class[]{WifiConfiguration.class}, config);
        LogUtils.i(TAG, " start ap " + ssid + " type " + type + " : " + started);
        return Boolean.TRUE.equals(started) ? 0 : -1;
    }

    public void setMobileData(boolean enabled) {
        invoke(mContext.getSystemService(Context.TELEPHONY_SERVICE), "setDataEnabled",
                new Class[]{boolean.class}, enabled);
    }

    public void openWifiDirect() {
        setWifiEnabled(true);
    }

    public void closeWifi() {
        setWifiEnabled(false);
    }

    public void setWifiEnabled(boolean enabled) {
        if (mWifiManager.isWifiEnabled() != enabled) {
            mWifiManager.setWifiEnabled(enabled);
        }
    }

    public String getmSSID() {
        return mSSID;
    }

    public String getmPasswd() {
        return mPasswd;
    }

    /**
     * The SSID of the current Wi-Fi network, without the quotes the platform adds.
     */
    public String getWifiSSID() {
        return StringUtils.quotedToConvertString(mWifiManager.getConnectionInfo().getSSID());
    }

    /**
     * The Wi-Fi IP as a dotted string; WifiInfo keeps it as an int with the first byte lowest.
     */
    public String getIpAddress() {
        int ip = mWifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    private static Object invoke(Object target, String method, Class<?>[] types, Object... args) {
        try {
            return target.getClass().getMethod(method, types).invoke(target, args);
        } catch (Exception e) {
            LogUtils.e(TAG, method + " failed: " + e);
            return null;
        }
    }
}
