package com.letv.euitransfer.flash.model;

/**
 * The receiver's network and socket address read from its QR code: the keys ssid, ip, port and
 * pwd of receive.util.Utils.createServerInfoJson. The port stays text, as in the code.
 */
public class NetModel {
    private String ssid;
    private String ip;
    private String port;
    private String pwd;

    public NetModel(String ssid, String ip, String port, String pwd) {
        this.ssid = ssid;
        this.ip = ip;
        this.port = port;
        this.pwd = pwd;
    }

    public String getSSID() {
        return ssid;
    }

    public String getIP() {
        return ip;
    }

    public String getPORT() {
        return port;
    }

    public String getPWD() {
        return pwd;
    }
}
