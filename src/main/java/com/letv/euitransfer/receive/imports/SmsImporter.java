/*
 * Restores text messages from a JSON file whose path init stores: importFile reads the file,
 * parses it into ContentValues, and inserts each message into the inbox or sent provider chosen by
 * its type, reporting a running count. onEnd deletes the file afterwards, while onFailure leaves
 * it in place.
 */
package com.letv.euitransfer.receive.imports;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;

import com.letv.euitransfer.receive.util.LogUtils;
import com.letv.euitransfer.receive.util.SocketUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsImporter extends Importer {
	private static final String TAG = "SmsImporter";

	private static final String COLUMN_NAME_DATE = "date";
	private static final String COLUMN_NAME_READ = "read";
	private static final String COLUMN_NAME_TYPE = "type";
	private static final String COLUMN_NAME_BODY = "body";
	private static final String COLUMN_NAME_ADDRESS = "address";
	private static final String COLUMN_NAME_ID = "_id";

	private static final Uri inbox_uri = Uri.parse("content://sms/inbox");
	private static final Uri sent_uri = Uri.parse("content://sms/sent");
	
	private static final Uri[] SMSURIARRAY = {
			Telephony.Sms.Inbox.CONTENT_URI,
			Telephony.Sms.Sent.CONTENT_URI,
	};
	/**
	 * Type codes from the file that pick the target table; messages with any other value are not
	 * inserted.
	 */
	private static final int MESSAGE_TYPE_INBOX = 1;
	private static final int MESSAGE_TYPE_SENT = 2;
	
	private Context context;
	private String filePath;

	public void init(Context cxt, String... params) {
		context = cxt;
		filePath = params[0];
	}

	public boolean importFile() {
		LogUtils.i(TAG, "-- sms  importFile-- this maybe spend long time -->>");
		try {
			String json;
			try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
				json = SocketUtils.getInputStreamContent(fileInputStream);
			}

			ContentResolver resolver = context.getContentResolver();
			ArrayList<ContentValues> valuesList = getContentValues(json);
			// getContentValues returns null on any JSON error, so one bad element drops the whole
			// batch instead of importing the elements before it.
			if (valuesList == null || valuesList.isEmpty()) {
				return false;
			}
			for (int i = 0; i < valuesList.size(); i++) {
				ContentValues cv = valuesList.get(i);
				// type was stored as a string; getAsInteger parses it, so "1" becomes 1 and goes
				// to the inbox, while "2" goes to sent.
				if (cv.getAsInteger(COLUMN_NAME_TYPE).equals(MESSAGE_TYPE_INBOX)) {
					resolver.insert(inbox_uri, cv);
				} else if (cv.getAsInteger(COLUMN_NAME_TYPE).equals(MESSAGE_TYPE_SENT)) {
					resolver.insert(sent_uri, cv);
				}
				// The count advances even for messages of another type that were not inserted.
				if (callBack != null) {
					callBack.onProgressUpdate("sms", String.valueOf(i + 1));
				}
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private ArrayList<ContentValues> getContentValues(String json) {
		ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsObj = jsonArray.getJSONObject(i);
				ContentValues cv = new ContentValues();
				// read is copied as an int and the other fields as strings; each object must carry
				// read, type, date, address and body or parsing fails.
				cv.put(COLUMN_NAME_READ, jsObj.getInt(COLUMN_NAME_READ));
				cv.put(COLUMN_NAME_TYPE, jsObj.getString(COLUMN_NAME_TYPE));
				cv.put(COLUMN_NAME_DATE, jsObj.getString(COLUMN_NAME_DATE));
				cv.put(COLUMN_NAME_ADDRESS, jsObj.getString(COLUMN_NAME_ADDRESS));
				cv.put(COLUMN_NAME_BODY, jsObj.getString(COLUMN_NAME_BODY));
				contentValuesList.add(cv);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			contentValuesList = null;
		}
		return contentValuesList;
	}

	public void onFailure() {
		LogUtils.i(TAG, " sms import on Failure ");
	}

	/**
	 * Only the successful path removes the source file.
	 */
	public void onEnd() {
		LogUtils.i(TAG, " sms import on end ");
		File file = new File(filePath);
		file.delete();
	}
}
