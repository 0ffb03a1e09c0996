// Stand-in for the maker's LeUI shared widget library (com.letv.shared.widget), which is not served:
// the waiting spinner of the receiver screens, here a platform indeterminate ProgressBar that
// spins while shown.
package com.letv.shared.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LeLoadingView extends ProgressBar {

    public LeLoadingView(Context context) {
        this(context, null);
    }

    public LeLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public LeLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }

    /** Shows the view; an indeterminate ProgressBar animates while it is visible. */
    public void appearAnim() {
        setVisibility(VISIBLE);
    }

    /** Hides the view (which stops its animation), then runs onHidden when given. */
    public void disappearAnim(Runnable onHidden) {
        setVisibility(GONE);
        if (onHidden != null) {
            onHidden.run();
        }
    }
}
