package com.letv.euitransfer.receive.tcpserver;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.letv.euitransfer.receive.Consts;
import com.letv.euitransfer.receive.data.FileHeader;
import com.letv.euitransfer.receive.data.ReceiveInfo;
import com.letv.euitransfer.receive.util.FileUtils;
import com.letv.euitransfer.receive.util.LogUtils;
import com.letv.euitransfer.receive.util.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The receiving side of TcpClient's protocol, run for ReceiveService. Events are posted to its handler
 * with the Consts.SSMSG / Consts.MSG codes.
 * <p>
 * The client's first message, "eui_ok" + its platform, comes unframed; every later one is framed: 6 hex
 * digits giving the length in chars, then the text. Replies are plain text, one write each, because the
 * client takes a reply to be whatever bytes arrive first.
 */
public class TcpServer implements Runnable {
    private static final String TAG = "TcpServer";
    /** A silent peer for this long counts as a broken connection. */
    private static final int READ_TIMEOUT = 30000;
    /** Progress (MSG.PROGR_PARAMS) is posted at most this often while a file is read, and at its end. */
    private static final long PROGRESS_INTERVAL = 200;

    private Handler handler;
    private Context context;
    private volatile ServerSocket serverSocket;
    private volatile Socket socket;
    private volatile boolean isStopped;
    private final Object inputLock = new Object();
    private boolean isInputNotified;

    private ReceiveInfo receiveInfo;
    private String curType = "";
    private long curTypeReceived;
    private long totalReceived;
    private long lastProgress;

