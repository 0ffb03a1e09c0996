// Stand-in for the maker's analytics service client (com.letv.tracker2), which is not served:
// an app whose widgets (screens, buttons) report events.
package com.letv.tracker2.agnes;

public class App {
    private final String name;

    App(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Widget createWidget(String widgetName) {
        return new Widget(this, widgetName);
    }
}
