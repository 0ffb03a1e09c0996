// Stand-in for the maker's analytics service client (com.letv.tracker2), which is not served:
// the kind of a reported user event. The app reports clicks only.
package com.letv.tracker2.enums;

public enum EventType {
    Click
}
