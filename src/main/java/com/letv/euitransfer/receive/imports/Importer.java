package com.letv.euitransfer.receive.imports;

import android.content.Context;

import java.util.ArrayList;

/**
 * Base of the per-type importers that FileImporter runs one after another on its worker thread.
 * The order of calls is init, importFile, then onEnd after a successful import or onFailure.
 */
public abstract class Importer {

    /**
     * Receives the running count of restored items of one type, e.g. ("sms", "12").
     */
    public interface ProgressCallBack {
        void onProgressUpdate(String type, String count);
    }

    protected ProgressCallBack callBack;
    /**
     * Names of the apk files received in this transfer; only these are installed.
     */
    private ArrayList<String> apkNames = new ArrayList<String>();

    /**
     * @param params params[0] is the path of the received file to import
     */
    public abstract void init(Context cxt, String... params);

    public abstract boolean importFile();

    public abstract void onFailure();

    public abstract void onEnd();

    public void setCallBack(ProgressCallBack callBack) {
        this.callBack = callBack;
    }

    public void setApkNames(ArrayList<String> apkNames) {
        this.apkNames = apkNames;
    }

    protected boolean isContainApkFile(String fileName) {
        return apkNames != null && apkNames.contains(fileName);
    }
}
