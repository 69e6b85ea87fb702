/*
 * Wraps the Facebook SDK behind one shared instance so other code can log in, run Graph requests,
 * share, send game requests and log app events without touching SDK types directly. onCreate must
 * run first: it builds the CallbackManager, the event logger and the login callback, and may fetch
 * deferred app-link data. Activity results must be passed through onActivityResult so the SDK can
 * deliver login, share and game-request outcomes. Every outcome, whether success, cancel or error,
 * ends up as a call on the public callback field, and is dropped silently while that field is
 * null.
 */
package com.dralerix.diguo.template;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.AndroidException;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareMessengerGenericTemplateContent;
import com.facebook.share.model.ShareMessengerGenericTemplateElement;
import com.facebook.share.model.ShareMessengerURLActionButton;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FBCore {
    /**
     * Created in onCreate and shared by the login callback and both dialogs; onActivityResult
     * forwards to it, so it must exist before any activity result arrives.
     */
    CallbackManager callbackManager = null;
    ShareDialog shareDialog = null;
    GameRequestDialog gameRequestDialog = null;
    AppEventsLogger logger = null;

    /**
     * Receiver for all asynchronous results; each SDK callback checks it for null at delivery
     * time, so it can be set or replaced after onCreate.
     */
    public FBCoreCallback callback = null;

    private FBCore() {
    }

    /**
     * Returns the one instance held by SingletonFBCore; the constructor is private, so this is the
     * only way to reach the class.
     */
    public static final FBCore getInstance() {
        return SingletonFBCore.INSTANCE;
    }

    private static class SingletonFBCore {
        /**
         * Created when the holder class is first loaded, which happens on the first getInstance
         * call rather than when FBCore itself loads.
         */
        private static final FBCore INSTANCE = new FBCore();
    }

    /**
     * Built lazily on first share and then reused, so it stays bound to the activity and callback
     * manager current at that first call.
     */
    private ShareDialog getShareDialog() {
        if (null == this.shareDialog) {
            this.shareDialog = new ShareDialog(Utils.getActivity());
            // Maps the three SDK outcomes onto onShare: success passes the result with a null
            // error, cancel passes two nulls, and error passes a null result with the exception.
            this.shareDialog.registerCallback(this.callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    if (null != FBCore.this.callback) {
                        FBCore.this.callback.onShare(result, null);
                    }
                }

                @Override
                public void onCancel() {
                    if (null != FBCore.this.callback) {
                        FBCore.this.callback.onShare(null, null);
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if (null != FBCore.this.callback) {
                        FBCore.this.callback.onShare(null, error);
                    }
                }
            });
        }

        return this.shareDialog;
    }

    /**
     * Lazily created and cached like the share dialog; outcomes reach onGameRequest using the same
     * result, null-for-cancel and error convention.
     */
    private GameRequestDialog getGameRequestDialog() {
        if (null == this.gameRequestDialog) {
            this.gameRequestDialog = new GameRequestDialog(Utils.getActivity());

            this.gameRequestDialog.registerCallback(this.callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    if (null != FBCore.this.callback) {
                        FBCore.this.callback.onGameRequest(result, null);
                    }
                }

                @Override
                public void onCancel() {
                    if (null != FBCore.this.callback) {
                        FBCore.this.callback.onGameRequest(null, null);
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if (null != FBCore.this.callback) {
                        FBCore.this.callback.onGameRequest(null, error);
                    }
                }
            });
        }

        return this.gameRequestDialog;
    }

    public void onCreate() {
        this.callbackManager = CallbackManager.Factory.create();

        this.logger = AppEventsLogger.newLogger(Utils.getActivity());

        // Login outcomes follow the same pattern: a LoginResult on success, both arguments null on
        // cancel, and only the exception on error.
        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                if (null != FBCore.this.callback) {
                    FBCore.this.callback.onLogin(loginResult, null);
                }
            }

            @Override
            public void onCancel() {
                if (null != FBCore.this.callback) {
                    FBCore.this.callback.onLogin(null, null);
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (null != FBCore.this.callback) {
                    FBCore.this.callback.onLogin(null, error);
                }
            }
        });

        // Deferred app-link data is fetched only when the launching intent carries no app-link
        // target URL; a promotion code found there is handed to onPromotionCode.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(Utils.getActivity(), Utils.getActivity().getIntent());
        if (null == targetUrl) {
            AppLinkData.fetchDeferredAppLinkData(
                    Utils.getActivity(),
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            if (null != appLinkData) {
                                String promoCode = appLinkData.getPromotionCode();
                                if (null != promoCode) {
                                    if (callback != null) {
                                        FBCore.this.callback.onPromotionCode(promoCode);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Looks up the string resource named Facebook_appid in the app's own package at runtime and
     * returns its text.
     */
    public String getFacebookAppId() {
        String packageName = Utils.getActivity().getPackageName();
        int resId = Utils.getActivity().getResources().getIdentifier("Facebook_appid", "string", packageName);
        return Utils.getActivity().getString(resId);
    }

    /**
     * Reports whether the package com.facebook.katana is installed; getPackageInfo throws
     * NameNotFoundException, an AndroidException, when it is missing.
     */
    public boolean isFacebookAppInstalled() {
        PackageManager pm = Utils.getActivity().getPackageManager();
        try {
            pm.getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (AndroidException e) {
            return false;
        }
    }

    /**
     * Same check as isFacebookAppInstalled, for the package com.facebook.orca.
     */
    public boolean isMessengerAppInstalled() {
        PackageManager pm = Utils.getActivity().getPackageManager();
        try {
            pm.getPackageInfo("com.facebook.orca", 0);
            return true;
        } catch (AndroidException e) {
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null list falls back to public_profile, email and user_friends; the result arrives later
     * through the login callback registered in onCreate.
     */
    public void login(List<String> permissions) {
        if (null == permissions) {
            permissions = Arrays.asList("public_profile", "email", "user_friends");
        }

        LoginManager.getInstance().logInWithReadPermissions(Utils.getActivity(), permissions);
    }

    public boolean isLoggedIn() {
        // check if user login
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A current token whose permission set is empty still counts as logged out.
        boolean isLoggedIn = accessToken != null && !accessToken.getPermissions().isEmpty();

        return isLoggedIn;
    }

    public String getUserId() {
        String userId = null;

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            userId = accessToken.getUserId();
        }

        return userId;
    }

    public String getToken() {
        String token = null;

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            token = accessToken.getToken();
        }

        return token;
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Asks for the id, name, email and picture fields of the current user; the response is
     * reported with the path "me" so receivers can tell it apart from graphRequest results.
     */
    public void getMe() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
            new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    if (null != FBCore.this.callback) {
                        FBCore.this.callback.onGraphRequest("me", response);
                    }
                }
            });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * path is final so the callback can echo it back, which lets the receiver match each response
     * to its request.
     */
    public void graphRequest(final String path, Bundle bundle) {
        GraphRequest request = GraphRequest.newGraphPathRequest(
            AccessToken.getCurrentAccessToken(), path, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    if (null != FBCore.this.callback) {
                        FBCore.this.callback.onGraphRequest(path, response);
                    }
                }
            });
        request.setParameters(bundle);
        request.executeAsync();
    }

    /**
     * The caller's bundle, for example one carrying a fields list, replaces the request
     * parameters; the friend array and the raw response both go to onFetchFriends.
     */
    public void fetchFriends(Bundle bundle) {
        GraphRequest request = GraphRequest.newMyFriendsRequest(
            AccessToken.getCurrentAccessToken(),
            new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray objects, GraphResponse response) {
                    if (null != FBCore.this.callback) {
                        FBCore.this.callback.onFetchFriends(objects, response);
                    }
                }
            });
        request.setParameters(bundle);
        request.executeAsync();
    }

    /**
     * Builds an Open Graph games.victory object, wraps it in a games.celebrate action under the
     * key victory and previews that same key, so the putObject name and the setPreviewPropertyName
     * argument must stay equal.
     */
    public void share(String title, String description, String pictureUrl, String url) {
        String appId = getFacebookAppId();
        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
            .putString("fb:app_id", appId)
            .putString("og:type", "games.victory")
            .putString("og:url", url)
            .putString("og:title", title)
            .putString("og:description", description)
            .putString("og:image", pictureUrl)
            .build();
        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType("games.celebrate")
                .putObject("victory", object)
                .build();
        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setAction(action)
                .setPreviewPropertyName("victory")
                .build();

        // Native mode is forced only when the Facebook app is present; otherwise AUTOMATIC lets
        // the SDK pick a mode that works without it.
        if (isFacebookAppInstalled()) {
            getShareDialog().show(content, ShareDialog.Mode.NATIVE);
        } else {
            getShareDialog().show(content, ShareDialog.Mode.AUTOMATIC);
        }
    }

    public void share2Messenger(
        String pageId,
        String title,
        String subtitle,
        String imageUrl,
        String gameUrl,
        String appTitle) {

        // A null or empty appTitle gives the button the label "Play Now"; for example, "" becomes
        // "Play Now" and "Join" stays "Join".
        ShareMessengerURLActionButton button = new ShareMessengerURLActionButton.Builder()
                .setTitle(null == appTitle || appTitle.isEmpty() ? "Play Now" : appTitle)
                .setUrl(Uri.parse(gameUrl)) // Where we nav to
                .build();
        ShareMessengerGenericTemplateElement element = new ShareMessengerGenericTemplateElement.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setImageUrl(Uri.parse(imageUrl))
                .setButton(button)
                .build();
        ShareMessengerGenericTemplateContent content = new ShareMessengerGenericTemplateContent.Builder()
                .setPageId(pageId)
                .setGenericTemplateElement(element)
                .build();

        // Unlike sharing and game requests, this dialog registers no callback, so no outcome
        // reaches the callback field.
        MessageDialog.show(Utils.getActivity(), content);
    }

    public void sendRequest(String title, String message, List<String> recipients) {
        GameRequestContent content = new GameRequestContent.Builder()
            .setTitle(title)
            .setMessage(message)
            .setRecipients(recipients)
            .build();
        getGameRequestDialog().show(content);
    }

    /**
     * filterType 0 applies no filter, 1 limits the picker to APP_USERS, and any other value, such
     * as 2 or -1, selects APP_NON_USERS.
     */
    public void sendRequest(String title, String message, int filterType) {
        GameRequestContent content;

        if (0 != filterType) {
            GameRequestContent.Filters filtersType;
            if (1 == filterType) {
                filtersType = GameRequestContent.Filters.APP_USERS;
            } else {
                filtersType = GameRequestContent.Filters.APP_NON_USERS;
            }
            content = new GameRequestContent.Builder()
                    .setTitle(title)
                    .setMessage(message)
                    .setFilters(filtersType)
                    .build();
        } else {
            // All Friends
            content = new GameRequestContent.Builder()
                    .setTitle(title)
                    .setMessage(message)
                    .build();
        }

        getGameRequestDialog().show(content);
    }

    public void invite(String title, String message, String imageUrl, String url) {
    }

    /**
     * The logger is only created in onCreate, so events logged before then are dropped without
     * error.
     */
    public void logEvent(String eventName, Bundle bundle) {
        if (null == this.logger) {
            return;
        }

        if (null != bundle) {
            this.logger.logEvent(eventName, bundle);
        } else {
            this.logger.logEvent(eventName);
        }
    }

    public void logEventAchievedLevel(String level) {
        if (null == this.logger) {
            return;
        }

        Bundle bundle = new Bundle();
        // The level travels as the standard achieved-level parameter, so the SDK reports it under
        // its predefined event rather than a custom one.
        bundle.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
        this.logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, bundle);
    }

    public void logEventCompletedTutorial(boolean success, String contentId) {
        if (null == this.logger) {
            return;
        }

        Bundle bundle = new Bundle();
        // success is stored as the integer 1 or 0, not as a boolean.
        bundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, (success ? 1 : 0));
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        this.logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, bundle);
    }
}
