/*
 * Base activity that keeps the window's action bar for subclasses and sends a tap on the home item
 * down the back-key path.
 */
package com.letv.euitransfer.receive;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * BaseActionBarActivity   keeps the platform action bar; its home/up button goes back
 */
public class BaseActionBarActivity extends Activity {
    protected ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActionBar returns null when the theme has no action bar, so subclasses must check
        // actionBar before using it.
        actionBar = getActionBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the item handled, so the superclass never sees it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
