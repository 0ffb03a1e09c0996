/*
 * Lets the user pick which phone data to send, then scans a QR code and joins the Wi-Fi network it
 * describes before opening SendProcessActivity. Once permissions are granted, refreshData draws
 * the category list and starts background loaders for contacts, messages and calls. Each loader
 * records its id in a shared list on TransferApplication when it succeeds, then posts message 1 to
 * myHandler. Pressing send saves the selection and posts MSG_OPEN_SCAN. The scanner opens only
 * when checkLoadCompleted finds every category loaded; otherwise a waiting sheet shows and toScan
 * defers the scan to a later loader message, and the scan result goes to ConnectTask, which
 * reports back through myHandler.
 */
package com.letv.euitransfer.flash;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.TransferApplication;
import com.letv.euitransfer.flash.LeBSheet.BaseSheet;
import com.letv.euitransfer.flash.LeBSheet.LeWaitingSheet;
import com.letv.euitransfer.flash.LeBSheet.PermissionRequestDialog;
import com.letv.euitransfer.flash.leinterface.OnBaseConfirmListener;
import com.letv.euitransfer.flash.model.HolderItem;
import com.letv.euitransfer.flash.model.NetModel;
import com.letv.euitransfer.flash.utils.AppInfoHelper;
import com.letv.euitransfer.flash.utils.CallHelper;
import com.letv.euitransfer.flash.utils.Constants;
import com.letv.euitransfer.flash.utils.ContactHelper;
import com.letv.euitransfer.flash.utils.FilesHelper;
import com.letv.euitransfer.flash.utils.PermUtils;
import com.letv.euitransfer.flash.utils.SMSHelper;
import com.letv.euitransfer.flash.utils.StringUtils;
import com.letv.euitransfer.flash.utils.UIHelper;
import com.letv.euitransfer.flash.utils.WifiAdmin;
import com.letv.euitransfer.flash.view.ItemGroupView;
import com.letv.euitransfer.flash.view.MyScrollView;
import com.letv.euitransfer.receive.BaseActionBarActivity;
import com.letv.euitransfer.receive.util.LogUtils;
import com.letv.shared.widget.LeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives expand and check clicks from the list through ItemGroupView.ItemListener and confirm
 * clicks through onConfirmClick. Background threads and tasks change views only by posting to
 * myHandler.
 */
public class DataSelectActivity extends BaseActionBarActivity implements ItemGroupView.ItemListener, OnBaseConfirmListener {

