/*
 * Extends the bottom sheet directly and configures it entirely in its constructor, so the caller
 * only creates it and shows it.
 */
package com.letv.euitransfer.flash.LeBSheet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.letv.euitransfer.R;
import com.letv.shared.widget.LeBottomSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells which permissions were refused. Button 0 opens the app's system settings, where they can
 * be granted (the activity checks again on return); button 1 runs the caller's listener.
 */
public class PermissionRequestDialog extends LeBottomSheet {

    public PermissionRequestDialog(final Context context, List<PermissionInfo> permissions, View.OnClickListener listener) {
        super(context);
        List<CharSequence> labels = new ArrayList<CharSequence>();
        for (PermissionInfo info : permissions) {
            // loadLabel gives the user-facing name of each permission through the package manager.
            labels.add(info.loadLabel(context.getPackageManager()));
        }
        // The message receives the labels joined with "\n": two refused permissions, such as
        // camera and storage, appear on two lines.
        setStyle(5, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
            }
        }, listener, null,
                new String[]{context.getString(R.string.le_perm_request_settings), context.getString(R.string.le_perm_request_exit)},
                context.getString(R.string.le_perm_request_title),
                context.getString(R.string.le_perm_request_des, TextUtils.join("\n", labels)), null,
                context.getResources().getColor(R.color.default_black), false);
    }
}
