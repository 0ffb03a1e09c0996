/*
 * A settings item whose equality and hash both use only id, so two items with the same id match in
 * lists and sets whatever their name, description or icon.
 */
package com.letv.euitransfer.flash.model;

/**
 * One system-settings item (ids 10-15 in Constants) shown by ProviderAdapter.
 */
public class ProviderObj {
    public int id;
    public String name;
    public String des;
    public int iconId;

    public ProviderObj(int id, String name, String des, int iconId) {
        this.id = id;
        this.name = name;
        this.des = des;
        this.iconId = iconId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProviderObj && ((ProviderObj) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
