package com.letv.euitransfer.flash.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.letv.euitransfer.flash.model.FileItem;
import com.letv.euitransfer.receive.util.Utils;

/**
 * Icons of the picker rows: the category icon as default, video frames, apk icons.
 */
public class IconHelper {

    /**
     * The category icon of the type: documents and archives (23, 24) show the file icon, apk files (25)
     * the apps icon.
     */
    public static Drawable getDefaultDrawable(Context context, int id) {
        String type = id == Constants.MY_DOCUMENT_ID || id == Constants.MY_ZIP_ID ? "file" : StringUtils.getTypeById(id);
        return context.getDrawable(Utils.getIconIdFromType(type));
    }

    /**
     * A small frame of the video at path, or null when none can be decoded.
     */
    public static Bitmap getVideoDrawable(Context context, String path) {
        Bitmap bm = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bm != null) {
            return bm;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The icon declared by the apk file, or the apps icon when the archive cannot be read.
     */
    public static Drawable getAppDrawable(Context context, FileItem item) {
        PackageManager pm = context.getPackageManager();
        String path = item.getFullPath();
        PackageInfo info = path == null ? null : pm.getPackageArchiveInfo(path, 0);
        if (info != null && info.applicationInfo != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // the archive is not installed, so its resources are read from the file itself
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            return appInfo.loadIcon(pm);
        }
        return getDefaultDrawable(context, Constants.MY_APK_ID);
    }

    /**
     * Documents (23) and archives (24) show the file icon; the path is not needed for it.
     */
    public static Drawable getFilesDrawable(Context context, int id, String path) {
        return getDefaultDrawable(context, id);
    }
}
