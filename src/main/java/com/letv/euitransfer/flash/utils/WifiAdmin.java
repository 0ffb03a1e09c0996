package com.letv.euitransfer.flash.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.letv.euitransfer.flash.model.NetModel;
import com.letv.euitransfer.receive.util.LogUtils;

import org.json.JSONObject;

/**
 * Sender-side Wi-Fi: reads the receiver's QR code and joins its network. The radio itself (on,
 * current SSID) is handled once, by receive.wifi.WifiAdmin, and called from here.
 */
public class WifiAdmin {
    private static final String TAG = "WifiAdmin";
    private static WifiAdmin mInstance;
    private Context mContext;
    private WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiAdmin getmInstance(Context context) {
        // One per application: a new Application gets a new one.
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new WifiAdmin(context);
        }
        return mInstance;
    }

    /**
     * Reads the JSON of the receiver's QR code ({ssid, ip, port, pwd}). Returns null when the text
     * is not such a code: not JSON, without ssid, ip or port, or with a port that is no number.
     */
    public static NetModel parseCode(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String port = obj.getString("port");
            Integer.parseInt(port);
            return new NetModel(obj.getString("ssid"), obj.getString("ip"), port, obj.optString("pwd"));
        } catch (Exception e) {
            LogUtils.e(TAG, " unreadable code: " + json);
            return null;
        }
    }

    public void openWifi() {
        receiveAdmin(mContext).setWifiEnabled(true);
    }

    public boolean isWifiOpen() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * The network to join. It is open when pwd is empty and WPA otherwise; the callers' type
     * (DataSelectActivity passes a message code) does not decide it.
     */
    public WifiConfiguration createWifiInfo(String ssid, String pwd, int type) {
        LogUtils.i(TAG, " create config " + ssid + " type " + type);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = StringUtils.convertToQuotedString(ssid);
        if (TextUtils.isEmpty(pwd)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = StringUtils.convertToQuotedString(pwd);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    /**
     * Adds the network, enables it (disabling the others) and reconnects.
     */
    public boolean addNetwork(WifiConfiguration config) {
        int netId = mWifiManager.addNetwork(config);
        boolean enabled = mWifiManager.enableNetwork(netId, true);
        mWifiManager.reconnect();
        LogUtils.i(TAG, " add network " + config.SSID + " id " + netId + " enabled " + enabled);
        return enabled;
    }

    /**
     * True when the phone's current Wi-Fi network is ssid.
     */
    public static boolean isConnected(Context context, String ssid) {
        return ssid != null && ssid.equals(receiveAdmin(context).getWifiSSID());
    }

    public boolean connectToNewNetwork(String ssid, String pwd) {
        return addNetwork(createWifiInfo(ssid, pwd, 0));
    }

    private static com.letv.euitransfer.receive.wifi.WifiAdmin receiveAdmin(Context context) {
        return com.letv.euitransfer.receive.wifi.WifiAdmin.getInstance(context);
    }
}
