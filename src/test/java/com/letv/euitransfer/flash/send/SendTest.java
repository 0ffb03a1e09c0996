/*
 * Runs the sending side end to end over loopback: the select screen takes a scanned code, the send
 * screen connects to a receiver, and the result shows on screen. One test uses the app's own
 * TcpServer as the receiver and checks the bytes it writes. Others use the peer from startPeer,
 * which replies to the header and records every framed message, to drive the over-size and cancel
 * paths. Consts.PORT and Consts.HOTSPOT_IP are static and shared, so setUp saves them and tearDown
 * puts them back. The last test checks the send adapter's split of the sent byte count on its own.
 */
package com.letv.euitransfer.flash.send;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.TransferApplication;
import com.letv.euitransfer.flash.DataSelectActivity;
import com.letv.euitransfer.flash.SendProcessActivity;
import com.letv.euitransfer.flash.adapter.DataSendAdapter;
import com.letv.euitransfer.flash.model.FileItem;
import com.letv.euitransfer.flash.model.HolderItem;
import com.letv.euitransfer.flash.model.NetModel;
import com.letv.euitransfer.flash.utils.Constants;
import com.letv.euitransfer.flash.utils.PermUtils;
import com.letv.euitransfer.flash.utils.StringUtils;
import com.letv.euitransfer.receive.Consts;
import com.letv.euitransfer.receive.tcpserver.TcpServer;
import com.letv.euitransfer.receive.util.Utils;
import com.letv.euitransfer.receive.wifi.WifiAdmin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A send from the scanned code to a receiver on 127.0.0.1, then the rules it rests on.
 * No test here connects to the real Consts.HOTSPOT_IP: setUp points it at 127.0.0.1, which the Wi-Fi the phone is on reports.
 */
@RunWith(RobolectricTestRunner.class)
public class SendTest {
    /**
     * The SSID used by both the faked Wi-Fi and the net models.
     */
    private static final String SSID = "eui004213-receiver";
    private TransferApplication app;
    /**
     * The bytes sent, kept for comparison with the file the receiver writes.
     */
    private byte[] movie;
    private int oldPort;
    private String oldHotspotIp;
    private TcpServer server;
    /** What the in-test receiver read: the framed messages after the handshake. */
    private final List<String> frames = new CopyOnWriteArrayList<>();
    /**
     * The startPeer thread. tearDown joins it so that its socket is closed before the next test.
     */
    private Thread peer;

