/*
 * Forwards native-side events (ads, Facebook, purchases, Firebase links, Tapjoy) to Unity by
 * calling UnityPlayer.UnitySendMessage on the game object named by messenger, passing a method
 * name and one string payload. Every method is static and stateless, and each builds its payload
 * before sending. A null input is replaced by a default: "" for plain strings, "{}" or "[]" for
 * JSON payloads, or an {"err":...} object for failed Facebook calls. The ad show, click and load
 * callbacks also report to the DiguoSta statistics natives, but only when the info string is
 * longer than two characters. Several Unity method names differ from the Java names, e.g.
 * onFBFetchFriends sends "onFBFriends".
 */
package com.dralerix.diguo.template;

import com.lanvavo.diguogameshow.DiguoSta;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityMessenger {
    /**
     * Name of the Unity game object that receives every message below; the Unity scene needs an
     * object with exactly this name, and its script needs a method for each name sent.
     */
    public static final String messenger = "UnityMessenger";

    /**
     * The whole JSON object is serialized with toString and sent as one string.
     */
    public static void sendTestMessage(JSONObject message)
    {
        UnityPlayer.UnitySendMessage(messenger, "onTestMessage", message.toString());
    }

    public static void onAppQuit() {
        UnityPlayer.UnitySendMessage(messenger, "onAppQuit", "");
    }

    public static void onEcpmLaunched() {
        UnityPlayer.UnitySendMessage(messenger, "onEcpmLaunched", "");
    }

    /**
     * Only the token reaches Unity; placement is not forwarded, and a null token is sent as "".
     */
    public static void onBbannerShown(String placement, String token) {
        String message = "";
        if (token != null) {
            message = token;
        }
        UnityPlayer.UnitySendMessage(messenger, "onBbannerShown", message);
    }

    public static void onRewardedVideoShown(String placement, String token) {
        String message = "";
        if (token != null) {
            message = token;
        }
        UnityPlayer.UnitySendMessage(messenger, "onRewardedVideoShown", message);
    }

    /**
     * The state goes out as decimal text, e.g. 3 becomes "3", so the Unity side must parse it back
     * to a number.
     */
    public static void videoDismiss(int state) {
        UnityPlayer.UnitySendMessage(messenger, "videoDismiss", Integer.toString(state));
    }
    public static void onInterstitialShown(String placement, String token) {
        String message = "";
        if (token != null) {
            message = token;
        }
        UnityPlayer.UnitySendMessage(messenger, "onInterstitialShown", message);
    }

    public static void onInterstitialDismissed(String msg) {
        String message = "";
        if (msg != null) {
            message = msg;
        }
        UnityPlayer.UnitySendMessage(messenger, "onInterstitialDismissed", message);
    }
    public static void onNativeXDismissed(String msg) {
        String message = "";
        if (msg != null) {
            message = msg;
        }
        UnityPlayer.UnitySendMessage(messenger, "onNativeXDismissed", message);
    }

    public static void tapjoyContentIsReady() {
        UnityPlayer.UnitySendMessage(messenger, "tapjoyContentIsReady", "");
    }

    public static void addTapjoyCurrency(int currencyQuantity) {
        UnityPlayer.UnitySendMessage(messenger, "addTapjoyCurrency", Integer.toString(currencyQuantity));
    }

    /**
     * A null login result is sent as "{}" so that Unity always receives a parseable JSON object.
     */
    public static void onFBLogin(String json) {
        if (json != null) {
            UnityPlayer.UnitySendMessage(messenger, "onFBLogin", json);
        } else {
            UnityPlayer.UnitySendMessage(messenger, "onFBLogin", "{}");
        }
    }

    /**
     * Sends {"path":...,"result":...}, adding "result" only when there is no error and the data is
     * non-null, so Unity can tell a failure by the missing "result" key.
     */
    public static void onFBGraphRequest(String path, JSONObject information, FacebookRequestError error)
    {
        JSONObject extra = new JSONObject();
        try {
            extra.put("path", path);
            if (error == null && information != null) {
                extra.put("result", information);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UnityPlayer.UnitySendMessage(messenger, "onFBGraphRequest", extra.toString());
    }

    /**
     * Unity receives this as "onFBFriends", and an error or a null list both arrive as "[]", the
     * same as an empty friend list.
     */
    public static void onFBFetchFriends(JSONArray friends, FacebookRequestError error)
    {
        if (error == null && friends != null) {
            UnityPlayer.UnitySendMessage(messenger, "onFBFriends", friends.toString());
        } else {
            UnityPlayer.UnitySendMessage(messenger, "onFBFriends", "[]");
        }
    }

    /**
     * On success the results JSON is sent as is; otherwise Unity gets {"err":...} holding the
     * exception's toString, or "Cancel" when there was no exception but the results are null, and
     * a literal error object if building the JSON fails.
     */
    public static void onFBGameRequest(JSONObject results, FacebookException error)
    {
        if (error == null && results != null) {
            UnityPlayer.UnitySendMessage(messenger, "onFBGameRequest", results.toString());
        } else {
            String errorInfo = "Cancel";
            if (error != null) {
                errorInfo = error.toString();
            }
            JSONObject extra = new JSONObject();
            try {
                extra.put("err", errorInfo);
                UnityPlayer.UnitySendMessage(messenger, "onFBGameRequest", extra.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                UnityPlayer.UnitySendMessage(messenger, "onFBGameRequest", "{\"err\":null}");
            }
        }
    }

    /**
     * Same success and error payload rules as onFBGameRequest, sent to the Unity method
     * "onFBShare".
     */
    public static void onFBShare(JSONObject results, FacebookException error)
    {
        if (error == null && results != null) {
            UnityPlayer.UnitySendMessage(messenger, "onFBShare", results.toString());
        } else {
            String errorInfo = "Cancel";
            if (error != null) {
                errorInfo = error.toString();
            }
            JSONObject extra = new JSONObject();
            try {
                extra.put("err", errorInfo);
                UnityPlayer.UnitySendMessage(messenger, "onFBShare", extra.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                UnityPlayer.UnitySendMessage(messenger, "onFBShare", "{\"err\":null}");
            }
        }

    }

    /*
        FACEBOOK promotional code
     */
    public static void onFBPromotion(String code) {
        String message = "";
        if (code != null) {
            message = code;
        }
        // The Unity method is named "onFBPromotionCode", not the Java name.
        UnityPlayer.UnitySendMessage(messenger, "onFBPromotionCode", message);
    }

    public static void onProductPurchaseSucceeded(String msg) {
        // A null purchase result defaults to "{}", unlike the failure and validate callbacks,
        // which default to "".
        String message = "{}";
        if (msg != null) {
            message = msg;
        }
        UnityPlayer.UnitySendMessage(messenger, "productPurchaseSucceeded", message);
    }

    public static void onProductPurchaseFailed(String msg) {
        String message = "";
        if (msg != null) {
            message = msg;
        }
        UnityPlayer.UnitySendMessage(messenger, "productPurchaseFailed", message);
    }

    public static void onProductValidateSucceeded(String msg) {
        String message = "";
        if (msg != null) {
            message = msg;
        }
        UnityPlayer.UnitySendMessage(messenger, "productValidateSucceeded", message);
    }


    /*
     *  Forwards the user's subscriptions as a JSON array, "[]" when there are none.
     */
    public static void onSubscriptions(JSONArray subscriptions) {
        UnityPlayer.UnitySendMessage(messenger, "onSubscriptions", subscriptions != null ? subscriptions.toString() : "[]");
    }

    /*
        Callback with the generated short link
    */
    public static void onFirebaseShortUrl(String url) {
        String str = "";
        if (url != null) {
            str = url;
        }
        UnityPlayer.UnitySendMessage(messenger, "onFirebaseShortUrl", str);
    }

    /**
     * Sends {"matchType":n,"url":...} so Unity gets the match type and the link together.
     */
    public static void onFirebaseDynamicLink(long matchType, String url) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("matchType", matchType);
            obj.put("url", url);
        } catch (JSONException e) {

        }

        UnityPlayer.UnitySendMessage(messenger, "onFirebaseDynamicLink", obj.toString());
    }

    public static void onAdDidShow(String info) {
        // Null, empty or two-character strings such as "{}" (length 2) skip the statistics call
        // and reach Unity as ""; longer info is reported to DiguoSta.onAdShow first, then
        // forwarded unchanged.
        if (info != null && info.length() > 2) {
            DiguoSta.onAdShow(info);
            UnityPlayer.UnitySendMessage(messenger, "adDidShow", info);
        } else {
            UnityPlayer.UnitySendMessage(messenger, "adDidShow", "");
        }
    }

    public static void onAdDidClick(String info) {
        if (info != null && info.length() > 2) {
            DiguoSta.onAdClick(info);
            UnityPlayer.UnitySendMessage(messenger, "adDidClick", info);
        } else {
            UnityPlayer.UnitySendMessage(messenger, "adDidClick", "");
        }
    }

    public static void onAdDidLoad(String info) {
        if (info != null && info.length() > 2) {
            // When DiguoSta.onBannerLoaded returns true, Unity gets "adDidShow" before
            // "adDidLoad", so one load can produce both messages.
            if (DiguoSta.onBannerLoaded(info)) {
                UnityPlayer.UnitySendMessage(messenger, "adDidShow", info);
            }

            UnityPlayer.UnitySendMessage(messenger, "adDidLoad", info);
        } else {
            UnityPlayer.UnitySendMessage(messenger, "adDidLoad", "");
        }
    }

    public static void startInterstitialDidClose() {
        UnityPlayer.UnitySendMessage(messenger, "startInterstitialDidClose", "");
    }
    public static void startInterstitialDidShow(String info) {
        // Statistics are reported only for info longer than two characters, but unlike onAdDidShow
        // the info is always forwarded as is, so "{}" reaches Unity unchanged.
        if (info != null && info.length() > 2) {
            DiguoSta.onAdShow(info);
        }
        String message = "";
        if (info != null) {
            message = info;
        }
        UnityPlayer.UnitySendMessage(messenger, "startInterstitialDidShow", message);
    }

    public static void startInterstitialDidClick(String info) {
        if (info != null && info.length() > 2) {
            DiguoSta.onAdClick(info);
        }
        String message = "";
        if (info != null) {
            message = info;
        }
        UnityPlayer.UnitySendMessage(messenger, "startInterstitialDidClick", message);
    }

    /**
     * The plain interstitial, stickee and more callbacks forward their info without any statistics
     * call, with null sent as "".
     */
    public static void interstitialDidShow(String info) {
        String message = "";
        if (info != null) {
            message = info;
        }
        UnityPlayer.UnitySendMessage(messenger, "interstitialDidShow", message);
    }

    public static void interstitialDidClick(String info) {
        String message = "";
        if (info != null) {
            message = info;
        }
        UnityPlayer.UnitySendMessage(messenger, "interstitialDidClick", message);
    }

    public static void interstitialDidClose(String info) {
        String message = "";
        if (info != null) {
            message = info;
        }
        UnityPlayer.UnitySendMessage(messenger, "interstitialDidClose", message);
    }

    public static void stickeeDidShow(String info) {
        String message = "";
        if (info != null) {
            message = info;
        }
        UnityPlayer.UnitySendMessage(messenger, "stickeeDidShow", message);
    }

    public static void stickeeDidClick(String info) {
        String message = "";
        if (info != null) {
            message = info;
        }
        UnityPlayer.UnitySendMessage(messenger, "stickeeDidClick", message);
    }

    public static void moreDidShow(String info) {
        String message = "";
        if (info != null) {
            message = info;
        }
        UnityPlayer.UnitySendMessage(messenger, "moreDidShow", message);
    }

    public static void moreDidClick(String info) {
        String message = "";
        if (info != null) {
            message = info;
        }
        UnityPlayer.UnitySendMessage(messenger, "moreDidClick", message);
    }
}
