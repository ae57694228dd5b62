/*
 * Adds one more object, a payment-type holder, to the order fields inherited from PayInfo.
 */
package com.velvonex.sdk.bean;

public class MidasPayInfo extends PayInfo {

    private MidasInfo midasInfo;

    public MidasInfo getMidasInfo() {
        return midasInfo;
    }

    public void setMidasInfo(MidasInfo midasInfo) {
        this.midasInfo = midasInfo;
    }
}
