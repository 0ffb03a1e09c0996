package com.letv.euitransfer.flash.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.letv.euitransfer.flash.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user-installed applications (those without FLAG_SYSTEM), which category 8 sends as apks.
 */
public class AppInfoHelper {

    public static List<AppInfo> getUserAppInfos(Context context) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(new AppInfo(info));
            }
        }
        return apps;
    }

    /**
     * The number of user apps, despite the name.
     */
    public static int getUserAppInfoSize(Context context) {
        return getUserAppInfos(context).size();
    }
}
