package com.velvonex.sdk.observer;

/**
 * One event handed to the observers: what happened and its data.
 */
public class EventMessage {

    public int what;
    public Object obj;

    /**
     * The empty form lets the fields be set afterwards.
     */
    public EventMessage() {
    }

    public EventMessage(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
