/*
 * Reports one analytics event per call through DeviceInfoAction, passing the phone model and a
 * first-use flag kept in private shared preferences.
 */
package com.letv.euitransfer.record;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.letv.tracker2.enums.EventType;

/**
 * Reports analytics events through DeviceInfoAction, adding the phone model and whether this is
 * the first report from this phone.
 */
public class DeviceInfoHelper {
    private static final String PREFS = "device_info";
    private static final String KEY_FIRST_USE = "first_use";
    private Context mContext;

    public DeviceInfoHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public void upLoadDevice(String widgetName, EventType type, Context context) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing key reads as true, so the first call after install reports "true" and later
        // calls report "false". The flag is cleared only after the upload returns, so an upload
        // that throws leaves it set.
        boolean firstUse = prefs.getBoolean(KEY_FIRST_USE, true);
        DeviceInfoAction.uploadDeviceInfoImpl(widgetName, type, Build.MODEL, String.valueOf(firstUse), context);
        if (firstUse) {
            prefs.edit().putBoolean(KEY_FIRST_USE, false).apply();
        }
    }
}
