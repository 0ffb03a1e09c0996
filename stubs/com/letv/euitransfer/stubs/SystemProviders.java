// Stand-in for the phone's system providers that Robolectric lacks: registers the contacts
// ("com.android.contacts"), call log ("call_log"), SMS ("sms") and MediaStore ("media") stand-ins
// with Robolectric's ContentResolver, each with an empty database. Robolectric's own MediaStore
// keeps no file paths or folders, which the sender reads.
package com.letv.euitransfer.stubs;

import android.content.Context;
import android.provider.MediaStore;

public final class SystemProviders {

    private SystemProviders() {
    }

    /** Call once per run or test (Robolectric forgets registered providers between tests). */
    public static void register(Context context) {
        for (SqliteProvider provider : new SqliteProvider[]{new ContactsProvider(), new CallLogProvider(), new SmsProvider()}) {
            SqliteProvider.register(context, provider, provider.authority);
        }
        SqliteProvider.register(context, new MediaStoreProvider(), MediaStore.AUTHORITY);
    }
}
