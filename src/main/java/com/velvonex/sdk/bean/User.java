/*
 * Serializable holder for a user id and a session id, both strings that stay null until set; it
 * has no other logic.
 */
package com.velvonex.sdk.bean;

import java.io.Serializable;

public class User implements Serializable {

    private String uid;
    private String sessionId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
