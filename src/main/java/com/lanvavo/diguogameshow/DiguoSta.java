package com.lanvavo.diguogameshow;

/**
 * Java facade over native statistics functions. Native methods are bound by name and signature, so
 * renaming one or changing its parameters breaks the link when it is called. Overloads without
 * serverID pass -1, which these wrappers use as the default server.
 */
public class DiguoSta {

    /**
     * The native side receives getValue(), not the ordinal. Constants in this and the other enums
     * can be reordered, but their numbers must stay as they are.
     */
    public enum ActivityOp {
        Enter(1),
        Award(2);
        private final int value;
        public int getValue() {
            return value;
        }
        ActivityOp(int value) {
            this.value = value;
        }
    };

    /**
     * Numbering starts at 0 here, while ActivityOp and NoticeType start at 1.
     */
    public enum GameConsume {
        Hp(0),
        Coins(1),
        Video(2);
        private final int value;
        public int getValue() {
            return value;
        }
        GameConsume(int value) {
            this.value = value;
        }
    };

    public enum NoticeType {
        DailyRetain(1),
        Wakeup(2),
        DailyReward(3),
        FBHeartGive(4),
        SatRetain(5),
        FBCrossLevel(6),
        NewVersion(7),
        FBHeartReq(8);

        private final int value;
        public int getValue() {
            return value;
        }
        NoticeType(int value) {
            this.value = value;
        }
    };

    public enum IapType {
        Dollars(0),
        Coins(1);
        private final int value;
        public int getValue() {
            return value;
        }
        IapType(int value) {
            this.value = value;
        }
    };

    public enum AdType {
        Banner(0),
        Hbanner(1),
        Interstitial(2),
        Rewardedvideo(3),
        Native(4),
        Spread(5),
        Bbanner(6);
        private final int value;
        public int getValue() {
            return value;
        }
        AdType(int value) {
            this.value = value;
        }
    };

    public static native void start(String gameID);
    public static native void startV2(String gameID, String apiKey, String version, String downloadUrl, String emailList);
    public static native void onEvent(int intEvent, int levelValue, String strEvent);

    // Reports a Facebook login;
    public static native void onFBLogin(int serverID);

    // Reports a Facebook heart request;
    public static native void onFBRequestHearts(int friend, int serverID);

    // Reports Facebook gives sent;
    public static native void onFBSendGives(int friend, int serverID);

    // Reports accepted Facebook hearts;
    public static native void onFBAcceptHearts(int friend, int serverID);

    // Reports Facebook messenger invites;
    public static native void onFBMessengerInvites(int friend, boolean accept, int serverID);

    // Reports a Facebook spread;
    public static native void onFBSpread(String spreadId);

    // Reports a Facebook logout;
    public static native void onFBLogout();

    // Reports Facebook invites;
    public static native void onFBInvites();

    // Reports user data;
    public static native void onUserData(String gender);

    // Returns the app version used by the statistics;
    public static native String getStaAppVersion();

    // Reports a user review;
    public static native void onUserReviews(String result, int score, int other);

    // Reports a purchase;
    public static native void onPay(float amount, int coin, int virtualCoin, int iapType, String itemId);
    /**
     * Passes the IapType number as iapType: 0 for Dollars, 1 for Coins.
     */
    public static void onPayV2(float amount, int coin, int virtualCoin, IapType iapType, String itemId) { onPay(amount, coin, virtualCoin, iapType.getValue(), itemId); }

    // Handle event when enters in background;
    public static native void onAppDidEnterBackground();

    // Handle event when application returns foreground;
    public static native void onAppDidEnterForeground();

    // Returns the number of days the app was opened;
    public static native int getAppOpenDays();

    // Returns the number of times the app was opened;
    public static native int getAppOpenTimes();

    // Returns a token for the given server;
    public static native String getToken(int requestID, int serverID);

    // get token with default server
    public static String getToken(int requestID) {
        // -1 selects the default server, matching the other serverID overloads.
        return getToken(requestID, -1);
    }

    // Returns the platform name;
    public static native String getPlatform();

    // Returns the remote push token;
    public static native String getRemotePushToken();

    // Uploads the remote push token;
    public static native void uploadRemotePushToken(String pushToken);

    // Reports that the app was woken up by a notification;
    public static native void clientPushAwoke(int idx, double pushT, double pushTL);

    /**
     * Sends the NoticeType number, e.g. 2 for Wakeup.
     */
    public static void clientPushAwoke(NoticeType idx, double pushT, double pushTL) {
        clientPushAwoke(idx.getValue(), pushT, pushTL);
    }

    // Returns the notification the app was launched from;
    public static native String getLaunchNotification();

    // Set IsPay from outside;
    public static native void setIsPay(boolean isPayed);

    // default isPayed = true
    public static void setIsPay() {
        // With no argument the user is marked as paying.
        setIsPay(true);
    }

