/*
 * Shows a QR code that a sending device scans to reach this receiver, over either the current
 * Wi-Fi network or a hotspot this activity switches on. If Wi-Fi is connected at creation, it
 * starts and binds ReceiveService at once; otherwise the user can confirm a hotspot, and a handler
 * loop polls until the access point is up before starting and binding the service. Service replies
 * and the activity's own steps all arrive on one Handler through handleMessage. A SETUP_BIND reply
 * draws the QR code, WAIT carries the ReceiveInfo through an optional write-permission check to
 * ProgressActivity, and FAIL or OVER_SIZE stop the service and leave. A battery receiver
 * registered from onStart to onStop shows a low-battery notice, and Back undoes the network
 * changes and stops the service.
 */
package com.letv.euitransfer.receive;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PermissionInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.receive.data.ReceiveInfo;
import com.letv.euitransfer.receive.util.LogUtils;
import com.letv.euitransfer.receive.util.PermissionUtils;
import com.letv.euitransfer.receive.util.Utils;
import com.letv.euitransfer.receive.wifi.WifiAdmin;
import com.letv.shared.widget.LeBottomSheet;
import com.letv.shared.widget.LeLoadingView;
import com.letv.shared.widget.LeNeverPermissionRequestDialog;

import java.util.ArrayList;

/**
 * The type Wifi server activity.
 */
public class WifiServerActivity extends ScreenOnActivity implements Handler.Callback {
    /**
     * The constant TAG.
     */
    public static final String TAG = "WifiServerActivity";

    /**
     * Delay between WAIT_HOTSPOT polls while the access point is coming up.
     */
    private static final long WAIT_INTERVAL = 1500;
    /**
     * WAIT_HOTSPOT and HOTSPOT_START are codes the activity posts to its own handler, so they
     * share the switch in handleMessage with the service's replies.
     */
    private static final int WAIT_HOTSPOT = 0;
    private static final int HOTSPOT_START = 240;

