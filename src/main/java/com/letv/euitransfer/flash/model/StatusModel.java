package com.letv.euitransfer.flash.model;

/**
 * The sending state of one category, posted by TcpClient: status 1 = started, 2 = done.
 */
public class StatusModel {
    private int type;
    private int status;

    public StatusModel(int type, int status) {
        this.type = type;
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
