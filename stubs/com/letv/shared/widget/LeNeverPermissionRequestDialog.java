// Stand-in for the maker's LeUI shared widget library (com.letv.shared.widget), which is not served:
// the sheet telling the user that a permission refused for good must be granted in the settings.
// The app only asks it isShowing() and disappear(), which the bottom sheet provides.
package com.letv.shared.widget;

import android.content.Context;

public class LeNeverPermissionRequestDialog extends LeBottomSheet {

    public LeNeverPermissionRequestDialog(Context context) {
        super(context);
    }
}
