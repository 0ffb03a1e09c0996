package com.letv.euitransfer.flash.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.letv.euitransfer.receive.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes the call log to call.txt in the cache folder, as the JSON array that the receiver's
 * CallLogImporter reads: one object per call with the Constants.CALL_* keys.
 */
public class CallHelper {
    private static final String TAG = "CallHelper";
    private Context mContext;

    public CallHelper(Context context) {
        mContext = context;
    }

    /**
     * Returns false when the call log cannot be read or the file cannot be written; an empty log
     * writes an empty array and counts as done.
     */
    public boolean writeCallInfos() {
        Cursor cur = null;
        try {
            cur = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
                            CallLog.Calls.DATE, CallLog.Calls.DURATION}, null, null, CallLog.Calls.DATE + " ASC");
            if (cur == null) {
                return false;
            }
            JSONArray array = new JSONArray();
            while (cur.moveToNext()) {
                JSONObject obj = new JSONObject();
                obj.put(Constants.CALL_ID, cur.getLong(0));
                obj.put(Constants.CALL_NUMBER, cur.isNull(1) ? "" : cur.getString(1));
                obj.put(Constants.CALL_TYPE, cur.getInt(2));
                obj.put(Constants.CALL_DATE, cur.getLong(3));
                obj.put(Constants.CALL_DURATION, cur.getLong(4));
                array.put(obj);
            }
            ContactHelper.writeCacheFile(Constants.CALL_NAME, array.toString());
            LogUtils.i(TAG, " calls written: " + array.length());
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, " writeCallInfos failed: " + e.getMessage());
            return false;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }
}
