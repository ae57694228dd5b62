package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The single-line account field of the login, register and bind pages (e-mail, tourist name or
 * phone number).
 */
public class EmailEditText extends EditText {

    public EmailEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One line only, so Enter cannot add a line break to the account.
        setSingleLine(true);
    }
}
