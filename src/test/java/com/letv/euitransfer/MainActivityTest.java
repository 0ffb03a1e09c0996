/*
 * Robolectric test of the home screen. It grants the select screen's permissions and hands binds a
 * real ReceiveService binder. It then clicks each of the three entries in turn, checks and
 * launches each started screen, and waits for the select screen's loaders before ending the
 * service.
 */
package com.letv.euitransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.letv.euitransfer.flash.DataSelectActivity;
import com.letv.euitransfer.flash.utils.PermUtils;
import com.letv.euitransfer.receive.HotspotServerActivity;
import com.letv.euitransfer.receive.ReceiveService;
import com.letv.euitransfer.receive.WifiServerActivity;
import com.letv.euitransfer.stubs.SystemProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsHomeAndEachEntryOpensItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SystemProviders.register(app);
        // Granted, so the select screen loads at once rather than once its request is answered.
        shadowOf(app).grantPermissions(PermUtils.getNeedRequestPermissions(app).toArray(new String[0]));
        // The system's part: the receiver's service created and handed to its binds.
        ReceiveService service = Robolectric.buildService(ReceiveService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ReceiveService.class),
                service.onBind(new Intent(app, ReceiveService.class)));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting up the home screen must leave TransferApplication's instance as the test
        // application, since the loaded list read at the end comes from it.
        assertSame(app, TransferApplication.getInstance());
        // The first child of the content frame holds the entries; its direct children must be
        // exactly the three entries, in the same order as screens.
        ViewGroup entries = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        Class<?>[] screens = {DataSelectActivity.class, WifiServerActivity.class, HotspotServerActivity.class};
        assertEquals(screens.length, entries.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            entries.getChildAt(i).performClick();
            // Each call removes the next queued intent, so every click is matched with the screen
            // it started, in order.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], started).setup().get();
            assertNotNull(screen.getActionBar());
        }
        // The select screen's three loader threads each end by adding to the application's list:
        // waited for, so that none can add to the application of the test that runs next.
        List<Integer> loaded = TransferApplication.getInstance().getLoadCompletedList();
        // At most 2000 rounds of 10 ms, about 20 s; sleeping lets the loader threads run, and
        // idling runs what they post to the main looper.
        for (int i = 0; i < 2000 && loaded.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3, loaded.size());
        // Ends the service built above so it does not outlive this test.
        service.onDestroy();
    }
}
