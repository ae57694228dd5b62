/*
 * Receives each broadcast EventMessage together with the subject that sent it.
 */
package com.velvonex.sdk.iapi.common;

import com.velvonex.sdk.observer.EventMessage;

public interface IObserver {

    void update(IObservable observable, EventMessage arg);
}
