// Stand-in for the phone's contacts provider (authority "com.android.contacts",
// android.provider.ContactsContract), which Robolectric lacks: raw_contacts and data tables in
// SQLite, with views for contacts and for data joined to its contact. Each raw contact is its own
// contact (contact_id = its _id), and its display_name follows its data as on the phone: the
// structured name, else the nickname, organization, phone number or e-mail address.
package com.letv.euitransfer.stubs;

import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

public class ContactsProvider extends SqliteProvider {

    public ContactsProvider() {
        super(ContactsContract.AUTHORITY);
        add("contacts", new Target("view_contacts", "raw_contacts", Contacts.CONTENT_TYPE, null, null));
        add("contacts/#", new Target("view_contacts", "raw_contacts", Contacts.CONTENT_ITEM_TYPE, "_id", null));
        add("contacts/#/data", new Target("view_data", "data", Data.CONTENT_TYPE, "contact_id", null));
        add("raw_contacts", new Target("raw_contacts", "raw_contacts", RawContacts.CONTENT_TYPE, null, null));
        add("raw_contacts/#", new Target("raw_contacts", "raw_contacts", RawContacts.CONTENT_ITEM_TYPE, "_id", null));
        add("raw_contacts/#/data", new Target("view_data", "data", Data.CONTENT_TYPE, "raw_contact_id", null));
        add("data", new Target("view_data", "data", Data.CONTENT_TYPE, null, null));
        add("data/#", new Target("view_data", "data", null, "_id", null));
        kind("data/phones", Phone.CONTENT_TYPE, Phone.CONTENT_ITEM_TYPE);
        kind("data/emails", Email.CONTENT_TYPE, Email.CONTENT_ITEM_TYPE);
        kind("data/postals", StructuredPostal.CONTENT_TYPE, StructuredPostal.CONTENT_ITEM_TYPE);
    }

    /** data/phones and the like: the data rows of one mimetype, and a row of them by _id. */
    private void kind(String path, String dirType, String mimetype) {
        add(path, new Target("view_data", "data", dirType, null, null)).fix(Data.MIMETYPE, mimetype);
        add(path + "/#", new Target("view_data", "data", mimetype, "_id", null)).fix(Data.MIMETYPE, mimetype);
    }

