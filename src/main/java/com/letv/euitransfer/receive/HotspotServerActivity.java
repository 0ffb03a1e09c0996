package com.letv.euitransfer.receive;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.receive.data.ReceiveInfo;
import com.letv.euitransfer.receive.util.LogUtils;
import com.letv.euitransfer.receive.util.Utils;
import com.letv.euitransfer.receive.wifi.WifiAdmin;
import com.letv.shared.widget.LeBottomSheet;
import com.letv.shared.widget.LeLoadingView;

/**
 * HotspotServerActivity
 */
public class HotspotServerActivity extends ScreenOnActivity implements Handler.Callback {
    public static final String TAG = "HotspotServerActivity";
    public static final String WRITE_SETTINGS_ACTION = "android.settings.action.MANAGE_WRITE_SETTINGS";

    private final static int WAIT_HOTSPOT = 0;
    private final static long WAIT_INTERVAL = 1500;
    private final static int HOTSPOT_START = 240;

    private ImageView ws_code;
    private Handler mHandler;
    private WifiAdmin wifiAdmin;
    private ReceiveInfo receiveInfo;
    private LeBottomSheet writeSettingsDialog;

    private TextView low_power;

    private Messenger hotspotMessenger, serviceMessenger;
    private Intent intent;
    private boolean isServiceBound = false;
    private boolean isMobileDataOff = false;

    private TextView le_install_btn;

    // 电量显示
    private IntentFilter power_filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    private BroadcastReceiver powerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int status = intent.getIntExtra("status",
                        BatteryManager.BATTERY_STATUS_UNKNOWN);
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

