/*
 * Drives one e-mail registration end to end under Robolectric, against a local server started on
 * SdkServerStub.DEFAULT_PORT. The game Activity is built first, so its onCreate runs the SDK's
 * init. Its login call then queues the login screen, which the test builds from the captured
 * Intent. The test switches that screen to the register page, fills in a fresh address, the code
 * the server recorded and a password, and submits. It then hands the screen's result to the game
 * as onActivityResult would and prints the code the game's callback received.
 */
package com.velvonex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.ui.account.AccountLoginAndRegistActivity;
import com.velvonex.sdk.ui.widget.AccountRegistView;
import com.velvonex.stubs.server.SdkServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example under Robolectric with the server stand-in: the game opens the login screen, a
 * player registers by e-mail with the code the stand-in printed, and the game prints the login
 * result. Run: mvn -q test -Dtest=ExampleMain -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {

    @Test
    public void registerAndLogIn() throws Exception {
        SdkServerStub server = new SdkServerStub().start(SdkServerStub.DEFAULT_PORT);
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            game.login();
            // invokeLoginUI opens the login screen only when no account is available; otherwise it
            // starts the auto-login screen, which has no register page.
            Intent screen = shadowOf(game).getNextStartedActivityForResult().intent;
            Activity login = Robolectric.buildActivity(AccountLoginAndRegistActivity.class, screen).setup().get();
            login.findViewById(R.id.goto_account_register).performClick();
            View register = page(login);
            // nanoTime gives each run an address it has not registered before.
            String email = "player" + System.nanoTime() + "@mail.example.com";
            ((TextView) register.findViewById(R.id.edit_email)).setText(email);
            register.findViewById(R.id.get_verification_code).performClick();
            // Polls the server for the code issued to this address, running queued main-looper
            // work between checks so the request can progress.
            while (server.codeFor(email) == null) {
                idle();
            }
            ((TextView) register.findViewById(R.id.edit_code)).setText(server.codeFor(email));
            ((TextView) register.findViewById(R.id.edit_password)).setText("secret1");
            register.findViewById(R.id.regist).performClick();
            while (!login.isFinishing()) {
                idle();
            }
            // 1000 equals AccountAction.ACCOUNT_REQUEST_CODE, the code the screen was started
            // with, so the SDK routes this result to the account action.
            game.onActivityResult(1000, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
            idle();
            System.out.println("[example] the game got login code " + game.loginCode);
        } finally {
            server.stop();
        }
    }

    /**
     * Returns the first direct child of the pager that is an AccountRegistView, and throws if the
     * pager holds none.
     */
    private static View page(Activity activity) {
        ViewGroup pager = activity.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof AccountRegistView) {
                return pager.getChildAt(i);
            }
        }
        throw new IllegalStateException("no register page");
    }

    /**
     * Runs the main-looper tasks queued so far, then sleeps 20 ms so work on other threads can
     * advance before the next poll.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
