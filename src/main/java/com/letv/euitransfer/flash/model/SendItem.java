package com.letv.euitransfer.flash.model;

/**
 * One category chosen for sending, as held in TransferApplication.restoreList.
 * Equality uses id alone, so restoreList.contains/remove match a category whatever its count.
 */
public class SendItem {
    public int id;
    public String name;
    public int iconId;
    public String count;
    public String choose_count;
    public String type;

    public SendItem() {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SendItem && ((SendItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
