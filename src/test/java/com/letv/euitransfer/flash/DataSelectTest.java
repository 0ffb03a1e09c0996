/*
 * Robolectric tests of the data-select screen. setUp fills the stub providers with two contacts,
 * three calls and two messages; launch grants every permission and waits for the screen's three
 * loaders. The tests check counts, toggling, totals and the send button, the restore list and the
 * length-framed count JSON, a round trip of the cache files through the receiver's importers, and
 * both answers to the permission request. The fixture gives 2 + 3 + 2 = 7 items, the total every
 * launch expects.
 */
package com.letv.euitransfer.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.TransferApplication;
import com.letv.euitransfer.flash.LeBSheet.PermissionRequestDialog;
import com.letv.euitransfer.flash.model.SendItem;
import com.letv.euitransfer.flash.utils.CallHelper;
import com.letv.euitransfer.flash.utils.Constants;
import com.letv.euitransfer.flash.utils.ContactHelper;
import com.letv.euitransfer.flash.utils.FilesHelper;
import com.letv.euitransfer.flash.utils.PermUtils;
import com.letv.euitransfer.flash.utils.SMSHelper;
import com.letv.euitransfer.receive.imports.CallLogImporter;
import com.letv.euitransfer.receive.imports.ContactImporter;
import com.letv.euitransfer.receive.imports.Importer;
import com.letv.euitransfer.receive.imports.SmsImporter;
import com.letv.euitransfer.stubs.SystemProviders;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Choosing what to send on DataSelectActivity, then the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSelectTest {
    /**
     * The folder the sender writes its contact, call and message files to, with a trailing slash
     * so a file name can be appended directly.
     */
    private String dir;
    private TransferApplication app;
    private ContentResolver cr;

    @Before
    public void setUp() {
        app = TransferApplication.getInstance();
        cr = app.getContentResolver();
        dir = Environment.getExternalStorageDirectory() + Constants.CACHE_FILEPATH + "/";
        // Registering gives empty stub providers, so each test starts from exactly the rows
        // inserted below.
        SystemProviders.register(app);
        addContact("Ann", "Lee", "+1 555 0100", "ann@example.com");
        // The second contact's names hold a semicolon and a comma and it has no email, so the
        // contact file must escape separators and cope with a missing field for the round trip to
        // match.
        addContact("Bo;b", "O,Neil", "0200", null);
        // Three calls: numbers 0301 to 0303, type i, date 1000·i and duration 10·i; the dump sorts
        // calls by date, so they come out in insert order.
        for (int i = 1; i <= 3; i++) {
            ContentValues v = new ContentValues();
            v.put("number", "030" + i);
            v.put("type", i);
            v.put("date", 1000L * i);
            v.put("duration", 10 * i);
            cr.insert(CallLog.Calls.CONTENT_URI, v);
        }
        // The inbox body holds a comma, quotes and a newline, and the message is marked read; the
        // sent message is unread.
        addSms(Telephony.Sms.Inbox.CONTENT_URI, "0400", "hi, \"you\"\nthere", 1);
        addSms(Telephony.Sms.Sent.CONTENT_URI, "0400", "bye", 0);
    }

    private void addContact(String given, String family, String phone, String email) {
        // The raw contact's id is the last path segment of the returned URI; every data row below
        // links to it.
        long id = Long.parseLong(cr.insert(RawContacts.CONTENT_URI, new ContentValues()).getLastPathSegment());
        // StructuredName rows carry the display name in DATA1, the given name in DATA2 and the
        // family name in DATA3.
        addData(id, StructuredName.CONTENT_ITEM_TYPE, given + " " + family, given, family);
        addData(id, Phone.CONTENT_ITEM_TYPE, phone, String.valueOf(Phone.TYPE_MOBILE), null);
        if (email != null) {
            addData(id, Email.CONTENT_ITEM_TYPE, email, String.valueOf(Email.TYPE_WORK), null);
        }
    }

    private void addData(long rawId, String mime, String d1, String d2, String d3) {
        ContentValues v = new ContentValues();
        v.put(Data.RAW_CONTACT_ID, rawId);
        v.put(Data.MIMETYPE, mime);
        v.put(Data.DATA1, d1);
        v.put(Data.DATA2, d2);
        v.put(Data.DATA3, d3);
        cr.insert(Data.CONTENT_URI, v);
    }

    private void addSms(Uri box, String address, String body, int read) {
        ContentValues v = new ContentValues();
        v.put(Telephony.Sms.ADDRESS, address);
        v.put(Telephony.Sms.BODY, body);
        // Dates differ by body length: 5015 for the 15-character inbox body and 5003 for "bye", so
        // sorting by date gives a fixed order.
        v.put(Telephony.Sms.DATE, 5000L + body.length());
        v.put(Telephony.Sms.READ, read);
        cr.insert(box, v);
    }

    /** Runs the main looper until the condition holds or 20 s pass; the caller asserts. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 20 ms give the 20 s limit; sleeping first lets background threads
        // progress before idle runs what they posted.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String total(DataSelectActivity activity) {
        return label(activity.getWindow().getDecorView(), R.id.select_size_label);
    }

    /** Launches the screen with every permission granted and waits for the counts and the three files. */
    private DataSelectActivity launch() throws InterruptedException {
        // Grants exactly the list the screen would request, so it loads at once instead of asking.
        shadowOf(app).grantPermissions(PermUtils.getNeedRequestPermissions(app).toArray(new String[0]));
        DataSelectActivity activity = Robolectric.buildActivity(DataSelectActivity.class).setup().get();
        // 7 is 2 contacts + 3 calls + 2 messages.
        String all = activity.getString(R.string.selected_data, 7);
        // The wait ends only when all three loaders have reported, the message row is enabled and
        // the total label shows 7.
        waitFor(() -> app.getLoadCompletedList().size() == 3 && row(activity, 2).isEnabled() && total(activity).equals(all));
        assertEquals(3, app.getLoadCompletedList().size());
        assertEquals(all, total(activity));
        return activity;
    }

    /** Row index of the ItemGroupView, inside MyScrollView's LinearLayout. */
    private static View row(DataSelectActivity activity, int index) {
        ViewGroup scroll = activity.findViewById(R.id.flash_scrollview);
        // Walks from the scroll view through two levels of first children to the container whose
        // children are the rows.
        return ((ViewGroup) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0)).getChildAt(index);
    }

    private static String label(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean checked(DataSelectActivity activity, int index) {
        return ((CheckBox) row(activity, index).findViewById(R.id.data_item_checkbox)).isChecked();
    }

    @Test
    public void countsAutoSelectsTogglesAndTotals() throws Exception {
        DataSelectActivity activity = launch();
        View send = activity.findViewById(R.id.send_btn);
        for (int i = 0; i < 3; i++) {
            // Expected counts 2, 3, 2 for the contact, call and message rows; each row starts
            // checked.
            assertEquals("" + new int[]{2, 3, 2}[i], label(row(activity, i), R.id.data_item_count));
            assertTrue(checked(activity, i));
        }
        assertTrue(send.isEnabled());

        // calls off (7 - 3), then contacts and messages off (0: send disabled), then calls on again
        int[][] clicks = {{1}, {0, 2}, {1}};
        // Totals after each step: 7 - 3 = 4, then 4 - 2 - 2 = 0, then 0 + 3 = 3.
        int[] totals = {4, 0, 3};
        for (int step = 0; step < 3; step++) {
            for (int index : clicks[step]) {
                row(activity, index).performClick();
                // The first two steps uncheck, the third re-checks, so step == 2 is the expected
                // checked state.
                assertEquals(step == 2, checked(activity, index));
            }
            String expected = activity.getString(R.string.selected_data, totals[step]);
            waitFor(() -> total(activity).equals(expected));
            assertEquals(expected, total(activity));
            // Send is enabled only while something is selected.
            assertEquals(totals[step] > 0, send.isEnabled());
        }
    }

    @Test
    public void selectionReachesRestoreListAndCountJson() throws Exception {
        DataSelectActivity activity = launch();
        // Unchecks calls, so only contacts and messages should reach the restore list.
        row(activity, 1).performClick();
        activity.findViewById(R.id.send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> ids = new ArrayList<>();
        for (SendItem si : app.restoreList) {
            ids.add(si.id);
            // Counts are kept as strings; both remaining kinds have 2 entries.
            assertEquals("2", si.count);
        }
        assertEquals(Set.of(Constants.MY_CONTACT_ID, Constants.MY_MSG_ID), new HashSet<>(ids));

        String framed = FilesHelper.getCountJsonByData(app, new Handler(Looper.getMainLooper()));
        // The first six characters are the hex length of the JSON after them; a 300-character body
        // would give the prefix 00012c.
        assertEquals(String.format("%06x", framed.length() - 6), framed.substring(0, 6));
        JSONObject json = new JSONObject(framed.substring(6));
        JSONArray array = json.getJSONArray("array");
        long total = 0;
        List<String> types = new ArrayList<>();
        // Only the first two entries are the selected kinds; the rest are media kinds checked
        // below by type.
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            types.add(o.getString("type"));
            total += o.getLong("length");
            if (i < 2) {
                // Picks the cache file by type: contact maps to the contact file and anything else
                // here to the message file.
                File file = new File(dir + (types.get(i).equals("contact") ? Constants.VCF_NAME : Constants.MSG_NAME));
                assertTrue(file.length() > 0);
                // An entry's length must be the size of its cache file on disk.
                assertEquals(file.length(), o.getLong("length"));
                assertEquals(2, o.getLong("count"));
            }
        }
        assertEquals(Set.of("contact", "sms"), new HashSet<>(types.subList(0, 2)));
        // After the selected kinds come picture, video, music and apk, in that order.
        assertEquals(List.of("picture", "video", "music", "apk"), types.subList(2, types.size()));
        // total is the sum of every entry's length, media entries included.
        assertEquals(total, json.getLong("total"));
    }

    /** The three files, read back by the receiver's importers into empty providers, give the same entries. */
    @Test
    public void cacheFilesRestoreToTheSameEntries() throws Exception {
        // Snapshot of the providers before the cache files are written.
        String[] before = dump(cr);
        assertTrue(ContactHelper.backupContacts(app));
        assertTrue(new CallHelper(app).writeCallInfos());
        assertTrue(new SMSHelper(app).writeMsgOK());
        // Registering again empties the providers, so what the importers write is all that the
        // second dump sees.
        SystemProviders.register(app);
        Importer[] importers = {new ContactImporter(), new CallLogImporter(), new SmsImporter()};
        String[] files = {Constants.VCF_NAME, Constants.CALL_NAME, Constants.MSG_NAME};
        for (int i = 0; i < 3; i++) {
            // Each importer reads its own cache file; importFile returning false fails with that
            // file's name.
            importers[i].init(app, dir + files[i]);
            assertTrue(files[i], importers[i].importFile());
        }
        String[] after = dump(cr);
        for (int i = 0; i < 3; i++) {
            assertEquals(before[i], after[i]);
        }
        // Guards that the awkward fixture values really are in the dump, so equal dumps cannot
        // come from empty data.
        assertTrue(before[0].contains("|Bo;b|O,Neil|") && before[2].contains("hi, \"you\"\nthere|1|"));
    }

    /** Contacts (names, phones, emails), calls and messages as text, one string per kind. */
    private static String[] dump(ContentResolver cr) {
        String[] out = new String[3];
        // Each query is URI, projection and sort order. Sorting by content and leaving out row ids
        // keeps the text independent of insert order and of the new ids that reimported rows get.
        Object[][] queries = {
                {Data.CONTENT_URI, new String[]{Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3}, Data.MIMETYPE + "," + Data.DATA1},
                {CallLog.Calls.CONTENT_URI, new String[]{"number", "type", "date", "duration"}, "date"},
                {Telephony.Sms.CONTENT_URI, new String[]{"address", "body", "type", "date", "read"}, "date"}};
        for (int q = 0; q < 3; q++) {
            StringBuilder sb = new StringBuilder();
            Cursor c = cr.query((Uri) queries[q][0], (String[]) queries[q][1], null, null, (String) queries[q][2]);
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // A null column appends the text "null", so empty fields must also stay empty
                    // after the round trip.
                    sb.append(c.getString(i)).append('|');
                }
                sb.append('\n');
            }
            c.close();
            out[q] = sb.toString();
        }
        return out;
    }

    @Test
    public void aPermissionRequestLoadsOnceItIsAnswered() throws Exception {
        ActivityController<DataSelectActivity> controller = Robolectric.buildActivity(DataSelectActivity.class).setup();
        // With nothing granted, the screen asks during setup; the request it made is read back
        // here.
        String[] asked = shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // An all-zero result array means every permission is PERMISSION_GRANTED, which is 0.
        controller.get().onRequestPermissionsResult(DataSelectActivity.REQUEST_PERMISSION_CODE, asked, new int[asked.length]);
        waitFor(() -> app.getLoadCompletedList().size() == 3);
        // A full restart after loading; the list must still hold each id once afterwards.
        controller.pause().stop().restart().start().resume(); // back from a pick screen
        // The sleep leaves time for any loader restarted by the cycle to add its id before the
        // check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Sorted so the order in which the threads finished does not matter; the expected list
        // relies on the three ids ascending in this order.
        assertEquals(List.of(Constants.MY_CONTACT_ID, Constants.MY_CALLS_ID, Constants.MY_MSG_ID), app.getLoadCompletedList().stream().sorted().toList());
    }

    @Test
    public void refusedPermissionShowsDialogWhoseButtonFinishes() throws Exception {
        DataSelectActivity activity = Robolectric.buildActivity(DataSelectActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The request must be exactly the list from PermUtils, with READ_CONTACTS first.
        assertEquals(PermUtils.getNeedRequestPermissions(app), List.of(asked));
        assertEquals(android.Manifest.permission.READ_CONTACTS, asked[0]);
        int[] results = new int[asked.length];
        // Only contacts is refused; the other zero entries are grants.
        results[0] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(DataSelectActivity.REQUEST_PERMISSION_CODE, asked, results);
        PermissionRequestDialog dialog = (PermissionRequestDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        CharSequence contacts = app.getPackageManager().getPermissionInfo(asked[0], 0).loadLabel(app.getPackageManager());
        // The dialog's message must name the refused permission by its label from the package
        // manager.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(contacts));
        assertFalse(activity.isFinishing());
        // button2 is the dialog's negative button, and clicking it must finish the screen.
        dialog.findViewById(android.R.id.button2).performClick();
        assertTrue(activity.isFinishing());
    }
}
