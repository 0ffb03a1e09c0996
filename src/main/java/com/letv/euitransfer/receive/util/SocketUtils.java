package com.letv.euitransfer.receive.util;

import com.letv.euitransfer.receive.Consts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SocketUtils {

    /**
     * Reads the stream to its end and decodes it as UTF-8. The stream is left open for the caller.
     */
    public static String getInputStreamContent(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[Consts.BF_LEN];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toString(Consts.CHARSET);
    }
}
