package com.velvonex.sdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the SDK's screens: their three set-up steps, a progress dialog, and moving on to the
 * next screen so that the last screen's result still reaches the game.
 */
public abstract class BaseActivity extends Activity {

    private ProgressDialog mProgressDialog;

    public abstract void initVariable();

    public abstract void initView();

    public abstract void initListener();

    /**
     * What a screen does with a finished request; screens that return a result override it.
     */
    public <T> void handlerResult(int statusCode, T result) {
    }

    public void showMyDialog(int resId) {
        // A finishing Activity's window is going away, so no dialog is shown on it.
        if (isFinishing()) {
            return;
        }
        // One dialog is made and reused; later calls only change its message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(getString(resId));
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideMyDialog() {
        // Skipped once the Activity is destroyed, when its window is already gone.
        if (mProgressDialog != null && mProgressDialog.isShowing() && !isDestroyed()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Opens the screen with the bundle as "action_params" in place of this one; the result the
     * game waits for is passed on to it.
     */
    public void startActivityForResult(Class<?> target, Bundle bundle) {
        Intent intent = new Intent(this, target);
        intent.putExtra("action_params", bundle);
        // Hands the new screen the caller this screen was started for, so the game's
        // onActivityResult gets the last screen's result. This only works when the new screen is
        // started with plain startActivity, before finish.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        // No animation, so the swap looks like one screen.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destroy so the dialog's window is not leaked.
        hideMyDialog();
        super.onDestroy();
    }
}
