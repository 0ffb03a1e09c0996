/*
 * Drives the restore screen on the receiving device, using the type list, file headers and APK
 * names from the launching intent. Before importing it runs a chain of steps, linked by messages
 * posted to the activity's own Handler and by system callbacks: write permissions for calls and
 * contacts, then building the row list (MSG_CHECK_DATALIST), then an optional accessibility prompt
 * for automatic APK installs, then an optional request to become the default SMS app, and finally
 * MSG_START. MSG_START hands the sorted headers to a FileImporter. The importer reports back
 * through the same Handler, and handleMessage updates the adapter, the percent bar and, on finish,
 * the completion view and the earlier default SMS app.
 */
package com.letv.euitransfer.receive;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.TransferApplication;
import com.letv.euitransfer.flash.adapter.ItemDivider;
import com.letv.euitransfer.receive.adapter.RestoreAdapter2;
import com.letv.euitransfer.receive.data.FileHeader;
import com.letv.euitransfer.receive.data.RestoreInfo;
import com.letv.euitransfer.receive.data.TypeInfo;
import com.letv.euitransfer.receive.imports.FileImporter;
import com.letv.euitransfer.receive.util.FileUtils;
import com.letv.euitransfer.receive.util.LogUtils;
import com.letv.euitransfer.receive.util.PermissionUtils;
import com.letv.euitransfer.receive.util.Utils;
import com.letv.shared.widget.LeBottomSheet;

import java.util.ArrayList;
import java.util.Collections;

public class RestoreActivity extends ScreenOnActivity implements Handler.Callback {

    private final static String TAG = "RestoreActivity";
    public final static String RECEIVE_TYPE = "receive_type";
    public final static String FILE_HEADER = "fileHeader";
    public final static String APK_FILES = "apkFiles";
    private RestoreAdapter2 adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView percent;
    private TextView restore_btn;
    private RelativeLayout restore_complete;
    private ArrayList<TypeInfo> typeInfos = new ArrayList<>();
    /**
     * Headers of the files to import. convertRestoreList removes any header whose type was
     * rejected, and startImport passes what is left to the importer.
     */
    private ArrayList<FileHeader> fhs = new ArrayList<FileHeader>();
    private ArrayList<RestoreInfo> restoreInfos = new ArrayList<>();
    /**
     * Types taken from the received file headers in dealIntentData. A type is removed when its
     * write permission is denied, and a header whose type is missing here is shown as rejected and
     * not imported.
     */
    private ArrayList<String> restoreTypes = new ArrayList<>();
    private ArrayList<String> apkFiles = new ArrayList<>();
    private Handler mHandler;
    /**
     * Set only by showRestoreFinish; until then the back key does nothing.
     */
    private boolean isComplete = false;
    private boolean isApkAutoOn = false;
    /**
     * Request code for the default-SMS change; onActivityResult matches it to go on to the import.
     */
    private final static int SET_SMS_REQ = 160;
    /**
     * Default SMS app captured in onCreate, before this app asks to take that role, so
     * resetSmsDefault can hand it back after the restore.
     */
    private String defaultSmsPkg = "";

    private ImageView imv_progress;
    private AnimationDrawable animDrawable;
    private LeBottomSheet openAcsDialog;
    /**
     * Set when the user taps either button of the accessibility sheet. onResume then moves on even
     * if the service is still off.
     */
    private boolean toProcessAccessibility = false;

