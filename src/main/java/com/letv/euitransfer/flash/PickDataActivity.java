/*
 * Routes one category id from the launching intent either to a fragment or to a list built here,
 * and keeps the select-all menu in step with that list. The fragment path gives the id to
 * ProviderFragment or MusicVideoFragment as an argument and lets the fragment manager restore it.
 * The list path sets one of three adapters, and whichever adapter field is non-null later decides
 * what a click, the menu and the load result do. Apps and picture folders load off the UI thread
 * in LoadTask; the file-type list is built inline, and each of its rows starts this activity again
 * with that type's id.
 */
package com.letv.euitransfer.flash;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.flash.adapter.AppsAdapter;
import com.letv.euitransfer.flash.adapter.ImgFolderAdapter;
import com.letv.euitransfer.flash.adapter.OtherTypeFileAdapter;
import com.letv.euitransfer.flash.fragment.BaseFragment;
import com.letv.euitransfer.flash.fragment.MusicVideoFragment;
import com.letv.euitransfer.flash.fragment.ProviderFragment;
import com.letv.euitransfer.flash.model.AppInfo;
import com.letv.euitransfer.flash.model.FileItem;
import com.letv.euitransfer.flash.model.HolderItem;
import com.letv.euitransfer.flash.utils.AppInfoHelper;
import com.letv.euitransfer.flash.utils.Constants;
import com.letv.euitransfer.flash.utils.FilesHelper;
import com.letv.euitransfer.receive.BaseActionBarActivity;
import com.letv.euitransfer.receive.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the items of one category, given by the int extra "ID": files (6, 7, 23, 24, 25) and system
 * settings (4) in a fragment; apps (8), picture folders (5) and the file types (16, each row opening
 * 23, 24 or 25) in a list of its own. The selection goes straight into the TransferApplication
 * lists, which DataSelectActivity counts again when it comes back.
 */
