package com.dralerix.diguo.template;

import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.GameRequestDialog;

import org.json.JSONArray;

/**
 * Receives every FBCore outcome. Dialog and login outcomes are reported as success (result, null),
 * cancel (null, null) and error (null, error).
 */
public interface FBCoreCallback {
    void onLogin(LoginResult loginResult, FacebookException error);

    /**
     * url is the path that was requested ("me" for getMe). The response is passed on failure too.
     */
    void onGraphRequest(String url, GraphResponse graphResponse);

    void onFetchFriends(JSONArray objects, GraphResponse graphResponse);

    void onShare(Sharer.Result result, FacebookException error);

    void onGameRequest(GameRequestDialog.Result result, FacebookException error);

    /**
     * Only a non-null promotion code from the deferred app link is reported.
     */
    void onPromotionCode(String code);
}
