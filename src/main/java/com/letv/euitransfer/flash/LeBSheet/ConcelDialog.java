/*
 * Sets up a sheet that shows a title, a description and commit and cancel labels. Back presses and
 * outside touches are switched off, and concelListener calls doClose.
 */
package com.letv.euitransfer.flash.LeBSheet;

import android.content.Context;
import android.view.View;

import com.letv.euitransfer.R;

public class ConcelDialog extends BaseSheet
{
    private View.OnClickListener concelListener = new View.OnClickListener()
    {
        @Override public void onClick(View v)
        {
            doClose();
        }
    };

    public ConcelDialog(Context context, View.OnClickListener listener)
    {
        super(context);
        initDialog(context, listener);
    }

    private void initDialog(Context mContext, View.OnClickListener listener)
    {
        getmDialog().setCanceledOnTouchOutside(false);
        getmDialog().setCancelable(false);
        // The caller's listener and concelListener are passed next to the commit and cancel
        // labels. BaseSheet decides how style 5 and the other arguments lay them out.
        setStyle(5, listener, concelListener, null,
                new String[] { mContext.getString(R.string.le_btn_commit), mContext.getString(R.string.le_btn_concel) },
                mContext.getString(R.string.le_concel_title), mContext.getString(R.string.le_concel_des),
                null, mContext.getResources().getColor(R.color.default_black),false);
    }

}