    public static final String SCAN_ACTION = "android.intent.action.GET_SCAN_RESULT";
    /**
     * Request code that onActivityResult matches to tell a scan result from any other result.
     */
    public static final int SCAN_REQ_CODE = 0x10;
    /**
     * Extra key that carries the scanner's title text.
     */
    public static final String TITLE_HINT = "title_hit";
    ItemGroupView itemGroupView;
    LeLoadingDialog leLoadingDialog;
    /**
     * Order matters here: invalidateData writes counts by index 3 to 6, which must stay the image,
     * audio, video and apps items added in initViews.
     */
    ArrayList<HolderItem> mdataList = new ArrayList<HolderItem>();
    LeWaitingSheet sheet;
    private static final String TAG = "DataSelectActivity";
    private MyScrollView scrollView;
    private TextView send, selectLabel, batteryLabel;
    private ConnectTask connectTask;
    /**
     * Shares the value 1 with the loader message in myHandler, but the two never meet: one is a
     * permission request code, the other a Handler what.
     */
    public static final int REQUEST_PERMISSION_CODE = 1;
    private PermissionRequestDialog dialog;
    /**
     * Handler message codes; message 1, sent by the loader threads, has no named constant.
     */
    public static final int MSG_LOAD_DATA = 17;
    public static final int MSG_LOADED = 18;
    public static final int MSG_OPEN_SCAN = 19;
    public static final int MSG_COUNT_LOADED = 0x14;
    public static final int MSG_START_CONNECT = 0xa0;
    public static final int MSG_CONNECT_SUCCESS = 0xa3;
    public static final int MSG_CONNECT_TIMEOUT = 0xa4;
    public static final int MSG_CONNECT_FAIL = 0xa5;
    public static final int MSG_END_CONNECT = 0xa1;
    /**
     * True between the request in checkPermission and its answer, so onStart can load data itself
     * if the permissions are granted by then.
     */
    private boolean isFirstToRequest = false;
    /**
     * Set when send was pressed before loading finished; the next loader message that finds
     * everything loaded opens the scanner, and toScanCode clears it.
     */
    private boolean toScan = false;
    private BaseSheet myWaitDialog;
    /**
     * Filled by LoadDataTask, mapping each type string from R.array.le_types to its item count as
     * text.
     */
    private HashMap<String, String> countMap = new HashMap<>();
    /**
     * Built on the main thread with no looper argument, so every case below runs on the main
     * thread.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    refreshData();
                    break;
                case MSG_LOADED:
                    LogUtils.i(TAG, " data loaded ");
                    break;
                case MSG_COUNT_LOADED:
                    if (selectLabel != null) {
                        // arg1 carries the total from notifyDataLength; for 70, the selected_data
                        // format gets 70 and formatMatchKeyWords gets the same "70" to mark in the
                        // text.
                        String select = String.format(getString(R.string.selected_data), msg.arg1);
                        selectLabel.setText(StringUtils.formatMatchKeyWords("" + msg.arg1, select, DataSelectActivity.this));
                        // A zero total disables send and dims it to half opacity, the same state
                        // initViews starts in.
                        if (msg.arg1 == 0) {
                            send.setEnabled(false);
                            send.setAlpha(0.5f);
                        } else {
                            send.setAlpha(1f);
                            send.setEnabled(true);
                        }
                    }

                    break;
                case MSG_START_CONNECT:
                    showLoadingDialog(getString(R.string.le_connect_net));
                    break;
                case MSG_CONNECT_SUCCESS:
                    // Dropping a still-queued MSG_START_CONNECT keeps a loading dialog from
                    // opening after this one is dismissed.
                    removeMessages(MSG_START_CONNECT);
                    dismissLoadingDialog();
                    startActivity(new Intent(DataSelectActivity.this, SendProcessActivity.class));
                    break;
                case MSG_CONNECT_TIMEOUT:
                    removeMessages(MSG_START_CONNECT);
                    dismissLoadingDialog();
                    UIHelper.showMessage(DataSelectActivity.this, R.string.le_connect_net_fail);
                    break;
                case MSG_OPEN_SCAN:
                    // If every category has loaded, the scanner opens now; otherwise the waiting
                    // sheet shows and toScan leaves the scan to case 1.
                    if (checkLoadCompleted()) {
                        toScanCode();
                    } else {
                        toScan = true;
                        if (sheet != null) {
                            sheet.appear();
                        }
                    }
                    break;
                case 1:
                    // a loader thread finished; scan once everything is loaded and a scan was requested
                    if (checkLoadCompleted()) {
                        if (toScan) {
                            if (sheet != null) {
                                sheet.doClose();
                            }
                            toScanCode();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Clears toScan first so a later loader message cannot open a second scanner. If no activity
     * answers SCAN_ACTION, the exception is dropped and nothing opens.
     */
    private void toScanCode() {
        toScan = false;
        try {
            Intent intent = new Intent();
            intent.putExtra(TITLE_HINT, getString(R.string.le_to_scan_label));
            intent.setAction(SCAN_ACTION);
            startActivityForResult(intent, SCAN_REQ_CODE);
        } catch (Exception e) {

        }
    }