    private Intent intent;
    private ImageView ws_code;
    private TextView no_wifi;
    private WifiAdmin wifiAdmin;
    private boolean isServiceBound = false;
    /**
     * Set only by the WAIT_HOTSPOT poll. When true, the QR code carries the hotspot's SSID, fixed
     * IP and password, and resetNet turns mobile data back on.
     */
    private boolean isWifiApEnabled = false;
    /**
     * Wraps mHandler and is sent to the service as replyTo, which is how service replies reach
     * handleMessage.
     */
    private Messenger wifiMessenger;
    private Messenger serviceMessenger;
    private Handler mHandler;
    /**
     * Filled by the WAIT message and passed on by startProgress, so it must be set before
     * PERM_REQ_CODE is handled.
     */
    private ReceiveInfo receiveInfo;
    private TextView connect_state;
    private TextView wifi_tips;
    /**
     * Serves both as the permission request code and as the handler message that moves on to the
     * progress screen.
     */
    private static final int PERM_REQ_CODE = 16;
    private ArrayList<PermissionInfo> permissionInfos;
    private LeNeverPermissionRequestDialog leNeverPermissionRequestDialog=null;
    private LeLoadingView leLoadingView;
    private IntentFilter power_filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    private TextView low_power;
    /**
     * Shows the low-battery notice below 10 percent and hides it while charging or at 10 percent
     * and above.
     */
    private BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
                if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                    low_power.setVisibility(View.INVISIBLE);
                } else {
                    int current = intent.getExtras().getInt("level");
                    int total = intent.getExtras().getInt("scale");
                    // Example: level 9 on scale 100 gives 9, so the notice shows, while level 10
                    // gives 10 and hides it. A scale of zero throws ArithmeticException, and the
                    // catch then leaves the notice as it was.
                    int per = current * 100 / total;
                    if (per < 10) {
                        low_power.setVisibility(View.VISIBLE);
                    } else {
                        low_power.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                // nothing
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_server_layout);
        intent = new Intent(this, ReceiveService.class);
        ws_code = (ImageView) findViewById(R.id.addr_zx_code);
        connect_state = (TextView) findViewById(R.id.connect_state);
        no_wifi = (TextView) findViewById(R.id.no_wifi_action);
        wifi_tips = (TextView) findViewById(R.id.wifi_tips_one);
        low_power = (TextView) findViewById(R.id.batteryLow);
        leLoadingView= (LeLoadingView) findViewById(R.id.le_zx_wifi_loading);
        no_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showHotspotDialog();
            }
        });

        mHandler = new Handler(this);
        wifiMessenger = new Messenger(mHandler);
        wifiAdmin = WifiAdmin.getInstance(this);
        // With Wi-Fi connected, the service is started so that it outlives the binding, and then
        // bound. Its SETUP_BIND reply later draws the QR code from the Wi-Fi SSID and IP.
        if (WifiAdmin.isWifiConnected(this)) {
            no_wifi.setVisibility(View.INVISIBLE);
            no_wifi.setClickable(false);
            showConnectState(wifiAdmin.getWifiSSID());
            startService(intent);
            LogUtils.i(TAG, " start service ");
            bindService(intent, conn, Context.BIND_AUTO_CREATE);
            LogUtils.i(TAG, " bind service ");
        } else {
            // Without Wi-Fi no service is started. The visible no_wifi action opens the hotspot
            // confirmation instead.
            connect_state.setText(getString(R.string.state_unconnected));
            no_wifi.setVisibility(View.VISIBLE);
        }
    }
    private void  startLoadingAnim(){
        leLoadingView.setVisibility(View.VISIBLE);
        leLoadingView.appearAnim();
    }

    private void stopLoadingAnim(){
        leLoadingView.setVisibility(View.INVISIBLE);
        leLoadingView.disappearAnim(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Matched by unregisterReceiver in onStop. The battery broadcast is sticky, so onReceive
        // runs right after registration and the notice is correct from the start.
        registerReceiver(powerReceiver, power_filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers a return to this screen while the permission dialog is open. If write permission
        // was granted in the meantime, the dialog closes and PERM_REQ_CODE goes on to the progress
        // screen.
        if(null!=leNeverPermissionRequestDialog&&leNeverPermissionRequestDialog.isShowing()){
            if(PermissionUtils.isWritePermissionGranted(this)){
                leNeverPermissionRequestDialog.disappear();
                mHandler.sendEmptyMessage(PERM_REQ_CODE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws if the receiver is not registered, and the catch keeps
            // onStop from failing.
            unregisterReceiver(powerReceiver);
        } catch (Exception e) {
            // nothing
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding a connection that is not bound throws, hence the isServiceBound check.
        if (conn != null && isServiceBound) {
            unbindService(conn);
        }
        // Drops pending messages, including a WAIT_HOTSPOT poll that would otherwise keep
        // rescheduling itself after destruction.
        mHandler.removeCallbacksAndMessages(null);
        serviceMessenger = null;
        wifiMessenger = null;
    }

    /**
     * Used for both the Wi-Fi SSID and the hotspot SSID.
     */
    private void showConnectState(String info) {
        connect_state.setText(info);
        connect_state.setTextColor(getResources().getColor(R.color.le_action_bar_color));
    }


    /**
     * Holds the binding state for onDestroy and obtains the service Messenger used to register for
     * replies.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.i(TAG, " wifi onServiceConnected __" + name.getShortClassName());
            // Registers this activity with the service: SETUP_BIND with replyTo set, so the service's
            // replies are delivered to mHandler.
            isServiceBound = true;
            serviceMessenger = new Messenger(service);
            Message msg = Message.obtain();
            msg.what = Consts.MSG.SETUP_BIND;
            msg.replyTo = wifiMessenger;
            msg.obj = TAG;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                LogUtils.e(TAG, "  messenger send to service exception");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the flag makes onDestroy skip unbindService.
            isServiceBound = false;
            serviceMessenger = null;
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        // Every case returns false, so the Handler's own handleMessage also runs. For a plain new
        // Handler(this) that method does nothing.
        switch (msg.what) {
            case Consts.MSG.SETUP_BIND:
                if (wifiAdmin != null) {
                    String sinfo;
                    // Hotspot case: clients join this device's access point, so the QR code
                    // carries its SSID, the fixed hotspot IP, the port and the password. In the
                    // Wi-Fi case the password is empty because both devices share the network.
                    if (isWifiApEnabled) {
                        sinfo = Utils.createServerInfoJson(
                                wifiAdmin.getmSSID(), Consts.HOTSPOT_IP, String.valueOf(Consts.PORT), wifiAdmin.getmPasswd());
                        no_wifi.setVisibility(View.INVISIBLE);
                    } else {
                        sinfo = Utils.createServerInfoJson(
                                wifiAdmin.getWifiSSID(), wifiAdmin.getIpAddress(), String.valueOf(Consts.PORT), "");
                    }
                    LogUtils.i(TAG, sinfo);
                    Utils.createQRImage(this, ws_code, sinfo);
                } else {
                    no_wifi.setVisibility(View.INVISIBLE);
                    Utils.showToast(this, getString(R.string.network_exception));
                }
                break;

            case Consts.MSG.FAIL:
                LogUtils.i(TAG, " wifi FAIL --->> " + msg.obj);
                Utils.showToast(this, getString(R.string.transfer_fail));
                // A started service runs until it is stopped, so it is stopped here before
                // leaving.
                stopService(intent);
                backCancel();
                break;

            case Consts.SSMSG.CONNECT_OK:
                LogUtils.i(TAG, " wifi CONNECT_OK ");
                break;

            case Consts.MSG.FILE_LIST:
                LogUtils.i(TAG, " wifi FILE_LIST ");
                break;

            case Consts.MSG.WAIT:
                LogUtils.i(TAG, " wifi WAIT ");
                // The info is kept so startProgress can send it on. Transfers that need storage
                // writes go through the permission check first, and the rest go straight to
                // PERM_REQ_CODE.
                receiveInfo = (ReceiveInfo) msg.obj;
                if (Utils.isNeedCheckWritePermission(receiveInfo)) {
                    checkWritePermission();
                } else {
                    mHandler.sendEmptyMessage(PERM_REQ_CODE);
                }
                break;

            // Reached from WAIT, from the permission result or from onResume, and in each case it
            // opens the progress screen.
            case PERM_REQ_CODE:
                startProgress();
                break;

            case Consts.SSMSG.OVER_SIZE:
                Utils.showToast(this, getString(R.string.no_more_memory));
                stopService(intent);
                LogUtils.i(TAG, " wifi OVER_SIZE stopService ");
                backCancel();
                break;

            // The access point is up, so the service is started and bound. Because isWifiApEnabled
            // is now true, the SETUP_BIND reply builds the hotspot QR code.
            case HOTSPOT_START:
                stopLoadingAnim();
                wifi_tips.setText(getString(R.string.wifi_tip_hotspot));
                showConnectState(wifiAdmin.getmSSID());
                startService(intent);
                bindService(new Intent(this, ReceiveService.class), conn, Context.BIND_AUTO_CREATE);
                LogUtils.i(TAG, "  HOTSPOT_START  ");
                break;

            case WAIT_HOTSPOT:
                // Polls every WAIT_INTERVAL with no cap on tries. The loop ends only when the
                // access point reports enabled or when pending messages are cleared in
                // onBackPressed or onDestroy. Once the hotspot is up, mobile data is switched off.
                isWifiApEnabled = wifiAdmin.isWifiApEnabled();
                if (isWifiApEnabled) {
                    mHandler.sendEmptyMessage(HOTSPOT_START);
                    wifiAdmin.setMobileData(false);
                    LogUtils.i(TAG, "  start hotspot successful  ");
                } else {
                    LogUtils.i(TAG, "  WAIT_HOTSPOT  ");
                    mHandler.sendEmptyMessageDelayed(WAIT_HOTSPOT, WAIT_INTERVAL);
                }
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Polling stops first, so a pending HOTSPOT_START cannot start the service again after
        // stopService below.
        mHandler.removeCallbacksAndMessages(null);
        resetNet();
        stopService(intent);
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void resetNet() {
        // Undoes the hotspot setup: mobile data back on if the hotspot turned it off, access point
        // off, Wi-Fi station back on.
        if (isWifiApEnabled) {
            wifiAdmin.setMobileData(true);
        }
        // These two calls run whether or not a hotspot was started, so Back from the Wi-Fi path
        // also ends with Wi-Fi on.
        wifiAdmin.closeWifiApDirect();
        wifiAdmin.openWifiDirect();
    }

    /**
     * If permission is already granted the flow continues at once. Otherwise the answer arrives in
     * onRequestPermissionsResult, which continues the same way.
     */
    private void checkWritePermission() {
        if (PermissionUtils.isWritePermissionGranted(this)) {
            mHandler.sendEmptyMessage(PERM_REQ_CODE);
        } else {
            if(PermissionUtils.isShowRequestDialog(this,PermissionUtils.WRITES_PERMISSION)){

            }
            ActivityCompat.requestPermissions(this, PermissionUtils.WRITES_PERMISSION, PERM_REQ_CODE);
        }
    }


    /**
     * Passes the received info to ProgressActivity and waits for its result.
     */
    private void startProgress() {
        Intent progressIntent = new Intent(this, ProgressActivity.class);
        progressIntent.putExtra(Consts.RECEIVE_INFO, receiveInfo);
        startActivityForResult(progressIntent, 3840);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERM_REQ_CODE) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so any denial makes the sum
            // non-zero. For example, {0, -1} sums to -1. The flow moves on to the progress screen
            // in either case.
            int all = 0;
            for (int r : grantResults) {
                all += r;
            }
            if (all != 0) {
                addDenied();
            }
            mHandler.sendEmptyMessage(PERM_REQ_CODE);
        }
    }
    private void addDenied(){
        ArrayList<String> denieds = new ArrayList<>();
        denieds.add("contact");
        denieds.add("calls");
    }
    /**
     * Bottom sheet asking whether to open a hotspot, with OK and Cancel buttons.
     */
    private void showHotspotDialog(){
        final LeBottomSheet hotspotSheet = new LeBottomSheet(this);
        hotspotSheet.setStyle(5, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On OK, Wi-Fi is switched off before the access point starts with a generated
                // name and password. The loading view and the WAIT_HOTSPOT poll then start, and
                // no_wifi is disabled so it cannot be tapped again during setup.
                wifiAdmin.closeWifi();
                wifiAdmin.startWifiAp(Utils.createApSsid(), Utils.createApPassword(), 3);
                startLoadingAnim();
                mHandler.sendEmptyMessage(WAIT_HOTSPOT);
                no_wifi.setEnabled(false);
                hotspotSheet.disappear();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hotspotSheet.disappear();
            }
        }, null, new String[]{getString(android.R.string.ok), getString(android.R.string.cancel)},
                getString(R.string.confirm_open_hotspot_title), getString(R.string.confirm_open_hotspot_tip),
                null, getResources().getColor(R.color.le_action_bar_color), false);
        hotspotSheet.appear();
    }
}
