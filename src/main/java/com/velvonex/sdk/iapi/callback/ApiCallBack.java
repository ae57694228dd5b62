/*
 * Single-method callback through which an asynchronous call hands back a code and result.
 */
package com.velvonex.sdk.iapi.callback;

public interface ApiCallBack<T> {

    void onFinished(int code, T result);
}
