// Stand-in for the maker's LeUI shared widget library (com.letv.shared.widget), which is not served:
// a short message sliding in at the top of the screen, here a platform Toast placed at the top.
package com.letv.shared.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class LeTopSlideToastHelper {

    private final Toast toast;

    private LeTopSlideToastHelper(Toast toast) {
        this.toast = toast;
    }

    /**
     * The last four slots are always null at the callers (Utils.showToast); this stand-in shows
     * the text only. A Toast has two lengths: up to 2000 ms is the short one (2 s), above the long.
     */
    public static LeTopSlideToastHelper getToastHelper(Context context, int durationMs, String text,
            Object unused1, Object unused2, Object unused3, Object unused4) {
        Toast toast = Toast.makeText(context, text,
                durationMs <= 2000 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        return new LeTopSlideToastHelper(toast);
    }

    public void show() {
        toast.show();
    }
}
