/*
 * Shows a string resource as a short Toast, created and displayed in one call.
 */
package com.letv.euitransfer.flash.utils;

import android.content.Context;
import android.widget.Toast;

public class UIHelper {

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
