// Stand-in for the maker's LeUI shared widget library (com.letv.shared.widget), which is not served:
// the questions a divider-drawing list asks its adapter about each row's divider.
package com.letv.shared.widget;

public interface DividerFilter {

    boolean topDividerEnabled();

    boolean bottomDividerEnabled();

    boolean dividerEnabled(int position);

    int leftDividerMargin(int position);

    int rightDividerMargin(int position);

    boolean forceDrawDivider(int position);
}
