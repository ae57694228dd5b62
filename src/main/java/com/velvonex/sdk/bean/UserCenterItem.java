/*
 * Serializable holder for one user-center entry: an identifier string, a text string and two int
 * icon resource ids, one of them for the selected state. Unset ints read as 0 and unset strings as
 * null.
 */
package com.velvonex.sdk.bean;

import java.io.Serializable;

public class UserCenterItem implements Serializable {

    private String itemIdentifier;
    private String item;
    private int iconResId;
    private int selectIconResId;

    public String getItemIdentifier() {
        return itemIdentifier;
    }

    public void setItemIdentifier(String itemIdentifier) {
        this.itemIdentifier = itemIdentifier;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getSelectIconResId() {
        return selectIconResId;
    }

    public void setSelectIconResId(int selectIconResId) {
        this.selectIconResId = selectIconResId;
    }
}
