package com.velvonex.sdk.bean;

import java.io.Serializable;

/**
 * Where a login screen was opened from; 2 = auto login.
 */
public class LoginFrom implements Serializable {

    private int from;

    /**
     * invokeLoginUI passes 1 when no stored account is usable. 2 follows a cancelled or failed
     * auto login.
     */
    public LoginFrom(int from) {
        this.from = from;
    }
}
