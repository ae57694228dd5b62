/*
 * Social actions on top of IAction: sharing a link, alone or with a title, description and image,
 * listing the friends who can be invited, and inviting chosen ids. Each action answers through a
 * FacebookResult callback.
 */
package com.velvonex.sdk.iapi.social;

import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;

import java.util.ArrayList;

public interface IFacebookSocialAction extends IAction {

    void share(String contentTitle, String contentUrl, String contentDescription, String imageUrl, ApiCallBack<FacebookResult> apiCallBack);

    void share(String contentUrl, ApiCallBack<FacebookResult> apiCallBack);

    void getInvitableFriends(ApiCallBack<FacebookResult> apiCallBack);

    void inviteFriend(String title, String message, ArrayList<String> ids, ApiCallBack<FacebookResult> apiCallBack);
}
