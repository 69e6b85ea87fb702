/*
 * Bridges static calls coming from Unity to the FBCore Facebook wrapper, and routes FBCore's
 * results back out through UnityMessenger. onCreate must run first: it sets mInited and installs
 * the FBCore callback. The static methods that call FBCore check mInited before doing so; until
 * onCreate has run they answer with an empty value or a null callback. Requests are wrapped as
 * Runnables and handed to the game handler's loadHandlerPostMethod, so mInited is checked when
 * each Runnable runs, not when the call is made. JSON strings from the caller become List or
 * Bundle arguments through toList and toBundle before they reach FBCore.
 */
package com.dralerix.diguo.template;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityFB {
    /**
     * False until onCreate runs. The static methods read it through getInstance() and refuse work
     * while it is false.
     */
    private boolean mInited = false;
    /**
     * Promotion codes from FBCore in arrival order, kept free of duplicates by addPromotionCode.
     * getPromotions hands out this same list, not a copy.
     */
    List<String> promotions = new ArrayList<>();

    private UnityFB() {
    }

    public static final UnityFB getInstance() {
        return SingletonUnityFB.INSTANCE;
    }

    public List<String> getPromotions() {
        return promotions;
    }

    /**
     * A code already present is ignored, so repeated deliveries leave one entry; for example, "A",
     * "B", "A" gives [A, B].
     */
    public void addPromotionCode(String code) {
        if (promotions.contains(code)) return;
        promotions.add(code);
    }

    /**
     * The callback is assigned before FBCore.onCreate is called, so it is already in place when
     * FBCore starts.
     */
    public void onCreate() {
        mInited = true;
        FBCore.getInstance().callback = new FBCoreCallback() {
            @Override
            public void onLogin(LoginResult loginResult, FacebookException error) {
                // Login counts as successful only when a LoginResult arrived and FBCore also holds
                // a token. Unity then gets the JSON string built by getToken; otherwise it gets
                // null.
                if (loginResult != null && FBCore.getInstance().getToken() != null) {
                    UnityMessenger.onFBLogin(getToken());
                } else {
                    UnityMessenger.onFBLogin(null);
                }
            }

            @Override
            public void onGraphRequest(String url, GraphResponse graphResponse) {
                // Passes the response body and its error through unchanged, together with the
                // requested path.
                UnityMessenger.onFBGraphRequest(url, graphResponse.getJSONObject(), graphResponse.getError());
            }

            @Override
            public void onFetchFriends(JSONArray objects, GraphResponse graphResponse) {
                UnityMessenger.onFBFetchFriends(objects, graphResponse.getError());
            }

            @Override
            public void onShare(Sharer.Result result, FacebookException error) {
                // A failure or a missing result reaches Unity as a null object. A success sends a
                // JSON object that holds "id" only when the post id is known, so it can be {}.
                if (error != null || result == null) {
                    UnityMessenger.onFBShare(null, error);
                } else {
                    JSONObject object = new JSONObject();
                    if (result.getPostId() != null) {
                        try {
                            object.put("id", result.getPostId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    UnityMessenger.onFBShare(object, error);
                }
            }

            @Override
            public void onGameRequest(GameRequestDialog.Result result, FacebookException error) {
                // On success, Unity receives {"to": [recipient ids], "requestId": id}; on an error
                // or a missing result, it receives a null object together with the error.
                if (error != null || result == null) {
                    UnityMessenger.onFBGameRequest(null, error);
                } else {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("to", new JSONArray(result.getRequestRecipients()));
                        object.put("requestId", result.getRequestId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UnityMessenger.onFBGameRequest(object, error);
                }
            }

            @Override
            public void onPromotionCode(String code) {
                addPromotionCode(code);
                UnityMessenger.onFBPromotion(code);
            }
        };
        FBCore.getInstance().onCreate();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are ignored until onCreate has run.
        if (!mInited) return;
        FBCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Converts each element with getString. An element that getString rejects is logged and
     * skipped, so the list can be shorter than the array.
     */
    public static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                list.add(array.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Copies a JSON object into a Bundle key by key. JSON null becomes a null String, nested
     * objects recurse, arrays become lists of Bundles, and Boolean, String, Integer, Long and
     * Double keep their types; values of any other type are left out. For example,
     * {"n":5,"o":{"b":true},"a":[{"x":"y"}]} gives int n, a Bundle o holding boolean b, and a list
     * a holding one Bundle.
     */
    public static Bundle toBundle(JSONObject object) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (object.isNull(key)) bundle.putString(key, null);
            else {
                Object value = object.opt(key);
                if (value instanceof JSONObject) {
                    bundle.putBundle(key, toBundle((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    bundle.putParcelableArrayList(key, toBundle((JSONArray) value));
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                }
            }
        }
        return bundle;
    }

    public static ArrayList<Bundle> toBundle(JSONArray array) {
        ArrayList<Bundle> list = new ArrayList<>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            // Only JSON objects become Bundles. Any other element is left out, as toBundle(JSONObject)
            // leaves out values of other types.
            JSONObject element = array.optJSONObject(i);
            if (element != null) list.add(toBundle(element));
        }
        return list;
    }

    /**
     * Reports false before onCreate instead of asking FBCore.
     */
    public static boolean isLogin() {
        if (!getInstance().mInited) return false;
        return FBCore.getInstance().isLoggedIn();
    }

    /**
     * Reports false before onCreate instead of asking FBCore.
     */
    public static boolean isMessengerInstalled() {
        if (!getInstance().mInited) return false;
        return FBCore.getInstance().isMessengerAppInstalled();
    }

    /**
     * Returns {"userID":…,"tokenString":…} for a logged-in user. It returns "{}" before onCreate,
     * when logged out, or if building the JSON throws, so the result always parses as a JSON
     * object.
     */
    public static String getToken() {
        if (!getInstance().mInited) return "{}";
        if (isLogin()) {
            JSONObject object = new JSONObject();
            try {
                object.put("userID", FBCore.getInstance().getUserId());
                object.put("tokenString", FBCore.getInstance().getToken());
                return object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return "{}";
            }
        } else {
            return "{}";
        }
    }

    /**
     * Returns the stored codes as a JSON array string such as ["A","B"], or "[]" when none are
     * stored or onCreate has not run.
     */
    public static String getPromotionCodes() {
        if (!getInstance().mInited) return "[]";
        if (!getInstance().getPromotions().isEmpty()) {
            return new JSONArray(getInstance().getPromotions()).toString();
        }
        return "[]";
    }

    /**
     * permissions is a JSON array string such as ["email"]. If it does not parse, or onCreate has
     * not run, Unity gets a null login result and FBCore is not called.
     */
    public static void login(final String permissions) {
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(new Runnable() {
            @Override
            public void run() {
                if (!getInstance().mInited) {
                    UnityMessenger.onFBLogin(null);
                    return;
                }
                try {
                    JSONArray array = new JSONArray(permissions);
                    FBCore.getInstance().login(toList(array));
                } catch (JSONException e) {
                    e.printStackTrace();
                    UnityMessenger.onFBLogin(null);
                }
            }
        });
    }

    /**
     * Does nothing before onCreate, and sends nothing to Unity from here.
     */
    public static void logout() {
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(new Runnable() {
            @Override
            public void run() {
                if (!getInstance().mInited) return;
                FBCore.getInstance().logout();
            }
        });
    }

    /**
     * param is a JSON object string converted with toBundle. A parse failure, or a call before
     * onCreate, is reported to Unity for the same path with a null body and a null error.
     */
    public static void graphRequest(final String path, final String param) {
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(new Runnable() {
            @Override
            public void run() {
                if (!getInstance().mInited) {
                    UnityMessenger.onFBGraphRequest(path, null, null);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(param);
                    FBCore.getInstance().graphRequest(path, toBundle(object));
                } catch (JSONException e) {
                    e.printStackTrace();
                    UnityMessenger.onFBGraphRequest(path, null, null);
                }
            }
        });
    }

    public static void invite(String link, String picture, String name, String description) {
    }

    /**
     * param is parsed into a Bundle for FBCore.fetchFriends. A parse failure, or a call before
     * onCreate, reaches Unity as a null friend list with a null error.
     */
    public static void fetchFriends(final int type, final String param) {
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(new Runnable() {
            @Override
            public void run() {
                if (!getInstance().mInited) {
                    UnityMessenger.onFBFetchFriends(null, null);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(param);
                    FBCore.getInstance().fetchFriends(toBundle(object));
                } catch (JSONException e) {
                    e.printStackTrace();
                    UnityMessenger.onFBFetchFriends(null, null);
                }
            }
        });
    }

    public static void sendRequest(final String title, final String message, final String recipients, final int filter) {
        GameHandlerInterface gameHandler = PubShareService.getInstance().getGameHandler();
        // Text longer than two characters is taken as a JSON array of recipient ids, so null, ""
        // and "[]" fall through to the filter overload. For example, "[\"42\"]" sends to that one
        // id, while "[]" leaves the choice to filter.
        if (recipients != null && recipients.length() > 2) {
            gameHandler.loadHandlerPostMethod(new Runnable() {
                @Override
                public void run() {
                    if (!getInstance().mInited) {
                        UnityMessenger.onFBGameRequest(null, null);
                        return;
                    }
                    try {
                        JSONArray array = new JSONArray(recipients);
                        FBCore.getInstance().sendRequest(title, message, toList(array));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error carries its message in a FacebookException, unlike the
                        // not-ready case above, which sends a null error.
                        UnityMessenger.onFBGameRequest(null, new FacebookException(e.getMessage()));
                    }
                }
            });
        } else {
            gameHandler.loadHandlerPostMethod(new Runnable() {
                @Override
                public void run() {
                    if (!getInstance().mInited) {
                        UnityMessenger.onFBGameRequest(null, null);
                        return;
                    }
                    FBCore.getInstance().sendRequest(title, message, filter);
                }
            });
        }
    }

    /**
     * The share reaches FBCore only after onCreate; when it is skipped, nothing is reported to
     * Unity from here.
     */
    public static void share(final String titile, final String content, final String image, final String link) {
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(new Runnable() {
            @Override
            public void run() {
                if (!getInstance().mInited) return;
                FBCore.getInstance().share(titile, content, image, link);
            }
        });
    }

    /**
     * Like share, this is dropped silently before onCreate.
     */
    public static void share2Messenger(final String pageId, final String title, final String content, final String image, final String link, final String button) {
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(new Runnable() {
            @Override
            public void run() {
                if (!getInstance().mInited) return;
                FBCore.getInstance().share2Messenger(pageId, title, content, image, link, button);
            }
        });
    }

    public static void logEvent(final String eventId, final String paramsJson) {
        GameHandlerInterface gameHandler = PubShareService.getInstance().getGameHandler();
        // Text of two characters or fewer, such as "{}", logs the event with null parameters.
        // Longer text is parsed on the calling thread, before posting, and every value is stored
        // as a string, so {"score":5} becomes score="5". If parsing throws, the event is still
        // logged with whatever was copied before the failure.
        if (paramsJson != null && paramsJson.length() > 2) {
            final Bundle params = new Bundle();
            try {
                JSONObject object = new JSONObject(paramsJson);
                Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    params.putString(key, object.getString(key));
                }
            } catch (JSONException e) {
            }
            gameHandler.loadHandlerPostMethod(new Runnable() {
                @Override
                public void run() {
                    if (!getInstance().mInited) return;
                    FBCore.getInstance().logEvent(eventId, params);
                }
            });
        } else {
            gameHandler.loadHandlerPostMethod(new Runnable() {
                @Override
                public void run() {
                    if (!getInstance().mInited) return;
                    FBCore.getInstance().logEvent(eventId, null);
                }
            });
        }
    }

    /**
     * Forwarded to FBCore on the game handler only after onCreate; otherwise dropped.
     */
    public static void logEventAchievedLevel(final String level) {
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(new Runnable() {
            @Override
            public void run() {
                if (!getInstance().mInited) return;
                FBCore.getInstance().logEventAchievedLevel(level);
            }
        });
    }

    /**
     * Forwarded to FBCore on the game handler only after onCreate; otherwise dropped.
     */
    public static void logEventCompletedTutorial(final boolean success, final String contentId) {
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(new Runnable() {
            @Override
            public void run() {
                if (!getInstance().mInited) return;
                FBCore.getInstance().logEventCompletedTutorial(success, contentId);
            }
        });
    }

    /**
     * Holder class: the JVM creates INSTANCE on the first getInstance call, and class
     * initialization guarantees that creation happens once.
     */
    private static class SingletonUnityFB {
        private static final UnityFB INSTANCE = new UnityFB();
    }
}
