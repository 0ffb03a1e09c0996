package com.letv.euitransfer.receive;

import android.accessibilityservice.AccessibilityService;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.letv.euitransfer.R;
import com.letv.euitransfer.TransferApplication;
import com.letv.euitransfer.receive.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AcsInstallService extends AccessibilityService implements
        Handler.Callback {

    private static final String TAG = "AcsInstallService";

    private static final String PKG_INSTALLER_NAME = "com.android.packageinstaller";
    private static final String GOOGLE_INSTALL_NAME = "com.google.android.packageinstaller";
    private static final String BTN_WIDGET_NAME = "android.widget.Button";
    private static final String TV_WIDGET_NAME = "android.widget.TextView";
    private String btnString;

    private Handler mHandler;

    /**
     * map of event
     */
    private HashMap<Integer, Boolean> handleMap = new HashMap<Integer, Boolean>();

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mHandler = new Handler(this);

        // regex alternation of all button labels that should be clicked automatically
        btnString = "(" + getString(R.string.le_acs_install) + "|" +
                getString(R.string.le_acs_complete) + "|" +
                getString(R.string.le_acs_yunxu) + "|" +
                getString(R.string.le_acs_commit) + "|" +
                getString(R.string.le_acs_delete) + "|" +
                getString(R.string.le_acs_next) + ")";
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        Log.e("AcsInstallService", "onAccessibilityEvent" + event.getPackageName());
        if (TransferApplication.getInstance().isAutoInstall()) {
            doProcess(event);
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
    }

    private void processAcsEvent(AccessibilityEvent event) {

        if (event.getPackageName().equals(PKG_INSTALLER_NAME)) {
            AccessibilityNodeInfo nodeInfo = getRootInActiveWindow(); // check window root
            int eventType = event.getEventType();

            LogUtils.i(TAG, " event type :" + eventType);

            if (nodeInfo != null && (eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                    || eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)) {

                if (handleMap.get(event.getWindowId()) == null) {
                    //iterate all nodes to find the target
                    boolean handle = iterateNodesAndHandle(nodeInfo);
                    if (handle) {
                        LogUtils.i(TAG, " ~~~~ handle event ");
                        handleMap.put(event.getWindowId(), true);
                    }
                } else {
                    LogUtils.i(TAG, " ~~~~ added in map ");
                }
            }
        }
    }

    private boolean iterateNodesAndHandle(AccessibilityNodeInfo nodeInfo) {
        if (nodeInfo != null) {
            // get child count
            int childCount = nodeInfo.getChildCount();

            if (nodeInfo.getClassName().equals(BTN_WIDGET_NAME)) { // check widget
                String nodeContent = nodeInfo.getText().toString();

                if (nodeContent.equals(getString(R.string.le_acs_install))) {
                    LogUtils.i(TAG, "install perform click");
                    nodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                    return true;
                } else if (nodeContent.equals(getString(R.string.le_acs_complete))) {
                    LogUtils.i(TAG, "complete perform click");
                    nodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                    int windowid = nodeInfo.getWindowId();
                    LogUtils.i(TAG, "'complete' window id :" + windowid);
                    return true;
                }
            }

            for (int i = 0; i < childCount; i++) {
                AccessibilityNodeInfo childNodeInfo = nodeInfo.getChild(i);
                if (iterateNodesAndHandle(childNodeInfo)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void doProcess(AccessibilityEvent event) {
        if (event.getSource() != null) {
            doClick(event, PKG_INSTALLER_NAME, btnString);
        }
    }

    private void doClick(AccessibilityEvent event, String packageName, String text) {
        if (packageName.equals(event.getPackageName()) || GOOGLE_INSTALL_NAME.equals(event.getPackageName())) {
            AccessibilityNodeInfo rootNode = getRootInActiveWindow();
            if (rootNode != null) {
                AccessibilityNodeInfo nodeInfo = matchNodeByTypeAndDes(rootNode,
                        BTN_WIDGET_NAME, text);
                if (nodeInfo != null) {
                    nodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                }
            }
        }
    }

    private boolean canMatchString(String des, String text) {
        Log.e("installService", des + "--" + text);
        boolean result = false;
        try {
            Pattern pattern = Pattern.compile(des);
            Matcher m = pattern.matcher(text);
            result = m.matches();
        } catch (Exception ignored) {
        }
        return result;
    }


    private AccessibilityNodeInfo matchNodeByTypeAndDes(AccessibilityNodeInfo root, String widget, String des) {
        List<AccessibilityNodeInfo> tmpList = new ArrayList<AccessibilityNodeInfo>();
        tmpList.add(root);
        for (int j = 0; j < tmpList.size(); j++) {
            AccessibilityNodeInfo tmpParent = tmpList.get(j);
            if (tmpParent != null) {
                for (int i = 0; i < tmpParent.getChildCount(); i++) {
                    AccessibilityNodeInfo child = tmpParent.getChild(i);
                    if (child != null && child.getClassName().equals(widget)
                            && child.getText() != null && canMatchString(des, child.getText().toString())) {
                        return child;
                    }
                    tmpList.add(child);
                }
            }
        }
        return null;
    }

    private AccessibilityNodeInfo findNodeByTypeAndDes(AccessibilityNodeInfo root, String className, String des) {
        List<AccessibilityNodeInfo> tmpList = new ArrayList<AccessibilityNodeInfo>();
        tmpList.add(root);
        for (int j = 0; j < tmpList.size(); j++) {
            AccessibilityNodeInfo tmpParent = tmpList.get(j);
            if (tmpParent != null) {
                for (int i = 0; i < tmpParent.getChildCount(); i++) {
                    AccessibilityNodeInfo child = tmpParent.getChild(i);
                    if (child != null && child.getClassName().equals(className)
                            && (des.equals(child.getContentDescription()) || des.equals(child.getText()))) {
                        return child;
                    }
                    tmpList.add(child);
                }
            }
        }
        return null;
    }

}
