package com.velvonex.sdk.iapi.common;

/**
 * Told which button of an alert dialog was pressed.
 */
public interface IAlertDialogInterface {

    /**
     * @param clickIndex 0 for the first (positive) button, 1 for the second
     */
    void onButtonClick(int clickIndex);
}
