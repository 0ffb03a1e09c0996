package com.letv.euitransfer.receive.util;

import android.os.Environment;

import com.letv.euitransfer.receive.Consts;

import java.io.File;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Deletes the contact, call log and sms files received into the private folder once they are
     * restored. Received apks live elsewhere (getApkStorePath) and are kept.
     */
    public static void clearPrivFile() {
        File[] files = new File(Utils.getPathByFileType(Consts.FILETYPE.CNT)).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile()) {
                LogUtils.i(TAG, " delete " + f.getName() + " : " + f.delete());
            }
        }
    }

    /**
     * The folder the received apks are stored in, e.g. /sdcard/EuiTransfer/apk; created when absent.
     */
    public static String getApkStorePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), Consts.PATH_NAME + "/"
                + Consts.FILETYPE.APK);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }
}
