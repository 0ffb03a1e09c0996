// Stand-in for the maker's LeUI shared widget library (com.letv.shared.widget), which is not served:
// a small waiting dialog (spinner and a line of text), built in code on a platform Dialog.
package com.letv.shared.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LeLoadingDialog extends Dialog {

    private final TextView contentView;

    /**
     * @param theme   dialog theme resource, 0 for the default one
     * @param gravity where the window sits, a Gravity value (DataSelectActivity passes 48, TOP)
     */
    public LeLoadingDialog(Context context, int theme, int gravity) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        root.addView(progressBar);
        contentView = new TextView(context);
        contentView.setId(android.R.id.message);
        contentView.setTextColor(Color.BLACK);
        contentView.setPadding(pad, 0, 0, 0);
        root.addView(contentView);
        setContentView(root);
        getWindow().setGravity(gravity);
    }

    public void setContentStr(String content) {
        contentView.setText(content);
    }
}
