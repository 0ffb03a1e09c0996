/*
 * Builds the home screen in code, with no layout resource: a vertical column of three buttons,
 * each starting one activity. The first opens the data selection for sending. The other two open
 * the receiving side, one over Wi-Fi and one over a hotspot.
 */
package com.letv.euitransfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.letv.euitransfer.flash.DataSelectActivity;
import com.letv.euitransfer.receive.BaseActionBarActivity;
import com.letv.euitransfer.receive.HotspotServerActivity;
import com.letv.euitransfer.receive.WifiServerActivity;

/**
 * MainActivity   home: send from this phone, or receive over Wi-Fi or over a hotspot
 */
public class MainActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        addEntry(root, R.string.main_send, DataSelectActivity.class);
        addEntry(root, R.string.main_receive, WifiServerActivity.class);
        addEntry(root, R.string.main_receive_hotspot, HotspotServerActivity.class);
        setContentView(root);
    }

    /**
     * Adds one button labelled with textId. target is final so the anonymous listener can use it.
     * Each click starts a new instance of that activity.
     */
    private void addEntry(LinearLayout root, int textId, final Class<?> target) {
        Button button = new Button(this);
        button.setText(textId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, target));
            }
        });
        root.addView(button);
    }
}
