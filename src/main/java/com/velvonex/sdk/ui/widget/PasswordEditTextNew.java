/*
 * Single-line password field that switches between masked and plain text. transformStatus records
 * the wanted state in show. It shows plain text only when that state is on and the text is
 * readable. Text is unreadable when the map gives MD5 as false and StringUtil.isMd5 accepts the
 * text. After every edit the state is applied again, and the listener hears whether an eye should
 * show: true only for non-empty readable text.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

import com.velvonex.sdk.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Password field whose text can be shown or hidden. Text of an unreadable type (a stored MD5
 * password refilled into the field) is always masked and gets no eye.
 */
public class PasswordEditTextNew extends EditText {

    public enum StringType {
        MD5
    }

    public interface OnEyeVisibleListener {
        void OnEyeVisible(boolean hasPassword);
    }

    /**
     * With an absent or true MD5 entry, every text counts as readable.
     */
    private Map<StringType, Boolean> readable = new HashMap<>();
    private OnEyeVisibleListener onEyeVisibleListener;
    private boolean show;

    public PasswordEditTextNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Applied again after each edit, since typing can make the text become, or stop
                // being, an MD5 string.
                transformStatus(show);
                if (onEyeVisibleListener != null) {
                    onEyeVisibleListener.OnEyeVisible(s.length() > 0 && !isUnReadable());
                }
            }
        });
    }

    public void setOnEyeVisibleListener(OnEyeVisibleListener listener) {
        onEyeVisibleListener = listener;
    }

    /**
     * @param map for each type, whether text of that type may be shown
     */
    public void setUnReadableStrType(HashMap<StringType, Boolean> map) {
        // The given map replaces the default, and the current state is applied again at once.
        readable = map;
        transformStatus(show);
    }

    public void setStatus(boolean show) {
        transformStatus(show);
    }

    public void transformStatus(boolean show) {
        this.show = show;
        boolean visible = show && !isUnReadable();
        // Switches only when the shown state changes; setSelection then keeps the cursor at the
        // end of the text.
        if (visible != (getTransformationMethod() instanceof HideReturnsTransformationMethod)) {
            setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
            setSelection(length());
        }
    }

    private boolean isUnReadable() {
        Boolean md5Readable = readable.get(StringType.MD5);
        return md5Readable != null && !md5Readable && StringUtil.isMd5(getText());
    }
}
