/*
 * Takes the place of the receive side. It stores contact, call-log and SMS files (and in some
 * tests apks) where the receive side keeps them, builds the matching TypeInfo and FileHeader
 * lists, and opens RestoreActivity with them as extras. Stub system providers then show what was
 * imported, while the restore rows show each type's count or the denied text. The three lists are
 * fields filled in call order by setUp and the received helpers, and that order fixes the row
 * order. start reads the lists, and finish waits for the clearing of received files so that tests
 * do not disturb each other.
 */
package com.letv.euitransfer.receive.restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.TransferApplication;
import com.letv.euitransfer.receive.AcsInstallService;
import com.letv.euitransfer.receive.RestoreActivity;
import com.letv.euitransfer.receive.data.FileHeader;
import com.letv.euitransfer.receive.data.TypeInfo;
import com.letv.euitransfer.receive.util.FileUtils;
import com.letv.euitransfer.receive.util.Utils;
import com.letv.euitransfer.stubs.SystemProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The received contact, call and SMS files and apks restored on RestoreActivity. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
    // As the sender writes them: vCard 3.0 (ContactHelper), and a 2.1 card as other phones write.
    private static final String VCF = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Smith;Anna;;;\r\nFN:Anna Smith\r\n"
            + "TEL;TYPE=WORK:+1 555 0100\r\nEMAIL;TYPE=HOME:anna@example.com\r\nEND:VCARD\r\n"
            + "BEGIN:VCARD\r\nVERSION:2.1\r\nN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E5=BC=A0;=E4=B8=89;;;\r\n"
            + "TEL;CELL:138 0000 0001\r\nEND:VCARD\r\n";
    /**
     * Two calls as a JSON array of strings, each with a type, a number, an epoch-millisecond date
     * and a duration.
     */
    private static final String CALLS = "[{\"type\":\"1\",\"number\":\"10086\",\"date\":\"1500000000000\",\"duration\":\"30\"},"
            + "{\"type\":\"2\",\"number\":\"10010\",\"date\":\"1500000100000\",\"duration\":\"5\"}]";
    /**
     * Two messages: type "1" ends up in the inbox and type "2" in the sent box, as the first test
     * checks by body.
     */
    private static final String SMS = "[{\"read\":1,\"type\":\"1\",\"date\":\"1500000000000\",\"address\":\"10086\",\"body\":\"hello\"},"
            + "{\"read\":1,\"type\":\"2\",\"date\":\"1500000200000\",\"address\":\"10010\",\"body\":\"hi\"}]";

    private Application app;
    /**
     * One entry per received type, in the order the restore rows show them.
     */
    private final ArrayList<TypeInfo> types = new ArrayList<>();
    /**
     * The headers matching types, one per received file.
     */
    private final ArrayList<FileHeader> headers = new ArrayList<>();
    /**
     * Names of received apks, passed as APK_FILES.
     */
    private final ArrayList<String> apks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The stub providers that the import writes to and that query reads back.
        SystemProviders.register(app);
        // Each type holds two records, so each restored row reads "2".
        received("contact", "contacts.vcf", VCF, 2);
        received("calls", "call.txt", CALLS, 2);
        received("sms", "sms.vmsg", SMS, 2);
        // The marker that finish waits to see removed.
        write(cleared(), "no importer reads it");
    }

    @Test
    public void receivedFilesAreRestoredAndTheFinishScreenShown() {
        // Both write permissions are granted, so no type is dropped.
        grant(Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_CALL_LOG);
        RestoreActivity activity = finish(start());

        // Names come in insertion order: the 3.0 card first, then the 2.1 card, whose
        // quoted-printable name must come out decoded.
        assertEquals(Arrays.asList("Smith", "张"), data(StructuredName.FAMILY_NAME, StructuredName.CONTENT_ITEM_TYPE));
        assertEquals(Arrays.asList("Anna", "三"), data(StructuredName.GIVEN_NAME, StructuredName.CONTENT_ITEM_TYPE));
        assertEquals(Arrays.asList("+1 555 0100", "138 0000 0001"), data(Phone.NUMBER, Phone.CONTENT_ITEM_TYPE));
        // TYPE=WORK maps to TYPE_WORK and CELL maps to TYPE_MOBILE.
        assertEquals(Arrays.asList(String.valueOf(Phone.TYPE_WORK), String.valueOf(Phone.TYPE_MOBILE)),
                data(Phone.TYPE, Phone.CONTENT_ITEM_TYPE));
        // Only the first card has an email.
        assertEquals(Arrays.asList("anna@example.com"), data(Email.ADDRESS, Email.CONTENT_ITEM_TYPE));
        assertEquals(Arrays.asList("10086", "10010"), column(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER));
        assertEquals(Arrays.asList("hello"), column(Telephony.Sms.Inbox.CONTENT_URI, Telephony.Sms.BODY));
        assertEquals(Arrays.asList("hi"), column(Telephony.Sms.Sent.CONTENT_URI, Telephony.Sms.BODY));

        assertTrue(activity.findViewById(R.id.restore_end_btn).isEnabled());
        assertEquals("100%", text(activity.findViewById(R.id.restore_pro_percent)));
        assertEquals(Arrays.asList("2", "2", "2"), rowTexts(activity));
    }

    @Test
    public void aRefusedPermissionDropsItsType() {
        // Only the call-log permission is missing, so that is the one permission the activity
        // requests.
        grant(Manifest.permission.WRITE_CONTACTS);
        RestoreActivity activity = start();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_CALL_LOG),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Answers the request with a denial, as the system does when the user refuses.
        activity.onRequestPermissionsResult(17, new String[]{Manifest.permission.WRITE_CALL_LOG},
                new int[]{PackageManager.PERMISSION_DENIED});
        finish(activity);

        // The call log stays empty, while contacts and SMS still restore two records each.
        assertEquals(0, column(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER).size());
        assertEquals(2, data(Phone.NUMBER, Phone.CONTENT_ITEM_TYPE).size());
        assertEquals(2, column(Telephony.Sms.CONTENT_URI, Telephony.Sms.BODY).size());
        assertEquals(Arrays.asList("2", app.getString(R.string.le_type_denied), "2"), rowTexts(activity));
    }

    @Test
    public void smsIsAbortedWhenTheDefaultSmsSwitchIsDeclined() {
        grant(Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_CALL_LOG);
        // With another package as the default SMS app, the activity asks to become the default
        // before restoring SMS.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        RestoreActivity activity = start();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.getAction());
        assertEquals(app.getPackageName(), ask.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        // Declining leaves the SMS table empty, while calls still restore and the SMS row shows
        // the denied text.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        finish(activity);

        assertEquals(0, column(Telephony.Sms.CONTENT_URI, Telephony.Sms.BODY).size());
        assertEquals(2, column(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER).size());
        assertEquals(Arrays.asList("2", "2", app.getString(R.string.le_type_denied)), rowTexts(activity));
    }

    @Test
    public void apkInstallsAreCountedFromThePackageAddedBroadcast() throws Exception {
        grant(Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_CALL_LOG);
        autoInstallOn();
        receivedApks("a.apk", "b.apk");
        // A stored apk that is not in the received list, so exactly two installs are expected.
        write(new File(FileUtils.getApkStorePath(), "older.apk"), "not received this time");
        RestoreActivity activity = start();

        List<String> installing = new ArrayList<>();
        // Each pass takes the next started activity and records ACTION_VIEW starts by file name,
        // passing over other starts.
        waitUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                installing.add(next.getData().getLastPathSegment());
            }
            return installing.size() == 2;
        });
        // Sorted so that the check does not depend on start order.
        installing.sort(null);
        assertEquals(Arrays.asList("a.apk", "b.apk"), installing);
        // The fourth row counts installs out of two, starting at 0/2.
        waitUntil(() -> "0/2".equals(rowTexts(activity).get(3)));

        // Each package-added broadcast moves the count by one: the first gives 1/2, and the second
        // completes the restore, showing the plain count 2 and 100%.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.a")));
        waitUntil(() -> "1/2".equals(rowTexts(activity).get(3)));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.b")));
        finish(activity);
        assertEquals("2", rowTexts(activity).get(3));
        assertEquals("100%", text(activity.findViewById(R.id.restore_pro_percent)));
    }

    @Test
    public void apkRestoreIsAbortedWhenNoReceivedApkIsStored() {
        grant(Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_CALL_LOG);
        autoInstallOn();
        // A type entry and a header saying that one apk arrived.
        types.add(new TypeInfo("apk", "100", "1"));
        headers.add(new FileHeader("", "100", "apk", "1"));
        // Named but never written to the apk store, so no received apk is stored and the apk row
        // shows the denied text.
        apks.add("gone.apk");
        RestoreActivity activity = finish(start());

        assertEquals(Arrays.asList("2", "2", "2", app.getString(R.string.le_type_denied)), rowTexts(activity));
    }

    @Test
    public void autoInstallPassesOverAnEventWithNoPackage() {
        // The service is created but not connected, and auto-install is switched on in the app.
        AcsInstallService service = Robolectric.buildService(AcsInstallService.class).create().get();
        TransferApplication.getInstance().setAutoInstall(true);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(AccessibilityNodeInfo.obtain());
        // The source node set above has no package name, but the event still has a source.
        assertTrue(event.getSource() != null);
        service.onAccessibilityEvent(event); // passes over it without throwing
    }

    @Test
    public void headersOfOneTypeSortAsEqual() {
        // Same type with different names and sizes: compareTo returns 0, so headers of one type
        // sort as equal.
        assertEquals(0, new FileHeader("a.vmsg", "1", "sms").compareTo(new FileHeader("b.vmsg", "2", "sms")));
    }

    // ---- helpers ----

    /** A file the server stored, its header (SSMSG.NEED_IMPORT) and its entry of the transfer's type list. */
    private void received(String type, String name, String text, int count) throws Exception {
        // The header carries the file's path, its byte length after writing and the record count,
        // and the type entry repeats the length and count.
        File file = new File(Utils.getPathByFileType(type), name);
        write(file, text);
        types.add(new TypeInfo(type, String.valueOf(file.length()), String.valueOf(count)));
        headers.add(new FileHeader(file.getPath(), String.valueOf(file.length()), type, String.valueOf(count)));
    }

    /** Apks stored by the server (names posted as SSMSG.APK_FILENAME) and the header ProgressActivity.includeApk adds. */
    private void receivedApks(String... names) throws Exception {
        // Each apk goes into the apk store and its name into apks. One type entry and one header,
        // with an empty path and the count of names, cover them all.
        for (String name : names) {
            write(new File(FileUtils.getApkStorePath(), name), "apk " + name);
            apks.add(name);
        }
        String count = String.valueOf(names.length);
        types.add(new TypeInfo("apk", "100", count));
        headers.add(new FileHeader("", "100", "apk", count));
    }

    /**
     * Overwrites the file with the text encoded as UTF-8.
     */
    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /**
     * Marks accessibility as enabled and lists the app's AcsInstallService in package/class form.
     */
    private void autoInstallOn() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + AcsInstallService.class.getCanonicalName());
    }

    /** RestoreActivity as ProgressActivity.startRestore opens it. */
    private RestoreActivity start() {
        // Extras under the keys RestoreActivity reads, holding the lists as filled by setUp and
        // the helpers.
        Intent intent = new Intent(app, RestoreActivity.class)
                .putParcelableArrayListExtra(RestoreActivity.RECEIVE_TYPE, types)
                .putParcelableArrayListExtra(RestoreActivity.FILE_HEADER, headers)
                .putStringArrayListExtra(RestoreActivity.APK_FILES, apks);
        RestoreActivity activity = Robolectric.buildActivity(RestoreActivity.class, intent).setup().get();
        // Runs what the screen posted while opening, before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private RestoreActivity finish(RestoreActivity activity) {
        // The complete layout is read before the wait, and the wait also needs the marker gone.
        View complete = activity.findViewById(R.id.restore_complete_layout);
        // The finish also clears the folder of received files, on a thread of its own: waited for, so
        // that it cannot run late and clear the files the next test has just written.
        File mark = cleared();
        waitUntil(() -> complete.getVisibility() == View.VISIBLE && !mark.exists());
        return activity;
    }

    /** A file in the folder of received files that only the clearing at the finish removes. */
    private static File cleared() {
        return new File(Utils.getPathByFileType("contact"), "cleared.txt");
    }

    /**
     * Idles the main looper, then checks the condition, for up to 20 s of real time. An interrupt
     * is rethrown as an AssertionError, so callers need not declare exceptions.
     */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The count column of each restore row, in list order (contact, calls, sms, apk). */
    private static List<String> rowTexts(RestoreActivity activity) {
        // Measured and laid out at a fixed 1080×1920 so that every row gets a view holder. Without
        // the layout, findViewHolderForAdapterPosition would find none.
        RecyclerView list = activity.findViewById(R.id.restore_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.restore_percent)));
        }
        return texts;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private List<String> data(String column, String mimetype) {
        return query(Data.CONTENT_URI, column, Data.MIMETYPE + "=?", mimetype);
    }

    private List<String> column(Uri uri, String column) {
        return query(uri, column, null);
    }

    /**
     * Reads one column ordered by _id, so values come in insertion order. The args go to the query
     * only when there is a selection, and column passes none.
     */
    private List<String> query(Uri uri, String column, String selection, String... args) {
        List<String> values = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(uri, new String[]{column}, selection,
                selection == null ? null : args, "_id")) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }
}
