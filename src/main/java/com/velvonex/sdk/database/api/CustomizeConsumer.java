package com.velvonex.sdk.database.api;

import io.reactivex.functions.Consumer;

/**
 * What a caller of the account store subclasses to receive the result on the main thread.
 */
public abstract class CustomizeConsumer<T> implements Consumer<T> {
}
