/*
 * Holds, for the life of the process, what the sender has chosen and the flags that the send and
 * receive screens share. onCreate stores the instance in a static field, so getInstance returns
 * null until the application has been created. The category selection travels both ways:
 * setCategoryDataList turns HolderItems into SendItems in restoreList, and convertToHolderItems
 * turns restoreList back into HolderItems, both under the lock of restoreList. The per-type file
 * lists are created once and handed out by reference, so callers change them in place rather than
 * replace them.
 */
package com.letv.euitransfer;

import android.app.Application;
import android.content.Context;

import com.letv.euitransfer.flash.cache.ThumbnailCache;
import com.letv.euitransfer.flash.model.AppInfo;
import com.letv.euitransfer.flash.model.FileItem;
import com.letv.euitransfer.flash.model.HolderItem;
import com.letv.euitransfer.flash.model.NetModel;
import com.letv.euitransfer.flash.model.SendItem;
import com.letv.euitransfer.flash.utils.StringUtils;
import com.letv.euitransfer.flash.utils.WifiAdmin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: holds what the sender selected and the flags both sides share.
 * The lists are filled and read from loader threads as well as the UI thread, so they are thread-safe.
 */
public class TransferApplication extends Application {

    /**
     * Set in onCreate, and static so code without a Context can reach the application.
     */
    private static TransferApplication instance;
    /**
     * Created lazily in getThumbnailCache under the class lock, then shared by every caller.
     */
    private static ThumbnailCache thumbnailCache;

    /** The chosen contacts/calls/sms categories as the transfer reads them (id and count). */
    public ArrayList<SendItem> restoreList = new ArrayList<SendItem>();

    /**
     * Copy-on-write lists let loader threads add while the UI thread iterates without a
     * ConcurrentModificationException; each iterator walks a snapshot taken when it was created.
     */
    private final List<Integer> loadCompletedList = new CopyOnWriteArrayList<Integer>();
    /**
     * Not final, because setCategoryDataList replaces it with the list it is given.
     */
    private List<HolderItem> categoryDataList = new CopyOnWriteArrayList<HolderItem>();
    private final List<FileItem> imgLists = new CopyOnWriteArrayList<FileItem>();
    private final List<FileItem> allImagLists = new CopyOnWriteArrayList<FileItem>();
    private final List<FileItem> audioLists = new CopyOnWriteArrayList<FileItem>();
    private final List<FileItem> videoLists = new CopyOnWriteArrayList<FileItem>();
    private final List<FileItem> documentLists = new CopyOnWriteArrayList<FileItem>();
    private final List<FileItem> zipLists = new CopyOnWriteArrayList<FileItem>();
    private final List<FileItem> apkLists = new CopyOnWriteArrayList<FileItem>();
    private final List<AppInfo> appsLists = new CopyOnWriteArrayList<AppInfo>();
    private final List<FileItem> allAppsLists = new CopyOnWriteArrayList<FileItem>();

    /**
     * volatile, so a value written on one thread is seen by reads on another.
     */
    private volatile boolean selectAll;
    private volatile boolean autoInstall;
    private volatile long totalSize;
    private volatile NetModel myNet;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static TransferApplication getInstance() {
        return instance;
    }

    /**
     * Returns the single cache, creating it with room for 64 entries on the first call;
     * synchronized so two threads cannot each create one.
     */
    public static synchronized ThumbnailCache getThumbnailCache(Context context, int size) {
        if (thumbnailCache == null) {
            thumbnailCache = new ThumbnailCache(64);
        }
        return thumbnailCache;
    }

    public List<Integer> getLoadCompletedList() {
        return loadCompletedList;
    }

    public List<HolderItem> getCategoryDataList() {
        return categoryDataList;
    }

    /** Saves the chosen categories and hands them on to restoreList, which the transfer reads. */
    public void setCategoryDataList(List<HolderItem> list) {
        // Keeps the given list itself, not a copy, so later changes the caller makes to it show
        // here too.
        categoryDataList = list;
        // restoreList is a plain ArrayList; this method and convertToHolderItems both lock it, so
        // a clear-and-refill here is never interleaved with the copy back.
        synchronized (restoreList) {
            restoreList.clear();
            for (HolderItem item : list) {
                SendItem si = new SendItem();
                si.id = item.item_id;
                si.name = item.item_name;
                si.iconId = item.icon_id;
                // The type is derived from the id by StringUtils, and the count is kept as text:
                // an item_total of 120 becomes "120".
                si.type = StringUtils.getTypeById(item.item_id);
                si.count = String.valueOf(item.item_total);
                restoreList.add(si);
            }
        }
    }

    /** Puts the categories of restoreList into the category list, for the send screen. */
    public void convertToHolderItems() {
        synchronized (restoreList) {
            for (SendItem si : restoreList) {
                HolderItem item = new HolderItem(si.id, si.name, null, false, si.iconId);
                // The count is parsed back from text, so "120" becomes 120L; a count that is not a
                // whole number throws NumberFormatException.
                item.item_total = Long.valueOf(si.count);
                // Adds only items the list does not already contain, as judged by
                // HolderItem.equals, so calling this twice does not double the categories.
                if (!categoryDataList.contains(item)) {
                    categoryDataList.add(item);
                }
            }
        }
    }

    public boolean getSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public NetModel getMyNet() {
        return myNet;
    }

    public void setMyNet(NetModel myNet) {
        this.myNet = myNet;
    }

    public List<FileItem> getImgLists() {
        return imgLists;
    }

    public List<FileItem> getAllImagLists() {
        return allImagLists;
    }

    public List<FileItem> getAudioLists() {
        return audioLists;
    }

    public List<FileItem> getVideoLists() {
        return videoLists;
    }

    public List<FileItem> getDocumentLists() {
        return documentLists;
    }

    public List<FileItem> getZipLists() {
        return zipLists;
    }

    public List<FileItem> getApkLists() {
        return apkLists;
    }

    public List<AppInfo> getAppsLists() {
        return appsLists;
    }

    public List<FileItem> getAllAppsLists() {
        return allAppsLists;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    public WifiAdmin getWifiAdmin() {
        return WifiAdmin.getmInstance(this);
    }

    /** Closes the hotspot that the receiver opened. */
    public void closeAp() {
        // Uses the receive side's WifiAdmin, a different class from the one getWifiAdmin returns.
        com.letv.euitransfer.receive.wifi.WifiAdmin.getInstance(this).closeWifiAp();
    }
}
