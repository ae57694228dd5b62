/*
 * Drives the SDK's Facebook login, share, friend list and invite flows in Robolectric through the
 * example game. Each test starts the game with TestSupport, triggers an action, checks that
 * FacebookActivity was started with the expected request code, then feeds a built result back
 * through VelvonexSDK.onActivityResult and reads the callback's code. Answers given at once are
 * read directly; those delivered on the main looper are read through await. Facebook's background
 * tasks are queued, not run, so no request leaves the test.
 */
package com.velvonex.sdk.facebooksocial;

import static com.velvonex.sdk.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.FacebookLoginResults;
import com.velvonex.example.GameActivity;
import com.velvonex.sdk.TestSupport;
import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.action.AccountAction;
import com.velvonex.sdk.facebooksocial.action.FacebookSocialAction;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.callback.LoginResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /**
     * Request code the Facebook login screen is started with; set in the login test before
     * facebookLogin uses it.
     */
    private int facebookLoginCode;

    private GameActivity game;
    /**
     * Last answer from a recorder callback, as the code and the result's data.
     */
    private final AtomicReference<String> answer = new AtomicReference<>();

    /**
     * A token for the given user id, valid for an hour from now.
     */
    private static AccessToken token(String userId) {
        return new AccessToken("token-" + userId, FacebookSdk.getApplicationId(), userId,
                Collections.singleton("public_profile"), null, null, AccessTokenSource.WEB_VIEW,
                new Date(System.currentTimeMillis() + 3600_000), new Date(), null);
    }

    /**
     * Clears the previous answer first, so a stale value is never read as this call's.
     */
    private ApiCallBack<FacebookResult> recorder() {
        answer.set(null);
        // Code 308 with data {"requestId":"req-1"} gives "308 {"requestId":"req-1"}"; a null
        // result gives the code alone.
        return (code, result) -> answer.set(code + (result == null ? "" : " " + result.getData()));
    }

    private ShadowActivity.IntentForResult facebookScreen(int requestCode) {
        // Takes the next activity started for a result; the asserts below fail unless it is
        // FacebookActivity with the expected request code.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    private AtomicReference<String> facebookLogin() {
        AtomicReference<String> result = new AtomicReference<>();
        // Records "code openId" on success (code 0) and "code message" on failure.
        ApiCallBack<LoginResult> callBack = (code, r) -> result.set(code + " " + (code == 0 ? r.getAccount().getOpenId() : r.getMessage()));
        // User type 2 is the Facebook login, which opens Facebook's screen checked below.
        AccountAction.getInstance().login(game, new Model(game), 2, callBack);
        facebookScreen(facebookLoginCode);
        return result;
    }

    @Test
    public void facebookLoginGoesOnToTheServerAndCancelOrErrorFail() throws Exception {
        game = TestSupport.startGame();
        facebookLoginCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
        AtomicReference<String> result = facebookLogin();
        VelvonexSDK.newInstance().onActivityResult(facebookLoginCode, Activity.RESULT_OK, FacebookLoginResults.success(token("fb-7")));
        assertEquals("0 fb-7", await(result));
        // Event 5 must have reached the observers, and the stored user type becomes 2.
        assertTrue(TestSupport.heard(5));
        assertEquals(2, AccountAction.getInstance().getUserType(game));

        result = facebookLogin();
        // A cancel with no data must fail with code 1 and the cancel message.
        VelvonexSDK.newInstance().onActivityResult(facebookLoginCode, Activity.RESULT_CANCELED, null);
        assertEquals("1 facebook login cancel", await(result));

        result = facebookLogin();
        // An error result's message is passed through as the failure message.
        VelvonexSDK.newInstance().onActivityResult(facebookLoginCode, Activity.RESULT_OK, FacebookLoginResults.error("denied"));
        assertEquals("1 denied", await(result));
    }

    @Test
    public void shareNeedsAUrlAndReachesTheShareDialogWithOrWithoutItsExtras() throws Exception {
        game = TestSupport.startGame();
        FacebookSocialAction social = FacebookSocialAction.getInstance();
        // An empty URL is refused at once with code 302, so answer is read without waiting.
        social.share("", recorder());
        assertEquals("302 {\"error_msg\":\"contentUrl 不能为空\"}", answer.get());

        social.share("標題", "https://velvonex.example/event", "說明", "https://velvonex.example/a.png", recorder());
        ShadowActivity.IntentForResult dialog = facebookScreen(FacebookSocialAction.FACEBOOK_SOCIAL_REQUEST_CODE);
        // The dialog's arguments sit under "params" in the protocol's method arguments.
        Bundle params = NativeProtocol.getMethodArgumentsFromIntent(dialog.intent).getBundle("params");
        // Facebook 7's feed dialog takes the link; title, description and image are dropped by it
        assertEquals("https://velvonex.example/event", params.getString("link"));
        // An OK result with an empty bundle is answered as a completed share, code 300.
        VelvonexSDK.newInstance().onActivityResult(dialog.requestCode, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog.intent, new Bundle(), null));
        assertEquals("300", answer.get());

        // The one-argument share uses its text as the link.
        social.share("https://velvonex.example/event", recorder());
        dialog = facebookScreen(FacebookSocialAction.FACEBOOK_SOCIAL_REQUEST_CODE);
        params = NativeProtocol.getMethodArgumentsFromIntent(dialog.intent).getBundle("params");
        assertEquals("https://velvonex.example/event", params.getString("link"));
        // A result holding a cancel exception is answered 301.
        VelvonexSDK.newInstance().onActivityResult(dialog.requestCode, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(dialog.intent, null, new com.facebook.FacebookOperationCanceledException()));
        assertEquals("301", answer.get());
    }

    @Test
    public void friendsAndInvitesNeedAFacebookLogin() throws Exception {
        game = TestSupport.startGame();
        FacebookSocialAction social = FacebookSocialAction.getInstance();
        // With no current token both calls fail at once: 307 for friends, 309 for invites.
        AccessToken.setCurrentAccessToken(null);
        social.getInvitableFriends(recorder());
        assertEquals("307 {\"error_msg\":\"facebook account no login\"}", answer.get());
        social.inviteFriend("來玩", "一起冒險", new ArrayList<>(Collections.singletonList("friend-1")), recorder());
        assertEquals("309 {\"error_msg\":\"facebook account no login\"}", answer.get());

        AccessToken.setCurrentAccessToken(token("fb-8"));
        // The graph request is only queued, never run, so the test can check no more than that the
        // queue grew.
        int tasks = TestSupport.FB_TASKS.size();
        social.getInvitableFriends(recorder());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the graph request goes out", TestSupport.FB_TASKS.size() > tasks);

        social.inviteFriend("來玩", "一起冒險", new ArrayList<>(Collections.singletonList("friend-1")), recorder());
        ShadowActivity.IntentForResult dialog = facebookScreen(FacebookSocialAction.FACEBOOK_SOCIAL_REQUEST_CODE);
        // The invite dialog's result carries the request id, which comes back as JSON with code
        // 308.
        Bundle sent = new Bundle();
        sent.putString("request", "req-1");
        VelvonexSDK.newInstance().onActivityResult(dialog.requestCode, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog.intent, sent, null));
        assertEquals("308 {\"requestId\":\"req-1\"}", answer.get());
    }
}
