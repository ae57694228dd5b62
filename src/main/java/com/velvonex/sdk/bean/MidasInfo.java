package com.velvonex.sdk.bean;

import java.io.Serializable;

/**
 * What the Midas channel needs to sell: 1 = game coins, anything else = goods.
 */
public class MidasInfo implements Serializable {

    /**
     * Only 1 is tested for. Every other value, including the default 0, means goods.
     */
    private int midasPayType;

    public int getMidasPayType() {
        return midasPayType;
    }

    public void setMidasPayType(int midasPayType) {
        this.midasPayType = midasPayType;
    }
}
