package com.letv.euitransfer.flash.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;

import com.letv.euitransfer.receive.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes the messages to sms.vmsg in the cache folder. Despite the name the file holds the JSON
 * array that the receiver's SmsImporter reads: one object per message with the Constants.MSG_*
 * keys, read as a number.
 */
public class SMSHelper {
    private static final String TAG = "SMSHelper";
    private Context mContext;

    public SMSHelper(Context context) {
        mContext = context;
    }

    /**
     * Returns false when the messages cannot be read or the file cannot be written.
     */
    public boolean writeMsgOK() {
        Cursor cur = null;
        try {
            cur = mContext.getContentResolver().query(Telephony.Sms.CONTENT_URI,
                    new String[]{Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY,
                            Telephony.Sms.DATE, Telephony.Sms.TYPE, Telephony.Sms.READ}, null, null,
                    Telephony.Sms.DATE + " ASC");
            if (cur == null) {
                return false;
            }
            JSONArray array = new JSONArray();
            while (cur.moveToNext()) {
                JSONObject obj = new JSONObject();
                obj.put(Constants.MSG_ID, cur.getLong(0));
                obj.put(Constants.MSG_ADDRESS, cur.isNull(1) ? "" : cur.getString(1));
                obj.put(Constants.MSG_BODY, cur.isNull(2) ? "" : cur.getString(2));
                obj.put(Constants.MSG_DATE, cur.getLong(3));
                obj.put(Constants.MSG_TYPE, cur.getInt(4));
                obj.put(Constants.MSG_READ, cur.getInt(5));
                array.put(obj);
            }
            ContactHelper.writeCacheFile(Constants.MSG_NAME, array.toString());
            LogUtils.i(TAG, " messages written: " + array.length());
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, " writeMsgOK failed: " + e.getMessage());
            return false;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }
}
