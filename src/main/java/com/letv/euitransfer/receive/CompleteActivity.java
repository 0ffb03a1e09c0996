/*
 * Builds the summary screen in code: a padded vertical layout holding two text lines. Each line
 * fills a formatted string resource with one intent extra.
 */
package com.letv.euitransfer.receive;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.receive.util.Utils;

/**
 * Receive summary: the time spent and the size received, given by ProgressActivity as the "time"
 * and "size" extras (already formatted).
 */
public class CompleteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp is converted to pixels for this screen's density and used as padding on all four
        // sides.
        int pad = Utils.dip2px(this, 16);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(line(getString(R.string.server_complete_time, getIntent().getStringExtra(Consts.SPEND_TIME))));
        layout.addView(line(getString(R.string.server_complete_size, getIntent().getStringExtra(Consts.RECEIVED_SIZE))));
        setContentView(layout);
    }

    /**
     * A plain TextView with the default style, one per summary line.
     */
    private TextView line(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        return tv;
    }
}