                if (isCharging) {
                    low_power.setVisibility(View.INVISIBLE);
                } else {
                    int level = intent.getExtras().getInt("level");// 获得当前电量
                    int scale = intent.getExtras().getInt("scale");// 获得总电量
                    int power = level * 100 / scale;
                    if (power < 10) {// 电量剩余10%显示需要充电提示
                        low_power.setVisibility(View.VISIBLE);
                    } else {
                        low_power.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (Exception e) {

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotspot_layout);

        mHandler = new Handler(this);
        hotspotMessenger = new Messenger(mHandler);

        intent = new Intent(this, ReceiveService.class);
        low_power = (TextView) findViewById(R.id.hp_batteryLow);
        ws_code = (ImageView) findViewById(R.id.zxhp_code);
        leLoadingView = (LeLoadingView) findViewById(R.id.le_zx_loading);
        le_install_btn = (TextView) findViewById(R.id.le_install_app);

        le_install_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        le_install_btn.setOnClickListener(myListener);

        //初始化wifi
        wifiAdmin = WifiAdmin.getInstance(this);

        // check write setting permission
        if (Utils.canWriteSettings(this)) {
            openHotspot();
        } else {
            showSettingDialog();
        }
    }

    private void openHotspot() {
        LogUtils.i(" can write settings : true");
        new Thread() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(WAIT_HOTSPOT);
                //检查是否已有热点开启，并将其关闭
                if (wifiAdmin.isWifiApEnabled()) {
                    LogUtils.e(TAG, "enable");
                    wifiAdmin.closeWifiAp();
                }
                int id = wifiAdmin.startWifiAp(Utils.createApSsid(),
                        Utils.createApPassword(),
                        1);
                LogUtils.e(TAG, "id:" + id);
            }
        }.start();
    }

    private void openWriteSettings() {
        LogUtils.i(" can write settings : false");
        Intent intent = new Intent(WRITE_SETTINGS_ACTION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    // show dialog to notify user open write settings
    private void showSettingDialog() {
        writeSettingsDialog = new LeBottomSheet(this);
        writeSettingsDialog.setCanceledOnTouchOutside(false);
        writeSettingsDialog.setStyle(5,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openWriteSettings();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        writeSettingsDialog.disappear();
                        backCancel();
                    }
                },
                null, new String[]{getString(R.string.le_to_open), getString(R.string.le_btn_concel)},
                null, getString(R.string.le_open_hots_settings), null,
                getResources().getColor(R.color.le_action_bar_color), false);

        writeSettingsDialog.appear();
    }

    private LeLoadingView leLoadingView;
    private View.OnClickListener myListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == le_install_btn) { //跳转到引导页
                Intent i = new Intent(HotspotServerActivity.this, InstallAssistActivity.class);
                i.putExtra("action_type", 1);
                startActivity(i);
            }
        }
    };

    private void startLoadingAnim() {
        if (leLoadingView.getVisibility() != View.VISIBLE) {
            leLoadingView.setVisibility(View.VISIBLE);
            leLoadingView.appearAnim();
        }
    }

    private void stopLoadingAnim() {
        leLoadingView.setVisibility(View.INVISIBLE);
        leLoadingView.disappearAnim(null);
    }

    @Override
    protected void onStart() {
        // 注册广播: 电量检测
        super.onStart();
        registerReceiver(powerReceiver, power_filter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e("test", "onResume");
        if (writeSettingsDialog != null && writeSettingsDialog.isShowing()
                && Utils.canWriteSettings(this)) {
            try {
                writeSettingsDialog.disappear();
            } catch (Exception ignored) {
            }
            openHotspot();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 取消广播电量检测
        try {
            unregisterReceiver(powerReceiver);
        } catch (Exception e) {

        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WAIT_HOTSPOT:
                startLoadingAnim();
                if (wifiAdmin.isWifiApEnabled()) {
                    LogUtils.i(TAG, "  start hotspot successful  ");
                    mHandler.sendEmptyMessage(HOTSPOT_START);

                    wifiAdmin.setMobileData(false); //关闭数据
                    isMobileDataOff = true;

                } else {
                    LogUtils.i(TAG, "  WAIT_HOTSPOT  ");
                    mHandler.sendEmptyMessageDelayed(WAIT_HOTSPOT, WAIT_INTERVAL);  //延时1.5s
                }
                break;
            case Consts.MSG.FILE_LIST:
                LogUtils.i(TAG, " wifi FILE_LIST ");
                break;
            case Consts.MSG.WAIT:
                LogUtils.i(TAG, " wifi WAIT ");
                stopLoadingAnim();
                receiveInfo = (ReceiveInfo) msg.obj;
                startProgress();
                break;
            case Consts.MSG.FAIL:
                LogUtils.i(TAG, "  FAIL  ");
                Utils.showToast(this, getString(R.string.transfer_fail));
                stopService(intent);
                backCancel();
                break;
            case Consts.SSMSG.CONNECT_OK:
                startLoadingAnim();
                LogUtils.i(TAG, "  CONNECT_OK  ");
                break;
            case HOTSPOT_START:
                stopLoadingAnim();
                startService(intent);
                bindService(intent, conn, Context.BIND_AUTO_CREATE);
                LogUtils.i(TAG, "  HOTSPOT_START  ");
                break;

            case Consts.SSMSG.OVER_SIZE:
                Utils.showToast(this, getString(R.string.no_more_memory));
                stopService(intent);
                LogUtils.i(TAG, "  OVER_SIZE stopService  ");
                backCancel();
                break;

            // show the hotspot connection info as a QR code
            case Consts.MSG.SETUP_BIND:
                if (wifiAdmin != null) {
                    String jsonStr = Utils.createServerInfoJson(wifiAdmin.getmSSID(), Consts.HOTSPOT_IP,
                            String.valueOf(Consts.PORT), wifiAdmin.getmPasswd());
                    LogUtils.i(TAG, "server info created");
                    Utils.createQRImage(this, ws_code, jsonStr);
                } else {
                    ws_code.setEnabled(false);
                    Utils.showToast(this, getString(R.string.network_exception));
                }
                break;
        }
        return false;
    }

    private void startProgress() {
        Intent i = new Intent(HotspotServerActivity.this, ProgressActivity.class);
        i.putExtra(Consts.RECEIVE_INFO, receiveInfo);
        startActivityForResult(i, 0xf00);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy");
        if (conn != null && isServiceBound) {
            unbindService(conn);
        }
        resetNet();
        mHandler.removeCallbacksAndMessages(null);
    }

    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isServiceBound = false;
            serviceMessenger = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isServiceBound = true;
            serviceMessenger = new Messenger(service);
            Message msg = Message.obtain();
            msg.what = Consts.MSG.SETUP_BIND;
            msg.replyTo = hotspotMessenger;
            msg.obj = TAG;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                LogUtils.e(TAG, "  messenger send to service exception");
            }
        }
    };

    @Override
    public void onBackPressed() {
        mHandler.removeCallbacksAndMessages(null);
        LogUtils.i(TAG, " onBackPressed  closeWifiAp  openWifi ");
        stopService(intent);
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void resetNet() {
       try {
            if (isMobileDataOff) {
                wifiAdmin.setMobileData(true);
            }
            wifiAdmin.closeWifiApDirect();
            LogUtils.e("HotspotServerActivity","closeWifiAp");
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void finalize() throws Throwable {
        LogUtils.i(TAG, "finalize");
        super.finalize();
    }
}
