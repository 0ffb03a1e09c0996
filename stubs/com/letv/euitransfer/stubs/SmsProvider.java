// Stand-in for the phone's SMS provider (authority "sms", android.provider.Telephony.Sms), which
// Robolectric lacks: the sms table in SQLite. content://sms is every message; inbox, sent, draft,
// outbox, failed and queued are the messages of one type, and an insert there gets that type. A new
// message joins the thread of its address, or opens the next thread.
package com.letv.euitransfer.stubs;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.Telephony;

public class SmsProvider extends SqliteProvider {

    private static final String DIR = "vnd.android.cursor.dir/sms";
    private static final String ITEM = "vnd.android.cursor.item/sms";

    public SmsProvider() {
        super("sms");
        String sort = Telephony.Sms.DEFAULT_SORT_ORDER;
        add("", new Target("sms", "sms", DIR, null, sort));
        add("#", new Target("sms", "sms", ITEM, "_id", null));
        String[] boxes = {"inbox", "sent", "draft", "outbox", "failed", "queued"};
        int[] types = {Telephony.Sms.MESSAGE_TYPE_INBOX, Telephony.Sms.MESSAGE_TYPE_SENT,
                Telephony.Sms.MESSAGE_TYPE_DRAFT, Telephony.Sms.MESSAGE_TYPE_OUTBOX,
                Telephony.Sms.MESSAGE_TYPE_FAILED, Telephony.Sms.MESSAGE_TYPE_QUEUED};
        for (int i = 0; i < boxes.length; i++) {
            add(boxes[i], new Target("sms", "sms", DIR, null, sort)).fix("type", types[i]);
            add(boxes[i] + "/#", new Target("sms", "sms", ITEM, "_id", null)).fix("type", types[i]);
        }
    }

    /** As the platform does, a new message is content://sms/<id> whichever box it went to. */
    @Override
    Uri rowUri(String table, long id) {
        return ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id);
    }

    @Override
    String[] schema() {
        return new String[]{
                "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                        + " person INTEGER, date INTEGER DEFAULT (CAST(strftime('%s','now') AS INTEGER) * 1000),"
                        + " date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0,"
                        + " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, subject TEXT,"
                        + " body TEXT, service_center TEXT, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1,"
                        + " error_code INTEGER DEFAULT 0, creator TEXT, seen INTEGER DEFAULT 0)",
                "CREATE TRIGGER sms_thread AFTER INSERT ON sms WHEN NEW.thread_id IS NULL BEGIN"
                        + " UPDATE sms SET thread_id = COALESCE("
                        + "(SELECT thread_id FROM sms WHERE address = NEW.address AND thread_id IS NOT NULL LIMIT 1),"
                        + " (SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms)) WHERE _id = NEW._id; END"
        };
    }
}
