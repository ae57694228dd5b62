/*
 * Subject side of the SDK's observer pattern: registers observers and broadcasts EventMessages.
 */
package com.velvonex.sdk.iapi.common;

import com.velvonex.sdk.observer.EventMessage;

public interface IObservable {

    void addObserver(IObserver observer);

    void notifyObservers(EventMessage message);
}
