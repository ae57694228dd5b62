/*
 * Process-wide subject that passes each event to every registered observer, in the order they were
 * added. getInstance creates the one instance lazily, without locking.
 */
package com.velvonex.sdk.observer;

import com.velvonex.sdk.iapi.common.IObservable;
import com.velvonex.sdk.iapi.common.IObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the SDK's observers and hands every event to each of them.
 */
public class ObserverManager implements IObservable {

    private static ObserverManager mInstance;

    /**
     * Copy-on-write list: an observer registered during update does not break the running loop and
     * first hears the next event.
     */
    private final List<IObserver> observers = new CopyOnWriteArrayList<>();

    public static ObserverManager getInstance() {
        if (mInstance == null) {
            mInstance = new ObserverManager();
        }
        return mInstance;
    }

    @Override
    public void addObserver(IObserver observer) {
        // A duplicate, judged by equals, is ignored, so each observer hears an event once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void notifyObservers(EventMessage message) {
        for (IObserver observer : observers) {
            observer.update(this, message);
        }
    }
}
