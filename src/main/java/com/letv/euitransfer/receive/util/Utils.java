/*
 * Static helpers for the receiving side of a transfer. They build a hotspot name, password and
 * connection JSON and draw that JSON as a QR code into an ImageView. They parse the sender's JSON
 * manifest and per-file headers into ReceiveInfo, TypeInfo and FileHeader objects;
 * parseReceiveJson fills each TypeInfo's order, icon and label through the type lookup methods
 * further down. The rest formats progress, speed, percentages and elapsed or remaining time from
 * byte counts, maps types to permissions and storage folders, and checks platform capabilities.
 * The only shared state is the constant byte units KB, MB and GB.
 */
package com.letv.euitransfer.receive.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.letv.euitransfer.R;
import com.letv.euitransfer.receive.data.FileHeader;
import com.letv.euitransfer.receive.data.ReceiveInfo;
import com.letv.euitransfer.receive.data.TypeInfo;
import com.letv.shared.widget.LeTopSlideToastHelper;

import java.io.File;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static final String TAG = Utils.class.getSimpleName();

    /**
     * Multiplies by the screen density and adds 0.5 before the int cast, which rounds positive
     * results to the nearest pixel; for example, 200dp at density 3.0 gives 600.5, which becomes
     * 600.
     */
    public static int dip2px(Context context,float dpValue) {  
        float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }  
    /**
     * This inverts dip2px with the same +0.5 rounding; for example, 601px at density 3.0 gives
     * 200.83 plus 0.5, which becomes 200.
     */
    public static int px2dp(Context context,float pxValue) {  
        float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    } 
    
    /**
     * Returns true once the bitmap is set on iv. It returns false and leaves iv unchanged for null
     * or empty content, or when the writer throws WriterException.
     */
    public static boolean createQRImage(Activity context, ImageView iv, String content){
    	// The side length is computed from dp, so the code keeps the same physical size on screens
    	// of any density.
    	int QR_WIDTH = dip2px(context,200);
    	int QR_HEIGHT = dip2px(context,200);
        try  
        {  
            //判断URL合法性  
            if (content == null || "".equals(content) || content.length() < 1)  
            {  
                return false;  
            }  
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();  
            //图像数据转换，使用了矩阵转换  
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");  
            QRCodeWriter writer = new QRCodeWriter();   
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);  
            // The array is row-major with index y * QR_WIDTH + x, which matches the stride
            // QR_WIDTH passed to setPixels below.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];  
            //下面这里按照二维码的算法，逐个生成二维码的图片，  
            //两个for循环是图片横列扫描的结果  
            for (int y = 0; y < QR_HEIGHT; y++)  
            {  
                for (int x = 0; x < QR_WIDTH; x++)  
                {  
                    if (bitMatrix.get(x, y))  
                    {  
                        // Set modules become opaque black and clear ones opaque white; the ff
                        // alpha byte keeps the image from being transparent.
                        pixels[y * QR_WIDTH + x] = 0xff000000;  
                    }  
                    else  
                    {  
                        pixels[y * QR_WIDTH + x] = 0xffffffff;  
                    }  
                }  
            }  
            //生成二维码图片的格式，使用ARGB_8888  
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,  
                    Bitmap.Config.ARGB_8888);  
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);  
            //显示到我们的ImageView上面  
            iv.setImageBitmap(bitmap);
            
        } catch (WriterException e)  
        {  
            e.printStackTrace();  
            return false;
        }  
        return true;
    } 
    
    public static void toastLong(Context c,int labelId){
    	Toast.makeText(c, labelId, Toast.LENGTH_LONG).show();
    }
    public static void toastLong(Context c,String labelText){
    	Toast.makeText(c, labelText, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Shows the text for 2000 ms through the shared widget's toast helper instead of a system
     * Toast.
     */
    public static void showToast(Context c,String content){
    	LeTopSlideToastHelper.getToastHelper(c, 2000, content, null, null, null,null).show();
    }
    
    /**
     * Resolves the string resource first because the helper is given text, not a resource id.
     */
    public static void showToast(Context c,int content){
    	LeTopSlideToastHelper.getToastHelper(c, 2000, c.getString(content), null, null, null,null).show();
    }
    
    /**
     * Produces "eui", then six zero-padded digits, "-" and Build.DEVICE. Because nextInt(100000)
     * is at most 99999, the first digit is always 0; for example, 4321 gives "eui004321-" followed
     * by the device name.
     */
    public static String createApSsid() {
		StringBuilder apName = new StringBuilder();
		apName.append("eui");
		DecimalFormat df = new DecimalFormat("000000");
		int random = new Random().nextInt(100000);
		apName.append(df.format(random));
		apName.append("-").append(Build.DEVICE);
		return apName.toString();
	}
    
    public static String createApPassword() {
		DecimalFormat df = new DecimalFormat("00000000");
		// Draws 0..99999999 and pads it to eight digits, so 123 gives "00000123".
		int random = new SecureRandom().nextInt(100000000);
		return df.format(random);
	}
    
    /**
     * Puts the four values under the keys ssid, ip, port and pwd and returns the JSON text, or ""
     * if a put throws.
     */
    public static String createServerInfoJson(String ssid,String ip,String port,String pwd){
    	String msg = "";
    	JSONObject jsonObject = new JSONObject();
    	try {
    		jsonObject.put("ssid", ssid);
			jsonObject.put("ip",ip);
			jsonObject.put("port", port);
			jsonObject.put("pwd", pwd);
			msg = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return msg;
    }
    /**
     * Expects a "total" string and an "array" of objects that each have type, length and count.
     * Bad JSON, a missing array or any entry missing one of those three keys makes the whole
     * result null, so callers must check for null.
     */
    public static ReceiveInfo parseReceiveJson(String json){
    	ReceiveInfo receiveInfo = new ReceiveInfo();
    	try {
    		JSONObject jsonObject = new JSONObject(json);
    		// optString yields "" for a missing "total" rather than failing the parse.
    		receiveInfo.totalSize = jsonObject.optString("total");
			JSONArray jsonArray = jsonObject.getJSONArray("array");
			for(int i = 0;i<jsonArray.length();i++){
				JSONObject jsObj = jsonArray.getJSONObject(i);
				TypeInfo t = new TypeInfo();
				t.type = jsObj.getString("type");
				t.total_length = jsObj.getString("length");
				t.count = jsObj.getString("count");
				// Order, icon and label all come from the type string; an unknown type gets order
				// 9, the apps icon and the other-data label.
				t.order = getOrderByType(t.type);
				t.icon_res= getIconIdFromType(t.type);
				t.name_res = getStringIdFromType(t.type);
				// Entries with nothing to send are dropped; for example,
				// {"type":"sms","length":"0","count":"0"} is skipped. Non-numeric length or count
				// only skips that entry, not the whole parse.
				try{
					if(0 == Long.parseLong(t.total_length)){
						continue;
					}
					if(0 == Integer.parseInt(t.count)){
						continue;
					}
				}catch(NumberFormatException e){
					LogUtils.e(TAG, "parse file json error :"+e.getMessage());
					continue;
				}
				
				receiveInfo.typeInfos.add(t);
			}
			LogUtils.i(TAG, " receive files size  : " + receiveInfo.typeInfos.size());
			LogUtils.i(TAG, " receive files list information  : " + receiveInfo.typeInfos.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			receiveInfo = null;
		}
	
    	return receiveInfo;
	
    }
    
    /**
     * All three keys are required; bad JSON or any missing key returns null instead of a partly
     * filled header.
     */
    public static FileHeader parseFileHeader(String jsonst){
    	FileHeader header = new FileHeader();
    	try {
			JSONObject jsObj =  new JSONObject(jsonst);
			header.fileSize = jsObj.getString("filesize");
			header.fileName = jsObj.getString("filename");
			header.fileType = jsObj.getString("filetype");
		} catch (JSONException e) {
			e.printStackTrace();
			header = null;
		}
    	return header;
    }
    
    /**
     * Formats as "received unit/total unit" with one decimal. The unit is chosen from the total
     * alone, so both numbers share it; for example, pr 524288 and total 2097152 give
     * "0.5MB/2.0MB". An empty argument returns "", and non-numeric text throws
     * NumberFormatException.
     */
    public static String calcTypePrgrs(String pr, String total) {
		String prgrs = "";
		if(!(TextUtils.isEmpty(pr)||TextUtils.isEmpty(total))){
		 float total_size = Float.valueOf(total);
			float recvd_size = Float.valueOf(pr);
			DecimalFormat df = new DecimalFormat("0.0");
			StringBuilder sb = new StringBuilder();
			String unit = "";

			if (total_size < MB) {
				unit = "KB";
				total_size = bytesToKB(total_size);
				recvd_size = bytesToKB(recvd_size);
			} else if (total_size >= MB && total_size < GB) {
				unit = "MB";
				total_size = bytesToMB(total_size);
				recvd_size = bytesToMB(recvd_size);
			} else if (total_size >= GB) {
				unit = "GB";
				total_size = bytesToGB(total_size);
				recvd_size = bytesToGB(recvd_size);
			}

			prgrs = sb.append(df.format(recvd_size)).append(unit).append("/")
					.append(df.format(total_size)).append(unit)
					.toString();
		}
		return prgrs;
	}
    
    /**
     * Formats the time since start_millis through rec_time_spend_hms, which receives hours,
     * minutes and seconds as two-digit strings. RoundingMode.DOWN truncates; for example, 3725.4 s
     * gives h "01", m "02" (125.4/60) and s "05".
     */
    public static String calcSpendTime(Context context,long start_millis) {
		long ctm = System.currentTimeMillis();
		DecimalFormat df = new DecimalFormat("00");
		df.setRoundingMode(RoundingMode.DOWN);
		float seconds = (ctm - start_millis) / 1000f;
		String m = df.format((seconds % 3600f) / 60f);
		String s = df.format((seconds % 60));
		String h = df.format((seconds / 3600f));
		String format = context.getString(R.string.rec_time_spend_hms);
		String result = String.format(format, h, m, s);
		LogUtils.i(TAG, " spend time ___ millis :" + seconds + "___ h:" + h + "___ m:" + m +"___s:" + s);
		return result;

	}
    
    /**
     * Returns the ratio with two decimals, or "" for a zero total; for example, rec "1" and total
     * "3" give "33.33%".
     */
    public static String calcPercent(String total,String rec){
    	float t = Float.parseFloat(total);
    	float r = Float.parseFloat(rec);
    	String s = "";
    	
    	if(t == 0){
    		return "";
    	}
    	
    	float p = r/t;
    	DecimalFormat df = new DecimalFormat("0.00%");
    	s = df.format(p);
		return s;
    }
    
    /**
     * Returns the whole percent, truncated; for example, 999 of 1000 gives 99.9, which becomes 99.
     * A zero total returns 0, and nothing caps the result at 100.
     */
    public static int progress(String total_size,String total_received){
    	float t = Float.parseFloat(total_size);
    	float r = Float.parseFloat(total_received);
    	int i = 0;
    	
    	if(t == 0){
    		return i;
    	}
    	
    	float p = (r/t)*100;
    	i = (int) p;
		return i;
    }
    
    /**
     * Divides the bytes still to come by the average rate so far. For example, a total of 100 MB
     * with 25 MB received in 10 s gives 2.5 MB/s and 30 s left, shown through the same format as
     * calcSpendTime.
     */
    public static String remainTime(Context context,String total_size,String total_received,long start_millis){
    	DecimalFormat df = new DecimalFormat("00");
		df.setRoundingMode(RoundingMode.DOWN);
		float tr = Float.parseFloat(total_received);
		float ts = Float.parseFloat(total_size);
		float spendTime = (System.currentTimeMillis() - start_millis) / 1000f;
		// Nothing received yet gives no rate, so "" as calcPercent gives for a zero total.
		if (tr == 0) {
			return "";
		}
		float result = (ts - tr) / (tr / spendTime);
		String m = df.format((result % 3600f) / 60f);
		String s = df.format((result % 60));
		String h = df.format((result / 3600f));

		String format = context.getString(R.string.rec_time_spend_hms);
		return String.format(format, h, m, s);
	}
   
    /**
     * Computes the average rate in bytes per second since start_millis. Above 1 MB/s it shows MB
     * with one decimal, otherwise whole KB; for example, 3145728 bytes in 2000 ms is 1572864 B/s,
     * which shows as "1.5M/s".
     */
    public static String calcSpeed(String total_received,long start_millis) {
		String result = null;
		float tr = Float.parseFloat(total_received);
		float t = System.currentTimeMillis() - start_millis;

		// A zero start or zero elapsed time returns "" before the rate is used, so no division by
		// zero reaches the format.
		if ((start_millis == 0) || (t == 0)) {
			return "";
		}

		float f = tr / (t / 1000);
		if (f > MB) {
			DecimalFormat df = new DecimalFormat("0.0M/s");
			result = df.format(bytesToMB(f));
		} else {
			DecimalFormat df = new DecimalFormat("0K/s");
			result = df.format(bytesToKB(f));
		}

		return result;
	}
    
    /**
     * Formats x/total as a percentage with two decimals; for example, 1 and 4 give "25.00%".
     * Unlike calcPercent, this method does not check for a zero total.
     */
    public static String getPercent(long x, long total) {   
    	  
        String result = "";// 接受百分比的值    
        double x_double = x * 1.0;   
        double tempresult = x_double /total ;   
        //百分比格式，后面不足2位的用0补齐 0.00%    
        DecimalFormat df1 = new DecimalFormat("0.00%");      
        result = df1.format(tempresult);      
        return result;   
    }
    
    
    /**
     * Binary units that serve as the KB/MB/GB thresholds in calcTypePrgrs, totalMB and calcSpeed.
     * GB is 1073741824, which still fits in an int before it is widened to float.
     */
    static private final float MB = 1024 * 1024;
	static private final float KB = 1024;
	static private final float GB = 1024 * 1024 * 1024;

    /**
     * Divides by KB twice rather than by MB, which gives the same value; for example, 3145728
     * becomes 3.0.
     */
    public static float bytesToMB(float bytes){
		return bytes/KB/KB;
	}
	
	public static float bytesToKB(float bytes){
		return bytes/KB;
	}
	
    public static float bytesToGB(float bytes){
		return bytes/KB/KB/KB;
	}
	
    /**
     * Uses the same thresholds as calcTypePrgrs, applied to a single size; for example, "1536"
     * gives "1.5KB". Non-numeric text throws NumberFormatException.
     */
    public static String totalMB(String totalSize){
		float ts = Float.valueOf(totalSize);
	    
	    String unit = "";
	    
	    if(ts<MB){
	    	unit = "KB";
			ts = bytesToKB(ts);
	    }else if(ts>=MB&&ts<GB){
	    	unit = "MB";
			ts = bytesToMB(ts);
	    }else if(ts>=GB){
	    	unit = "GB";
	    	ts = bytesToGB(ts);
	    }
		DecimalFormat df = new DecimalFormat("0.0");
	    return df.format(ts)+unit;
	}
    
    /**
     * True when any entry is contact or calls, the two types whose write permissions isDeniedType
     * checks. A null receiveInfo throws rather than returning false.
     */
    public  static boolean isNeedCheckWritePermission(ReceiveInfo receiveInfo){
		
		ArrayList<TypeInfo> typeInfos = receiveInfo.typeInfos;
		if(typeInfos==null||typeInfos.isEmpty())
			return false;
		
		for(TypeInfo t:typeInfos){
			if(t.type.equals("contact")||t.type.equals("calls")){
				return true;
			}
		}
		return false;
	}
    
    /**
     * Only contact and calls map to a permission. Any other type returns false without asking
     * PermissionUtils.
     */
    public static boolean isDeniedType(Context context,String type){
    	String perm = "";
    	if(type.equals("contact")){
    		perm = android.Manifest.permission.WRITE_CONTACTS;
    	}else if(type.equals("calls")){
    		perm = android.Manifest.permission.WRITE_CALL_LOG;
    	}
    	
    	if( TextUtils.isEmpty(perm)){
    		return false;
    	}
    	return PermissionUtils.isDenied(context, perm);
    }
    
    /**
     * Any unknown type falls back to the same icon as apk.
     */
    public static int getIconIdFromType(String type){
		int resId;
		if(type.equals("contact")){
			resId = R.drawable.icon_contact;			
		}else if(type.equals("picture")){
			resId = R.drawable.icon_img;			
		}else if(type.equals("video")){
			resId = R.drawable.icon_video;			
		}else if(type.equals("calls")){
			resId = R.drawable.icon_calls;			
		}else if(type.equals("sms")){
			resId = R.drawable.icon_msg;			
		}else if(type.equals("music")){
			resId = R.drawable.icon_audio;			
		}else if(type.equals("apk")){
			resId = R.drawable.icon_apps;			
		}else if(type.equals("file")){
			resId = R.drawable.icon_file;
		}else {
			resId = R.drawable.icon_apps;
		}
		return resId;
	}
	
	/**
	 * Any unknown type falls back to the generic other-data label.
	 */
	public static int getStringIdFromType(String type){
		int resId;
		if(type.equals("contact")){
			resId = R.string.contacts_label;			
		}else if(type.equals("picture")){
			resId = R.string.img_label;			
		}else if(type.equals("video")){
			resId = R.string.video_label;			
		}else if(type.equals("calls")){
			resId = R.string.calls_label;			
		}else if(type.equals("sms")){
			resId = R.string.msg_label;			
		}else if(type.equals("music")){
			resId = R.string.audio_label;			
		}else if(type.equals("apk")){
			resId = R.string.apps_label;			
		}else if(type.equals("file")){
			resId = R.string.le_file_label;			
		}else {
			resId = R.string.le_other_data;
		}
		return resId;
	}
	
	/**
	 * True for any type outside the eight known ones that the lookups above map.
	 */
	public static boolean isPassFile(String type){
		return !(type.equals("contact")
				||type.equals("calls")
				||type.equals("sms")
				||type.equals("picture")
				||type.equals("music")
				||type.equals("video")
				||type.equals("apk")
				||type.equals("file"));
	}
	
	/**
	 * Gives the eight known types fixed ranks from 1 to 8 and everything else 9; parseReceiveJson
	 * stores this rank as TypeInfo.order.
	 */
	public static int getOrderByType(String type){
		int order;
		if(type.equals("contact")){
			order = 1;
		}else if(type.equals("calls")){
			order = 2;
		}else if(type.equals("sms")){
			order = 3;
		}else if(type.equals("picture")){
			order = 4;
		}else if(type.equals("music")){
			order = 5;
		}else if(type.equals("video")){
			order = 6;
		}else if(type.equals("apk")){
			order = 7;
		}else if(type.equals("file")){
			order = 8;
		}else {
			order = 9;
		}
		return order;
	}
	
	/**
	 * Returns the count of the first entry with this type, or 0 if none matches. Entries kept by
	 * parseReceiveJson have already passed Integer.parseInt on their count.
	 */
	public static int getCountByType(ReceiveInfo r, String type){
		for(TypeInfo t :r.typeInfos ){
			if(type.equals(t.type)){
				LogUtils.i(TAG, " getCountByType-->>"+t.count);
				return Integer.parseInt(t.count);
			}
		}
		return 0;
	}
	
	/**
	 * Returns the first header whose fileType equals type. A null or empty list, or no match,
	 * returns null.
	 */
	public static FileHeader getFileHeaderByType(ArrayList<FileHeader> fileHeaders,String type){
    	if(fileHeaders == null||fileHeaders.isEmpty()){
    		return null;
    	}
    	
    	for(int i = 0;i<fileHeaders.size();i++){
    		FileHeader fh = fileHeaders.get(i);
    		if(fh.fileType.equals(type)){
    			return fh;
    		}
    	}
    	return null;
    }
	
	/**
	 * Copies the list into a new array of the same size and order.
	 */
	public static String[] getStringArray(ArrayList<String> list){
		int length = list.size();
		String[] arr = new String[length];
		for (int i = 0;i<length;i++){
			arr[i] = list.get(i);
		}
		return arr;
	}
	
    /**
     * True only for contact, calls and sms.
     */
    public static boolean isNeedImport(String type){
    	return (type.equals("contact")
				||type.equals("calls")
				||type.equals("sms"));
    }
    
    /**
     * Reverses isDeniedType's mapping; any other permission returns "".
     */
    public static String getTypeByPermission(String permission){
    	String type = "";
    	if(permission.equals(android.Manifest.permission.WRITE_CALL_LOG)){
    		type = "calls";
    	}else if(permission.equals(android.Manifest.permission.WRITE_CONTACTS)){
    		type = "contact";
    	}
    	return type;
    }
    
    public static boolean isTypeApk(String type){
    	return type.equals("apk");
    }

	public static boolean containApkType(ArrayList<TypeInfo> typeInfos){
		for(TypeInfo t : typeInfos){
			if(isTypeApk(t.type)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares each entry's type with equals, so an entry with a null type throws.
	 */
	public static boolean containType(ArrayList<TypeInfo> typeInfos,String type){
		for(TypeInfo t : typeInfos){
			if(t.type.equals(type)){
				return true;
			}
		}
		return false;
	}


	/**
	 * True when this package is the default SMS app, and also when the platform reports no default
	 * package at all.
	 */
	public static boolean isDefaultSms(Context context){
		String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
		LogUtils.e(TAG,"packages:"+defaultSmsPackage);
		return defaultSmsPackage == null ? true : defaultSmsPackage.equals(context.getPackageName());
	}
	
	/**
	 * Picture, video, music and file types use the matching public external folders; every other
	 * type uses a hidden folder under the external storage root. The directory is created if it is
	 * missing.
	 */
	public static String getPathByFileType(String type) {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/.CacheOfEUI/LetvEuiTransfer";
		if (type.equals("picture")) {
			path = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES).getPath();
		}

		if (type.equals("video")) {
			path = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_MOVIES).getPath();
		}

		if (type.equals("music")) {
			path = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_MUSIC).getPath();
		}

		if (type.equals("file")){
			path =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath();
		}
		LogUtils.i(TAG, " path:" + path);
		File file = new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
		return path;
	}

	/**
	 * Before API 23 there is no runtime check, so the method returns true.
	 */
	public static boolean canWriteSettings(Context context){
		return isVersionM() ? Settings.System.canWrite(context) : true;
	}

	public static boolean isVersionM(){
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
	}

}
