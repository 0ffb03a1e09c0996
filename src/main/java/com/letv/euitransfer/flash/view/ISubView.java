package com.letv.euitransfer.flash.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Base of the row groups put into MyScrollView: rows stack vertically.
 */
public class ISubView extends LinearLayout {

    public ISubView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
