// Stand-in for the phone's system providers that Robolectric lacks: registers the contacts
// ("com.android.contacts"), call log ("call_log") and SMS ("sms") stand-ins with Robolectric's
// ContentResolver, each with an empty database. Robolectric serves MediaStore itself.
package com.letv.euitransfer.stubs;

import android.content.Context;

public final class SystemProviders {

    private SystemProviders() {
    }

    /** Call once per run or test (Robolectric forgets registered providers between tests). */
    public static void register(Context context) {
        SqliteProvider.register(context, new ContactsProvider());
        SqliteProvider.register(context, new CallLogProvider());
        SqliteProvider.register(context, new SmsProvider());
    }
}
