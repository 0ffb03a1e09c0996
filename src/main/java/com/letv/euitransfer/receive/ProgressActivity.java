/*
 * Receiving screen: it takes the ReceiveInfo from the Intent, drops the systemappdata and appdata
 * types, lists the remaining types in a RecyclerView and binds to ReceiveService. Progress
 * strings, type changes, import headers and apk file names arrive as messages on the main-thread
 * handler. They update the adapter, the percent, speed and remaining-time views, and two lists
 * kept for the restore step. FILE_RECEIVED ends the flow: the bar is forced to full, the access
 * point is closed and Wi-Fi reopened, an apk header is appended and RestoreActivity is started
 * with everything gathered. CANCEL and FAIL instead switch to the incomplete layout, after which
 * back and the confirm button call backCancel.
 */
package com.letv.euitransfer.receive;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Telephony;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.TransferApplication;
import com.letv.euitransfer.flash.adapter.ItemDivider;
import com.letv.euitransfer.receive.adapter.ReceiveAdapter2;
import com.letv.euitransfer.receive.data.FileHeader;
import com.letv.euitransfer.receive.data.ReceiveInfo;
import com.letv.euitransfer.receive.data.TypeInfo;
import com.letv.euitransfer.receive.util.LogUtils;
import com.letv.euitransfer.receive.util.Utils;
import com.letv.euitransfer.receive.wifi.WifiAdmin;
import com.letv.shared.widget.LeBottomSheet;
import com.letv.shared.widget.LeLoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 文件接收进度界面，显示接收进度
 */
public class ProgressActivity extends ScreenOnActivity implements Handler.Callback, View.OnClickListener {

    /**
     * Shows receive progress and relays commands through ReceiveService over Messengers. The
     * Activity registers with MSG.PROGR_BIND, and later messages arrive in handleMessage.
     */
    public static final String TAG = "ProgressActivity";
    private TextView percent;
    private TextView remain_time;
    private TextView speed;
    private TextView recv_tip;
    private TextView cancel;
    private TextView confirm;
    private RecyclerView recyclerView; //文件类型表
    private ProgressBar progressBar;

    private ReceiveInfo receiveInfo;
    /**
     * Sizes are kept as the strings the sender reports and are only turned into numbers inside the
     * Utils helpers for percent, speed and remaining time.
     */
    private String total_size = "0"; //所有文件的总大小
    private String total_received = "0";//接收到的文件总大小
    private LinearLayout incomplete_layout; //中断显示布局
    private LinearLayout progress_layout;//进度布局
    private TextView incmp_perc;
    private TextView incmp_state;
    /**
     * Set to the current time in getReceiveInfo, before the service is bound, so elapsed time,
     * speed and remaining time all count from when this screen opened.
     */
    private long start_millis = 0; //进度界面开始的时间
    /**
     * Set only by showIncomplete. Until then onBackPressed ignores the back key.
     */
    private boolean unComplete = false;//中断无法完成
    /**
     * Set when the user confirms the cancel sheet, so a FAIL that arrives afterwards does not
     * replace the user-cancel state with the network-break state.
     */
    private boolean isCancel = false;

    private WifiAdmin wifiAdmin;
    private LeLoadingDialog loadingDialog;

