// Stand-in for the maker's analytics service client (com.letv.tracker2), which is not served:
// instead of uploading, it keeps the reported events in memory, where a test or the launcher can
// read them back through getReportedEvents().
package com.letv.tracker2.agnes;

import android.util.Log;

import com.letv.tracker2.enums.LeUIApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Agnes {
    private static final String TAG = "Agnes";
    private static final Agnes INSTANCE = new Agnes();

    private final Map<String, App> apps = new HashMap<String, App>();
    private final List<Event> reported = new ArrayList<Event>();

    private Agnes() {
    }

    public static Agnes getInstance() {
        return INSTANCE;
    }

    public App getApp(LeUIApp app) {
        return getApp(app.name());
    }

    /** One App per name, created on first use. */
    public synchronized App getApp(String name) {
        App app = apps.get(name);
        if (app == null) {
            app = new App(name);
            apps.put(name, app);
        }
        return app;
    }

    public synchronized void report(Event event) {
        reported.add(event);
        Log.i(TAG, "report " + event);
    }

    /** A copy of the events reported so far, oldest first. */
    public synchronized List<Event> getReportedEvents() {
        return new ArrayList<Event>(reported);
    }
}
