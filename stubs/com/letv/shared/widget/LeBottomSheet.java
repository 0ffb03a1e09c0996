// Stand-in for the maker's LeUI shared widget library (com.letv.shared.widget), which is not served:
// a confirmation sheet at the bottom of the screen (title, content, two buttons), built in code on a
// platform Dialog.
package com.letv.shared.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LeBottomSheet extends Dialog {

    public LeBottomSheet(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Builds the sheet: an optional title, the content and a button per text (at most two; button
     * 0, the confirming one, filled with color). The style, the two Object slots and the flag are always 5, null and
     * false at the callers; this stand-in has a single look and ignores them. The views carry the
     * platform ids title, message, button1 and button2, so findViewById reaches them.
     */
    public void setStyle(int style, View.OnClickListener btn0Listener, View.OnClickListener btn1Listener,
            Object unusedSlot, String[] buttonTexts, String title, String content, Object unusedSlot2,
            int color, boolean unusedFlag) {
        Context context = getContext();
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(context);
        titleView.setId(android.R.id.title);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        root.addView(titleView);

        TextView contentView = new TextView(context);
        contentView.setId(android.R.id.message);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setPadding(0, pad / 2, 0, pad);
        contentView.setText(content);
        root.addView(contentView);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        View.OnClickListener[] listeners = {btn0Listener, btn1Listener};
        int[] ids = {android.R.id.button1, android.R.id.button2};
        for (int i = 0; i < buttonTexts.length && i < ids.length; i++) {
            Button button = new Button(context);
            button.setId(ids[i]);
            button.setText(buttonTexts[i]);
            button.setOnClickListener(listeners[i]);
            if (i == 0) {
                button.setBackgroundColor(color);
                button.setTextColor(Color.WHITE);
            }
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(row);

        setContentView(root);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void appear() {
        show();
    }

    public void disappear() {
        if (isShowing()) {
            dismiss();
        }
    }
}
