package com.letv.euitransfer.flash.model;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

/**
 * An installed application offered for sending. Two entries are the same app when their package
 * names match, so the selection list finds an app again after the list is reloaded.
 */
public class AppInfo extends ApplicationInfo {

    public AppInfo(ApplicationInfo orig) {
        super(orig);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppInfo && TextUtils.equals(packageName, ((AppInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
