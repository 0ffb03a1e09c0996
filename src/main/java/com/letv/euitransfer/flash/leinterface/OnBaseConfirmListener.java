package com.letv.euitransfer.flash.leinterface;

import android.view.View;

/**
 * Implemented by the activity that hosts a LeWaitingSheet; the sheet's button calls it.
 */
public interface OnBaseConfirmListener {
    void onConfirmClick(View v);
}
