// Stand-in for the phone's call log provider (authority "call_log", android.provider.CallLog.Calls),
// which Robolectric lacks: the calls table in SQLite, newest first unless the caller sorts.
package com.letv.euitransfer.stubs;

import android.provider.CallLog;

public class CallLogProvider extends SqliteProvider {

    public CallLogProvider() {
        super(CallLog.AUTHORITY);
        add("calls", new Target("calls", "calls", CallLog.Calls.CONTENT_TYPE, null,
                CallLog.Calls.DEFAULT_SORT_ORDER));
        add("calls/#", new Target("calls", "calls", CallLog.Calls.CONTENT_ITEM_TYPE, "_id", null));
    }

    @Override
    String[] schema() {
        return new String[]{
                "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                        + " presentation INTEGER NOT NULL DEFAULT 1, post_dial_digits TEXT NOT NULL DEFAULT '',"
                        + " via_number TEXT NOT NULL DEFAULT '',"
                        + " date INTEGER DEFAULT (CAST(strftime('%s','now') AS INTEGER) * 1000),"
                        + " duration INTEGER NOT NULL DEFAULT 0, data_usage INTEGER, type INTEGER,"
                        + " features INTEGER NOT NULL DEFAULT 0, subscription_component_name TEXT,"
                        + " subscription_id TEXT, phone_account_address TEXT, new INTEGER NOT NULL DEFAULT 1,"
                        + " name TEXT, numbertype INTEGER, numberlabel TEXT, countryiso TEXT, voicemail_uri TEXT,"
                        + " is_read INTEGER NOT NULL DEFAULT 0, geocoded_location TEXT, lookup_uri TEXT,"
                        + " matched_number TEXT, normalized_number TEXT, photo_id INTEGER NOT NULL DEFAULT 0,"
                        + " photo_uri TEXT, formatted_number TEXT, transcription TEXT,"
                        + " last_modified INTEGER DEFAULT (CAST(strftime('%s','now') AS INTEGER) * 1000),"
                        + " add_for_all_users INTEGER NOT NULL DEFAULT 1)"
        };
    }
}
