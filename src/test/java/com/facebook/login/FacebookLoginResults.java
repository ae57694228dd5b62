/*
 * Builds the result Intents Facebook's login screen would return, a success holding a token or an
 * error holding a message, by putting a LoginClient.Result under LoginFragment.RESULT_KEY.
 */
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.util.Collections;

/**
 * The Intent Facebook's login screen hands back, for the tests (its result types are package
 * private).
 */
public final class FacebookLoginResults {

    private FacebookLoginResults() {
    }

    public static Intent success(AccessToken token) {
        return wrap(LoginClient.Result.createTokenResult(request(), token));
    }

    public static Intent error(String message) {
        return wrap(LoginClient.Result.createErrorResult(request(), message, null));
    }

    private static LoginClient.Request request() {
        // Each result gets a fresh request for the public_profile permission under the current
        // Facebook application id.
        return new LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK, Collections.singleton("public_profile"),
                DefaultAudience.FRIENDS, "rerequest", FacebookSdk.getApplicationId(), "test-auth");
    }

    private static Intent wrap(LoginClient.Result result) {
        return new Intent().putExtra(LoginFragment.RESULT_KEY, result);
    }
}
