/*
 * Restores call log entries from a JSON file: init stores the file path, and importFile reads the
 * whole file, turns each array element into ContentValues and inserts them one by one into the
 * call log provider, reporting a running count. Either end callback then deletes the file, so
 * importFile must finish before onEnd or onFailure runs.
 */
package com.letv.euitransfer.receive.imports;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;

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

/**
 * @Description:
 *        This class is responsible for import local call log 
 */
public class CallLogImporter extends Importer {
	private static final String TAG = "CallLogImporter";
    private static Uri calls_uri = CallLog.Calls.CONTENT_URI;
	private Context context;
	private String filePath;
	
	@Override
	public void init(Context cxt, String... params) {
		context = cxt;
		filePath = params[0];
		LogUtils.i(TAG, "-- call log init-->>");
	}

	@Override
	public boolean importFile() {
		LogUtils.i(TAG, "-- call log importFile-->>");
		try {
	        String json;
	        try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
	            json = SocketUtils.getInputStreamContent(fileInputStream);
	        }
	        
	        ContentResolver resolver = context.getContentResolver();
	        // A JSON error part way through still returns the rows parsed before it, so a partly
	        // valid file imports partly.
	        ArrayList<ContentValues> valuesList = getContentValues(json);
	        // An empty array, or an error on the first element, gives an empty list and a false
	        // result without inserting anything.
	        if(valuesList.isEmpty()){
	            return false;
	        }
	        for(int i = 0 ; i <valuesList.size() ; i++){
	            resolver.insert(calls_uri, valuesList.get(i));
	            if(callBack!=null){
					// Progress is 1-based: after the third insert the callback receives "3".
					callBack.onProgressUpdate("calls", String.valueOf(i+1));
				}
	        }
	        return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when opening or reading the file threw.
		return false;
	}

	@Override
	public void onFailure() {
		boolean del = new File(filePath).delete();
		LogUtils.i(TAG, " call log  restore onFailure , del:" + del);
	}

	@Override
	public void onEnd() {
		LogUtils.i(TAG, " call log  restore successful");
		File file = new File(filePath);
    	file.delete();
	}
	
	private static ArrayList<ContentValues> getContentValues(String json){
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        try { 
            // Expects a top-level array of objects that each carry type, number, date and
            // duration; a missing key throws and stops parsing at that element.
            JSONArray jsonArray = new JSONArray(json);  
            for (int i = 0; i < jsonArray.length(); i++) {
            	JSONObject jsObj = jsonArray.getJSONObject(i); 
            	ContentValues cvs = new ContentValues();
            	cvs.put(CallLog.Calls.TYPE, jsObj.getString("type"));
            	cvs.put(CallLog.Calls.NUMBER, jsObj.getString("number"));
            	cvs.put(CallLog.Calls.DATE, jsObj.getString("date"));
            	cvs.put(CallLog.Calls.DURATION, jsObj.getString("duration"));
            	contentValues.add(cvs);
            }
        } catch (JSONException e) {  
            e.printStackTrace();  
        }  
        return contentValues;
    }	
}
