package com.letv.euitransfer.receive.imports;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;

import com.letv.euitransfer.receive.Consts;
import com.letv.euitransfer.receive.data.FileHeader;
import com.letv.euitransfer.receive.util.LogUtils;
import com.letv.euitransfer.receive.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Restores the received files type by type on a worker thread and reports to the handler with the
 * Consts.RESTORE messages.
 */
public class FileImporter {
    private static final String TAG = "FileImporter";
    /**
     * How long to wait for the next package-added broadcast before the apk restore is aborted.
     */
    private static final long INSTALL_WAIT_MS = 60 * 1000;

    private Context mContext;
    private Handler mHandler;
    private ArrayList<String> apkNames = new ArrayList<String>();
    private boolean isApkAutoOn = false;
    private final Object installLock = new Object();
    private int installed = 0;

    public FileImporter(Context context, Handler handler) {
        mHandler = handler;
        // The importers run on the worker thread, but an activity must start others from its main
        // thread (Activity.startActivity walks its views), so AppInstaller's install screens are
        // started on the handler's thread.
        mContext = new ContextWrapper(context) {
            @Override
            public void startActivity(final Intent intent) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getBaseContext().startActivity(intent);
                    }
                });
            }
        };
    }

    public void setApkNames(ArrayList<String> apkNames) {
        this.apkNames = apkNames;
    }

    public void setApkAutoOn(boolean apkAutoOn) {
        isApkAutoOn = apkAutoOn;
    }

    public void startImports(final ArrayList<FileHeader> fileHeaders) {
        final ArrayList<FileHeader> fhs = new ArrayList<FileHeader>(fileHeaders);
        Collections.sort(fhs);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(Consts.RESTORE.MSG_RESTORE_START);
                for (FileHeader fh : fhs) {
                    importType(fh);
                }
                mHandler.sendEmptyMessage(Consts.RESTORE.MSG_RESTORE_FINISH);
            }
        }, TAG).start();
    }

    private void importType(FileHeader fh) {
        String type = fh.fileType;
        Importer importer = createImporter(type);
        if (importer == null) {
            LogUtils.i(TAG, " no importer for type : " + type);
            return;
        }
        // Only the default SMS app may write messages; without the role the sms restore is dropped.
        if (Consts.FILETYPE.SMS.equals(type) && !Utils.isDefaultSms(mContext)) {
            mHandler.sendEmptyMessage(Consts.RESTORE.MSG_SMS_ABORT);
            return;
        }
        mHandler.obtainMessage(Consts.RESTORE.MSG_ONETYPE_START, type).sendToTarget();
        importer.setApkNames(apkNames);
        importer.setCallBack(new Importer.ProgressCallBack() {
            @Override
            public void onProgressUpdate(String t, String count) {
                mHandler.obtainMessage(Consts.RESTORE.MSG_PROGRESS_UPDATE, t + "_" + count)
                        .sendToTarget();
                if (Utils.isTypeApk(t)) {
                    synchronized (installLock) {
                        installed = Integer.parseInt(count);
                        installLock.notifyAll();
                    }
                }
            }
        });
        // The received file lies in the type's folder under its own name (fileName may be its path).
        File file = new File(Utils.getPathByFileType(type), new File(fh.fileName).getName());
        importer.init(mContext, file.getPath());
        boolean ok = importer.importFile();
        // The installer only opens the install screens; the apks count as restored as the
        // package-added broadcasts come in. Without auto install they are left saved for the user.
        if (ok && Utils.isTypeApk(type) && isApkAutoOn) {
            ok = waitInstalls(apkNames.size());
        }
        if (ok) {
            importer.onEnd();
        } else {
            importer.onFailure();
            if (Utils.isTypeApk(type)) {
                mHandler.sendEmptyMessage(Consts.RESTORE.MSG_APK_ABORT);
            }
        }
        LogUtils.i(TAG, " type : " + type + " imported : " + ok);
        mHandler.obtainMessage(Consts.RESTORE.MSG_ONETYPE_END, ok ? 0 : 1, 0, type).sendToTarget();
    }

    private boolean waitInstalls(int expected) {
        synchronized (installLock) {
            long deadline = System.currentTimeMillis() + INSTALL_WAIT_MS;
            while (installed < expected) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    LogUtils.i(TAG, " install timeout , installed : " + installed);
                    return false;
                }
                int before = installed;
                try {
                    installLock.wait(left);
                } catch (InterruptedException e) {
                    return false;
                }
                if (installed != before) {
                    deadline = System.currentTimeMillis() + INSTALL_WAIT_MS;
                }
            }
            return true;
        }
    }

    private Importer createImporter(String type) {
        if (Consts.FILETYPE.CNT.equals(type)) {
            return new ContactImporter();
        } else if (Consts.FILETYPE.CLG.equals(type)) {
            return new CallLogImporter();
        } else if (Consts.FILETYPE.SMS.equals(type)) {
            return new SmsImporter();
        } else if (Consts.FILETYPE.APK.equals(type)) {
            return new AppInstaller();
        }
        return null;
    }
}
