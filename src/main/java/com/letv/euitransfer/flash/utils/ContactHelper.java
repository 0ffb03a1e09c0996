/*
 * Builds a vCard backup from two Contacts provider queries. The first gives every contact id and
 * display name, and the second gives the name, phone and email data rows. The two are joined by
 * contact id into per-contact buffers. The result is written through writeCacheFile, which
 * CallHelper and SMSHelper also use for their JSON files. getDataCount counts provider rows per
 * category.
 */
package com.letv.euitransfer.flash.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.Telephony;

import com.letv.euitransfer.receive.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Contacts backup (contacts.vcf, one vCard 3.0 per contact with N, FN, TEL and EMAIL) and the
 * entry counts of contacts, calls and messages.
 */
public class ContactHelper {
    private static final String TAG = "ContactHelper";
    private static final String CRLF = "\r\n";

    /**
     * Writes every contact to the cache folder's contacts.vcf. Returns false when the contacts
     * cannot be read or the file cannot be written.
     */
    public static boolean backupContacts(Context context) {
        Cursor cur = null;
        try {
            // display names first, so every contact gets a card even without data rows
            cur = context.getContentResolver().query(Contacts.CONTENT_URI,
                    new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, null, null, Contacts._ID + " ASC");
            if (cur == null) {
                return false;
            }
            // Both maps are keyed by contact id and keep insertion order, so the cards come out in
            // the first query's ascending id order.
            Map<Long, String> names = new LinkedHashMap<Long, String>();
            Map<Long, StringBuilder> cards = new LinkedHashMap<Long, StringBuilder>();
            while (cur.moveToNext()) {
                names.put(cur.getLong(0), cur.isNull(1) ? "" : cur.getString(1));
                cards.put(cur.getLong(0), new StringBuilder());
            }
            // The first cursor is closed before cur is reused, so the finally block only has to
            // close the second one.
            cur.close();
            cur = context.getContentResolver().query(Data.CONTENT_URI,
                    new String[]{Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3},
                    Data.MIMETYPE + " IN (?,?,?)",
                    new String[]{StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE},
                    Data.CONTACT_ID + " ASC");
            // A null data cursor means no data rows, yet every contact still gets a card with N
            // and FN from its display name.
            while (cur != null && cur.moveToNext()) {
                StringBuilder card = cards.get(cur.getLong(0));
                String value = cur.getString(2);
                // Rows of contacts missing from the first query, or with no DATA1, are skipped.
                // For a name row DATA1 is the display name, so a name row without one adds no N
                // line.
                if (card == null || value == null) {
                    continue;
                }
                String mime = cur.getString(1);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    // For a name row DATA3 is the family name and DATA2 the given name, giving for
                    // example N:Doe;Jane;;;. The line is put first in the card because the
                    // startsWith check below looks for it there.
                    card.insert(0, "N:" + escape(cur.getString(4)) + ";" + escape(cur.getString(3)) + ";;;" + CRLF);
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    // DATA2 of a phone row is its type code, so a mobile number 555 0100 becomes
                    // TEL;TYPE=CELL:555 0100.
                    card.append("TEL;TYPE=").append(phoneType(cur.getInt(3))).append(':').append(escape(value)).append(CRLF);
                } else {
                    card.append("EMAIL;TYPE=").append(emailType(cur.getInt(3))).append(':').append(escape(value)).append(CRLF);
                }
            }
            StringBuilder vcf = new StringBuilder();
            for (Map.Entry<Long, StringBuilder> entry : cards.entrySet()) {
                String name = names.get(entry.getKey());
                String body = entry.getValue().toString();
                vcf.append("BEGIN:VCARD").append(CRLF).append("VERSION:3.0").append(CRLF);
                // Contacts without a structured-name row get N from the display name, with the
                // other components empty.
                if (!body.startsWith("N:")) {
                    vcf.append("N:").append(escape(name)).append(";;;;").append(CRLF);
                }
                vcf.append("FN:").append(escape(name)).append(CRLF).append(body).append("END:VCARD").append(CRLF);
            }
            writeCacheFile(Constants.VCF_NAME, vcf.toString());
            LogUtils.i(TAG, " contacts written: " + cards.size());
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, " backupContacts failed: " + e.getMessage());
            return false;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * The number of entries of category 1 (contacts), 2 (calls) or 3 (messages); 0 for any other
     * id or when the provider cannot be read.
     */
    public static int getDataCount(Context context, int id) {
        Uri uri;
        switch (id) {
            case Constants.MY_CONTACT_ID:
                uri = Contacts.CONTENT_URI;
                break;
            case Constants.MY_CALLS_ID:
                uri = CallLog.Calls.CONTENT_URI;
                break;
            case Constants.MY_MSG_ID:
                uri = Telephony.Sms.CONTENT_URI;
                break;
            default:
                return 0;
        }
        Cursor cur = null;
        try {
            // Only _id is projected, because the row count is the only thing read.
            cur = context.getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
            return cur == null ? 0 : cur.getCount();
        } catch (Exception e) {
            LogUtils.e(TAG, " getDataCount " + id + " failed: " + e.getMessage());
            return 0;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Writes text (UTF-8) to name in the cache folder under external storage, replacing it.
     */
    static void writeCacheFile(String name, String text) throws java.io.IOException {
        // CACHE_FILEPATH is joined to the storage path as plain text, so it needs a leading
        // separator to land inside that folder.
        File dir = new File(Environment.getExternalStorageDirectory() + Constants.CACHE_FILEPATH);
        // The contact, call and sms backups run at once; mkdirs fails for all but the thread that
        // made the folder, so only a folder still missing afterwards is an error.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new java.io.IOException("cannot create " + dir);
        }
        // Without append mode the stream truncates an earlier file of the same name. The writer is
        // closed even when write throws, and the IOException still reaches the caller.
        Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, name)), "UTF-8");
        try {
            out.write(text);
        } finally {
            out.close();
        }
    }

    /**
     * Backslash is escaped first so the backslashes added later are not doubled, and the text
     * a;b\c becomes a\;b\\c. CRLF is replaced before a lone LF, so one line break gives a single
     * \n.
     */
    private static String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\r\n", "\\n").replace("\n", "\\n");
    }

    /**
     * Any type code other than home, mobile or work, custom ones included, becomes VOICE.
     */
    private static String phoneType(int type) {
        switch (type) {
            case Phone.TYPE_HOME:
                return "HOME";
            case Phone.TYPE_MOBILE:
                return "CELL";
            case Phone.TYPE_WORK:
                return "WORK";
            default:
                return "VOICE";
        }
    }

    /**
     * Mobile, custom and other email types all become INTERNET.
     */
    private static String emailType(int type) {
        switch (type) {
            case Email.TYPE_HOME:
                return "HOME";
            case Email.TYPE_WORK:
                return "WORK";
            default:
                return "INTERNET";
        }
    }
}
