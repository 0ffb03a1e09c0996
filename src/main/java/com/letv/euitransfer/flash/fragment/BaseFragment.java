package com.letv.euitransfer.flash.fragment;

import android.app.Activity;
import android.app.Fragment;

/**
 * Base of the pickers that PickDataActivity hosts. The activity forwards back and home to
 * OnBackPressed, and each picker sets the action bar through initTitleBar.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The hosting activity; null while the fragment is not attached.
     */
    public Activity getMyActivity() {
        return getActivity();
    }

    /**
     * The string shown as the action-bar title.
     */
    public abstract int getTitleResourceId();

    /**
     * Called by the host activity for back and for the home arrow.
     */
    public abstract void OnBackPressed();

    public abstract void initTitleBar();

    /**
     * Reloads the list.
     */
    public abstract void refresh();

    public abstract void smoothScrollToPosition();
}