public class PickDataActivity extends BaseActionBarActivity {
    private static final String TAG = "PickDataActivity";
    private int myId;
    private BaseFragment myFragment;
    private AppsAdapter appsAdapter;
    private ImgFolderAdapter folderAdapter;
    private OtherTypeFileAdapter fileTypeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0; any id not listed below reaches default and finishes the
        // activity.
        myId = getIntent().getIntExtra("ID", 0);
        LogUtils.i(TAG, "pick id:" + myId);
        switch (myId) {
            case Constants.MY_PROVIDER_ID:
            case Constants.MY_AUDIO_ID:
            case Constants.MY_VIDEO_ID:
            case Constants.MY_DOCUMENT_ID:
            case Constants.MY_ZIP_ID:
            case Constants.MY_APK_ID:
                // No layout is set on this path; the fragment fills android.R.id.content.
                showFragment(savedInstanceState);
                break;
            case Constants.MY_APPS_ID:
            case Constants.MY_IMG_ID:
            case Constants.MY_FILE_ID:
                showList();
                break;
            default:
                finish();
        }
    }

    private void showFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored by the fragment manager together with its "id" argument.
            myFragment = (BaseFragment) getFragmentManager().findFragmentById(android.R.id.content);
            return;
        }
        // Only the settings id gets ProviderFragment. Every other id reaching here (audio, video
        // and the three file types) shares MusicVideoFragment, which receives the id under
        // Constants.ID.
        myFragment = myId == Constants.MY_PROVIDER_ID ? new ProviderFragment() : new MusicVideoFragment();
        Bundle args = new Bundle();
        args.putInt(Constants.ID, myId);
        myFragment.setArguments(args);
        // replace on the content view leaves at most one picker fragment in the activity.
        getFragmentManager().beginTransaction().replace(android.R.id.content, myFragment).commit();
    }

    /**
     * Exactly one of the three adapter fields is set here and the others stay null. Later methods
     * test them in the order apps, folders, file types.
     */
    private void showList() {
        setContentView(R.layout.fragment_listview);
        ListView myListView = (ListView) findViewById(R.id.fragment_listview);
        myListView.setDividerHeight(0);
        myListView.setDivider(null);
        int titleId;
        if (myId == Constants.MY_APPS_ID) {
            titleId = R.string.apps_label;
            appsAdapter = new AppsAdapter(this);
            myListView.setAdapter(appsAdapter);
            // The list starts empty and LoadTask fills the adapter later; until then
            // onCreateOptionsMenu adds no menu.
            new LoadTask().execute();
        } else if (myId == Constants.MY_IMG_ID) {
            titleId = R.string.img_label;
            folderAdapter = new ImgFolderAdapter(this);
            myListView.setAdapter(folderAdapter);
            new LoadTask().execute();
        } else {
            titleId = R.string.le_file_label;
            fileTypeAdapter = new OtherTypeFileAdapter(this);
            // Three fixed rows, built without a background load. Their ids are ones the fragment
            // path accepts, so a tap opens MusicVideoFragment for that type.
            List<HolderItem> types = new ArrayList<HolderItem>();
            types.add(new HolderItem(Constants.MY_DOCUMENT_ID, getString(R.string.le_document_label), null, true, R.drawable.icon_file));
            types.add(new HolderItem(Constants.MY_ZIP_ID, getString(R.string.le_zip_label), null, true, R.drawable.icon_file));
            types.add(new HolderItem(Constants.MY_APK_ID, getString(R.string.le_apk_label), null, true, R.drawable.icon_file));
            fileTypeAdapter.swapResult(types);
            myListView.setAdapter(fileTypeAdapter);
        }
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
                if (appsAdapter != null) {
                    appsAdapter.toggleSelection(itemView, appsAdapter.getItem(position));
                } else if (folderAdapter != null) {
                    folderAdapter.toggleSelection(folderAdapter.getItem(position));
                } else {
                    // The file type's own pick, in a new PickDataActivity; back returns here.
                    Intent intent = new Intent(PickDataActivity.this, PickDataActivity.class);
                    intent.putExtra("ID", fileTypeAdapter.getItem(position).item_id);
                    startActivity(intent);
                }
                // Redraws the menu so its title follows the new selection: ticking the last
                // unticked folder switches it to the deselect title.
                invalidateOptionsMenu();
            }
        });
        ActionBar mBar = getActionBar();
        mBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        mBar.setTitle(titleId);
        mBar.setHomeAsUpIndicator(R.drawable.ic_back_icon);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Back from a file type's pick: the rows load their "selected/total" again.
        if (fileTypeAdapter != null) {
            fileTypeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The picture folders, one FileItem per bucket, queried as FilesHelper.getImgCount does.
     */
    static List<FileItem> getImgFolders(Context context) {
        List<FileItem> folders = new ArrayList<FileItem>();
        // The selection string closes the provider's WHERE parenthesis and appends GROUP BY
        // bucket_id, so the query returns one row per folder. The trailing "(2" pairs with the
        // closing parenthesis that the provider adds.
        Cursor cur = context.getContentResolver().query(FilesHelper.getContentUriByID(Constants.MY_IMG_ID),
                FilesHelper.buildSelectColumns(Constants.MY_IMG_ID), " 1) group by bucket_id ,(2", null,
                FilesHelper.buildSortOrderImageDir());
        // A null cursor yields an empty list.
        if (cur != null) {
            while (cur.moveToNext()) {
                FileItem obj = FilesHelper.createFileItemObject(cur);
                // Rows that createFileItemObject turns into null are skipped.
                if (obj != null) {
                    folders.add(obj);
                }
            }
            cur.close();
        }
        return folders;
    }

    /**
     * Runs only for the apps and picture-folder lists. The result is a wildcard list because the
     * two loaders return different element types.
     */
    private class LoadTask extends AsyncTask<Void, Void, List<?>> {
        @Override
        protected List<?> doInBackground(Void... voids) {
            try {
                return myId == Constants.MY_APPS_ID ? AppInfoHelper.getUserAppInfos(PickDataActivity.this)
                        : getImgFolders(PickDataActivity.this);
            } catch (Exception e) {
                LogUtils.e(TAG, "load " + myId + ": " + e.getMessage());
                return new ArrayList<Object>();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(List<?> result) {
            // The cast follows the same adapter choice that doInBackground made by id, so each
            // list reaches the adapter built for it.
            if (appsAdapter != null) {
                appsAdapter.swapResult((List<AppInfo>) result);
            } else {
                folderAdapter.swapResult((List<FileItem>) result);
            }
            // The select menu appears once there are rows.
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when the apps or folder list has rows. The file-type list and
        // the fragment path count as 0 here and get no menu from this method.
        int count = appsAdapter != null ? appsAdapter.getCount() : folderAdapter != null ? folderAdapter.getCount() : 0;
        if (count > 0) {
            getMenuInflater().inflate(R.menu.select_menu, menu);
            // The first item is the select toggle whose title changeMenuTitle keeps current.
            changeMenuTitle(menu.getItem(0));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragments handle their own select menu; home goes to onBackPressed in the base class.
        if (item.getItemId() == R.id.category_check_menu && myFragment == null) {
            // Flips the current state: a full selection is cleared, and anything less selects
            // every row.
            boolean select = !isSelectAll();
            if (appsAdapter != null) {
                appsAdapter.doSelectDeselectAllVisibleItems(select);
            } else if (folderAdapter != null) {
                folderAdapter.doSelectDeselectAllVisibleItems(select);
            }
            changeMenuTitle(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isSelectAll() {
        if (appsAdapter != null) {
            // Requires at least one row, so an empty apps list never counts as all selected.
            return appsAdapter.getCount() > 0 && appsAdapter.isSelectAll();
        }
        // With neither adapter set, as in the file-type list, this is false.
        return folderAdapter != null && folderAdapter.isSelectAll();
    }

    /**
     * The title names the action the next tap will perform.
     */
    private void changeMenuTitle(MenuItem item) {
        item.setTitle(isSelectAll() ? R.string.select_no : R.string.select_all);
    }

    @Override
    public void onBackPressed() {
        // With a fragment shown, back goes to the fragment alone. super is not called, so whether
        // the activity finishes is left to the fragment.
        if (myFragment != null) {
            myFragment.OnBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