    @Override
    String[] schema() {
        StringBuilder dataColumns = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            dataColumns.append(", data").append(i).append(" TEXT");
        }
        for (int i = 1; i <= 4; i++) {
            dataColumns.append(", data_sync").append(i).append(" TEXT");
        }
        // Best name first: structured name (data1, else built from its parts: "prefix given middle
        // family, suffix", or family middle given without spaces for a Chinese name), nickname,
        // organization, phone, e-mail.
        String parts = "CASE WHEN IFNULL(data3, '') || IFNULL(data2, '') GLOB '*[\u4e00-\u9fff]*'"
                + " THEN IFNULL(data3, '') || IFNULL(data5, '') || IFNULL(data2, '')"
                + " ELSE TRIM(IFNULL(data4 || ' ', '') || IFNULL(data2 || ' ', '') || IFNULL(data5 || ' ', '')"
                + " || IFNULL(data3, '')) || IFNULL(', ' || data6, '') END";
        String name = "(SELECT CASE WHEN mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "' AND data1 IS NULL"
                + " THEN NULLIF(" + parts + ", '') ELSE data1 END"
                + " FROM data WHERE raw_contact_id = %1$s AND mimetype IN ('"
                + StructuredName.CONTENT_ITEM_TYPE + "', '" + Nickname.CONTENT_ITEM_TYPE + "', '"
                + Organization.CONTENT_ITEM_TYPE + "', '" + Phone.CONTENT_ITEM_TYPE + "', '" + Email.CONTENT_ITEM_TYPE
                + "') ORDER BY CASE mimetype WHEN '" + StructuredName.CONTENT_ITEM_TYPE + "' THEN 0 WHEN '"
                + Nickname.CONTENT_ITEM_TYPE + "' THEN 1 WHEN '" + Organization.CONTENT_ITEM_TYPE + "' THEN 2 WHEN '"
                + Phone.CONTENT_ITEM_TYPE + "' THEN 3 ELSE 4 END, _id LIMIT 1)";
        // Only display_name and sort_key are filled from the data, sort_key being the display name
        // itself; display_name_alt stays NULL, while the phone's provider also fills it with the
        // alternative name order.
        String setName = " UPDATE raw_contacts SET display_name = " + name + ", sort_key = " + name
                + " WHERE _id = %1$s; END";
        // view_contacts gives the _id as text for the lookup key, NULL for every photo column and
        // 1 for in_visible_group, where the phone's provider gives an opaque lookup key and real
        // photo and group values; data_version is also never raised on update here, unlike on the
        // phone.
        return new String[]{
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " account_name TEXT, account_type TEXT, data_set TEXT, sourceid TEXT,"
                        + " version INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0,"
                        + " deleted INTEGER NOT NULL DEFAULT 0, aggregation_mode INTEGER NOT NULL DEFAULT 0,"
                        + " starred INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT,"
                        + " send_to_voicemail INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0,"
                        + " last_time_contacted INTEGER, display_name TEXT, display_name_alt TEXT,"
                        + " display_name_source INTEGER NOT NULL DEFAULT 0, sort_key TEXT)",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0,"
                        + " is_super_primary INTEGER NOT NULL DEFAULT 0, data_version INTEGER NOT NULL DEFAULT 0"
                        + dataColumns + ")",
                "CREATE VIEW view_contacts AS SELECT r._id AS _id, r._id AS name_raw_contact_id,"
                        + " r.display_name AS display_name, r.display_name_alt AS display_name_alt,"
                        + " r.display_name_source AS display_name_source, r.sort_key AS sort_key,"
                        + " CAST(r._id AS TEXT) AS lookup, r.starred AS starred, r.custom_ringtone AS custom_ringtone,"
                        + " r.send_to_voicemail AS send_to_voicemail, r.times_contacted AS times_contacted,"
                        + " r.last_time_contacted AS last_time_contacted, 1 AS in_visible_group,"
                        + " 0 AS in_default_directory, NULL AS photo_id, NULL AS photo_uri,"
                        + " NULL AS photo_thumb_uri, EXISTS (SELECT 1 FROM data d WHERE d.raw_contact_id = r._id"
                        + " AND d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
                        + " FROM raw_contacts r WHERE r.deleted = 0",
                "CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.account_name AS account_name,"
                        + " r.account_type AS account_type, r.starred AS starred, r.display_name AS display_name,"
                        + " r.display_name_alt AS display_name_alt, r.sort_key AS sort_key,"
                        + " CAST(r.contact_id AS TEXT) AS lookup, 1 AS in_visible_group"
                        + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE r.deleted = 0",
                "CREATE TRIGGER raw_contact_inserted AFTER INSERT ON raw_contacts WHEN NEW.contact_id IS NULL BEGIN"
                        + " UPDATE raw_contacts SET contact_id = NEW._id WHERE _id = NEW._id; END",
                "CREATE TRIGGER raw_contact_deleted AFTER DELETE ON raw_contacts BEGIN"
                        + " DELETE FROM data WHERE raw_contact_id = OLD._id; END",
                "CREATE TRIGGER data_inserted AFTER INSERT ON data BEGIN"
                        + String.format(setName, "NEW.raw_contact_id"),
                "CREATE TRIGGER data_updated AFTER UPDATE ON data BEGIN"
                        + String.format(setName, "NEW.raw_contact_id"),
                "CREATE TRIGGER data_deleted AFTER DELETE ON data BEGIN"
                        + String.format(setName, "OLD.raw_contact_id")
        };
    }
}