    //用来接收ReceiveService 传过来的其他信息的类型
    private ArrayList<FileHeader> fileHeaders = new ArrayList<>();
    /**
     * Filled from APK_FILENAME messages, skipping empty names, and handed to RestoreActivity under
     * the key apkFiles.
     */
    private ArrayList<String> apkFileNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_layout);
        actionBar.setDisplayHomeAsUpEnabled(false);
        LogUtils.i(TAG, "onCreate in ProgressActivity");
        wifiAdmin = WifiAdmin.getInstance(this);
        // Must run before initViews, which hands the already filtered typeInfos to the adapter.
        getReceiveInfo();
        initViews();

        // The handler and progressMessenger must exist before binding, because onServiceConnected
        // sends progressMessenger as replyTo.
        handler = new Handler(this);
        progressMessenger = new Messenger(handler);
        // BIND_AUTO_CREATE creates ReceiveService if it is not running, and its onCreate starts
        // the TCP server.
        bindService(new Intent(this, ReceiveService.class), conn, Context.BIND_AUTO_CREATE);
    }

    //获取Intent传过来的接收信息
    private void getReceiveInfo() {
        if (getIntent() != null) {
            receiveInfo = getIntent().getParcelableExtra(Consts.RECEIVE_INFO);
            //系统应用数据和应用数据类型不支持恢复，从列表中移除
            if (receiveInfo != null) {
                // An explicit Iterator is used so entries can be removed while walking the list.
                // Calling remove on the list inside a for-each would throw
                // ConcurrentModificationException.
                Iterator<TypeInfo> iterator = receiveInfo.typeInfos.iterator();
                while (iterator.hasNext()) {
                    TypeInfo info = iterator.next();
                    String type = info.type;
                    if ("systemappdata".equals(type) || "appdata".equals(type)) {
                        iterator.remove();
                    }
                }
            }
            start_millis = System.currentTimeMillis();
            if (receiveInfo != null && start_millis != 0) {
                total_size = receiveInfo.totalSize;

                LogUtils.i(TAG, "total_size____" + total_size);
                LogUtils.i(TAG, "start_millis___" + start_millis);
                LogUtils.i(TAG, "typeInfos______" + receiveInfo.typeInfos.size());
                if (receiveInfo.typeInfos.size() > 0) {
                    LogUtils.i(TAG, "typeInfos" + receiveInfo.typeInfos.get(0).toString());
                }
                return;
            }
        }
        // Reached when there is no Intent or no RECEIVE_INFO extra, so the screen never shows
        // without data.
        backCancel();
    }

    private void initViews() {
        setTitle(getString(R.string.rec_state_receiving));
        percent = (TextView) findViewById(R.id.pro_percent);
        remain_time = (TextView) findViewById(R.id.remain_time);
        speed = (TextView) findViewById(R.id.receive_speed);
        recv_tip = (TextView) findViewById(R.id.receive_tips);

        cancel = (TextView) findViewById(R.id.cancel);
        confirm = (TextView) findViewById(R.id.confirm_exit_btn);

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

        incmp_perc = (TextView) findViewById(R.id.incomplete_percents);
        incmp_state = (TextView) findViewById(R.id.state_incomplete);

        recyclerView = (RecyclerView) findViewById(R.id.receive_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ItemDivider itemDivider = new ItemDivider(0);
        itemDivider.setColor(R.color.le_receive_list_divider);
        itemDivider.setSize(1);
        itemDivider.setLeftMargin(Utils.dip2px(this, 50.0F));
        recyclerView.addItemDecoration(itemDivider);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setMax(100);

        incomplete_layout = (LinearLayout) findViewById(R.id.incomplete_layout);
        progress_layout = (LinearLayout) findViewById(R.id.progress_layout);

        // The adapter is created here and later also receives received-type, current-type and stop
        // updates from handleMessage.
        adapter = new ReceiveAdapter2(this);

        recyclerView.setAdapter(adapter);
        if (receiveInfo != null) {
            adapter.setTypeInfos(receiveInfo.typeInfos);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Sends PROGR_BIND as soon as the binder arrives, and clears serverMessenger when the service
     * goes away so handleMessage stops forwarding.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            serverMessenger = new Messenger(service);
            Message m = Message.obtain();
            // The service answers PROGR_BIND by waking its receiving thread. obj=TAG must stay
            // "ProgressActivity", because ReceiveService.onUnbind compares that string to decide
            // on stopSelf.
            m.what = Consts.MSG.PROGR_BIND;
            m.replyTo = progressMessenger;
            m.obj = TAG;
            LogUtils.i(TAG, "onServiceConnected -->>" + className.getShortClassName());
            try {
                serverMessenger.send(m);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.i(TAG, "onServiceDisconnected __" + name.getShortClassName());
            serverMessenger = null;
        }
    };

    /**
     * Wraps this Activity's handler. It travels as replyTo so the service can send progress and
     * result messages here.
     */
    private Messenger progressMessenger;
    /**
     * Null before connection and after disconnection. handleMessage checks it before forwarding
     * anything.
     */
    private Messenger serverMessenger;
    private Handler handler;
    private ReceiveAdapter2 adapter;

    @Override
    public boolean handleMessage(Message msg) {

        Message m = Message.obtain();
        // UNUSED means nothing is sent back to the service. Only CANCEL sets a code, forwarding the
        // cancel so the service stops its threads.
        m.what = Consts.MSG.UNUSED;
        switch (msg.what) {
            case Consts.MSG.FILE_LIST:
                LogUtils.i(TAG, "MSG.FILE_LIST  ");
                break;
            case Consts.MSG.PROGR_BIND:
                LogUtils.i(TAG, " progress activity bind service ");
                // The service echoes PROGR_BIND with its own Messenger as replyTo, which replaces the
                // one built from the binder.
                serverMessenger = msg.replyTo;
                break;
            case Consts.MSG.PROGR_PARAMS:
                // Drops any PROGR_PARAMS still queued behind this one, so a burst of updates
                // causes a single redraw.
                handler.removeMessages(Consts.MSG.PROGR_PARAMS);
                setProgressParams((String) msg.obj);
                System.out.println("开始zhixngengixn");
                break;
            case Consts.MSG.FILE_RECEIVED:
                LogUtils.i(TAG, " file received in progress ");
                // The order matters: includeApk has to add the apk header to fileHeaders before
                // startRestore copies the list into the Intent.
                displayComplete();
                resetNetState();
                includeApk();
                startRestore();
                break;
            case Consts.MSG.TYPE_CHANGED:
                String changedTypes = (String) msg.obj;
                LogUtils.i(TAG, "MSG TYPE_CHANGED== " + changedTypes);
                if (!TextUtils.isEmpty(changedTypes)) {
                    // The first part becomes a received type and the second the current type. For
                    // example "apk_sms" marks apk as received and sms as current. A string with no
                    // underscore is not accepted.
                    String[] info = changedTypes.split("_");
                    adapter.addReceivedType(info[0]);
                    adapter.setCur_type(info[1]);
                    adapter.notifyDataSetChanged();
                }
                break;
            case Consts.MSG.CANCEL://本地取消接收、不再完成提示
                m.what = msg.what;
                LogUtils.i(TAG, " CANCEL @#$" + m.what);
                // The UI switches at once while m, now carrying CANCEL, is sent below so the
                // service calls stopThreads.
                showIncomplete(true);
                break;
            case Consts.MSG.FAIL:
                if (!isCancel) {
                    String reason = (String) msg.obj;
                    LogUtils.i(TAG, " transfer failed --->>" + reason);
                    Utils.showToast(this, getString(R.string.transfer_fail));
                    resetNetState();
                    showIncomplete(false);
                }
                break;
            case Consts.SSMSG.NEED_IMPORT:
                // Each header is kept in arrival order and passed to RestoreActivity as
                // fileHeader.
                FileHeader header = (FileHeader) msg.obj;
                LogUtils.i(TAG, "add import type : " + header.fileType);
                fileHeaders.add(header);
                break;
            case Consts.SSMSG.APK_FILENAME:
                String name = (String) msg.obj;
                if (!TextUtils.isEmpty(name)) {
                    apkFileNames.add(name);
                }
                break;
            default:
                break;
        }
        // The message is sent only when a case set its code and a service Messenger is known.
        // Otherwise it is dropped silently.
        if (m.what != Consts.MSG.UNUSED)
            if (serverMessenger != null) {
                try {
                    LogUtils.i(TAG, "serverMessenger  send  ");
                    serverMessenger.send(m);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Disabled so repeated taps cannot open several sheets. The sheet's dismiss button
                // enables it again.
                cancel.setClickable(false);
                LogUtils.i(TAG, " onClick__>> cancel");
                showCancelDialog();
                break;
            case R.id.confirm_exit_btn:
                // Disabled so a second tap cannot call backCancel twice.
                confirm.setClickable(false);
                LogUtils.i(TAG, " onClick__>> confirm");
                backCancel();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bindService always ran in onCreate, so the connection is released even if the service
        // never connected or has disconnected.
        if (conn != null) {
            unbindService(conn);
        }
        // Closes the hotspot and turns Wi-Fi back on whenever the screen is destroyed, whether the
        // transfer finished, failed or was cancelled.
        wifiAdmin.closeWifiAp();
        wifiAdmin.setWifiEnabled(true);
    }

    private void showComplete() {
        // Puts the spent time and the received size, converted to MB, into the Intent for
        // CompleteActivity and starts it with request code 0xf00.
        Intent it = new Intent(ProgressActivity.this, CompleteActivity.class);

        String time_spend = Utils.calcSpendTime(this, start_millis);
        String ts = Utils.totalMB(total_received);
        LogUtils.i(TAG, " time spend -->>" + time_spend);
        LogUtils.i(TAG, " total size received -->>" + ts);

        it.putExtra(Consts.SPEND_TIME, time_spend);
        it.putExtra(Consts.RECEIVED_SIZE, ts);
        startActivityForResult(it, 0xf00);
    }

    private void displayComplete() {
        // Passes total_size as both the total and the received amount, so the percent and the bar
        // show completion whatever the last progress report said.
        percent.setText(Utils.calcPercent(total_size, total_size));
        progressBar.setProgress(Utils.progress(total_size, total_size));
    }

    //开始传送界面进度更新
    private void setProgressParams(String params) {
        if (!TextUtils.isEmpty(params)) {
            // params is "currentType_currentTypeReceived_totalReceived". All three parts are read,
            // so fewer than two underscores is not accepted.
            String[] ins = params.split("_");
            // For example "sms_2048_10240" makes sms the current type with 2048 received for it,
            // and sets total_received to 10240.
            adapter.setCur_type(ins[0]);
            adapter.setCur_type_reced(ins[1]);
            System.out.println("当前的更行进度为：" + ins[1]);
            total_received = ins[2];
            adapter.notifyDataChange();
        }
        // Runs even for an empty params, refreshing speed and remaining time from the last
        // total_received.
        updateTotalProgress();
    }

    private void updateTotalProgress() {
        // Nothing is redrawn while either size string is empty.
        if (!TextUtils.isEmpty(total_size) && !TextUtils.isEmpty(total_received)) {
            percent.setText(Utils.calcPercent(total_size, total_received));
            progressBar.setProgress(Utils.progress(total_size, total_received));
            // The remaining time comes from the sizes and the time elapsed since start_millis, and
            // is inserted into the expected_remaining_time template.
            remain_time.setText(String.format(getString(R.string.expected_remaining_time), Utils.remainTime(this, total_size, total_received, start_millis)));
            speed.setText(Utils.calcSpeed(total_received, start_millis));
        }
    }

    //传输中断
    private void showIncomplete(boolean byUser) {
        setTitle(getString(R.string.app_name));
        // Brings back the home-up arrow that onCreate hid, because the screen can now be left.
        actionBar.setDisplayHomeAsUpEnabled(true);
        progress_layout.setVisibility(View.INVISIBLE);
        incomplete_layout.setVisibility(View.VISIBLE);
        // true shows the user-cancel text, false shows the network-break text.
        if (byUser) {
            incmp_state.setText(getString(R.string.rec_state_incomplete));
        } else {
            incmp_state.setText(getString(R.string.connect_net_break_off));
        }
        incmp_perc.setText(String.format(getString(R.string.recvd_text), Utils.calcTypePrgrs(total_received
                , total_size)));
        // The cancel button is replaced by the confirm button, whose click leads to backCancel.
        cancel.setVisibility(View.INVISIBLE);
        confirm.setVisibility(View.VISIBLE);
        recv_tip.setVisibility(View.INVISIBLE);
        // Tells the adapter the transfer stopped so the rows can render their stopped state.
        adapter.setIsStopped(true);
        adapter.notifyDataSetChanged();
        unComplete = true;
    }

    private void showCancelDialog() {
        // The second listener dismisses the sheet and re-enables the cancel button, which allows
        // another cancel attempt.
        final LeBottomSheet cancelSheet = new LeBottomSheet(this);
        cancelSheet.setStyle(5, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routed through this Activity's own handler, so CANCEL forwards the cancel to the
                // service. The message is handled later on the same thread, so isCancel is already
                // true by then.
                handler.sendEmptyMessage(Consts.MSG.CANCEL);
                isCancel = true;
                cancelSheet.disappear();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel.setClickable(true);
                cancelSheet.disappear();
            }
        }, null, new String[]{
                getString(android.R.string.ok),
                getString(android.R.string.cancel)},
                getString(R.string.cancel_confirm_title),
                getString(R.string.cancel_confirm_tip), null,
                getResources().getColor(R.color.le_action_bar_color), false);

        cancelSheet.appear();
    }

    private void resetNetState() {
        // Uses the application-wide WifiAdmin, while onDestroy does the same through the instance
        // fetched in onCreate.
        TransferApplication.getInstance().closeAp();
        TransferApplication.getInstance().getWifiAdmin().openWifi();
    }


    private void includeApk() {
        // When getTypeInfo returns null, nothing is added.
        TypeInfo t = adapter.getTypeInfo("apk");
        if (t != null) {
            LogUtils.i(TAG, " include apk ");
            // apk files get a header with an empty name built from the adapter's totals, in
            // addition to the names collected from APK_FILENAME.
            fileHeaders.add(new FileHeader("", t.total_length, t.type, t.count));
        }
    }

    //设置为短信默认
    private static final int SET_SMS_REQ = 0xA0;
    /**
     * Neither request code is checked anywhere, because onActivityResult only passes the result to
     * super.
     */
    private static final int RESET_SMS_REQ = 0xA1;

    private void setSmsDefault() {
        // Prompts only when the received types include sms and this app is not already the default
        // SMS app.
        if (Utils.containType(receiveInfo.typeInfos, "sms")) {
            if (!isDefaultSms()) {
                showSmsDefaultDialog();
            }
        }
    }

    //判断是否默认短信
    private boolean isDefaultSms() {
        // Compares the default SMS package name with this app's package name.
        return Telephony.Sms.getDefaultSmsPackage(this).equals(getPackageName());
    }

    //显示短信默认对话框
    private void showSmsDefaultDialog() {
        // Opens the system dialog that asks the user to make this package the default SMS app.
        Intent i = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        i.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
        startActivityForResult(i, SET_SMS_REQ);
    }

    private void startRestore() {
        // Hands over the filtered type list, the collected import headers, including the apk
        // header, and the apk file names.
        Intent it = new Intent(this, RestoreActivity.class);
        it.putParcelableArrayListExtra("receive_type", receiveInfo.typeInfos);
        it.putParcelableArrayListExtra("fileHeader", fileHeaders);
        it.putStringArrayListExtra("apkFiles", apkFileNames);
        startActivityForResult(it, SET_SMS_REQ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No result from CompleteActivity, the SMS dialog or RestoreActivity is acted on here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while receiving, and super is never called. Only after showIncomplete
        // has set unComplete does back call backCancel.
        if (unComplete) {
            backCancel();
        }
    }
}
