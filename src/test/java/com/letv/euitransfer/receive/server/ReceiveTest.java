/*
 * Drives the receiving side of a transfer end to end under Robolectric. In most tests, a Sender on
 * a pool thread connects over loopback to Consts.PORT, writes the header and files as the phone
 * would, and records every text reply. While the sender runs, the test thread idles the main
 * looper and starts ProgressActivity from the intent the receiver issues. Afterwards it checks the
 * replies, the files in public storage and what the screens show. setUp gives each test a fresh
 * free port, a bound ReceiveService and a connected Wi-Fi state, and a test that changes a static
 * Consts field puts it back. Further tests cover the hotspot QR code, that leaving the receiver
 * releases its port, and Utils' time texts and hotspot passwords.
 */
package com.letv.euitransfer.receive.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.letv.euitransfer.R;
import com.letv.euitransfer.flash.tcp.TcpClient;
import com.letv.euitransfer.flash.utils.FilesHelper;
import com.letv.euitransfer.receive.Consts;
import com.letv.euitransfer.receive.HotspotServerActivity;
import com.letv.euitransfer.receive.ProgressActivity;
import com.letv.euitransfer.receive.ReceiveService;
import com.letv.euitransfer.receive.WifiServerActivity;
import com.letv.euitransfer.receive.data.FileHeader;
import com.letv.euitransfer.receive.util.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Receive: a sender on 127.0.0.1 talks to the receiver's TcpServer the way TcpClient does. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    private Application app;
    private ServiceController<ReceiveService> service;
    /**
     * One thread runs the sender, because the test thread must stay free to idle the main looper
     * while the receiver works; shutdownNow in tearDown interrupts a sender still running.
     */
    private final ExecutorService pool = Executors.newSingleThreadExecutor();
    /**
     * Both are set by receive(), and receiver also by the port test; JUnit makes a new instance
     * per test, so progress stays null unless the receiver asked for ProgressActivity, which is
     * how the over-size test shows that screen never opened.
     */
    private WifiServerActivity receiver;
    private ProgressActivity progress;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reset to -1 so the first test's last check proves this receive set CLIENT_PLATFORM, not
        // an earlier test.
        Consts.CLIENT_PLATFORM = -1;
        // Port 0 lets the OS pick a free port; the socket closes at once so the receiver's server
        // can bind that number, and each test gets its own number.
        try (ServerSocket free = new ServerSocket(0)) {
            Consts.PORT = free.getLocalPort();
        }
        // The system's part: the service created once and handed to every bind.
        service = Robolectric.buildService(ReceiveService.class).create();
        // Every bindService for ReceiveService then gets this one binder, so the screens share the
        // single created service that tearDown destroys.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ReceiveService.class),
                service.get().onBind(new Intent(app, ReceiveService.class)));
        // Code that checks these write permissions finds them granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_CALL_LOG);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        pool.shutdownNow();
        service.destroy();
    }

    @Test
    public void headerAndTwoFilesLandAndProgressCompletes() throws Exception {
        File contacts = source("contacts.vcf", 3000);
        File picture = source("a.jpg", 300 * 1024);
        List<String> replies = receive(s -> {
            s.say(header(contacts.length() + picture.length(), "contact", contacts.length(), 3,
                    "picture", picture.length(), 1));
            s.file(contacts, "contact");
            s.file(picture, "picture");
            // Sent with send, not say, so no reply is read or recorded for it and the list ends
            // with the second accepted.
            s.send(FilesHelper.getSendMsg("all_file_over"));
        });
        // connect_ok answers the constructor's eui_ok1 and json_ok the header; each file gives
        // confirm for its JSON, then accepted after its bytes.
        assertEquals(Arrays.asList("connect_ok", "json_ok", "confirm", "accepted", "confirm", "accepted"), replies);
        assertSameBytes(picture, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.jpg"));
        File landed = new File(Utils.getPathByFileType("contact"), "contacts.vcf");
        assertSameBytes(contacts, landed);

        // ProgressActivity, built inside receive(), starts the restore screen; idleUntil keeps
        // running the main looper until that intent appears.
        Intent restore = idleUntil(() -> shadowOf(progress).getNextStartedActivity());
        assertEquals("com.letv.euitransfer.receive.RestoreActivity", restore.getComponent().getClassName());
        ArrayList<FileHeader> headers = restore.getParcelableArrayListExtra("fileHeader");
        // Only the contact entry reaches the restore screen, with the landed path as fileName and
        // the header's count 3 as text.
        assertEquals(1, headers.size());
        assertEquals(landed.getPath(), headers.get(0).fileName);
        assertEquals("3", headers.get(0).fileCount);
        assertEquals(Consts.CLIENT_EUI, Consts.CLIENT_PLATFORM);
    }

    @Test
    public void framesCountCharsSoNonAsciiNamesLand() throws Exception {
        // FilesHelper frames by Java chars while the phone writes UTF-8; the emoji is two chars, four bytes.
        File picture = source("相片\uD83D\uDE00.jpg", 5000);
        List<String> replies = receive(s -> {
            // Header length and file size agree at 5000 bytes; the name travels in the file JSON
            // built from the file's path.
            s.say(header(5000, "picture", 5000, 1));
            s.file(picture, "picture");
        });
        assertEquals(Arrays.asList("connect_ok", "json_ok", "confirm", "accepted"), replies);
        assertSameBytes(picture, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                picture.getName()));
    }

    @Test
    public void unknownTypesArePassedAndCountedAsHandled() throws Exception {
        File data = source("app.data", 4000);
        File song = source("s.mp3", 1000);
        List<String> replies = receive(s -> {
            // appdata draws pass instead of confirm, so Sender.file sends no bytes for it and
            // records no accepted.
            s.say(header(5000, "appdata", 4000, 1, "music", 1000, 1));
            s.file(data, "appdata");
            s.file(song, "music");
        });
        assertEquals(Arrays.asList("connect_ok", "json_ok", "pass", "confirm", "accepted"), replies);
        assertFalse(new File(Utils.getPathByFileType("appdata"), "app.data").exists());
        assertSameBytes(song, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "s.mp3"));
        // No all_file_over, so no forced 100%: the passed 4000 bytes count as handled, as the sender counts them.
        TextView percent = progress.findViewById(R.id.pro_percent);
        // Polls until the label reads 100.00%; idleUntil fails after 20 s if it never does.
        idleUntil(() -> "100.00%".equals(percent.getText().toString()) ? true : null);
    }

    @Test
    public void overSizeIsRefusedBeforeTheProgressScreen() throws Exception {
        // Only the header is sent; a total of Long.MAX_VALUE / 4 bytes draws over_size where
        // json_ok would come, and the sender then closes.
        List<String> replies = receive(s -> s.say(header(Long.MAX_VALUE / 4, "video", Long.MAX_VALUE / 4, 1)));
        assertEquals(Arrays.asList("connect_ok", "over_size"), replies);
        // The receiver finishes itself after refusing, and progress still null shows it never
        // asked for ProgressActivity.
        idleUntil(() -> receiver.isFinishing() ? true : null);
        assertNull(progress);
    }

    @Test
    public void senderCancelEndsInTheIncompleteScreen() throws Exception {
        File picture = source("c.jpg", 2000);
        List<String> replies = receive(s -> {
            // The header promises two pictures and 4000 bytes, but only one 2000-byte file comes
            // before eui_concel.
            s.say(header(4000, "picture", 4000, 2));
            s.file(picture, "picture");
            s.send(FilesHelper.getSendMsg("eui_concel"));
        });
        assertEquals(Arrays.asList("connect_ok", "json_ok", "confirm", "accepted"), replies);
        View incomplete = progress.findViewById(R.id.incomplete_layout);
        idleUntil(() -> incomplete.getVisibility() == View.VISIBLE ? true : null);
        assertEquals(app.getString(R.string.connect_net_break_off),
                ((TextView) progress.findViewById(R.id.state_incomplete)).getText().toString());
    }

    @Test
    public void hotspotQrLeadsToTheServer() throws Exception {
        String hotspotIp = Consts.HOTSPOT_IP;
        Consts.HOTSPOT_IP = "127.0.0.1"; // this machine stands in for the hotspot's address
        try {
            HotspotServerActivity hotspot = Robolectric.buildActivity(HotspotServerActivity.class).setup().get();
            ImageView image = hotspot.findViewById(R.id.zxhp_code);
            // The QR image may be set after setup, so the drawable is polled until present.
            Bitmap qr = idleUntil(() -> image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap());
            // The ARGB pixels go to ZXing: HybridBinarizer makes them black and white, and
            // QRCodeReader yields the text, JSON with ssid, pwd, ip and port.
            int[] px = new int[qr.getWidth() * qr.getHeight()];
            qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
            JSONObject code = new JSONObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
            // The code must carry the hotspot configuration that WifiManager reports, password
            // included.
            WifiConfiguration ap = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getWifiApConfiguration();
            assertEquals(ap.SSID, code.getString("ssid"));
            assertEquals(ap.preSharedKey, code.getString("pwd"));
            // Connecting to the ip and port read from the code proves a server listens there; only
            // the constructor's connect_ok is expected.
            try (Sender s = new Sender(code.getString("ip"), code.getInt("port"))) {
                assertEquals(Arrays.asList("connect_ok"), s.replies);
            }
        } finally {
            // HOTSPOT_IP is static and shared, so the real address is put back even when an
            // assertion fails.
            Consts.HOTSPOT_IP = hotspotIp;
        }
    }

    @Test
    public void leavingTheReceiverFreesItsPort() throws Exception {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Mobile data starts off, so the last check shows that leaving the Wi-Fi receiver did not
        // turn it on.
        phone.setDataEnabled(false);
        receiver = Robolectric.buildActivity(WifiServerActivity.class).setup().get();
        // Waits until the receiver's server holds the port (a bind fails); leaving must then
        // release it.
        idleUntil(portIsFree(false));
        receiver.onBackPressed();
        service.destroy(); // the system's part once stopped and unbound
        idleUntil(portIsFree(true));
        assertFalse("no hotspot was opened, so mobile data stays as it was", phone.isDataEnabled());
    }

    @Test
    public void timesAreTruncatedAndHotspotPasswordsUseEveryDigit() {
        long now = System.currentTimeMillis();
        // Exactly 45 minutes gives 00:45:00; 90.5 s gives 00:01:30, with the half second dropped
        // rather than rounded.
        assertEquals("00:45:00", Utils.calcSpendTime(app, now - 45 * 60000));
        assertEquals("00:01:30", Utils.calcSpendTime(app, now - 90500));
        // 45 of 90 MB in 10 s leaves 10 s; nothing received yet leaves no rate to tell a time by.
        assertEquals("00:00:10", Utils.remainTime(app, "90", "45", now - 10000));
        assertEquals("", Utils.remainTime(app, "90", "0", now - 10000));
        boolean leadingDigit = false;
        // Every password must be 8 characters, and over 100 tries at least one must begin with
        // something other than '0'.
        for (int i = 0; i < 100; i++) {
            String pwd = Utils.createApPassword();
            assertEquals(8, pwd.length());
            leadingDigit |= pwd.charAt(0) != '0';
        }
        assertTrue(leadingDigit);
    }

    /**
     * Returns true or null to fit idleUntil, where null means keep waiting. Binding Consts.PORT
     * succeeds only when nothing holds it, so free=true waits for a successful bind and free=false
     * for a failed one; try-with-resources closes the probe at once.
     */
    private static Callable<Boolean> portIsFree(final boolean free) {
        return () -> {
            try (ServerSocket again = new ServerSocket(Consts.PORT)) {
                return free ? true : null;
            } catch (Exception e) {
                return free ? null : true;
            }
        };
    }

    // ---- the sender side and the screens in between

    interface Script {
        /**
         * Runs on the pool thread with a connected Sender whose handshake reply is already
         * recorded.
         */
        void run(Sender s) throws Exception;
    }

    /** Opens the Wi-Fi receiver, runs the sender script, and opens ProgressActivity when the receiver asks. */
    private List<String> receive(Script script) throws Exception {
        // setup() takes the activity through create, start and resume; the Sender's connect
        // retries cover the time its server needs to bind.
        receiver = Robolectric.buildActivity(WifiServerActivity.class).setup().get();
        Future<List<String>> done = pool.submit(() -> {
            // try-with-resources closes the socket when the script ends or throws, so the receiver
            // sees the connection end.
            try (Sender s = new Sender("127.0.0.1", Consts.PORT)) {
                script.run(s);
                return s.replies;
            }
        });
        idleUntil(() -> {
            // Only the progress screen's start is taken off the list: the restore screen it opens may
            // already be started before the sender's thread is seen done.
            Intent next = shadowOf(receiver).peekNextStartedActivity();
            if (next != null && new ComponentName(app, ProgressActivity.class).equals(next.getComponent())) {
                progress = Robolectric.buildActivity(ProgressActivity.class, shadowOf(receiver).getNextStartedActivity())
                        .setup().get();
            }
            return done.isDone() ? true : null;
        });
        // A failure in the sender thread surfaces here, wrapped in ExecutionException.
        return done.get();
    }

    private <T> T idleUntil(Callable<T> check) throws Exception {
        // Real time bounds the wait at 20 s, while each round moves the main looper's clock 20 ms;
        // the 5 ms sleep gives the sender thread time to work.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // also runs delayed posts (hotspot polling)
            T found = check.call();
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Arguments come in threes (type, length, count), one JSON object each; a count not a multiple
     * of three throws ArrayIndexOutOfBoundsException. header(5000, "picture", 5000, 1) gives
     * {"total":5000,"array":[...]} with one object holding those three keys, framed by getSendMsg.
     */
    private static String header(long total, Object... typeLengthCount) throws Exception {
        StringBuilder array = new StringBuilder();
        for (int i = 0; i < typeLengthCount.length; i += 3) {
            array.append(i == 0 ? "" : ",").append(new JSONObject().put("type", typeLengthCount[i])
                    .put("length", typeLengthCount[i + 1]).put("count", typeLengthCount[i + 2]));
        }
        return FilesHelper.getSendMsg("{\"total\":" + total + ",\"array\":[" + array + "]}");
    }

    private File source(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding Random with the size makes the bytes repeatable, so two sources of equal size
        // hold the same content.
        new java.util.Random(size).nextBytes(bytes);
        return Files.write(new File(app.getCacheDir(), name).toPath(), bytes).toFile();
    }

    private static void assertSameBytes(File expected, File actual) throws Exception {
        // Checked first so a missing file fails with its path, not inside readAllBytes.
        assertTrue(actual + " missing", actual.isFile());
        assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
    }

    /** Writes as the phone does (UTF-8) and reads replies with TcpClient's own getMessage. */
    static class Sender implements AutoCloseable {
        /**
         * TcpClient is used only for getMessage and sendFile, so this sender reads and sends files
         * exactly as the app's client does.
         */
        final TcpClient tcp = new TcpClient(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        final List<String> replies = new ArrayList<>();
        Socket socket;

        Sender(String ip, int port) throws Exception {
            // Up to 102 tries, 50 ms apart (about 5 s), before the last ConnectException is
            // thrown.
            for (int i = 0; socket == null; i++) { // the server thread may still be binding
                try {
                    socket = new Socket(ip, port);
                } catch (java.net.ConnectException e) {
                    if (i > 100) throw e;
                    Thread.sleep(50);
                }
            }
            // The handshake; its reply, connect_ok in every test here, becomes the first entry of
            // replies.
            say("eui_ok1");
        }

        void send(String msg) throws Exception {
            // Adds no framing and reads no reply; callers pass text already in the form the
            // receiver expects.
            socket.getOutputStream().write(msg.getBytes(StandardCharsets.UTF_8));
        }

        String say(String msg) throws Exception {
            send(msg);
            // One reply per message: getMessage blocks on the socket until the receiver answers.
            replies.add(tcp.getMessage(socket.getInputStream()));
            return replies.get(replies.size() - 1);
        }

        void file(File f, String type) throws Exception {
            // Only a confirm reply leads to the file's bytes and a second reply; any other answer,
            // such as pass, leaves just that one reply recorded.
            if ("confirm".equals(say(FilesHelper.getFileJsonData(FilesHelper.createFileItem(f.getPath()), type)))) {
                tcp.sendFile(f.getPath(), socket.getOutputStream());
                replies.add(tcp.getMessage(socket.getInputStream()));
            }
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }
}
