package com.letv.euitransfer.flash.LeBSheet;

import android.content.Context;
import android.view.View;

import com.letv.euitransfer.R;
import com.letv.euitransfer.flash.leinterface.OnBaseConfirmListener;

/**
 * Shown while the data is still loading after send was pressed. Its button hands the click to the
 * hosting activity, which must implement OnBaseConfirmListener.
 */
public class LeWaitingSheet extends BaseSheet {

    public LeWaitingSheet(final Context context) {
        super(context);
        // only the button closes it, so the activity always learns of the cancel; the sheet has one
        // button, so the second has no text and no listener
        getmDialog().setCanceledOnTouchOutside(false);
        getmDialog().setCancelable(false);
        setStyle(5, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnBaseConfirmListener) context).onConfirmClick(v);
            }
        }, null, null, new String[]{context.getString(R.string.le_btn_concel), null}, null,
                context.getString(R.string.le_waiting_load_data), null,
                context.getResources().getColor(R.color.default_black), false);
    }
}
