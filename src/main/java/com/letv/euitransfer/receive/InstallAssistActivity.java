package com.letv.euitransfer.receive;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.receive.util.Utils;

/**
 * The install guide page opened from the hotspot screen's le_install_app link: how to get the app
 * onto the sending phone and start the transfer.
 */
public class InstallAssistActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.server_install_guide_title));
        int pad = Utils.dip2px(this, 16);
        TextView guide = new TextView(this);
        guide.setPadding(pad, pad, pad, pad);
        guide.setText(R.string.server_install_guide_text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(guide);
        setContentView(scroll);
    }
}
