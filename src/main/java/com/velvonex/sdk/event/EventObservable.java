package com.velvonex.sdk.event;

import com.velvonex.sdk.observer.EventMessage;
import com.velvonex.sdk.observer.ObserverManager;

/**
 * The UI's way to raise an event; it goes to the one observer list of ObserverManager.
 */
public class EventObservable {

    private static EventObservable mInstance;

    public static EventObservable getInstance() {
        if (mInstance == null) {
            mInstance = new EventObservable();
        }
        return mInstance;
    }

    public void sendEventMessage(int what, Object obj) {
        notifyObservers(new EventMessage(what, obj));
    }

    /**
     * Every call goes to the single ObserverManager instance, so all observers registered there
     * receive every message.
     */
    public void notifyObservers(EventMessage message) {
        ObserverManager.getInstance().notifyObservers(message);
    }
}
