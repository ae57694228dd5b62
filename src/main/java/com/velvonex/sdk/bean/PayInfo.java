/*
 * Carries one purchase as plain fields with getters and setters: an int platform, two order ids,
 * product id and name, amount, count, cash back, currency codes, rate, notify URL and the player's
 * role. Amount, count, cash back and rate are strings, so nothing here parses, checks or converts
 * them. Because the class and RoleInfo are both Serializable, an order can be passed whole as an
 * Intent extra.
 */
package com.velvonex.sdk.bean;

import java.io.Serializable;

public class PayInfo implements Serializable {

    /**
     * No range is checked; any int is kept.
     */
    private int platform;
    private String orderId;
    private String amount;
    private String currencyCode;
    private String velvonexProductId;
    private String productName;
    private String count;
    private String cashBack;
    private String notifyUrl;
    private String velvonexOrderId;
    /**
     * Kept beside currencyCode as given; nothing here converts between the two codes or applies
     * rate.
     */
    private String realCurrencyCode;
    private String rate;
    /**
     * The setter keeps the very object it is given, so later changes to that RoleInfo show through
     * this order.
     */
    private RoleInfo roleInfo;

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getVelvonexProductId() {
        return velvonexProductId;
    }

    public void setVelvonexProductId(String velvonexProductId) {
        this.velvonexProductId = velvonexProductId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCashBack() {
        return cashBack;
    }

    public void setCashBack(String cashBack) {
        this.cashBack = cashBack;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getVelvonexOrderId() {
        return velvonexOrderId;
    }

    public void setVelvonexOrderId(String velvonexOrderId) {
        this.velvonexOrderId = velvonexOrderId;
    }

    public String getRealCurrencyCode() {
        return realCurrencyCode;
    }

    public void setRealCurrencyCode(String realCurrencyCode) {
        this.realCurrencyCode = realCurrencyCode;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }
}
