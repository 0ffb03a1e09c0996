/*
 * Reports one device-information event through the Agnes tracker: it resolves the tracker app by a
 * fixed name, creates a widget and an event of the given type, attaches the target device type and
 * first-use value as properties, and submits the event.
 */
package com.letv.euitransfer.record;

import android.content.Context;

import com.letv.tracker2.agnes.Agnes;
import com.letv.tracker2.agnes.App;
import com.letv.tracker2.agnes.Event;
import com.letv.tracker2.agnes.Widget;
import com.letv.tracker2.enums.EventType;
import com.letv.tracker2.enums.LeUIApp;

public class DeviceInfoAction {
    private static final String APP_NAME = "FastTransfer";

    private static App getApp(Context context) {
        App app;
        // Takes the predefined LeUIApp entry when the name is registered there, otherwise looks
        // the app up by its plain string name.
        if (LeUIApp.isExsited(APP_NAME)) {
            app = Agnes.getInstance().getApp(LeUIApp.valueOf(APP_NAME));
        } else {
            app = Agnes.getInstance().getApp(APP_NAME);
        }
        return app;
    }

    public static void uploadDeviceInfoImpl(String widgetName, EventType type, String targetDevType, String firstUse, Context context) {
        App app = DeviceInfoAction.getApp(context);
        Widget widget = app.createWidget(widgetName);
        Event event = widget.createEvent(type);
        // Both values are stored under fixed property keys, as given, before the event is
        // reported.
        event.addProp("phone_type", targetDevType);
        event.addProp("first_use", firstUse);
        Agnes.getInstance().report(event);
    }
}