    public TcpServer(Handler handler) {
        this.handler = handler;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void startServer() {
        isStopped = false;
        new Thread(this, TAG).start();
    }

    /** Lets the receiving thread go on once ProgressActivity has bound and will show the progress. */
    public void notifyInputThread() {
        synchronized (inputLock) {
            isInputNotified = true;
            inputLock.notifyAll();
        }
    }

    public void stopThreads() {
        LogUtils.i(TAG, " stop threads ");
        isStopped = true;
        notifyInputThread();
        close(socket);
        close(serverSocket);
    }

    @Override
    public void run() {
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(Consts.PORT));
        } catch (IOException e) {
            close(serverSocket);
            post(Consts.SSMSG.SERVER_START_FAILED, "server start failed: " + e.getMessage());
            return;
        }
        if (isStopped) {
            // stopThreads ran before there was a socket to close.
            close(serverSocket);
            return;
        }
        LogUtils.i(TAG, " server started on port " + Consts.PORT);
        post(Consts.SSMSG.SERVER_STARTED, null);
        // Like the sender, keeps the CPU running if the screen is switched off during the transfer.
        PowerManager.WakeLock wl = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "transfer:receive");
        try {
            socket = serverSocket.accept();
            // One sender per server: the port is let go at once.
            close(serverSocket);
            wl.acquire();
            socket.setSoTimeout(READ_TIMEOUT);
            receive(new BufferedInputStream(socket.getInputStream(), Consts.BF_LEN), socket.getOutputStream());
        } catch (OrderException e) {
            fail(Consts.SSMSG.SERVER_ORDER_FAILED, e.getMessage());
        } catch (IOException e) {
            fail(Consts.SSMSG.SERVER_IO_FAILED, "io failed: " + e.getMessage());
        } finally {
            if (wl.isHeld()) {
                wl.release();
            }
            close(socket);
            close(serverSocket);
        }
    }

    private void receive(InputStream in, OutputStream out) throws IOException {
        // Unframed "eui_ok1": nothing else comes before the reply, so exactly "eui_ok" and one digit.
        String hello = new String(readBytes(in, Consts.CSMSG.EUI_OK.length() + 1), Consts.CHARSET);
        if (!hello.startsWith(Consts.CSMSG.EUI_OK)) {
            throw new OrderException("bad handshake: " + hello);
        }
        Consts.CLIENT_PLATFORM = Character.digit(hello.charAt(hello.length() - 1), 10);
        reply(out, Consts.CSMSG.OK_RESPONSE);
        post(Consts.SSMSG.CONNECT_OK, null);

        receiveInfo = Utils.parseReceiveJson(readFrame(in));
        if (receiveInfo == null) {
            throw new OrderException("bad json header");
        }
        if (toLong(receiveInfo.totalSize) > Environment.getExternalStorageDirectory().getUsableSpace()) {
            // Told before any progress screen opens: the server screen still bound handles it.
            reply(out, Consts.CSMSG.OVER_SIZE);
            post(Consts.SSMSG.OVER_SIZE, null);
            return;
        }
        post(Consts.SSMSG.JSON_RECEIVED, receiveInfo);
        post(Consts.MSG.WAIT, receiveInfo);
        synchronized (inputLock) {
            while (!isInputNotified) {
                try {
                    inputLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        if (isStopped) {
            return;
        }
        reply(out, Consts.CSMSG.OK_JSON);

        while (!isStopped) {
            String msg = readFrame(in);
            if (Consts.CSMSG.ALL_FILE_OVER.equals(msg)) {
                if (!TextUtils.isEmpty(curType)) {
                    // The last type is done too; both parts are given since ProgressActivity reads two.
                    post(Consts.MSG.TYPE_CHANGED, curType + "_" + curType);
                }
                LogUtils.i(TAG, " all files received : " + totalReceived);
                post(Consts.SSMSG.FILE_RECEIVED, null);
                return;
            }
            if (Consts.CSMSG.OK_CONCEL.equals(msg)) {
                throw new OrderException("canceled by the sender");
            }
            FileHeader header = Utils.parseFileHeader(msg);
            if (header == null) {
                throw new OrderException("bad file header: " + msg);
            }
            receiveFile(header, toLong(header.fileSize), in, out);
        }
    }

    private void receiveFile(FileHeader header, long size, InputStream in, OutputStream out) throws IOException {
        String type = header.fileType;
        if (Utils.isPassFile(type)) {
            // Not kept here; its size still counts as handled, as the sender counts it.
            reply(out, Consts.CSMSG.FILE_PASS);
            totalReceived += size;
            return;
        }
        if (!type.equals(curType)) {
            post(Consts.MSG.TYPE_CHANGED, curType + "_" + type);
            curType = type;
            curTypeReceived = 0;
        }
        boolean isApk = Consts.FILETYPE.APK.equals(type);
        String name = new File(header.fileName).getName();
        File dir = new File(isApk ? FileUtils.getApkStorePath() : Utils.getPathByFileType(type));
        File target = new File(dir, name);
        // Written under a temporary name and renamed when complete, so a half file never carries the
        // real name (and a sender on this same device still reads its own copy, if the paths are equal).
        File part = new File(dir, name + ".part");
        reply(out, Consts.CSMSG.FILE_CONFIRM);
        FileOutputStream fos = new FileOutputStream(part);
        try {
            byte[] buffer = new byte[Consts.BF_LEN];
            long left = size;
            while (left > 0 && !isStopped) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read == -1) {
                    throw new EOFException("connection closed in " + name);
                }
                fos.write(buffer, 0, read);
                left -= read;
                curTypeReceived += read;
                totalReceived += read;
                postProgress(left == 0);
            }
        } finally {
            fos.close();
        }
        if (isStopped) {
            part.delete();
            return;
        }
        if (!part.renameTo(target)) {
            throw new IOException("cannot rename to " + target);
        }
        LogUtils.i(TAG, " received " + target.getPath());
        reply(out, Consts.CSMSG.ACCEPTED);
        if (isApk) {
            post(Consts.SSMSG.APK_FILENAME, name);
        } else if (Utils.isNeedImport(type)) {
            post(Consts.SSMSG.NEED_IMPORT, new FileHeader(target.getPath(), header.fileSize, type,
                    String.valueOf(Utils.getCountByType(receiveInfo, type))));
        }
    }

    private void postProgress(boolean force) {
        long now = System.currentTimeMillis();
        if (force || now - lastProgress >= PROGRESS_INTERVAL) {
            lastProgress = now;
            post(Consts.MSG.PROGR_PARAMS, curType + "_" + curTypeReceived + "_" + totalReceived);
        }
    }

    /** A framed message; its length counts chars (FilesHelper.getSendMsg), so UTF-8 is decoded char by char. */
    private String readFrame(InputStream in) throws IOException {
        String head = new String(readBytes(in, Consts.FN_LEN), Consts.CHARSET);
        int chars;
        try {
            chars = Integer.parseInt(head, 16);
        } catch (NumberFormatException e) {
            throw new OrderException("bad frame length: " + head);
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int n = 0; n < chars; ) {
            byte[] lead = readBytes(in, 1);
            int b = lead[0] & 0xff;
            text.write(lead, 0, 1);
            int more = b >= 0xf0 ? 3 : b >= 0xe0 ? 2 : b >= 0xc0 ? 1 : 0;
            text.write(readBytes(in, more), 0, more);
            // A 4-byte sequence is a surrogate pair, two Java chars.
            n += more == 3 ? 2 : 1;
        }
        return text.toString(Consts.CHARSET);
    }

    private byte[] readBytes(InputStream in, int count) throws IOException {
        byte[] bytes = new byte[count];
        for (int off = 0; off < count; ) {
            int read = in.read(bytes, off, count - off);
            if (read == -1) {
                throw new EOFException("connection closed");
            }
            off += read;
        }
        return bytes;
    }

    private void reply(OutputStream out, String msg) throws IOException {
        out.write(msg.getBytes(Consts.CHARSET));
        out.flush();
    }

    private void fail(int what, String reason) {
        // A failure caused by stopThreads closing the sockets is no failure to report.
        if (!isStopped) {
            LogUtils.e(TAG, " receive failed : " + reason);
            post(what, reason);
        }
    }

    private void post(int what, Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    private static long toLong(String value) throws OrderException {
        try {
            return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new OrderException("bad size: " + value);
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** The peer broke the protocol, or canceled; reported as SERVER_ORDER_FAILED. */
    private static class OrderException extends IOException {
        OrderException(String msg) {
            super(msg);
        }
    }
}