    /**
     * The size test is only a shortcut: the loaded list may hold an id more than once, so each
     * category id is also looked up. For example, [contact, contact] against three categories
     * fails on size, while [contact, contact, msg] passes the size test but fails on calls. An
     * empty category list returns true.
     */
    private boolean checkLoadCompleted() {
        List<Integer> loadedIds = TransferApplication.getInstance().getLoadCompletedList();
        List<HolderItem> itemLists = TransferApplication.getInstance().getCategoryDataList();
        if (loadedIds.size() >= itemLists.size()) {
            for (HolderItem item : itemLists) {
                if (!loadedIds.contains(item.item_id)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews, whose findViewById calls need the inflated
        // layout. checkPermission then starts loading either at once or after the permission
        // answer.
        super.onCreate(savedInstanceState);
        TransferApplication.getInstance().setSelectAll(true);
        sheet = new LeWaitingSheet(this);
        setContentView(R.layout.activity_data);
        initViews();
        checkPermission();
    }

    private void initViews() {
        send = (TextView) findViewById(R.id.send_btn);
        // Send stays disabled at half opacity until MSG_COUNT_LOADED reports a nonzero total.
        send.setEnabled(false);
        send.setAlpha(0.5f);
        selectLabel = (TextView) findViewById(R.id.select_size_label);
        batteryLabel = (TextView) findViewById(R.id.battery_label);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (itemGroupView != null) {
                        itemGroupView.saveSelectList();//保存选择的数据
                    }
                    // The selection is saved first, then MSG_OPEN_SCAN is posted with a 100 ms
                    // delay. An exception in either step is dropped.
                    myHandler.sendEmptyMessageDelayed(MSG_OPEN_SCAN, 100);
                } catch (Exception e) {

                }
            }
        });

        scrollView = (MyScrollView) findViewById(R.id.flash_scrollview);
        // Ids run 1, 2, 3, 5, 6, 7, 8 with no 4. The first three are data categories (can_select
        // false), the rest are files and apps.
        mdataList.add(new HolderItem(Constants.MY_CONTACT_ID, getString(R.string.contacts_label), null, false, R.drawable.icon_contact));
        mdataList.add(new HolderItem(Constants.MY_CALLS_ID, getString(R.string.calls_label), null, false, R.drawable.icon_calls));
        mdataList.add(new HolderItem(Constants.MY_MSG_ID, getString(R.string.msg_label), null, false, R.drawable.icon_msg));

        mdataList.add(new HolderItem(Constants.MY_IMG_ID, getString(R.string.img_label), null, true, R.drawable.icon_img));
        mdataList.add(new HolderItem(Constants.MY_AUDIO_ID, getString(R.string.audio_label), null, true, R.drawable.icon_audio));
        mdataList.add(new HolderItem(Constants.MY_VIDEO_ID, getString(R.string.video_label), null, true, R.drawable.icon_video));
        mdataList.add(new HolderItem(Constants.MY_APPS_ID, getString(R.string.apps_label), null, true, R.drawable.icon_apps));

