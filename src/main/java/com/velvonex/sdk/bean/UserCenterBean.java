/*
 * Serializable pairing of an int position with a list of UserCenterItem entries; the list is
 * stored and returned as given, not copied, and is null until set.
 */
package com.velvonex.sdk.bean;

import java.io.Serializable;
import java.util.List;

public class UserCenterBean implements Serializable {

    private int position;
    private List<UserCenterItem> itemList;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<UserCenterItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<UserCenterItem> itemList) {
        this.itemList = itemList;
    }
}
