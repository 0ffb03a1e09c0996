// Stand-in for the maker's LeUI shared widget library (com.letv.shared.widget), which is not served:
// the selection check box of the item rows, here a platform CheckBox with the two-argument setChecked.
package com.letv.shared.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class LeCheckBox extends CheckBox {

    public LeCheckBox(Context context) {
        super(context);
    }

    public LeCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the state; without animate the check mark jumps straight to the new state (a recycled
     * row must not replay the transition).
     */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
        if (!animate) {
            jumpDrawablesToCurrentState();
        }
    }
}
