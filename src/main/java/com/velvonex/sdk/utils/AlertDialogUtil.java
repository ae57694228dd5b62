/*
 * Builds two-button confirmation dialogs with custom button backgrounds. The listener is called
 * with 0 from the positive button and 1 from the negative. Once shown, the buttons get the given
 * backgrounds, white text for positive and dark grey for negative.
 */
package com.velvonex.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.velvonex.sdk.iapi.common.IAlertDialogInterface;

public class AlertDialogUtil {

    /**
     * A two-button dialog; the listener hears 0 for the positive button and 1 for the negative.
     */
    public static void showConfirmDialog(Activity activity, final IAlertDialogInterface listener, String title,
                                                String message, String positive, String negative,
                                                Drawable positiveBackground, Drawable negativeBackground) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onButtonClick(0);
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onButtonClick(1);
                    }
                })
                .show();
        // The buttons exist only once the dialog is shown, so the styling must follow show();
        // before that, getButton returns null.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setBackground(positiveBackground);
        positiveButton.setTextColor(Color.WHITE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setBackground(negativeBackground);
        negativeButton.setTextColor(Color.DKGRAY);
    }
}
