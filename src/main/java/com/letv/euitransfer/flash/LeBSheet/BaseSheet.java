/*
 * Wraps a LeBottomSheet created with the given context. Subclasses configure it through setStyle,
 * which passes every argument straight through, then show it with appear and dismiss it with
 * doClose.
 */
package com.letv.euitransfer.flash.LeBSheet;

import android.content.Context;
import android.view.View;

import com.letv.shared.widget.LeBottomSheet;

/**
 * A bottom sheet wrapper: subclasses style the LeBottomSheet it holds and show or close it.
 */
public class BaseSheet {
    protected Context mContext;
    private LeBottomSheet mDialog;

    public BaseSheet(Context context) {
        mContext = context;
        mDialog = new LeBottomSheet(context);
    }

    /**
     * Exposes the sheet so subclasses can set options that setStyle does not cover, such as
     * cancelability.
     */
    public LeBottomSheet getmDialog() {
        return mDialog;
    }

    public void setStyle(int style, View.OnClickListener btn0Listener, View.OnClickListener btn1Listener,
            Object slot, String[] buttonTexts, String title, String content, Object slot2, int color, boolean flag) {
        mDialog.setStyle(style, btn0Listener, btn1Listener, slot, buttonTexts, title, content, slot2, color, flag);
    }

    public void appear() {
        mDialog.appear();
    }

    public void doClose() {
        mDialog.disappear();
    }
}
