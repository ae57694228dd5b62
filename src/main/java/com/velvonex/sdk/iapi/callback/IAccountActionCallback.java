package com.velvonex.sdk.iapi.callback;

/**
 * Implemented by the game: told when the SDK has logged the player out.
 */
public interface IAccountActionCallback {

    /**
     * Takes no data; the game only learns that a logout happened.
     */
    void onAccountLogout();
}
