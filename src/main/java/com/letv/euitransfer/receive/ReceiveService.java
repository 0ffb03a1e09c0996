/*
 * Background side of the receive flow: it starts a TcpServer on creation and passes it the same
 * Handler that backs the Messenger returned from onBind. Events from the server and commands from
 * activities therefore meet in one handleMessage. There, server events are translated into MSG
 * codes and sent to the Messenger of the last activity that registered with SETUP_BIND or
 * PROGR_BIND. That registration also records the activity's name string in nowBindAct, which
 * onUnbind uses to pick between a plain unbind and stopping the service.
 */
package com.letv.euitransfer.receive;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.letv.euitransfer.receive.data.ReceiveInfo;
import com.letv.euitransfer.receive.tcpserver.TcpServer;
import com.letv.euitransfer.receive.util.LogUtils;

import java.util.ArrayList;

/**
 * 客户端接收数据的服务
 */
public class ReceiveService extends Service implements Handler.Callback {
    private static final String TAG = ReceiveService.class.getSimpleName();

    /**
     * Created and started in onCreate, and stopped on CANCEL, on completion, on oversize, on
     * server failures and in onDestroy.
     */
    private TcpServer tcpServer;
    private Handler handler;
    private Messenger serviceMessenger; //服务的信处理器，说明：1、绑定服务时绑定该Messenger，2、给activity发送信息
    /**
     * Replaced by every SETUP_BIND or PROGR_BIND. While it is null, translated messages are
     * dropped.
     */
    private Messenger actMessenger; //绑定服务的Activity信处理器
    private ReceiveInfo receiveInfo;
    /**
     * Stays empty until an activity registers, and in that case onUnbind returns false.
     */
    private String nowBindAct = "";
    /**
     * Holds the latest forwarded progress string.
     */
    private String progress = ""; //接收过程中更新的进度数据
    /**
     * Collects the distinct type names seen in TYPE_CHANGED, in arrival order.
     */
    private ArrayList<String> receivedTypes = new ArrayList<>();



    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.i(TAG, " onBind ");
        LogUtils.i(TAG, " now onBind -->> " + intent.toString());
        // Every binding client gets the binder of the same Messenger, so its messages reach
        // handleMessage on this service's main-thread handler.
        return serviceMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(this);
        serviceMessenger = new Messenger(handler);
        // The server receives the same handler, so its events go through handleMessage too.
        tcpServer = new TcpServer(handler);
        tcpServer.setContext(this);
        // Started before any activity registers. PROGR_BIND later calls notifyInputThread on it.
        tcpServer.startServer();//开始启动服务，等待开启定时连接接收线程
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.i(TAG, " onStartCommand ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Message m = Message.obtain();
        // UNUSED marks "nothing to forward". Cases that only act locally, such as CANCEL and
        // SERVER_STARTED, leave it unchanged.
        m.what = Consts.MSG.UNUSED;
        switch (msg.what) {
            case Consts.MSG.SETUP_BIND://记录绑定服务的Activity
                // Echoes SETUP_BIND with serviceMessenger as replyTo, so the activity can reply
                // directly to this service.
                actMessenger = msg.replyTo;
                m.what = msg.what;
                m.replyTo = serviceMessenger;
                nowBindAct = (String) msg.obj;
                LogUtils.i(TAG, " SETUP_BIND : [" + nowBindAct + "]");
                break;
            case Consts.MSG.PROGR_BIND:
                //ProgressActivity绑定时唤醒连接接收线程，obj为Activity的标识字符串
                actMessenger = msg.replyTo;
                // Receiving is woken only once the progress screen has registered a Messenger, so
                // progress messages have a destination.
                tcpServer.notifyInputThread();
                m.what = msg.what;
                m.replyTo = serviceMessenger;
                nowBindAct = (String) msg.obj;//activity 的name  String字符串
                LogUtils.i(TAG, " PROGR_BIND : [" + nowBindAct + "]");
                break;
            case Consts.MSG.PROGR_PARAMS:
                // A progress with a newer one still queued is skipped, so only the newest is forwarded.
                if (handler.hasMessages(Consts.MSG.PROGR_PARAMS)) {
                    break;
                }
                m.what = msg.what;
                m.obj = msg.obj;
                progress = (String) msg.obj;//进度数据
                break;
            case Consts.MSG.TYPE_CHANGED:
                m.what = msg.what;
                m.obj = msg.obj;
                // Forwarded unchanged to the activity, which splits the string the same way.
                addReceived((String) msg.obj);
                LogUtils.i(TAG, " TYPE_CHANGED   in service ");
                break;
            case Consts.MSG.CANCEL:
                LogUtils.i(TAG, " CANCEL    in service ");
                if (tcpServer != null) {
                    // Nothing is sent back, because ProgressActivity has already switched its own
                    // UI.
                    tcpServer.stopThreads();
                }
                break;
            case Consts.MSG.WAIT:
                m.what = msg.what;
                // Forwarded with the same code and payload.
                m.obj = msg.obj;
                LogUtils.i(TAG, " service send  WAIT");
                break;
            case Consts.SSMSG.SERVER_STARTED:
                LogUtils.i(TAG, " SERVER_STARTED ");
                break;
            case Consts.SSMSG.CONNECT_OK:
                // Forwarded without a payload.
                m.what = msg.what;
                LogUtils.i(TAG, " service send  CONNECT_OK");
                break;
            case Consts.SSMSG.JSON_RECEIVED:
                // Forwarded as MSG.FILE_LIST. ProgressActivity only logs that code.
                m.what = Consts.MSG.FILE_LIST;
                m.obj = msg.obj;
                LogUtils.i(TAG, "JSON_RECEIVED  start ProgressActivity ");
                // Also kept in receiveInfo.
                receiveInfo = (ReceiveInfo) msg.obj;
                break;
            case Consts.SSMSG.FILE_RECEIVED://全部接收到
                if (tcpServer != null) {
                    // Threads are stopped before the activity is told, so no further progress
                    // follows the completion message.
                    tcpServer.stopThreads();//停止接收线程
                }
                m.what = Consts.MSG.FILE_RECEIVED; //会将信息传递给绑定服务的Activity
                LogUtils.i(TAG, " SSMSG.FILE_RECEIVED   in service ");
                break;
            case Consts.SSMSG.OVER_SIZE:
                // Forwarded with the same code and no payload, and receiving stops.
                m.what = msg.what;
                if (tcpServer != null) {
                    tcpServer.stopThreads();
                }
                break;
            case Consts.SSMSG.NEED_IMPORT:
                // The payload is forwarded as-is. ProgressActivity reads it as a FileHeader and
                // keeps it for the restore step.
                m.what = msg.what;
                m.obj = msg.obj;
                LogUtils.i(TAG, "--------fileImporter----->>" + msg.obj.toString());
                break;
            case Consts.SSMSG.APK_FILENAME:
                m.what = msg.what;
                m.obj = msg.obj;
                LogUtils.i(TAG, " apk file name : " + msg.obj.toString());
                break;
            case Consts.SSMSG.SERVER_ORDER_FAILED:
            case Consts.SSMSG.SERVER_START_FAILED:
            case Consts.SSMSG.SERVER_IO_FAILED:
                if (tcpServer != null) {
                    tcpServer.stopThreads();  //接收异常，停止接收线程
                }
                // All three server errors become one FAIL, with the server's object as the reason
                // string that ProgressActivity logs.
                m.what = Consts.MSG.FAIL;
                m.obj = msg.obj;
                LogUtils.i(TAG, " service send  FAIL message t");
                break;
        }
        // Forwarding needs both a code to send and a registered activity.
        if (m.what != Consts.MSG.UNUSED)//没有设置要转发的消息时不处理
            if (actMessenger != null) {
                try {
                    actMessenger.send(m);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        return false;
    }

    private void addReceived(String changeTypes) {
        LogUtils.i(TAG, "MSG TYPE_CHANGED== " + changeTypes);
        if (!TextUtils.isEmpty(changeTypes)) {
            // For example "apk_sms" records apk. info[1] is not used here.
            String[] info = changeTypes.split("_");
            // Keeps receivedTypes free of duplicates and empty type names.
            if (!TextUtils.isEmpty(info[0]) && !receivedTypes.contains(info[0])) {
                receivedTypes.add(info[0]);
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.i(TAG, "  onUnbind ");
        // True asks the system to call onRebind, instead of onBind, when a client binds again,
        // which happens once any activity has registered.
        boolean rebind = false;
        if (!TextUtils.isEmpty(nowBindAct)) {
            rebind = true;
            if (nowBindAct.equals("WifiServerActivity")) {
                LogUtils.i(TAG, " now onUnbind activity : [" + nowBindAct + "]");
            } else if (nowBindAct.equals("ProgressActivity")) {
                LogUtils.i(TAG, " now onUnbind activity : [" + nowBindAct + "]");
                // When the progress screen unbinds, the service stops itself. Its onDestroy then
                // stops the server threads.
                stopSelf();
            }
        }
        return rebind;
    }


    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        // Only logs. The Messenger binder from the first onBind keeps serving the client.
        LogUtils.i(TAG, " now onRebind activity : [" + nowBindAct + "]");

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, " service  onDestroy  ");
        if (tcpServer != null) tcpServer.stopThreads(); // frees the port for the next receive
        // References are cleared so no later message or activity send uses a destroyed service's
        // objects.
        receiveInfo = null;
        tcpServer = null;
        actMessenger = null;
        serviceMessenger = null;
        handler = null;
    }
}
