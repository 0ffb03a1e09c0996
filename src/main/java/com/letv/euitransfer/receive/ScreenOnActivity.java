/*
 * Base for transfer screens: the flag holds while this window is shown, and subclasses finish
 * through backCancel or backOk.
 */
package com.letv.euitransfer.receive;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * ScreenOnActivity   keeps the screen on while a transfer screen is shown
 */
public class ScreenOnActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The result is set before finish so the starting activity receives it in onActivityResult.
     */
    protected void backCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void backOk() {
        setResult(RESULT_OK);
        finish();
    }
}
