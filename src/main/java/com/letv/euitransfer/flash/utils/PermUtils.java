package com.letv.euitransfer.flash.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions the sender needs to read contacts, calls, messages and files.
 */
public class PermUtils {
    private static final String[] SEND_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * The permissions of SEND_PERMISSIONS not granted yet; empty when all are granted.
     */
    public static List<String> getNeedRequestPermissions(Context context) {
        List<String> need = new ArrayList<String>();
        for (String permission : SEND_PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                need.add(permission);
            }
        }
        return need;
    }

    /**
     * The PermissionInfo of each name, for showing their labels; names the system does not know
     * are left out.
     */
    public static List<PermissionInfo> getPermissionInfos(Context context, List<String> permissions) {
        List<PermissionInfo> infos = new ArrayList<PermissionInfo>();
        PackageManager pm = context.getPackageManager();
        for (String permission : permissions) {
            try {
                infos.add(pm.getPermissionInfo(permission, 0));
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return infos;
    }
}
