/*
 * Scans the media store and the application's shared lists to find the files to send and measure
 * them, then builds the length-prefixed JSON texts sent over the transfer socket. Query helpers
 * turn a category ID into a content URI, a selection and columns, and cursor rows become FileItem
 * objects that fill lists held by TransferApplication. getCountJsonByData only reads those lists,
 * so the image folder list and the other file lists must be filled before it runs. Each outgoing
 * text is its body preceded by its character length as six hex digits, padded by format.
 */
package com.letv.euitransfer.flash.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.letv.euitransfer.TransferApplication;
import com.letv.euitransfer.flash.model.AppInfo;
import com.letv.euitransfer.flash.model.FileItem;
import com.letv.euitransfer.flash.model.HolderItem;
import com.letv.euitransfer.flash.model.ItemDataObj;
import com.letv.euitransfer.flash.model.SendItem;
import com.letv.euitransfer.receive.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilesHelper {
	public static String TAG = "FilesHelper" ;
	// Volumes
	public static final String VOLUMENAME = "external";
	/**
	 * These column aliases are plain static fields, so assigning one elsewhere would change every
	 * image query built from it.
	 */
	public static String BUCKET_ID = MediaStore.Images.ImageColumns.BUCKET_ID;
	public static String BUCKET_DISPLAY_NAME = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;
	public static String DATA =  MediaStore.MediaColumns.DATA;
	public static String MODIFIED_DATE = MediaStore.MediaColumns.DATE_MODIFIED;
	/**
	 * Used as a column name so the folder query returns each bucket's row count, which
	 * createFileItemObject reads back by this same text.
	 */
	public static String COUNT = "COUNT(*)";
	/**
	 * 根据传入id得到对应的媒体URI
	 * 
	 * @param id
	 * @return
	 */
	public static Uri getContentUriByID(int id) {
		// 1->通讯录 2>通话记录 3->短信 4->文件
		// 5->图片 6->音频 7->视频 8->应用
		Uri uri = null;
		// Any ID not listed, including contacts, calls and messages, gives null, so callers must
		// check before querying; video, documents, archives and APKs share the general files table
		// and are told apart only by buildSelectionByID.
		switch (id) {
		
			case Constants.MY_IMG_ID:
				uri = MediaStore.Images.Media.getContentUri(VOLUMENAME);
				break;
			case Constants.MY_AUDIO_ID:
				uri = MediaStore.Audio.Media.getContentUri(VOLUMENAME);
				break;
			case Constants.MY_VIDEO_ID:
				uri = MediaStore.Files.getContentUri(VOLUMENAME);
				break;
			case Constants.MY_DOCUMENT_ID:
			case Constants.MY_ZIP_ID:
			case Constants.MY_APK_ID:
				uri =  MediaStore.Files.getContentUri(VOLUMENAME);
				
				break;
		}

		return uri;
	}
	
	public static String buildSelectionByID(int id){
		String selection = null;
		
		switch (id) {
		
		case Constants.MY_APK_ID:
			
			selection = "_data  LIKE '%.apk' AND format != 12289";
			break;
		case Constants.MY_VIDEO_ID:
			selection = "mime_type LIKE 'video/%' AND format !=12289";
			break;
		case Constants.MY_DOCUMENT_ID:
			// Matches text MIME types, the listed Office and PDF MIME types, or a path ending in
			// one of the listed extensions; the OR terms are parenthesised so the AND clauses that
			// follow apply to all of them.
			selection = "(mime_type  LIKE 'text/%' OR "
			+ "mime_type=='application/msword' OR "
			+ "mime_type=='application/vnd.ms-excel' OR "
			+ "_data LIKE '%.pptx' OR "
			+ "_data LIKE '%.ppt' OR "
			+ "_data LIKE '%.xlsx' OR "
			+ "_data LIKE '%.docx' OR "
			+ "_data LIKE '%.dotx' OR "
			+ "_data LIKE '%.xltx' OR "
			+ "_data LIKE '%.potx' OR "
			+ "_data LIKE '%.ods' OR "
			+ "mime_type == 'application/pdf')" + " AND "
			+ "12980 != 12289";
			// Drops any path containing '/.', such as '/sdcard/.cache/a.txt', so hidden files and
			// files in hidden folders are not counted.
			selection += " AND _data NOT LIKE '%/.%'";
			
			break;
		case Constants.MY_ZIP_ID:
			selection = "(mime_type == 'application/zip' OR _data  LIKE '%.rar') AND " + 
			"12980 != 12289";
			break;	
		}
		// Null for images, audio and any other ID, which makes a query return every row of its
		// table.
		return selection;
	}

	/**
	 * 根据传入的id得到对应的FileItem链表
	 * 
	 * @param id
	 * @return
	 */
	public static List<FileItem> getFileItemListByID(int id) {
		List<FileItem> fileItems = null;
		
		// IDs without a case, such as contacts, give null.
		switch (id) {
		
		
			case Constants.MY_AUDIO_ID:
				fileItems = TransferApplication.getInstance().getAudioLists();
				break;
			case Constants.MY_VIDEO_ID:
				fileItems = TransferApplication.getInstance().getVideoLists();
				break;
			
			case Constants.MY_DOCUMENT_ID:
				fileItems = TransferApplication.getInstance().getDocumentLists();
				break;
			case Constants.MY_ZIP_ID:
				fileItems = TransferApplication.getInstance().getZipLists();
				break;
			case Constants.MY_APK_ID:
				fileItems = TransferApplication.getInstance().getApkLists();
				break;
			case Constants.MY_IMG_ID:
				fileItems = TransferApplication.getInstance().getImgLists();
				break;
		}
		return fileItems;
	}

	public static long getImgCount(Context context,int id){
		// Outside select-all mode, this returns a plain row count of the images table and leaves
		// the folder list untouched.
		if(!TransferApplication.getInstance().getSelectAll()){
			return  getFileDataCount(context, id);
		}
		long total_count = 0;
		Uri uri = FilesHelper.getContentUriByID(id);
		if(uri != null){
			// 通过 selection 拼出 group by bucket_id，按文件夹统计
			Cursor cur = context.getContentResolver().query(uri,FilesHelper.buildSelectColumns(Constants.MY_IMG_ID), " 1" +
			")" + " group by bucket_id ," +
			"(2" , null, null);
			if(cur != null){
				List<FileItem> myImgsList = getFileItemListByID(id);
				if(myImgsList != null){
					myImgsList.clear();
				}
				FileItem obj = null;
				while (cur.moveToNext()) { // 查找所有数据
					obj = createFileItemObject(cur);
					if (obj != null) {
						// Adds each folder's COUNT(*), which createFileItemObject passes in the
						// slot where createFileItem(String) passes byte size, so the total is a
						// number of images: folders of 12 and 30 images give 42.
						total_count += obj.getMSize();
						if(myImgsList != null){
							myImgsList.add(obj);
						}
					}
				}
				cur.close();
			}
		}
		return total_count;
	}

	public static long getFileDataCount(Context context,int id){
		Uri uri = FilesHelper.getContentUriByID(id);
		int count = 0;
		if(uri != null){
			// Only the row count is used, although a null projection asks for every column.
			Cursor cur = context.getContentResolver().query(uri,null, buildSelectionByID(id), null, null);
			if(cur != null){
				count = cur.getCount();
				cur.close();
			}
		}

		return count;
	}

	private static FileItem createFIO(int id,Cursor cursor){
		FileItem obj = null;
		// Image cursors from getImgCount hold one row per folder, so they need the folder parser;
		// other categories hold one row per file.
		if(id == Constants.MY_IMG_ID){
			obj = createFileItemObject(cursor);
		}else{
			obj = createFileItem(cursor);
		}
		return obj;
	}

	public static String getCountJsonByData(Context mContext,Handler myHandler){
		TransferApplication app = (TransferApplication) mContext.getApplicationContext();
		HashMap<Integer,Long> myDataMap = new HashMap<Integer, Long>();
		try {
			JSONObject json = new JSONObject();
			String returndata;
			long total_size = 0;
			JSONArray fileArray = new JSONArray();
			// Only contacts, calls and messages in the restore list add entries here; other IDs
			// leave dataObj null and are skipped, since their sizes come from the media lists
			// below.
			ArrayList<SendItem> myList = app.restoreList;
			for(int i= 0;i < myList.size();i++){
				SendItem si = myList.get(i);
				JSONObject contact_object = new JSONObject();
				ItemDataObj dataObj = null;
				switch (si.id){
					case Constants.MY_CONTACT_ID:
						// The length is the size of the exported cache file, while the count comes
						// from the SendItem.
						dataObj = getItemData(Constants.CACHE_FILEPATH + "/" + Constants.VCF_NAME, "contact", Long.valueOf(si.count));
						break;
					case Constants.MY_CALLS_ID:
						dataObj = getItemData(Constants.CACHE_FILEPATH + "/" + Constants.CALL_NAME, "calls", Long.valueOf(si.count));
						break;
					case Constants.MY_MSG_ID:
						dataObj = getItemData(Constants.CACHE_FILEPATH + "/" + Constants.MSG_NAME, "sms", Long.valueOf(si.count));
						break;
				}
				if(dataObj != null){
					contact_object.put("type", dataObj.my_type);
					contact_object.put("length", dataObj.my_length);
					contact_object.put("count", dataObj.my_count);
					fileArray.put(contact_object);
					myDataMap.put(si.id,dataObj.my_length);
					total_size += dataObj.my_length;
				}
			}
			//文档
			JSONObject file_obj = new JSONObject();
			ItemDataObj list_data = null;
			long file_length = 0;
			long file_count = 0;

			// Each of the three file lists is measured in its own try, so a failure in one, such
			// as a null list, loses only that list and not the whole reply.
			try {
				list_data = getItemDataByList(TransferApplication.getInstance().getDocumentLists(), "file");
				if(list_data != null){
					// A list whose total size is zero adds neither length nor count, so empty
					// files alone never produce a 'file' entry.
					if(list_data.my_length > 0){
						file_length = list_data.my_length ;
						file_count += list_data.my_count ;
					}
				}
			}catch (Exception e){
				LogUtils.i(TAG, e.getMessage());
			}

			try {
				list_data = getItemDataByList(TransferApplication.getInstance().getZipLists(), "file");
				if(list_data != null){
					if(list_data.my_length > 0){
						file_length += list_data.my_length ;
						file_count += list_data.my_count ;
					}
				}
			}catch (Exception e){
				LogUtils.i(TAG, e.getMessage());
			}

			try {
				list_data = getItemDataByList(TransferApplication.getInstance().getApkLists(), "file");
				if(list_data != null){
					if(list_data.my_length > 0){
						file_length += list_data.my_length ;
						file_count += list_data.my_count ;
					}
				}
			}catch (Exception e){
				LogUtils.i(TAG, e.getMessage());
			}
			// Documents, archives and APKs are sent as one 'file' entry keyed by MY_FILE_ID, and
			// with no such files the entry is left out.
			if(file_count > 0){
				file_obj.put("type", "file");
				file_obj.put("length", file_length);
				file_obj.put("count", file_count);
				fileArray.put(file_obj);
				myDataMap.put(Constants.MY_FILE_ID,file_length );
				total_size += file_length;
			}

			 //图片
			 ItemDataObj dataObj = getImagesItemData(mContext);
			 JSONObject img_obj = new JSONObject();
			 img_obj.put("type", dataObj.my_type);
			 img_obj.put("length",dataObj.my_length);
			 img_obj.put("count", dataObj.my_count);
			 fileArray.put(img_obj);
			 myDataMap.put(Constants.MY_IMG_ID, dataObj.my_length);
			 total_size += dataObj.my_length;

			 //视频
			 JSONObject video_Obj = new JSONObject();
			 ItemDataObj video_data_obj = getItemDataByList(TransferApplication.getInstance().getVideoLists(),"video");
			 video_Obj.put("type", video_data_obj.my_type);
			 video_Obj.put("length",video_data_obj.my_length);
			 video_Obj.put("count", video_data_obj.my_count);
			 fileArray.put(video_Obj);
			 myDataMap.put(Constants.MY_VIDEO_ID, video_data_obj.my_length);
			 total_size += video_data_obj.my_length;
			 //音乐
			 JSONObject audio_obj = new JSONObject();
			 ItemDataObj audio_data_obj = getItemDataByList(TransferApplication.getInstance().getAudioLists(), "music");
			 audio_obj.put("type", audio_data_obj.my_type);
			 audio_obj.put("length",audio_data_obj.my_length);
			 audio_obj.put("count",audio_data_obj.my_count);
			 fileArray.put(audio_obj);
			 myDataMap.put(Constants.MY_AUDIO_ID, audio_data_obj.my_length);
			 total_size += audio_data_obj.my_length;
			 
			//应用程序
			 JSONObject app_obj = new JSONObject();
			 ItemDataObj apps_obj = getItemAppsData(mContext);
			 app_obj.put("type", apps_obj.my_type);
			 app_obj.put("length", apps_obj.my_length);
			 app_obj.put("count",apps_obj.my_count);
			 fileArray.put(app_obj);
			 myDataMap.put(Constants.MY_APPS_ID, apps_obj.my_length);
			 total_size += apps_obj.my_length;
			 // The handler receives the map of category ID to byte length before the reply text is
			 // built.
			 myHandler.obtainMessage(Constants.SOCKET_LOADDATA_OVER,myDataMap).sendToTarget();
			LogUtils.i(TAG, " total length :" + total_size);
			json.put("total",total_size);

			
			 app.setTotalSize(total_size);
			 json.put("array", fileArray);
			 returndata = json.toString();
			 // The prefix is the body's character count in hex, padded to six digits: a
			 // 300-character body gives '12c', sent as '00012c' followed by the body. A body over
			 // 0xFFFFFF characters makes format throw, and the method returns null.
			 String result_length = Integer.toHexString(returndata.length());
			StringBuffer result = new StringBuffer();
			result.append(format("000000", result_length));
			result.append(returndata);
			return result.toString();
		} catch (Exception e) {
			LogUtils.e(TAG, " getCountJsonByData exception : " + e.getMessage());
			e.printStackTrace();
			return null;
		}

		
	}
	
	/**
	 * A null list makes getFilesLength throw, which the callers above catch.
	 */
	public static ItemDataObj getItemDataByList(List<FileItem> item,String type){
		ItemDataObj data = new ItemDataObj();
		data.my_type = type;
		data.my_length = getFilesLength(item);
		data.my_count = item.size();
		return data;
	}
	
	public static ItemDataObj getItemData(String path,String type,HolderItem item){
		// The path is joined by plain concatenation, so it must start with a slash; File.length
		// gives 0 when the file is missing.
		path = Environment.getExternalStorageDirectory() + path ;
		Log.e("transferdbg" , "path:" + path);
		ItemDataObj data = new ItemDataObj();
		data.my_type = type;
		data.my_length = new File(path).length();
		data.my_count = item.item_total;
		return data;
	}


	public static ItemDataObj getItemData(String path,String type,long total_count){
		path = Environment.getExternalStorageDirectory() + path ;
		Log.e("transferdbg" , "path:" + path);
		ItemDataObj data = new ItemDataObj();
		data.my_type = type;
		data.my_length = new File(path).length();
		data.my_count = total_count;
		return data;
	}
	
	public static ItemDataObj getItemAppsData(Context mContext){
		ItemDataObj data = new ItemDataObj();
		TransferApplication app = (TransferApplication) mContext.getApplicationContext();
		List<AppInfo> appsLists = app.getAppsLists();
		List<FileItem> filesLists = app.getAllAppsLists();
		long totalSize = 0;
		// The application's full app list is rebuilt from scratch on each call, so entries from an
		// earlier call never remain.
		filesLists.clear();
		for (AppInfo myObj : appsLists) {
			// Each entry is the package's source file, measured by its length on disk and renamed
			// to the app's label plus '.apk', so a label Notes gives 'Notes.apk'.
			FileItem fileObj = createFileItem(myObj.sourceDir);
			fileObj.setmName(myObj.loadLabel(mContext.getPackageManager()) + ".apk");
			if (fileObj != null) {
				filesLists.add(fileObj);
				totalSize += fileObj.getMSize();
			}

		}
		data.my_type = "apk";
		data.my_count = filesLists.size();
		data.my_length = totalSize;
		return data;
	}

	public static ItemDataObj getImagesItemData(Context mContext) {
		ItemDataObj data = new ItemDataObj();
		data.my_type = "picture";
		long totalSize = 0;
		TransferApplication app = (TransferApplication) mContext
				.getApplicationContext();
		// Expects the folder list that getImgCount builds in select-all mode; each folder carries
		// the bucket ID used to list its images.
		List<FileItem> myImgsList = app.getImgLists();
		List<FileItem> filesLists = app.getAllImagLists();
		filesLists.clear();

		for (FileItem myObj : myImgsList) {
			try {
				Cursor cursor = getImgsById(mContext, myObj.getBucketId());
				while (cursor.moveToNext()) {

					String path = cursor.getString(0);
					FileItem fileObj = createFileItem(path);

					if (fileObj != null) {
						totalSize += fileObj.getMSize();
						filesLists.add(fileObj);
					}

				}
				cursor.close();

			} catch (Exception e) {
				// A folder whose query fails or returns null is skipped, and the remaining folders
				// are still counted.
				continue;
			}
		}
		data.my_count = filesLists.size();
		data.my_length = totalSize;
		return data;
	}
	
	public static String getFileJsonData(FileItem obj,String type){
		String str = null;
		if(obj != null){
			try {
						JSONObject json = new JSONObject();
						// APKs send the label-based name set in getItemAppsData, while other types
						// send the full path.
						if(type.equals("apk")){
							json.put("filename", obj.getmName());
						}else{
							json.put("filename", obj.getFullPath());
						}
						
						json.put("filesize", obj.getMSize());
						json.put("filetype", type);
						
						String body = json.toString();
						String result_length = Integer.toHexString(body.length());
						StringBuffer result = new StringBuffer();
						result.append(format("000000", result_length));
						result.append(body);
						Log.e("transferdbg" , result.toString());
						str = result.toString() ;
			} catch (Exception e) {
			}

		}
		// Null when obj is null or building the JSON fails.
		return str;
	}

	public static String getSendMsg(String msg){
		if(msg == null)
			return null ;
		// Uses the same six-hex-digit prefix as the JSON replies, counted in chars rather than
		// encoded bytes.
		String result_length = Integer.toHexString(msg.length());
		StringBuffer result = new StringBuffer();
		result.append(format("000000", result_length));
		result.append(msg);
		return result.toString() ;
	}

	public static long getFilesLength(List<FileItem> list) {
		long total = 0;
		for (FileItem myObj : list) {
			total += myObj.getMSize();
		}
		return total;
	}

	/**
	 * Left-pads string with leading characters of placeHolder up to its length: '000000' and 'ff'
	 * keep '0000' and return '0000ff'. A string longer than the placeholder gives a negative end
	 * index, and substring throws.
	 */
	public static String format( String placeHolder,String string){
	int len = string.length() ;
	int ph = placeHolder.length();

	StringBuffer buffer = new StringBuffer();
	buffer.append(placeHolder.substring(0,ph -
	len));
	buffer.append(string);
	return buffer.toString();

	}

	/**
	 * @param category 按文件夹组织的媒体(本地图库应用中)
	 */
	public static String[] buildSelectColumns(int category) {
		// Only images have a column set; any other category returns null, which a query treats as
		// all columns.
		String[] selectColumns = null;
		switch (category) {
		case Constants.MY_IMG_ID:
			selectColumns = new String[] { COUNT,BUCKET_ID, BUCKET_DISPLAY_NAME,
					DATA, MODIFIED_DATE };
			break;
		}
		return selectColumns;
	}
	
	/**
	 * Same columns as buildSelectColumns, keyed by the type name 'picture'; a null argument makes
	 * the string switch throw NullPointerException.
	 */
	public static String[] buildSelectCols(String mime) {
		String[] selectColumns = null;
		switch (mime) {
		case  "picture":
			selectColumns = new String[] { COUNT,BUCKET_ID, BUCKET_DISPLAY_NAME,
					DATA, MODIFIED_DATE };
			break;
		}
		return selectColumns;
	}

	public static String buildOrderByCategory(int category) {
		// Ordering is defined only for images; other categories return null and leave the order to
		// the provider.
		String orderBy = null;
		switch (category) {
		case Constants.MY_IMG_ID:
			orderBy = BUCKET_ID;
			break;
		}
		return orderBy;
	}

	public static Cursor getImgsById(Context mContext, long bucketId) {
		// Projects only the path column, which getImagesItemData reads as column 0.
		Cursor cursor = mContext.getContentResolver().query(
				getContentUriByID(Constants.MY_IMG_ID), new String[]{DATA},
				buildSelectionImages(bucketId), null, null);
		return cursor;
	}

	// 根据bucketId查询文件夹，建立选择情况（有条件的查询）语句
	public static String buildSelectionImages(long bucketId) {
		// Builds a bare equality such as 'bucket_id==123'; the ID is numeric, so no quoting is
		// needed.
		String selection = FilesHelper.BUCKET_ID + "==" + Long.toString(bucketId);
		return selection;
	}

	// 建立查询结果的排序顺序
	public static String buildSortOrderImageDir() {
		String orderBy = FilesHelper.BUCKET_DISPLAY_NAME + " asc";
		return orderBy;
	}

	/**
	 * 根据传入的Cursor创建FileItem对象， 该Cursor指向的是以文件夹作为单位的数据表（本地图库应用）
	 * 
	 * @param cursor
	 * @return
	 */
	public static FileItem createFileItemObject(Cursor cursor) {
		// Expects a row from the grouped folder query, where DATA is one image path in that folder
		// and its parent becomes the folder path; any missing column or read error gives null,
		// which callers skip.
		FileItem obj = null;
		try {
			long count = cursor.getLong(cursor
					.getColumnIndexOrThrow(FilesHelper.COUNT));
			String imgDir = cursor
					.getString(cursor
							.getColumnIndexOrThrow(FilesHelper.BUCKET_DISPLAY_NAME));
			long bucketId = cursor.getLong(cursor
					.getColumnIndexOrThrow(FilesHelper.BUCKET_ID));
			String data = cursor.getString(cursor
					.getColumnIndexOrThrow(FilesHelper.DATA));
			String dir = getFileParent(data);
			obj = new FileItem(0, imgDir, data, dir, count);
			obj.setBucketId(bucketId);
		} catch (Exception e) {
			return null;
		}
		return obj;

	}

	/**
	 * 根据传入的Cursor创建FileItem对象， 该Cursor指向的是以文件作为单位的数据表
	 * 
	 * @param cursor
	 * @return
	 */
	public static  FileItem createFileItem(Cursor cursor) {
		FileItem obj = null;
		try {
						long id = cursor.getLong(cursor
								.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
						long modifiedDate = cursor.getLong(cursor
								.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED));
						String data = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
						String fileName = getFileName(data);
						String parent = getFileParent(data);
						File file = new File(data);
						// Rows whose path no longer names an existing regular file are dropped, so
						// stale media store entries are not sent.
						if(!file.isFile()){ //judge whether the file is exist
							return null ;
						}
						// Size is read from the file system, not from the media store.
						long size = new File(data).length();
						obj = new FileItem(0, fileName, parent, data, size, id,
								modifiedDate);
			
		} catch (Exception e) {
			return null;
		}
		return obj;
	}

	/**
	 * Does not check that the file exists: a missing path yields size 0 from File.length, and the
	 * parent is always null.
	 */
	public static FileItem createFileItem(String file_path) {
		FileItem obj = null;

		try {
			String fileName = null;
			long size = 0;
			File file = new File(file_path);

			file_path = file.getPath();

			fileName = getFileName(file_path);

			size = file.length();
			obj = new FileItem(0, fileName, null, file_path, size);
		} catch (Exception e) {
			return null;
		}
		return obj;
	}

	public static String getFileParent(String path) {
		// '/sdcard/DCIM/a.jpg' gives '/sdcard/DCIM', while a root file such as '/a.jpg' gives the
		// empty string, as does a path with no separator.
		int lastIndexOf = path.lastIndexOf(File.separator);
		if (lastIndexOf != -1) {
			return path.substring(0, lastIndexOf);
		}
		return "";

	}

	public static String getFileName(String path) {
		// '/sdcard/DCIM/a.jpg' gives 'a.jpg'; a path with no separator gives the empty string
		// rather than the path itself.
		int lastIndexOf = path.lastIndexOf(File.separator);
		if (lastIndexOf != -1) {
			return path.substring(lastIndexOf + 1);
		}
		return "";

	}

	public static long getImagesCount(List<FileItem> imgsList) {
		// Sums sizes like getFilesLength but catches errors, so a null list or element returns the
		// partial total instead of throwing.
		long len = 0;
		try {
			for (FileItem imgItem : imgsList) {
				len += imgItem.getMSize();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return len;
	}

}
