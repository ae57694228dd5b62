/*
 * Serializable pair of an account and a message that a login-type request hands to its callback;
 * PasswordTipActivity shows only the message, as a toast.
 */
package com.velvonex.sdk.iapi.callback;

import com.velvonex.sdk.database.entity.Account;

import java.io.Serializable;

public class LoginResult implements Serializable {

    private Account account;
    private String message;

    public LoginResult(Account account, String message) {
        this.account = account;
        this.message = message;
    }

    public Account getAccount() {
        return account;
    }

    public String getMessage() {
        return message;
    }
}
