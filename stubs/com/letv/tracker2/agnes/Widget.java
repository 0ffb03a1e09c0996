// Stand-in for the maker's analytics service client (com.letv.tracker2), which is not served:
// the part of an app an event happens on.
package com.letv.tracker2.agnes;

import com.letv.tracker2.enums.EventType;

public class Widget {
    private final App app;
    private final String name;

    Widget(App app, String name) {
        this.app = app;
        this.name = name;
    }

    public App getApp() {
        return app;
    }

    public String getName() {
        return name;
    }

    public Event createEvent(EventType type) {
        return new Event(this, type);
    }
}
