// Stand-in for the maker's analytics service client (com.letv.tracker2), which is not served:
// one event of a widget with its string properties, handed to Agnes.report.
package com.letv.tracker2.agnes;

import com.letv.tracker2.enums.EventType;

import java.util.LinkedHashMap;
import java.util.Map;

public class Event {
    private final Widget widget;
    private final EventType type;
    private final Map<String, String> props = new LinkedHashMap<String, String>();

    Event(Widget widget, EventType type) {
        this.widget = widget;
        this.type = type;
    }

    public void addProp(String key, String value) {
        props.put(key, value);
    }

    public Widget getWidget() {
        return widget;
    }

    public EventType getType() {
        return type;
    }

    public Map<String, String> getProps() {
        return props;
    }

    @Override
    public String toString() {
        return widget.getApp().getName() + "/" + widget.getName() + " " + type + " " + props;
    }
}
