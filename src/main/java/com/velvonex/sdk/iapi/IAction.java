package com.velvonex.sdk.iapi;

import android.content.Context;
import android.content.Intent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Base of every action the game calls; parameters are marked with who supplies them.
 */
public interface IAction {

    /** Supplied by the game. */
    int GAME = 0;
    /** Supplied by the SDK itself. */
    int ISDK = 1;

    /**
     * Marks a parameter with GAME or ISDK; it is kept only in source, so it is gone at run time.
     */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    @interface ActionRule {
        int value();
    }

    void setGameContext(Context context);

    Context getGameContext();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean isHandleActivityResult(int requestCode);

    int getActionRequestCode();
}
