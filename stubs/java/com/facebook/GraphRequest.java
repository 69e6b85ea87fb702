package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API request (a sign-in and social service, not rebuilt
 * here). It answers from the signed-in local user: "me" with the user's id and name, "me/friends"
 * with the user's friend list, which is empty. Other paths, and requests without a token, answer
 * with an error. The answer is posted to the main looper.
 */
public class GraphRequest {
    private static final String USER_NAME = "Local User";

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", response -> callback.onCompleted(
                null == response.getJSONObject() ? null : response.getJSONObject().optJSONArray("data"), response));
    }

    /**
     * The local user's answers do not depend on the parameters (fields, limits).
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (null != accessToken && "me".equals(graphPath)) {
            answer.put("id", accessToken.getUserId());
            answer.put("name", USER_NAME);
        } else if (null != accessToken && "me/friends".equals(graphPath)) {
            answer.put("data", new JSONArray());
        }
        final GraphResponse response = answer.isEmpty()
                ? new GraphResponse(null, new FacebookRequestError())
                : new GraphResponse(new JSONObject(answer), null);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }
}
