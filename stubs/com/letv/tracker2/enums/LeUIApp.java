// Stand-in for the maker's analytics service client (com.letv.tracker2), which is not served:
// the apps the analytics service knows by constant. An app not listed here is looked up by its
// name instead (see record.DeviceInfoAction).
package com.letv.tracker2.enums;

public enum LeUIApp {
    FastTransfer;

    /** True when name is one of the constants, so valueOf(name) will not throw. */
    public static boolean isExsited(String name) {
        for (LeUIApp app : values()) {
            if (app.name().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
