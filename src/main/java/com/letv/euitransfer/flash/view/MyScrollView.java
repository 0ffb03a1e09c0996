package com.letv.euitransfer.flash.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A ScrollView whose single child is a vertical LinearLayout that item views are added to.
 */
public class MyScrollView extends ScrollView {
    private LinearLayout mContainer;

    public MyScrollView(Context context) {
        this(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Appends the view below the others without moving the scroll position.
     */
    public void addItemViewNoScroll(View view) {
        mContainer.addView(view);
    }
}
