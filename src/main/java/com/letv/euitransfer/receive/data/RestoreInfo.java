package com.letv.euitransfer.receive.data;

import com.letv.euitransfer.receive.util.Utils;

/**
 * One row of the restore list: the type, its item count, whether it is restored here, and whether
 * it was dropped because its permission was refused (or its restore aborted).
 */
public class RestoreInfo implements Comparable<RestoreInfo> {
    public String type;
    public String totalCount;
    public boolean isNeed;
    public boolean isRejected;
    public int order;

    public RestoreInfo(String type, String totalCount, boolean isNeed, boolean isRejected) {
        this.type = type;
        this.totalCount = totalCount;
        this.isNeed = isNeed;
        this.isRejected = isRejected;
        order = Utils.getOrderByType(type);
    }

    @Override
    public String toString() {
        return "RestoreInfo{" + "type='" + type + '\'' + ", totalCount='" + totalCount + '\''
                + ", isNeed=" + isNeed + ", isRejected=" + isRejected + '}';
    }

    /**
     * Sorts ascending by the type order, like FileHeader, so rows follow the restore order.
     */
    public int compareTo(RestoreInfo another) {
        return Integer.compare(order, another.order);
    }
}
