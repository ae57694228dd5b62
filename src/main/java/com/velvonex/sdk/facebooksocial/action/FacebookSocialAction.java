/*
 * Wraps the Facebook SDK's share dialog, game request dialog and Graph API for a game, and reports
 * outcomes to an ApiCallBack as numeric codes. For share, 300 means success, 301 cancel and 302
 * failure. For invitable friends, 306 means success and 307 failure. For invite, 308 means success
 * and 309 failure. Share and inviteFriend cast the stored context to Activity, so setGameContext
 * must receive an Activity before they are used. Every dialog registers on one shared
 * CallbackManager under request code 1. The host must pass results to onActivityResult, or the
 * registered callbacks never fire. The two friend methods first call verifyUser, which requires a
 * current Facebook access token.
 */
package com.velvonex.sdk.facebooksocial.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.velvonex.sdk.common.ErrorInfo;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.social.IFacebookSocialAction;
import com.velvonex.sdk.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSocialAction implements IFacebookSocialAction {

    /**
     * Cast to Activity when a dialog is built, so it must hold an Activity by then.
     */
    private Context mContext;
    /**
     * Created lazily on first use and never replaced.
     */
    private static FacebookSocialAction mInstance;
    //Facebook分享默认的action请求码
    public static final int FACEBOOK_SOCIAL_REQUEST_CODE = 1;
    /**
     * Created once and shared, so onActivityResult delivers results to the same manager the
     * dialogs registered with.
     */
    private CallbackManager mCallbackManager;
    private String requestId;
    private FacebookSocialAction() {

    }

    /**
     * Logs a one-time tag when the instance is first created.
     */
    public static FacebookSocialAction getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookSocialAction();
            Log.d("facebook_social:5.0.2");
        }
        return mInstance;
    }

    /**
     * Idempotent: it creates the manager only if none exists.
     */
    private void initFacebook() {
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
    }

    @Override
    public void share(String contentTitle, String contentUrl, String contentDescription, String imageUrl, final ApiCallBack<FacebookResult> apiCallBack) {
        if (contentUrl == null || contentUrl.equals("")) {
            apiCallBack.onFinished(302, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo("contentUrl 不能为空"))));
        } else {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                initFacebook();
                // Throws ClassCastException if the stored context is not an Activity.
                ShareDialog shareDialog = new ShareDialog((Activity) mContext);
                shareDialog.registerCallback(mCallbackManager,
                        new FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess(Sharer.Result result) {
                                Log.d("FacebookSocialAction share onSuccess");
                                apiCallBack.onFinished(300, null);
                            }

                            @Override
                            public void onCancel() {
                                Log.d("FacebookSocialAction share onCancel");
                                apiCallBack.onFinished(301, null);
                            }

                            @Override
                            public void onError(FacebookException error) {
                                error.printStackTrace();
                                Log.d("FacebookSocialAction share onError");
                                apiCallBack.onFinished(302, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo(error.toString()))));
                            }
                        }, FACEBOOK_SOCIAL_REQUEST_CODE);

                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                builder.setContentUrl(Uri.parse(contentUrl));
                // The optional fields are set only when non-empty. Missing ones are left to the
                // SDK defaults.
                if (contentTitle != null && !contentTitle.equals("")) {
                    builder.setContentTitle(contentTitle);
                }
                if (contentDescription != null && !contentDescription.equals("")) {
                    builder.setContentDescription(contentDescription);
                }
                if (imageUrl != null && !imageUrl.equals("")) {
                    builder.setImageUrl(Uri.parse(imageUrl));
                }
                // Returns at once. The outcome arrives later through the callback above, once the
                // host forwards the activity result.
                shareDialog.show(builder.build());
            } else {
                Log.d("FacebookSocialAction ShareDialog can not show");
                apiCallBack.onFinished(302, null);
            }
        }
    }

    @Override
    public void share(String contentUrl, final ApiCallBack<FacebookResult> apiCallBack) {
        if (contentUrl == null || contentUrl.equals("")) {
            apiCallBack.onFinished(302, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo("contentUrl 不能为空"))));
        } else {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                initFacebook();
                ShareDialog shareDialog = new ShareDialog((Activity) mContext);
                shareDialog.registerCallback(mCallbackManager,
                        new FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess(Sharer.Result result) {
                                Log.d("FacebookSocialAction share onSuccess");
                                apiCallBack.onFinished(300, null);
                            }

                            @Override
                            public void onCancel() {
                                Log.d("FacebookSocialAction share onCancel");
                                apiCallBack.onFinished(301, null);
                            }

                            @Override
                            public void onError(FacebookException error) {
                                error.printStackTrace();
                                Log.d("FacebookSocialAction share onError");
                                apiCallBack.onFinished(302, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo(error.toString()))));
                            }
                        }, FACEBOOK_SOCIAL_REQUEST_CODE);

                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                builder.setContentUrl(Uri.parse(contentUrl));
                shareDialog.show(builder.build());
            } else {
                Log.d("FacebookSocialAction ShareDialog can not show");
                apiCallBack.onFinished(302, null);
            }
        }
    }

    @Override
    public void getInvitableFriends(final ApiCallBack<FacebookResult> apiCallBack) {
        HashMap<String, Object> result = verifyUser();
        // The unboxing cast is safe here because verifyUser always puts a Boolean under "pass".
        if ((boolean) result.get("pass")) {
            GraphRequest graphRequest = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/invitable_friends",
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            Log.d("FacebookSocialAction getInvitableFriends onCompleted");
                            // A response without a JSON body, such as a failed request, is
                            // reported as 307.
                            if (response.getJSONObject() != null) {
                                Log.d("response.getJSONObject() = " + response.getJSONObject().toString());
                                apiCallBack.onFinished(306, new FacebookResult(response.getJSONObject()));
                            } else {
                                Log.d("FacebookSocialAction getInvitableFriends response data is null");
                                apiCallBack.onFinished(307, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo("response data is null"))));
                            }
                        }
                    });
            graphRequest.executeAsync();
        } else {
            Log.d("FacebookSocialAction getInvitableFriends fail, msg = " + result.get("msg"));
            apiCallBack.onFinished(307, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo((String) result.get("msg")))));
        }
    }

    @Override
    public void inviteFriend(String mTitle, String mMessage, ArrayList<String> IDs, final ApiCallBack<FacebookResult> apiCallBack) {
        HashMap<String, Object> result = verifyUser();
        if ((boolean) result.get("pass")) {
            initFacebook();
            GameRequestDialog gameRequestDialog = new GameRequestDialog((Activity) mContext);
            gameRequestDialog.registerCallback(mCallbackManager,
                    new FacebookCallback<GameRequestDialog.Result>() {
                        @Override
                        public void onSuccess(GameRequestDialog.Result result) {
                            Log.d("facebookSocialAction gameRequest onSuccess, requestId = " + result.getRequestId());
                            try {
                                apiCallBack.onFinished(308, new FacebookResult(new JSONObject().put("requestId", result.getRequestId())));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                apiCallBack.onFinished(309, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo("parse data fail"))));
                            }
                        }

                        @Override
                        public void onCancel() {
                            Log.d("facebookSocialAction gameRequest onCancel");
                            apiCallBack.onFinished(309, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo("invite friend onCancel"))));
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.d("facebookSocialAction gameRequest onError : " + error.toString());
                            apiCallBack.onFinished(309, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo("invite friend error: " + error.toString()))));
                        }
                    }, FACEBOOK_SOCIAL_REQUEST_CODE);
            gameRequestDialog.show(new GameRequestContent.Builder()
                    .setTitle(mTitle)
                    .setMessage(mMessage)
                    .setRecipients(IDs)
                    .build());
        } else {
            Log.d("FacebookSocialAction inviteFriend fail, msg = " + result.get("msg"));
            apiCallBack.onFinished(309, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo((String) result.get("msg")))));
        }
    }

    /**
     * Returns a map with "pass" (Boolean) and "msg" (String). "pass" is false only when there is
     * no current access token object.
     */
    private HashMap<String, Object> verifyUser() {
        HashMap<String, Object> result = new HashMap();
        if (AccessToken.getCurrentAccessToken() == null) {
            result.put("pass", false);
            result.put("msg", "facebook account no login");
        } else {
            result.put("pass", true);
            result.put("msg", "");
        }
        Log.d("FacebookSocialAction verifyUser result = " + result.toString());
        return result;
    }

    @Override
    public void setGameContext(Context context) {
        // Must be given an Activity for share and inviteFriend, because both cast this value.
        mContext = context;
    }

    @Override
    public Context getGameContext() {
        return mContext;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        initFacebook();
        if (requestCode == FACEBOOK_SOCIAL_REQUEST_CODE) {
            //将与注册回调时一致的requestCode传给CallBackManager.onActivityResult
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isHandleActivityResult(int requestCode) {
        // Also answers true for 1000, though onActivityResult forwards only code 1 to the callback
        // manager.
        boolean result = ((requestCode == FACEBOOK_SOCIAL_REQUEST_CODE) || requestCode == 1000);
        Log.d("FacebookSocialAction isHandleActivityResult: " + result);
        return result;
    }

    @Override
    public int getActionRequestCode() {
        return FACEBOOK_SOCIAL_REQUEST_CODE;
    }
}