    // Reports an activity operation;
    public static native void onActivity(int op, int levelId, int score, int awardType, int award, String extra);

    // Reports an award in an event model;
    public static native void onEventModelAward(String exchangeName, String information);

    // Reports entering an event model;
    public static native void onEventModelEnter(String exchangeName, String information);

    // Reports leaving an event model;
    public static native void onEventModelLeave(String exchangeName, String information);

    // Reports a page view;
    public static native void onPage(String pageName);

    // Reports that a level was started;
    public static native void onPlayLevel(int level, String modeType);

    // Reports that a level was quit;
    public static native void onQuitLevel(int level, String modeType);

    // Reports consumption of an item;
    public static native void onConsumeProp(int itemType, int costType, int itemCount);

    // Reports a consumption;
    public static native void onConsume(int consumeType, float consumeNum, int serverID);

    // default server index;
    public static void onConsume() {
        // With no arguments this counts one unit of Hp: consumeType 0, consumeNum 1, default
        // server.
        onConsume(GameConsume.Hp.getValue(), 1f, -1);
    }

    // default server index;
    public static void onConsume(int consumeType) {
        onConsume(consumeType, 1f, -1);
    }

    // default server index;
    public static void onConsume(int consumeType, float consumeNum) {
        onConsume(consumeType, consumeNum, -1);
    }

    // Reports the end of a level;
    public static native void onLevelEnd(int level, boolean gameMode, int score, String modeType);

    // score 0, empty mode type
    public static void onLevelEnd(int level, boolean gameMode) {
        // Both missing values get defaults: score 0 and an empty modeType.
        onLevelEnd(level, gameMode, 0, "");
    }

    // Reports that a UI element was shown;
    public static native void onShowUI(int uiType, boolean isChecked, int serverID);
    public static void onShowUI(int uiType, boolean isChecked) {
        onShowUI(uiType, isChecked, -1);
    }

    // Reports that a UI element was clicked;
    public static native void onClickUI(int uiType, boolean isChecked, int serverID);
    public static void onClickUI(int uiType, boolean isChecked) {
        onClickUI(uiType, isChecked, -1);
    }

    // Whether ad events should be tracked;
    public static native boolean shouldTrackAD();

    /**
     * isStrict defaults to false in the one-argument form, as in the other banner calls.
     */
    public static native boolean onShowBanner(String adMode, boolean isStrict);
    public static boolean onShowBanner(String adMode) {
        return onShowBanner(adMode, false);
    }

    /**
     * The shorter overloads default isStrict to false and errorInfo to "".
     * UnityMessenger.onAdDidLoad uses the boolean result to decide whether to also send adDidShow.
     */
    public static native boolean onBannerLoaded(String adMode, boolean isStrict, String errorInfo);
    public static boolean onBannerLoaded(String adMode, boolean isStrict) {
        return onBannerLoaded(adMode, isStrict, "");
    }
    public static boolean onBannerLoaded(String adMode) {
        return onBannerLoaded(adMode, false);
    }

    public static native void onBannerFailToLoad(String adMode, boolean isStrict);
    public static void onBannerFailToLoad(String adMode) {
        onBannerFailToLoad(adMode, false);
    }

    public static native void onHideBanner(boolean isStrict);
    public static void onHideBanner() {
        onHideBanner(false);
    }

    // Reports an ad presentation;
    public static native void onAdPresentByToken(String adMode, int result, boolean isFull, String resultInfo);
    public static void onAdPresentByToken(String adMode, int result, boolean isFull) {
        onAdPresentByToken(adMode, result, isFull, "");
    }

    public static native void onAdPresent(int adMode, int result, boolean isFull, String resultInfo);
    /**
     * In both the String and int overloads the AdType number goes into the result argument. The
     * String form reaches onAdPresentByToken, and the int form reaches the native onAdPresent.
     */
    public static void onAdPresent(String adMode, AdType adType, boolean isFull, String resultInfo) {
        onAdPresentByToken(adMode, adType.getValue(), isFull, resultInfo);
    }
    public static void onAdPresent(String adMode, AdType adType, boolean isFull) {
        onAdPresent(adMode, adType, isFull, "");
    }
    public static void onAdPresent(int adIdx, AdType adType, boolean isFull) {
        onAdPresent(adIdx, adType.getValue(), isFull, "");
    }

    // Handle the event that clicks on ad;
    public static native void onAdClick(String userId, String adMode);
    /**
     * adMode defaults to "". The same holds for onAdShow and onAdCompleted.
     */
    public static void onAdClick(String userId) {
        onAdClick(userId, "");
    }

    // Handle events that view ads;
    public static native void onAdShow(String userId, String adMode);
    public static void onAdShow(String userId) {
        onAdShow(userId, "");
    }

    // Handle events that complete ads;
    public static native void onAdCompleted(String userId, String adMode);
    public static void onAdCompleted(String userId) {
        onAdCompleted(userId, "");
    }
}