    private LinearLayout progress_layout;
    private FileImporter fileImporter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toProcessAccessibility = false;
        setContentView(R.layout.activity_restore);
        actionBar.setTitle(getString(R.string.transfer_restore));
        mHandler = new Handler(this);
        defaultSmsPkg = Telephony.Sms.getDefaultSmsPackage(this);
        Log.e(TAG, "onCreate");
        dealIntentData();
        initViews();
        // Starts the pre-import chain; every path through it ends in MSG_CHECK_DATALIST on the
        // Handler.
        restoreOrComplete();
    }

    @Override
    protected void onStart() {
        // Turned back off in onDestroy, so automatic install is on only while this screen exists.
        TransferApplication.getInstance().setAutoInstall(true);
        super.onStart();
    }

    @Override
    public boolean handleMessage(Message message) {

        String type = "";

        switch (message.what) {
            case Consts.RESTORE.MSG_RESTORE_START:
                LogUtils.i(TAG, "msg restore progress start ");
                break;
            case Consts.RESTORE.MSG_ONETYPE_START:
                // The importer sends the type name as obj. For the apk type, the adapter also
                // learns whether accessibility-based auto install is on.
                type = (String) message.obj;
                LogUtils.i(TAG, "msg type :" + type + " restore start ");
                adapter.setCurrent_type(type);
                if (Utils.isTypeApk(type)) {
                    adapter.setAutoApkOn(isApkAutoOn);
                }
                break;
            case Consts.RESTORE.MSG_ONETYPE_END:
                type = (String) message.obj;
                int result = message.arg1;
                LogUtils.i(TAG, "msg type : " + type + " restored , result is : " + result);
                // Only a result of 0 marks the type complete; any other result leaves its row
                // unmarked.
                if (result == 0) {
                    adapter.addCompleteType(type);
                }
                break;
            case Consts.RESTORE.MSG_PROGRESS_UPDATE:
                // obj is "type_count"
                String resp = (String) message.obj;
                // Example: "contact_12" gives type "contact" and cnt "12". If either part is
                // empty, both stay "" and the adapter gets empty strings.
                String[] progs = resp.split("_");
                String cnt = "";
                if (!TextUtils.isEmpty(progs[0]) && !TextUtils.isEmpty(progs[1])) {
                    type = progs[0];
                    cnt = progs[1];
                }
                adapter.updateProgress(type, cnt);
                // Each update message advances the percent by one item, whatever count it carries.
                setRestoreProgress();
                break;
            case Consts.RESTORE.MSG_RESTORE_FINISH:
                LogUtils.i(TAG, "msg restore finished ");
                // Private files are cleared on a separate thread, so the UI thread can go straight
                // on to the finish view.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.clearPrivFile();
                    }
                }).start();
                adapter.restoreFinish();
                showRestoreFinish();
                // If this app took the SMS role for the restore, the role is offered back to the
                // app recorded in onCreate.
                if (Utils.isDefaultSms(this)) {
                    resetSmsDefault();
                }
                break;
            case Consts.RESTORE.MSG_SMS_ABORT:
                LogUtils.i(TAG, " sms aborted ");
                adapter.setTypeAborted("sms");
                break;
            case Consts.RESTORE.MSG_APK_ABORT:
                LogUtils.i(TAG, " apk aborted ");
                adapter.setTypeAborted("apk");
                break;
            // The permission step is done: build the list, then finish at once or go on to the
            // accessibility check.
            case Consts.RESTORE.MSG_CHECK_DATALIST:
                // Drops any queued duplicates of this message. convertRestoreList appends rows and
                // adds to the counters, so running it twice would double both.
                mHandler.removeMessages(Consts.RESTORE.MSG_CHECK_DATALIST);
                LogUtils.i(TAG, "msg check data list ");
                updateList();
                // fhs is empty if nothing was received, or if every header was removed as rejected
                // while the list was built.
                if (fhs.isEmpty()) {
                    showRestoreFinish();
                } else {
                    LogUtils.i(TAG, "msg check acs ");
                    checkAcs();
                }
                break;
            case Consts.RESTORE.MSG_START:
                LogUtils.i(TAG, "msg startImport ");
                startImport();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; for a plain Handler
        // that does nothing more.
        return false;
    }

    /**
     * typeCount is the number of items counted as done, and restoreCount is the total from the
     * received type list. Together they give the percent.
     */
    private int typeCount = 0;
    private int restoreCount = 0;

    private void setRestoreProgress() {
        typeCount++;
        updatePercent();
    }

    /**
     * Example: restoreCount 100 and typeCount 30 give 30 * 100 / 100 = 30, so the bar shows 30%.
     */
    private void updatePercent() {
        // typeCount can overshoot because every progress update adds one, and convertRestoreList
        // may already have added counts.
        if (typeCount > restoreCount) {
            typeCount = restoreCount;
        }
        int per = typeCount * 100 / restoreCount;
        progressBar.setProgress(per);
        percent.setText(per + "%");
    }

    /**
     * 通过intent获取到接收的数据
     */
    public void dealIntentData() {
        // The three extras are filled by the screen that starts this one, under the RECEIVE_TYPE,
        // FILE_HEADER and APK_FILES keys.
        Intent intent = getIntent();
        typeInfos = intent.getParcelableArrayListExtra(RECEIVE_TYPE);
        fhs = intent.getParcelableArrayListExtra(FILE_HEADER);
        apkFiles = intent.getStringArrayListExtra(APK_FILES);
        Log.e(TAG, typeInfos.toString() + "--" + fhs.size() + "--" + apkFiles.size());
        if (!fhs.isEmpty()) {
            LogUtils.i(TAG, " fhs size : " + fhs.size());
            for (FileHeader fh : fhs) {
                LogUtils.i(TAG, " add restore type :" + fh.fileType);
                // Each header adds its type, so restoreTypes starts as the full set of received
                // types.
                restoreTypes.add(fh.fileType);
            }
        }
    }

    public void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.restore_progressBar);
        percent = (TextView) findViewById(R.id.restore_pro_percent);
        progress_layout = (LinearLayout) findViewById(R.id.restore_progress_layout);
        recyclerView = (RecyclerView) findViewById(R.id.restore_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ItemDivider itemDivider = new ItemDivider(0);
        itemDivider.setColor(R.color.le_receive_list_divider);
        itemDivider.setSize(1);
        itemDivider.setLeftMargin(Utils.dip2px(this, 50.0f));
        recyclerView.addItemDecoration(itemDivider);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        restore_complete = (RelativeLayout) findViewById(R.id.restore_complete_layout);
        imv_progress = (ImageView) findViewById(R.id.restore_progress);
        animDrawable = (AnimationDrawable) imv_progress.getDrawable();
        restore_btn = (TextView) findViewById(R.id.restore_end_btn);
        restore_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backOk();
            }
        });
        // The finish button stays disabled and dimmed until showRestoreFinish enables it.
        restore_btn.setEnabled(false);
        restore_btn.setAlpha(0.5f);
        // The adapter is bound to the still-empty restoreInfos; updateList fills it once the
        // permission step is done.
        adapter = new RestoreAdapter2(this, restoreInfos);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 根据backup发来的数据列表，数据列表存储在typeInfos，fhs中。过滤获取需要接收的数据项.restoreInfo
     */
    private void convertRestoreList() {
        int size = typeInfos.size();
        LogUtils.i(TAG, " type info size : " + size);
        // Each received type becomes one row. Music, picture, video and file counts are added to
        // typeCount at once, so those items count as done from the start. Example: music 30 and
        // contact 70 give typeCount 30 and restoreCount 100, and the bar starts at 30%.
        for (int j = 0; j < size; j++) {
            TypeInfo ti = typeInfos.get(j);
            boolean isApk = ti.type.equals("apk");
            if (ti.type.equals("music")) {
                typeCount += Integer.parseInt(ti.count);
            } else if (ti.type.equals("picture")) {
                typeCount += Integer.parseInt(ti.count);
            } else if (ti.type.equals("video")) {
                typeCount += Integer.parseInt(ti.count);
            } else if (ti.type.equals("file")) {
                typeCount += Integer.parseInt(ti.count);
            }
            // A type with a header takes its row from the header. A type without one, such as a
            // type known only from the list, takes its row from the TypeInfo.
            FileHeader fh = Utils.getFileHeaderByType(fhs, ti.type);
            RestoreInfo restoreInfo;
            if (fh != null) {
                // Only a denied permission can make this true, since restoreTypes first held every
                // header's type.
                boolean isRejected = !restoreTypes.contains(fh.fileType);
                restoreInfo = new RestoreInfo(fh.fileType, fh.fileCount, true, isRejected);
                if (isRejected) {
                    // The header is removed so it is not imported, but its row stays in the list
                    // with the rejected flag.
                    fhs.remove(fh);
                }
            } else {
                restoreInfo = new RestoreInfo(ti.type, ti.count, isApk, false);
            }
            // Rejected types also count toward the total, so the bar cannot reach 100% through
            // progress messages for them.
            restoreCount += Integer.parseInt(ti.count);
            restoreInfos.add(restoreInfo);
        }
        // Rows are reordered by RestoreInfo's own ordering before the adapter shows them.
        Collections.sort(restoreInfos);
    }

    private void updateList() {
        convertRestoreList();
        adapter.updateList(restoreInfos);
    }

    private void checkWritePermission() {
        Log.e(TAG, "checkWritePermission");
        // Before Android M these permissions are granted at install time, so the check is skipped.
        if (!Utils.isVersionM()) {
            Log.e(TAG, "not M");
            mHandler.sendEmptyMessage(Consts.RESTORE.MSG_CHECK_DATALIST);
            return;
        }
        Log.e(TAG, PermissionUtils.isCallLogPermissionGranted(RestoreActivity.this) + "------" + PermissionUtils.isContactsPermissionGranted(RestoreActivity.this));
        if (PermissionUtils.isCallLogPermissionGranted(this) && PermissionUtils
                .isContactsPermissionGranted(this)) {
            LogUtils.i(TAG, " pass perm , msg start ");
            mHandler.sendEmptyMessage(Consts.RESTORE.MSG_CHECK_DATALIST);
        } else {
            // Asks only for permissions that are denied and whose data type was actually received.
            ArrayList<String> perms = new ArrayList<>();
            if (PermissionUtils.isCallLogPermissionDenied(this) && restoreTypes
                    .contains("calls")) {
                perms.add(Manifest.permission.WRITE_CALL_LOG);
                LogUtils.i(TAG, " add call log ");
            }
            if (PermissionUtils.isContactsPermissionDenied(this) && restoreTypes
                    .contains("contact")) {
                perms.add(Manifest.permission.WRITE_CONTACTS);
                LogUtils.i(TAG, " add contacts ");
            }
            LogUtils.i(TAG, " check permission count : " + perms.size());
            if (perms.isEmpty()) {
                mHandler.sendEmptyMessage(Consts.RESTORE.MSG_CHECK_DATALIST);
            } else {
                // Request code 17 is matched in onRequestPermissionsResult, which continues the
                // chain.
                PermissionUtils.requestPermissions(RestoreActivity.this,
                        17,
                        Utils.getStringArray(perms));
            }
        }
    }

    private void restoreOrComplete() {
        // With no headers there is no permission to ask for, so the list is built at once and the
        // screen goes straight to finish.
        if (fhs.isEmpty()) {
            LogUtils.i(TAG, " on create , fh null , msg start ");
            mHandler.sendEmptyMessage(Consts.RESTORE.MSG_CHECK_DATALIST);
        } else {
            checkWritePermission();
        }
    }

    /**
     * updatePercent runs before the guard, so a repeated start only refreshes the bar. fileImporter
     * being set means the import has already started, and it is never started twice.
     */
    private void startImport() {
        updatePercent();
        if (fileImporter != null) {
            LogUtils.i(TAG, " already start ");
            return;
        }
        // Headers are imported in FileHeader's own order. The importer gets the Handler, so its
        // progress and finish messages arrive in handleMessage.
        Collections.sort(fhs);
        fileImporter = new FileImporter(RestoreActivity.this, mHandler);
        fileImporter.setApkNames(apkFiles);
        fileImporter.setApkAutoOn(isApkAutoOn);
        fileImporter.startImports(fhs);
        if (animDrawable != null) {
            animDrawable.start();
        }
    }

    private void showRestoreFinish() {
        progress_layout.setVisibility(View.INVISIBLE);
        imv_progress.setVisibility(View.INVISIBLE);
        restore_complete.setVisibility(View.VISIBLE);
        restore_btn.setEnabled(true);
        restore_btn.setAlpha(1.0f);
        isComplete = true;
        // The animation is started only in startImport, so it may not be running here.
        if (animDrawable != null && animDrawable.isRunning()) {
            animDrawable.stop();
        }
    }

    private void checkAcs(){
        LogUtils.i(TAG, " check acs ");
        // The stored value is later passed to the importer and adapter to tell them whether APKs
        // install automatically.
        isApkAutoOn = isAccessibilitySettingsOn();
        // The sheet is shown only when APKs were received, their names are known and the service
        // is off; otherwise the chain goes on to the SMS step.
        if (Utils.containApkType(typeInfos) && !apkFiles.isEmpty() &&
                !isApkAutoOn) {
            showOpenAcsServiceDialog();
        } else {
            setSmsDefault();
        }
    }

    private void setSmsDefault() {
        // Asks for the SMS role only when SMS is to be restored and this app does not already hold
        // it; otherwise the import starts.
        if(restoreTypes.contains("sms")&&!Utils.isDefaultSms(this)){
            showSmsDefaultDialog();
        } else {
            mHandler.sendEmptyMessage(Consts.RESTORE.MSG_START);
        }
    }

    private void resetSmsDefault() {
        Intent i = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        // Uses the package saved in onCreate, so the app that held the role before the restore
        // gets it back.
        i.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, defaultSmsPkg);
        startActivity(i);
    }

    private void showSmsDefaultDialog() {
        LogUtils.e(TAG, "showSmsDefaultDialog");
        Intent i = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        i.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
        startActivityForResult(i, SET_SMS_REQ);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.e(TAG, " on activity result  ");
        if (requestCode == SET_SMS_REQ) {
            // The import starts whatever the result code, so it goes on even if the user kept the
            // old SMS app.
            mHandler.sendEmptyMessage(Consts.RESTORE.MSG_START);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An open sheet means the user may be coming back from accessibility settings. Enabling
        // the service continues with auto install on. A tap on either button continues with it
        // off. Otherwise the sheet stays up.
        if (openAcsDialog != null && openAcsDialog.isShowing()) {
            if (isAccessibilitySettingsOn()) {
                isApkAutoOn = true;
                openAcsDialog.dismiss();
                setSmsDefault();
                LogUtils.e(TAG, " acs on  ");
            } else {
                isApkAutoOn = false;
                if (toProcessAccessibility) {
                    openAcsDialog.dismiss();
                    setSmsDefault();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 17) {
            // Each denied permission removes its data type from restoreTypes, so
            // convertRestoreList then marks that type as rejected and drops its header.
            for (int i = 0; i < permissions.length; i++) {
                int grant = grantResults[i];
                String perm = permissions[i];
                String type = Utils.getTypeByPermission(perm);
                LogUtils.i(TAG, " restore permissions :" + perm + " type: " + type + "--" + grant);
                if (grant == PackageManager.PERMISSION_DENIED && restoreTypes
                        .contains(type)) {
                    restoreTypes.remove(type);
                }
            }
            LogUtils.i(TAG, " permission check , msg start ");
            mHandler.sendEmptyMessage(Consts.RESTORE.MSG_CHECK_DATALIST);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the restore runs and works only after the finish view is shown.
        if (isComplete) {
            super.onBackPressed();
            backOk();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches onStart, which turns automatic install on.
        TransferApplication.getInstance().setAutoInstall(false);
    }

    /**
     * 显示授予无障碍服务权限的弹窗
     */
    private void showOpenAcsServiceDialog() {
        // Only one sheet is ever built; a later call just logs.
        if (openAcsDialog != null) {
            LogUtils.i(TAG, " dialog already show");
        } else {
            openAcsDialog = new LeBottomSheet(RestoreActivity.this);
            openAcsDialog.setCanceledOnTouchOutside(false);
            View.OnClickListener openListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The settings screen opens over this one. The flag lets onResume continue
                    // even if the user comes back without enabling the service.
                    toProcessAccessibility = true;
                    startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                }
            };
            View.OnClickListener cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toProcessAccessibility = true;
                    // Cancelling continues without auto install; the flag stops onResume from
                    // acting a second time.
                    isApkAutoOn = false;
                    openAcsDialog.dismiss();
                    LogUtils.i(TAG, " dialog cancel send start ");
                    setSmsDefault();
                }
            };
            openAcsDialog.setStyle(5, openListener, cancelListener, null,
                    new String[]{getString(R.string.le_to_open), getString(android.R.string
                            .cancel)},
                    null, getString(R.string.le_auto_install_text), null,
                    getResources().getColor(R.color.le_action_bar_color), false);
            LogUtils.i(TAG, " show acs dialog ");
            openAcsDialog.appear();
        }
    }

    /**
     * 判断无障碍是否打开
     */
    private boolean isAccessibilitySettingsOn() {
        int accessibilityEnabled = 0;
        // Enabled services are listed as "package/class" entries, so the service is looked up by
        // this app's package plus the service's canonical class name.
        final String service = getPackageName() + "/" + AcsInstallService.class
                .getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(this.getApplicationContext()
                    .getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            LogUtils.i(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.e(TAG, "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        // ENABLED_ACCESSIBILITY_SERVICES holds the entries separated by ':', and each entry is
        // compared ignoring case.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        // Only a global value of 1 leads to the per-service lookup; any other value returns false.
        if (accessibilityEnabled == 1) {
            LogUtils.v(TAG, "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    this.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    LogUtils.v(TAG, "-------------- > accessibilityService :: " + accessibilityService
                            + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        LogUtils.v(TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            LogUtils.v(TAG, "***ACCESSIBILITY IS DISABLED***");
        }
        return false;
    }

}