        // Only the view is built here; its listeners and first notifyData come from refreshData or
        // loadData.
        itemGroupView = new ItemGroupView(this, mdataList);
        scrollView.addItemViewNoScroll(itemGroupView);
    }

    //check permissions of application
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission() {
        //Android6.0 request permissions
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> needRequestPermissionList = PermUtils.getNeedRequestPermissions(this);
            // With nothing left to ask, loading is posted to myHandler rather than called, so it
            // runs in a later main-thread pass.
            if (needRequestPermissionList.isEmpty()) {
                myHandler.sendEmptyMessage(MSG_LOAD_DATA);
            } else {
                // Marks the open request so onStart can load data if the permissions turn out
                // granted before the answer arrives.
                isFirstToRequest = true;
                String[] permissions = needRequestPermissionList.toArray(new String[0]);
                requestPermissions(permissions, REQUEST_PERMISSION_CODE);
            }
        } else {
            // Below API 23, permissions are granted at install, so loading starts straight away.
            myHandler.sendEmptyMessage(MSG_LOAD_DATA);
        }
    }

    private void openScan() {
        Intent intent = new Intent();
        intent.putExtra(TITLE_HINT, getString(R.string.le_to_scan_label));
        intent.setAction(SCAN_ACTION);
        startActivityForResult(intent, SCAN_REQ_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                isFirstToRequest = false;
                int sum = 0;
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
                // nothing was denied. For example, [0, -1, 0] sums to -1 and shows the dialog, and
                // an empty result array sums to 0 and loads.
                for (int i = 0; i < grantResults.length; i++) {
                    sum += grantResults[i];
                }
                if (sum == PackageManager.PERMISSION_GRANTED) {//请求权限成功
                    myHandler.sendEmptyMessage(MSG_LOAD_DATA);
                } else {
                    // Only the permissions still missing are listed in the dialog, built from
                    // their PermissionInfo entries.
                    List<String> needPermissions = PermUtils.getNeedRequestPermissions(this);
                    List<PermissionInfo> permissionInfos = PermUtils.getPermissionInfos(this, needPermissions);
                    try {
                        // The dialog cannot be cancelled, and its button closes the activity. A
                        // failure to build or show it closes the activity too.
                        dialog = new PermissionRequestDialog(this, permissionInfos, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.appear();
                    } catch (Exception e) {
                        finish();
                    }
                }
        }
    }

    /**
     * Wires the item listener and count callback, draws the list, then starts one thread per data
     * category. Each thread posts message 1 whether or not its load succeeded, so a waiting scan
     * re-checks after every loader. A failed loader leaves its id out and keeps the scan waiting
     * until the sheet is confirmed.
     */
    private void refreshData() {
        itemGroupView.setItemListener(DataSelectActivity.this);
        itemGroupView.setDataRefresh(new ItemGroupView.DataRefresh() {

            @Override
            public void doCountRefresh() {
                notifyDataLength();
            }
        });
        itemGroupView.notifyData();
        new Thread() {
            @Override
            public void run() {
                boolean write_contact = ContactHelper.backupContacts(DataSelectActivity.this);
                if (write_contact) {
                    // Only a successful load records its id, which must match the HolderItem id
                    // that checkLoadCompleted looks for.
                    TransferApplication.getInstance().getLoadCompletedList().add(Constants.MY_CONTACT_ID);
                }
                myHandler.sendEmptyMessage(1);
            }
        }.start();
        new Thread() {
            @Override
            public void run() {
                SMSHelper smsHelper = new SMSHelper(DataSelectActivity.this);
                boolean write_msg = smsHelper.writeMsgOK();
                if (write_msg) {
                    TransferApplication.getInstance().getLoadCompletedList().add(Constants.MY_MSG_ID);
                }
                myHandler.sendEmptyMessage(1);
            }
        }.start();

        new Thread() {
            @Override
            public void run() {
                CallHelper callHelper = new CallHelper(DataSelectActivity.this);
                boolean write_call = callHelper.writeCallInfos();
                if (write_call) {
                    TransferApplication.getInstance().getLoadCompletedList().add(Constants.MY_CALLS_ID);
                }
                myHandler.sendEmptyMessage(1);
            }
        }.start();
    }

    @Override
    public void onStart() {
        // Registers the battery receiver and recomputes the counts on every start.
        super.onStart();
        initReceiver();
        invalidateData();
        // A permission dialog still showing means permissions were refused. If they have since
        // been granted, the dialog is dismissed and the data loaded; below API 23, nothing happens
        // here.
        if (dialog != null && dialog.isShowing()) {
            if (Build.VERSION.SDK_INT >= 23) {
                List<String> needRequestPermissionList = PermUtils.getNeedRequestPermissions(this);
                if (needRequestPermissionList.isEmpty()) {
                    dialog.dismiss();
                    refreshData();
                }
            }
        } else {
            // While a permission request is unanswered the data is loaded only once every
            // permission is granted; the answer (onRequestPermissionsResult) loads it otherwise.
            // Every other start only redraws the existing list.
            if (isFirstToRequest && PermUtils.getNeedRequestPermissions(this).isEmpty()) {
                isFirstToRequest = false;
                refreshData();
            } else {
                itemGroupView.notifyData();
            }
        }
    }

    /**
     * Starts a recount, then copies each file and app list size into that item's item_select by
     * fixed index. Images go through FilesHelper.getImagesCount instead of size(), so they are
     * counted differently from the other lists.
     */
    private void invalidateData() {
        notifyDataLength();
        //img
        TransferApplication app = (TransferApplication) getApplicationContext();
        mdataList.get(3).item_select = FilesHelper.getImagesCount(app.getImgLists());
        //audio
        mdataList.get(4).item_select = app.getAudioLists().size();
        //video
        mdataList.get(5).item_select = app.getVideoLists().size();
        //apps
        mdataList.get(6).item_select = app.getAppsLists().size();
    }

    /**
     * Sums image, video, audio and app counts plus every category item's item_total on a new
     * thread, then posts the total as arg1 of MSG_COUNT_LOADED. For example, 10 images, 2 videos,
     * 0 audio, 3 apps and category totals of 50 and 5 give 70. Each call starts its own thread, so
     * the label shows whichever result arrives last.
     */
    private void notifyDataLength() {
        new Thread() {
            @Override
            public void run() {
                int length = 0;
                TransferApplication app = TransferApplication.getInstance();
                //img
                length += FilesHelper.getImagesCount(app.getImgLists());
                //video
                length += app.getVideoLists().size();
                //audio
                length += app.getAudioLists().size();
                //apps
                length += app.getAppsLists().size();
                List<HolderItem> itemLists = app.getCategoryDataList();
                for (HolderItem item : itemLists) {
                    length += item.item_total;
                }
                myHandler.obtainMessage(MSG_COUNT_LOADED, length, 0).sendToTarget();
            }
        }.start();

    }

    /**
     * A click that does not expand recounts the total. An expanding click opens PickDataActivity
     * with the category id in the "ID" extra, and REORDER_TO_FRONT brings an existing instance
     * forward instead of stacking a new one.
     */
    @Override
    public void onItemClickListener(View view, int id, boolean isExpand) {
        if (!isExpand) {
            notifyDataLength();//获取总数
        } else {
            Intent intent = new Intent(this, PickDataActivity.class);
            intent.putExtra("ID", id);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    /**
     * Wires the list the same way as refreshData, but runs the three loaders and per-type counting
     * one after another in a single LoadDataTask, behind a loading dialog.
     */
    private void loadData() {
        itemGroupView.setItemListener(DataSelectActivity.this);
        itemGroupView.notifyData();
        itemGroupView.setDataRefresh(new ItemGroupView.DataRefresh() {

            @Override
            public void doCountRefresh() {
                notifyDataLength();
            }
        });

        new LoadDataTask().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The stored network is cleared before every result, so a cancelled or empty scan leaves
        // none set. A null Intent ends here without calling super.
        TransferApplication.getInstance().setMyNet(null);
        if (data != null) {
            String result = data.getStringExtra("result");
            if (requestCode == SCAN_REQ_CODE && !TextUtils.isEmpty(result)) {
                // The second argument is parsed back to an int in doInBackground and passed as
                // createWifiInfo's third parameter.
                new ConnectTask(this).execute(result, String.valueOf(MSG_OPEN_SCAN));
            } else {
                super.onActivityResult(requestCode, resultCode, data);
                LogUtils.i(" result is empty :" + result);
            }
        }
    }

    private class LoadDataTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            showLoadingDialog(getString(R.string.le_waiting_load_data));
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // Each string in R.array.le_types is mapped to a category id, counted, and stored in
            // countMap under that string.
            String[] types = getResources().getStringArray(R.array.le_types);
            boolean write_contact = ContactHelper.backupContacts(DataSelectActivity.this);
            if (write_contact) {
                TransferApplication.getInstance().getLoadCompletedList().add(Constants.MY_CONTACT_ID);
            }

            SMSHelper smsHelper = new SMSHelper(DataSelectActivity.this);
            boolean write_msg = smsHelper.writeMsgOK();
            if (write_msg) {
                TransferApplication.getInstance().getLoadCompletedList().add(Constants.MY_MSG_ID);
            }

            CallHelper callHelper = new CallHelper(DataSelectActivity.this);
            boolean write_call = callHelper.writeCallInfos();
            if (write_call) {
                TransferApplication.getInstance().getLoadCompletedList().add(Constants.MY_CALLS_ID);
            }
            for (String type : types) {
                int id = getIdByType(type);
                int count = getDataCount(id);
                countMap.put(type, String.valueOf(count));
            }
            return null;
        }

        /**
         * Strings that match no case keep id 0.
         */
        private int getIdByType(String type) {
            int id = 0;
            switch (type) {
                case "contact":
                    id = Constants.MY_CONTACT_ID;
                    break;
                case "calls":
                    id = Constants.MY_CALLS_ID;
                    break;
                case "sms":
                    id = Constants.MY_MSG_ID;
                    break;
                case "picture":
                    id = Constants.MY_IMG_ID;
                    break;
                case "music":
                    id = Constants.MY_AUDIO_ID;
                    break;
                case "video":
                    id = Constants.MY_VIDEO_ID;
                    break;
                case "apk":
                    id = Constants.MY_APPS_ID;
                    break;
            }
            return id;
        }

        /**
         * The first matching test picks the counter: ids below 4 use ContactHelper, MY_PROVIDER_ID
         * gets a fixed 6, MY_IMG_ID uses FilesHelper.getImgCount, 6 and 7 use
         * FilesHelper.getFileDataCount, and anything else gets the user-app count. Id 0 from
         * getIdByType lands in the first branch. The long count is turned into an int through a
         * string, which throws NumberFormatException above Integer.MAX_VALUE.
         */
        private int getDataCount(int dataId) {
            long count;
            if (dataId < 4) {
                count = ContactHelper.getDataCount(DataSelectActivity.this, dataId);
            } else if (dataId == Constants.MY_PROVIDER_ID) {
                count = 6;
            } else if (dataId == Constants.MY_IMG_ID) {
                count = FilesHelper.getImgCount(DataSelectActivity.this, dataId);
            } else if (dataId > 5 && dataId < 8) {
                count = FilesHelper.getFileDataCount(DataSelectActivity.this, dataId);
            } else {
                count = AppInfoHelper.getUserAppInfoSize(DataSelectActivity.this);
            }
            return Integer.valueOf("" + count);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            dismissLoadingDialog();
            myHandler.sendEmptyMessage(MSG_LOADED);
        }
    }

    /**
     * Builds a new cancelable dialog on each call and overwrites leLoadingDialog, so
     * dismissLoadingDialog reaches only the most recent one.
     */
    private void showLoadingDialog(String hint) {
        leLoadingDialog = new LeLoadingDialog(this, 0, 48);
        leLoadingDialog.setCanceledOnTouchOutside(true);
        leLoadingDialog.setCancelable(true);
        leLoadingDialog.setContentStr(hint);
        leLoadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (leLoadingDialog != null && leLoadingDialog.isShowing()) {
            leLoadingDialog.dismiss();
        }
    }

    /**
     * doInBackground returns -1 for an unreadable code and timeout + 1 if Wi-Fi never turns on.
     * Otherwise it returns the seconds spent waiting for the network, which exceeds timeout only
     * when that wait ran out.
     */
    private class ConnectTask extends AsyncTask<String, Void, Integer> {
        String json = "";
        String type = "";
        Context context;
        WifiAdmin wifiAdmin = null;
        /**
         * Limit shared by both waits: about 21 polls of 800 ms for Wi-Fi to turn on, and up to 21
         * seconds for the connection.
         */
        final int timeout = 20;

        public ConnectTask(Context context) {
            this.context = context;
            wifiAdmin = new WifiAdmin(this.context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myHandler.sendEmptyMessage(MSG_START_CONNECT);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            json = strings[0];
            type = strings[1];
            NetModel net = WifiAdmin.parseCode(json);
            if (net == null) {
                return -1;
            } else {
                // The parsed network is stored on TransferApplication before connecting;
                // onActivityResult clears it on the next result.
                TransferApplication.getInstance().setMyNet(net);
                LogUtils.i(" json:" + json);
                wifiAdmin.openWifi();
                // Polls every 800 ms until Wi-Fi reports open; after timeout polls it gives up with
                // a count above timeout, which onPostExecute shows as the failure.
                int w = 0;
                while (!wifiAdmin.isWifiOpen()) {
                    // w is tested before it grows: checks with w from 0 to 20 each sleep, and the
                    // 22nd check returns 21 after about 16.8 s.
                    if (w++ > timeout) {
                        return timeout + 1;
                    }
                    try {
                        Thread.sleep(800);
                        LogUtils.i(" waiting wifi opening ...");
                    } catch (Exception e) {

                    }
                }
                // onActivityResult passes String.valueOf(MSG_OPEN_SCAN) as the type, which parses
                // cleanly here.
                wifiAdmin.addNetwork(wifiAdmin.createWifiInfo(net.getSSID(), net.getPWD(), Integer.valueOf(type)));
                int i = 0;
                // i counts completed one-second sleeps, and an interrupted sleep does not count. A
                // connection seen within 20 seconds returns i of 20 or less; otherwise the loop
                // breaks at 21 and returns that.
                while (!WifiAdmin.isConnected(context, net.getSSID())) {
                    if (i > timeout) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                        i++;
                        LogUtils.i(" waiting ap connecting ...");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return i;
            }
        }

        @Override
        protected void onPostExecute(Integer i) {
            super.onPostExecute(i);
            if (i == -1) {
                //connect error
                LogUtils.e(" QR code scan error");
            }
            // A code that failed to parse (-1) or a count above timeout shows the failure
            // message; every other value goes to the success branch.
            if (i == -1 || i > timeout) {
                myHandler.sendEmptyMessage(MSG_CONNECT_TIMEOUT);
                LogUtils.e(" connect ap time out ");
            } else {
                // Success is announced a second later through MSG_CONNECT_SUCCESS, which closes
                // the loading dialog and opens SendProcessActivity.
                myHandler.sendEmptyMessageDelayed(MSG_CONNECT_SUCCESS, 1000);
                LogUtils.e(" connect ap success ");
            }
        }
    }

    /**
     * Cancels a pending scan: clearing toScan stops later loader messages from opening the
     * scanner, and the waiting sheet closes.
     */
    @Override
    public void onConfirmClick(View v) {
        toScan = false;
        if (sheet != null) {
            sheet.doClose();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the try drops it.
            unregisterReceiver(myReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * One BatteryReceiver is kept and registered for ACTION_BATTERY_CHANGED on each onStart, and
     * registration failures are ignored. Because that broadcast is sticky, the current level
     * arrives right after registering.
     */
    private void initReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            if (null == myReceiver)
                myReceiver = new BatteryReceiver();
            registerReceiver(myReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    private BatteryReceiver myReceiver;

    /**
     * Percent is level * 100 / scale in integer math: level 7 of 100 gives 7 and shows the
     * low-battery text, while 45 of 50 gives 90. Charging clears the label; not charging at 10
     * percent or more keeps its previous text. A zero scale throws ArithmeticException, which the
     * catch drops.
     */
    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int current = intent.getExtras().getInt("level");// 获得当前电量
                int total = intent.getExtras().getInt("scale");// 获得总电量
                int percent = current * 100 / total;
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                        BatteryManager.BATTERY_STATUS_UNKNOWN);
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {//正在充电
                    batteryLabel.setText("");
                } else if (percent < 10) {//电池电量低于10%
                    batteryLabel.setText(context.getString(R.string.le_barrety_toast));
                }
            } catch (Exception e) {
            }
        }
    }
}
