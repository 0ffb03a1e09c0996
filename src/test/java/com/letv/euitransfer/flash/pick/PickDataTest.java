/*
 * Drives the pick screens under Robolectric against stub system providers. It checks that what a
 * user ticks lands in the application's shared selection lists and shows on the screen that opened
 * the pick. Each test seeds media rows or installed packages, opens a screen by intent, waits for
 * its background loads by pumping the main looper, then taps rows or the select-all menu item.
 * Every screen shares the one application instance and its lists, so the asserts read those lists
 * directly rather than going through the views.
 */
package com.letv.euitransfer.flash.pick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.TransferApplication;
import com.letv.euitransfer.flash.DataSelectActivity;
import com.letv.euitransfer.flash.PickDataActivity;
import com.letv.euitransfer.flash.utils.Constants;
import com.letv.euitransfer.flash.utils.FilesHelper;
import com.letv.euitransfer.flash.utils.PermUtils;
import com.letv.euitransfer.flash.view.ItemGroupView;
import com.letv.euitransfer.stubs.SystemProviders;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PickDataTest {
    /**
     * Each test gets a fresh folder for its seeded media files, and the folder is removed
     * afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private TransferApplication app;

    @Before
    public void setUp() {
        app = TransferApplication.getInstance();
        // Grants every permission the app would ask for, so no screen stops at a permission
        // request.
        shadowOf(app).grantPermissions(PermUtils.getNeedRequestPermissions(app).toArray(new String[0]));
        // The stub providers back both the media inserts made by addMedia and the queries the
        // screens run.
        SystemProviders.register(app);
    }

    @Test
    public void musicPickedOnItsScreenIsCountedOnTheSelectScreen() throws Exception {
        // Two audio rows, so the pick list shows two rows and a full pick reads "2/2".
        addMedia(MediaStore.Audio.Media.getContentUri("external"), "Music/a.mp3", "audio/mpeg", 0, null);
        addMedia(MediaStore.Audio.Media.getContentUri("external"), "Music/b.mp3", "audio/mpeg", 0, null);
        ActivityController<DataSelectActivity> select = Robolectric.buildActivity(DataSelectActivity.class).setup();
        // The fifth row of the select screen's item group. Its count is loaded in the background,
        // so the row is waited for until enabled before the tap.
        View musicRow = rows(select.get().getWindow().getDecorView()).getChildAt(4);
        waitUntil(musicRow::isEnabled);
        musicRow.performClick();
        // The click only records the pick screen's intent. The pick is then built from that intent
        // by hand, while the select screen is paused and stopped as if it were covered.
        Intent intent = shadowOf(select.get()).getNextStartedActivity();
        select.pause().stop();

        Activity pick = Robolectric.buildActivity(PickDataActivity.class, intent).setup().get();
        ListView list = pick.findViewById(R.id.fragment_listview);
        waitUntil(() -> list.getChildCount() == 2);
        // One tap selects one file, then the menu item selects the rest, taking the list from 1 to
        // 2.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(1, app.getAudioLists().size());
        shadowOf(pick).clickMenuItem(R.id.category_check_menu);
        assertEquals(2, app.getAudioLists().size());
        pick.onBackPressed();
        assertTrue(pick.isFinishing());

        // The select screen resumes and its count text is waited for, since the update can land
        // after the resume.
        select.restart().start().resume();
        TextView count = musicRow.findViewById(R.id.data_item_count);
        waitUntil(() -> "2/2".equals(count.getText().toString()));
    }

    @Test
    public void appsPickTogglesAndSelectsAllOrNone() throws Exception {
        for (String name : new String[]{"org.example.one", "org.example.two"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        Activity pick = open(Constants.MY_APPS_ID);
        ListView list = pick.findViewById(R.id.fragment_listview);
        // At least two rows, not exactly two, which is why the all-selected check compares with
        // the adapter's count rather than with 2.
        waitUntil(() -> list.getChildCount() >= 2);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Tapping the second row leaves exactly that adapter item in the apps list.
        assertEquals(List.of(list.getAdapter().getItem(1)), app.getAppsLists());
        // The same menu item toggles: the first press selects every row and the second clears the
        // list.
        shadowOf(pick).clickMenuItem(R.id.category_check_menu);
        assertEquals(list.getAdapter().getCount(), app.getAppsLists().size());
        shadowOf(pick).clickMenuItem(R.id.category_check_menu);
        assertTrue(app.getAppsLists().isEmpty());
    }

    @Test
    public void pictureFolderPickOutlastsTheRecount() throws Exception {
        Uri images = MediaStore.Images.Media.getContentUri("external");
        addMedia(images, "DCIM/1.jpg", "image/jpeg", 1, "DCIM");
        addMedia(images, "DCIM/2.jpg", "image/jpeg", 1, "DCIM");
        addMedia(images, "Shots/3.jpg", "image/jpeg", 2, "Shots");
        // as DataSelectActivity starts: select-all mode, every folder selected by the count
        app.setSelectAll(true);
        // Three images in two buckets: DCIM holds two and Shots holds one.
        assertEquals(3, FilesHelper.getImgCount(app, Constants.MY_IMG_ID));
        Activity pick = open(Constants.MY_IMG_ID);
        ListView list = pick.findViewById(R.id.fragment_listview);
        // One row per bucket, so two rows.
        waitUntil(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(0), 0, 0); // DCIM off
        // The count is run again, as the select screen would. After it only Shots' single image
        // stays selected (3 - 2 = 1), so switching DCIM off outlasts the recount.
        FilesHelper.getImgCount(app, Constants.MY_IMG_ID);
        assertEquals(1, FilesHelper.getImagesCount(app.getImgLists()));
        // Select-all brings both buckets back: 2 + 1 = 3 images.
        shadowOf(pick).clickMenuItem(R.id.category_check_menu);
        assertEquals(3, FilesHelper.getImagesCount(app.getImgLists()));
    }

    @Test
    public void fileTypeRowOpensItsPickAndShowsTheChoiceOnReturn() throws Exception {
        addMedia(MediaStore.Files.getContentUri("external"), "Download/a.zip", "application/zip", 0, null);
        // Opened on the file id, the pick lists file types rather than files, and three type rows
        // are expected.
        ActivityController<PickDataActivity> types = Robolectric.buildActivity(PickDataActivity.class,
                new Intent().putExtra("ID", Constants.MY_FILE_ID)).setup();
        ListView list = types.get().findViewById(R.id.fragment_listview);
        waitUntil(() -> list.getChildCount() == 3);
        // The tapped row starts a nested pick that carries MY_ZIP_ID under the same "ID" extra.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent intent = shadowOf(types.get()).getNextStartedActivity();
        assertEquals(Constants.MY_ZIP_ID, intent.getIntExtra("ID", 0));
        types.pause().stop();

        Activity zip = Robolectric.buildActivity(PickDataActivity.class, intent).setup().get();
        // The nested pick titles itself with the zip label.
        assertEquals(zip.getString(R.string.le_zip_label), zip.getActionBar().getTitle());
        ListView zips = zip.findViewById(R.id.fragment_listview);
        waitUntil(() -> zips.getChildCount() == 1);
        zips.performItemClick(zips.getChildAt(0), 0, 0);
        assertEquals(1, app.getZipLists().size());
        zip.onBackPressed();

        // Back on the type list, the zip row reads "1/1": one zip picked out of one.
        types.restart().start().resume();
        waitUntil(() -> "1/1".equals(((TextView) list.getChildAt(1).findViewById(R.id.data_item_count)).getText().toString()));
    }

    @Test
    public void videoAndApkFilesAreListedFromTheFilesTable() throws Exception {
        // Both files go into the generic files table, with only their mime types telling them
        // apart.
        Uri files = MediaStore.Files.getContentUri("external");
        addMedia(files, "Movies/trip.mp4", "video/mp4", 0, null);
        addMedia(files, "Download/tool.apk", "application/vnd.android.package-archive", 0, null);
        // Each id opens its own pick screen, and each must list exactly one row.
        for (int id : new int[]{Constants.MY_VIDEO_ID, Constants.MY_APK_ID}) {
            ListView list = open(id).findViewById(R.id.fragment_listview);
            waitUntil(() -> list.getChildCount() == 1);
        }
    }

    @Test
    public void aRecycledFileTypeRowDropsItsEarlierCountLoad() throws Exception {
        ListView list = open(Constants.MY_FILE_ID).findViewById(R.id.fragment_listview);
        waitUntil(() -> list.getChildCount() == 3);
        View row = list.getChildAt(0);
        // The count view's tag holds the AsyncTask that loads that row's count.
        AsyncTask<?, ?, ?> earlier = (AsyncTask<?, ?, ?>) row.findViewById(R.id.data_item_count).getTag();
        list.getAdapter().getView(2, row, list); // the row recycled for another type
        // Rebinding the row to another position must cancel the load started for its first type,
        // or a late result could write the wrong count into the reused row.
        assertTrue(earlier.isCancelled());
    }

    /**
     * Opens a pick screen for one data type id, passed as the "ID" extra.
     */
    private Activity open(int id) {
        return Robolectric.buildActivity(PickDataActivity.class, new Intent().putExtra("ID", id)).setup().get();
    }

    /**
     * Writes a real three-byte file under the temp folder and inserts a matching row. _size agrees
     * with the bytes written, and date_modified is in seconds: a lastModified of 1500000000123 ms
     * is stored as 1500000000. Bucket id and name group images into folders, and the callers pass
     * a null name for media other than images.
     */
    private void addMedia(Uri uri, String path, String mime, long bucket, String bucketName) throws Exception {
        File file = new File(dir.getRoot(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_size", 3);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("mime_type", mime);
        values.put("bucket_id", bucket);
        values.put("bucket_display_name", bucketName);
        app.getContentResolver().insert(uri, values);
    }

    /**
     * Pumps the main looper between sleeps so that results posted by background loads get
     * delivered. If the condition never held, the final check fails with "timed out".
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) { // 20 s at least: the first loads of a JVM are slow
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Depth-first search for an ItemGroupView. A view's children are searched before the view
     * itself, so the innermost match in the earliest branch wins, and null means the subtree holds
     * none.
     */
    private static ItemGroupView rows(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ItemGroupView found = rows(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ItemGroupView ? (ItemGroupView) view : null;
    }
}