    @Before
    public void setUp() throws Exception {
        app = TransferApplication.getInstance();
        shadowOf(app).grantPermissions(PermUtils.getNeedRequestPermissions(app).toArray(new String[0]));
        oldPort = Consts.PORT;
        oldHotspotIp = Consts.HOTSPOT_IP;
        // Every send goes to loopback, and tearDown restores the saved value.
        Consts.HOTSPOT_IP = "127.0.0.1";
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(SSID);
        // Loopback as the phone's own Wi-Fi address, which the first test's code takes from
        // WifiAdmin as the receiver's IP.
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // the selection: one video of 300 KB, sent in two chunks
        movie = new byte[300 * 1024];
        // A fixed seed makes the movie bytes the same on every run.
        new Random(5).nextBytes(movie);
        File file = new File(app.getCacheDir(), "clip.mp4");
        Files.write(file.toPath(), movie);
        // Adds the video to the application's shared selection, where the send screen finds what
        // to send.
        app.getVideoLists().add(new FileItem(0, file.getName(), file.getParent(), file.getPath(), file.length()));
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            // Stops the receiver's threads so that they and the port do not carry over into the
            // next test.
            server.stopThreads();
        }
        if (peer != null) {
            // Waits up to 10 s for the peer, which ends once the sender closes the connection.
            peer.join(10000);
        }
        Consts.PORT = oldPort;
        Consts.HOTSPOT_IP = oldHotspotIp;
    }

    @Test
    public void scannedCodeSendsTheFilesToTheReceiverAndShowsSuccess() throws Exception {
        // A free port for the TcpServer. Consts.PORT is read by the server and also written into
        // the code built below.
        Consts.PORT = freePort();
        List<Integer> received = new CopyOnWriteArrayList<>();
        // The handler runs on the main looper, so messages arrive only while waitUntil idles it.
        // Each message's what is recorded for the FILE_RECEIVED check.
        server = new TcpServer(new Handler(Looper.getMainLooper(), msg -> {
            received.add(msg.what);
            if (msg.what == Consts.MSG.WAIT) {
                server.notifyInputThread(); // as ReceiveService does once ProgressActivity binds
            }
            return true;
        }));
        server.setContext(app);
        // the code WifiServerActivity shows on a joined Wi-Fi
        WifiAdmin receiver = WifiAdmin.getInstance(app);
        String code = Utils.createServerInfoJson(receiver.getWifiSSID(), receiver.getIpAddress(),
                String.valueOf(Consts.PORT), "");

        DataSelectActivity select = scanResult(code);
        // The send screen is built from the intent the select screen started after handling the
        // scanned code.
        Activity send = Robolectric.buildActivity(SendProcessActivity.class, nextSendScreen(select)).setup().get();
        server.startServer(); // see startPeer

        // Success is waited for first. The file is then compared byte for byte in the receiver's
        // video folder.
        waitUntil(() -> send.findViewById(R.id.send_success_mc).getVisibility() == View.VISIBLE);
        assertTrue(received.contains(Consts.SSMSG.FILE_RECEIVED));
        assertArrayEquals(movie, Files.readAllBytes(new File(Utils.getPathByFileType("video"), "clip.mp4").toPath()));
        assertEquals(View.VISIBLE, send.findViewById(R.id.btn_commit).getVisibility());
    }

    @Test
    public void unreadableCodeShowsTheFailureAndOpensNoSend() throws Exception {
        // A plain Wi-Fi code rather than the JSON form that createServerInfoJson builds.
        DataSelectActivity select = scanResult("WIFI:S:" + SSID + ";T:WPA;P:12345678;;");
        String failure = select.getString(R.string.le_connect_net_fail);
        waitUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
        // Two more seconds on the main looper give any delayed start time to show up before the
        // check that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(select).getNextStartedActivity());
        assertNull(app.getMyNet());
    }

    @Test
    public void overSizeStopsTheSendAndSaysSo() throws Exception {
        int port = freePort();
        Activity send = sendTo(port);
        // The peer answers the JSON header with over_size.
        startPeer(port, "over_size");
        waitUntil(() -> send.findViewById(R.id.send_fail_mc).getVisibility() == View.VISIBLE);
        assertEquals(send.getString(R.string.le_oversize),
                ((TextView) send.findViewById(R.id.send_fail_label)).getText().toString());
        peer.join(10000);
        // The join makes frames final: the sender stopped after its header, so the peer recorded
        // one frame.
        assertEquals("only the header went out", 1, frames.size());
    }

    @Test
    public void cancelStopsTheSendAndTellsTheReceiver() throws Exception {
        int port = freePort();
        Activity send = sendTo(port);
        startPeer(port, "json_ok");
        waitUntil(() -> frames.size() == 2); // the header, then the video's header left unanswered
        send.findViewById(R.id.btn_concel).performClick();
        // The cancel asks for confirmation, and button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil(() -> send.findViewById(R.id.send_fail_mc).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, send.findViewById(R.id.btn_commit).getVisibility());
        peer.join(10000);
        // The peer thread ending shows that the sender closed the connection.
        assertFalse(peer.isAlive());
        // After the two frames, the only further message is the cancel notice.
        assertEquals(List.of("eui_concel"), frames.subList(2, frames.size()));
    }

    @Test
    public void wifiThatCannotBeTurnedOnShowsTheFailure() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is off and cannot be changed, so the select screen cannot turn it on to join the
        // receiver.
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setWifiModifiable(false); // as in airplane mode
        DataSelectActivity select = scanResult(Utils.createServerInfoJson(SSID, "127.0.0.1", "9", ""));
        String failure = select.getString(R.string.le_connect_net_fail);
        // The task gives up after its 21 polls of 800 ms.
        for (long end = System.currentTimeMillis() + 60000; !failure.equals(ShadowToast.getTextOfLatestToast())
                && System.currentTimeMillis() < end; Thread.sleep(100)) {
            // Each pass idles the main looper so the task's posts run. The loop stops at the
            // failure toast or after 60 s of real time, well past the task's own give-up.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void noNetworkToJoinIsALostConnectionThatLetsTheCpuSleep() throws Exception {
        // Opened with no net model set by this test. The test waits for the reset view and for the
        // latest wake lock to exist and no longer be held.
        Activity send = Robolectric.buildActivity(SendProcessActivity.class).setup().get();
        waitUntil(() -> send.findViewById(R.id.send_connect_reset).getVisibility() == View.VISIBLE
                && ShadowPowerManager.getLatestWakeLock() != null && !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void sentSizesAreSpentInListOrderOnEveryBind() {
        // Two rows with totals of 100 and 80 bytes.
        HolderItem first = new HolderItem(Constants.MY_CONTACT_ID, "contacts", null, true, 0);
        HolderItem second = new HolderItem(Constants.MY_IMG_ID, "pictures", null, true, 0);
        first.total_size = 100;
        second.total_size = 80;
        DataSendAdapter adapter = new DataSendAdapter(app, List.of(first, second));
        adapter.notifyDataLen(new HashMap<>(Map.of(Constants.MY_CONTACT_ID, 100L, Constants.MY_IMG_ID, 80L)));
        // The 150 bytes sent in all are spent in list order: the first row takes its full 100,
        // leaving 50 of the second row's 80.
        adapter.notifyCompleteSize(150);
        ListView list = new ListView(app);
        // The second row's view is built once and then passed back as the convert view, as a
        // recycled row would be.
        View row = adapter.getView(1, null, list);
        // The second row should read 50/80 in readable sizes, while the first shows its total of
        // 100 as done.
        String progress = StringUtils.getReadableSize(50) + "/" + StringUtils.getReadableSize(80);
        for (int bind = 0; bind < 2; bind++) { // a rebind, as on a relayout, shows the same
            assertEquals(StringUtils.getReadableSize(100),
                    ((TextView) adapter.getView(0, null, list).findViewById(R.id.data_item_size)).getText().toString());
            assertEquals(progress, ((TextView) adapter.getView(1, row, list).findViewById(R.id.data_item_size)).getText().toString());
        }
    }

    /** Opens the select screen, taps send and hands the scanner's result back to it. */
    private DataSelectActivity scanResult(String result) throws Exception {
        DataSelectActivity select = Robolectric.buildActivity(DataSelectActivity.class).setup().get();
        View sendButton = select.findViewById(R.id.send_btn);
        waitUntil(sendButton::isEnabled);
        sendButton.performClick();
        // The scanner is started for a result, and the start is waited for before it is taken.
        waitUntil(() -> shadowOf(select).peekNextStartedActivityForResult() != null);
        Intent scan = shadowOf(select).getNextStartedActivityForResult().intent;
        // the same start, taken off the list of started activities
        assertEquals(DataSelectActivity.SCAN_ACTION, shadowOf(select).getNextStartedActivity().getAction());
        // Hands the scanned text back under the "result" extra with RESULT_OK.
        shadowOf(select).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", result));
        return select;
    }

    /**
     * Waits for the select screen's next start, takes it off the started list, and checks that it
     * opens the send screen.
     */
    private Intent nextSendScreen(Activity select) throws Exception {
        waitUntil(() -> shadowOf(select).peekNextStartedActivity() != null);
        Intent started = shadowOf(select).getNextStartedActivity();
        assertEquals(SendProcessActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The send screen, as it opens once the phone has joined the receiver's network. */
    private Activity sendTo(int port) {
        // The net model that joining the receiver's network yields, with the peer's port.
        app.setMyNet(new NetModel(SSID, "127.0.0.1", String.valueOf(port), ""));
        return Robolectric.buildActivity(SendProcessActivity.class).setup().get();
    }

    /**
     * Asks the system for an unused port by binding port 0, then frees it for the receiver to
     * bind.
     */
    private static int freePort() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /**
     * A receiver on 127.0.0.1 that answers the handshake, then the JSON header with jsonReply, then
     * nothing more: it only records each framed message until the sender closes. Receivers start
     * after the send screen is up (the sender retries its connect meanwhile), so that a slow first
     * setup of the screen cannot use up the sender's 10 s wait for a reply.
     */
    private void startPeer(int port, String jsonReply) throws IOException {
        // Bound here, before the thread starts, so the port is already taken when this method
        // returns. The backlog is 1 because only the sender connects.
        ServerSocket socket = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        peer = new Thread(() -> {
            // Accepts one sender, and both sockets close when the thread leaves its block.
            try (ServerSocket s = socket; Socket client = s.accept()) {
                DataInputStream in = new DataInputStream(client.getInputStream());
                OutputStream out = client.getOutputStream();
                in.readFully(new byte[7]); // "eui_ok1", unframed
                out.write("connect_ok".getBytes());
                frames.add(readFrame(in));
                out.write(jsonReply.getBytes());
                // Records frames until readFully reaches the end of the stream and throws, which
                // ends the thread.
                while (true) {
                    frames.add(readFrame(in));
                }
            } catch (IOException closed) {
                // the sender closed the connection
            }
        });
        peer.start();
    }

    /**
     * Reads one framed message: a six-character hex length, then that many bytes. A prefix of
     * "00000a", for example, reads ten bytes of text.
     */
    private static String readFrame(DataInputStream in) throws IOException {
        byte[] length = new byte[6];
        in.readFully(length);
        byte[] text = new byte[Integer.parseInt(new String(length), 16)];
        in.readFully(text);
        return new String(text);
    }

    /**
     * Each pass advances the main looper by 100 ms of simulated time, which runs delayed posts,
     * then sleeps 50 ms of real time for the worker threads. The 400 passes give about 40 s
     * simulated and at least 20 s real.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
