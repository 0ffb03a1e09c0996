package com.letv.euitransfer.receive.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks for the restore of contacts and call log.
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    /** What restoring contacts and the call log writes; asked before receiving (WifiServerActivity). */
    public static final String[] WRITES_PERMISSION = {
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_CALL_LOG};

    /**
     * Denied is the platform's PERMISSION_DENIED: not granted, whether the user refused it or was never
     * asked. RestoreActivity asks again for each denied permission it needs.
     */
    public static boolean isDenied(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    public static boolean isWritePermissionGranted(Context context) {
        for (String perm : WRITES_PERMISSION) {
            if (isDenied(context, perm)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the system would show a rationale for one of the permissions, that is the user refused it
     * before without choosing "never ask again".
     */
    public static boolean isShowRequestDialog(Activity activity, String[] permissions) {
        for (String perm : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                LogUtils.i(TAG, " show rationale for " + perm);
                return true;
            }
        }
        return false;
    }

    public static boolean isCallLogPermissionGranted(Context context) {
        return !isCallLogPermissionDenied(context);
    }

    public static boolean isContactsPermissionGranted(Context context) {
        return !isContactsPermissionDenied(context);
    }

    public static boolean isCallLogPermissionDenied(Context context) {
        return isDenied(context, Manifest.permission.WRITE_CALL_LOG);
    }

    public static boolean isContactsPermissionDenied(Context context) {
        return isDenied(context, Manifest.permission.WRITE_CONTACTS);
    }

    /** The answer comes back to the activity's onRequestPermissionsResult with requestCode. */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        LogUtils.i(TAG, " request permissions : " + permissions.length);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
