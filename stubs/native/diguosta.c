/*
 * Stand-in for libfungame: the natives of com.lanvavo.diguogameshow.DiguoSta, the statistics that
 * the game's scripts and the Java code call. Each prints its call; a getter answers from what the
 * library was given in this run (the push token uploaded last, the version given to startV2, how
 * many times start or startV2 ran and on how many days), else a plain default.
 */
#include <time.h>
#include "fungame.h"

static char sVersion[256];
static char sPushToken[1024];
static int sOpenTimes;
static int sOpenDays;
static long sLastOpenDay = -1;

static const char *b(jboolean value) {
    return value ? "true" : "false";
}

/* One more opening, and one more day when it is the first opening today. */
static void opened(void) {
    long day = (long) (time(NULL) / 86400);
    sOpenTimes++;
    if (day != sLastOpenDay) {
        sOpenDays++;
        sLastOpenDay = day;
    }
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_start(JNIEnv *env, jclass cls, jstring gameID) {
    say(env, "libfungame: DiguoSta.start(%S)", gameID);
    opened();
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_startV2(JNIEnv *env, jclass cls, jstring gameID, jstring apiKey,
        jstring version, jstring downloadUrl, jstring emailList) {
    say(env, "libfungame: DiguoSta.startV2(%S, %S, %S, %S, %S)", gameID, apiKey, version, downloadUrl, emailList);
    keep(env, version, sVersion, sizeof(sVersion));
    opened();
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onEvent(JNIEnv *env, jclass cls, jint intEvent, jint levelValue, jstring strEvent) {
    say(env, "libfungame: DiguoSta.onEvent(%d, %d, %S)", (int) intEvent, (int) levelValue, strEvent);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onFBLogin(JNIEnv *env, jclass cls, jint serverID) {
    say(env, "libfungame: DiguoSta.onFBLogin(%d)", (int) serverID);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onFBRequestHearts(JNIEnv *env, jclass cls, jint friend, jint serverID) {
    say(env, "libfungame: DiguoSta.onFBRequestHearts(%d, %d)", (int) friend, (int) serverID);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onFBSendGives(JNIEnv *env, jclass cls, jint friend, jint serverID) {
    say(env, "libfungame: DiguoSta.onFBSendGives(%d, %d)", (int) friend, (int) serverID);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onFBAcceptHearts(JNIEnv *env, jclass cls, jint friend, jint serverID) {
    say(env, "libfungame: DiguoSta.onFBAcceptHearts(%d, %d)", (int) friend, (int) serverID);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onFBMessengerInvites(JNIEnv *env, jclass cls, jint friend, jboolean accept, jint serverID) {
    say(env, "libfungame: DiguoSta.onFBMessengerInvites(%d, %s, %d)", (int) friend, b(accept), (int) serverID);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onFBSpread(JNIEnv *env, jclass cls, jstring spreadId) {
    say(env, "libfungame: DiguoSta.onFBSpread(%S)", spreadId);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onFBLogout(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoSta.onFBLogout()");
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onFBInvites(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoSta.onFBInvites()");
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onUserData(JNIEnv *env, jclass cls, jstring gender) {
    say(env, "libfungame: DiguoSta.onUserData(%S)", gender);
}

JNIEXPORT jstring JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_getStaAppVersion(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoSta.getStaAppVersion()");
    return (*env)->NewStringUTF(env, sVersion);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onUserReviews(JNIEnv *env, jclass cls, jstring result, jint score, jint other) {
    say(env, "libfungame: DiguoSta.onUserReviews(%S, %d, %d)", result, (int) score, (int) other);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onPay(JNIEnv *env, jclass cls, jfloat amount, jint coin, jint virtualCoin,
        jint iapType, jstring itemId) {
    say(env, "libfungame: DiguoSta.onPay(%f, %d, %d, %d, %S)", (double) amount, (int) coin, (int) virtualCoin, (int) iapType, itemId);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onAppDidEnterBackground(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoSta.onAppDidEnterBackground()");
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onAppDidEnterForeground(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoSta.onAppDidEnterForeground()");
}

JNIEXPORT jint JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_getAppOpenDays(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoSta.getAppOpenDays()");
    return sOpenDays;
}

JNIEXPORT jint JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_getAppOpenTimes(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoSta.getAppOpenTimes()");
    return sOpenTimes;
}

JNIEXPORT jstring JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_getToken(JNIEnv *env, jclass cls, jint requestID, jint serverID) {
    say(env, "libfungame: DiguoSta.getToken(%d, %d)", (int) requestID, (int) serverID);
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_getPlatform(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoSta.getPlatform()");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_getRemotePushToken(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoSta.getRemotePushToken()");
    return (*env)->NewStringUTF(env, sPushToken);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_uploadRemotePushToken(JNIEnv *env, jclass cls, jstring pushToken) {
    say(env, "libfungame: DiguoSta.uploadRemotePushToken(%S)", pushToken);
    keep(env, pushToken, sPushToken, sizeof(sPushToken));
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_clientPushAwoke(JNIEnv *env, jclass cls, jint idx, jdouble pushT, jdouble pushTL) {
    say(env, "libfungame: DiguoSta.clientPushAwoke(%d, %f, %f)", (int) idx, (double) pushT, (double) pushTL);
}

JNIEXPORT jstring JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_getLaunchNotification(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoSta.getLaunchNotification()");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_setIsPay(JNIEnv *env, jclass cls, jboolean isPayed) {
    say(env, "libfungame: DiguoSta.setIsPay(%s)", b(isPayed));
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onActivity(JNIEnv *env, jclass cls, jint op, jint levelId, jint score,
        jint awardType, jint award, jstring extra) {
    say(env, "libfungame: DiguoSta.onActivity(%d, %d, %d, %d, %d, %S)", (int) op, (int) levelId, (int) score, (int) awardType, (int) award, extra);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onEventModelAward(JNIEnv *env, jclass cls, jstring exchangeName, jstring information) {
    say(env, "libfungame: DiguoSta.onEventModelAward(%S, %S)", exchangeName, information);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onEventModelEnter(JNIEnv *env, jclass cls, jstring exchangeName, jstring information) {
    say(env, "libfungame: DiguoSta.onEventModelEnter(%S, %S)", exchangeName, information);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onEventModelLeave(JNIEnv *env, jclass cls, jstring exchangeName, jstring information) {
    say(env, "libfungame: DiguoSta.onEventModelLeave(%S, %S)", exchangeName, information);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onPage(JNIEnv *env, jclass cls, jstring pageName) {
    say(env, "libfungame: DiguoSta.onPage(%S)", pageName);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onPlayLevel(JNIEnv *env, jclass cls, jint level, jstring modeType) {
    say(env, "libfungame: DiguoSta.onPlayLevel(%d, %S)", (int) level, modeType);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onQuitLevel(JNIEnv *env, jclass cls, jint level, jstring modeType) {
    say(env, "libfungame: DiguoSta.onQuitLevel(%d, %S)", (int) level, modeType);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onConsumeProp(JNIEnv *env, jclass cls, jint itemType, jint costType, jint itemCount) {
    say(env, "libfungame: DiguoSta.onConsumeProp(%d, %d, %d)", (int) itemType, (int) costType, (int) itemCount);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onConsume(JNIEnv *env, jclass cls, jint consumeType, jfloat consumeNum, jint serverID) {
    say(env, "libfungame: DiguoSta.onConsume(%d, %f, %d)", (int) consumeType, (double) consumeNum, (int) serverID);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onLevelEnd(JNIEnv *env, jclass cls, jint level, jboolean gameMode, jint score, jstring modeType) {
    say(env, "libfungame: DiguoSta.onLevelEnd(%d, %s, %d, %S)", (int) level, b(gameMode), (int) score, modeType);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onShowUI(JNIEnv *env, jclass cls, jint uiType, jboolean isChecked, jint serverID) {
    say(env, "libfungame: DiguoSta.onShowUI(%d, %s, %d)", (int) uiType, b(isChecked), (int) serverID);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onClickUI(JNIEnv *env, jclass cls, jint uiType, jboolean isChecked, jint serverID) {
    say(env, "libfungame: DiguoSta.onClickUI(%d, %s, %d)", (int) uiType, b(isChecked), (int) serverID);
}

JNIEXPORT jboolean JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_shouldTrackAD(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoSta.shouldTrackAD()");
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onShowBanner(JNIEnv *env, jclass cls, jstring adMode, jboolean isStrict) {
    say(env, "libfungame: DiguoSta.onShowBanner(%S, %s)", adMode, b(isStrict));
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onBannerLoaded(JNIEnv *env, jclass cls, jstring adMode, jboolean isStrict, jstring errorInfo) {
    say(env, "libfungame: DiguoSta.onBannerLoaded(%S, %s, %S)", adMode, b(isStrict), errorInfo);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onBannerFailToLoad(JNIEnv *env, jclass cls, jstring adMode, jboolean isStrict) {
    say(env, "libfungame: DiguoSta.onBannerFailToLoad(%S, %s)", adMode, b(isStrict));
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onHideBanner(JNIEnv *env, jclass cls, jboolean isStrict) {
    say(env, "libfungame: DiguoSta.onHideBanner(%s)", b(isStrict));
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onAdPresentByToken(JNIEnv *env, jclass cls, jstring adMode, jint result,
        jboolean isFull, jstring resultInfo) {
    say(env, "libfungame: DiguoSta.onAdPresentByToken(%S, %d, %s, %S)", adMode, (int) result, b(isFull), resultInfo);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onAdPresent(JNIEnv *env, jclass cls, jint adMode, jint result,
        jboolean isFull, jstring resultInfo) {
    say(env, "libfungame: DiguoSta.onAdPresent(%d, %d, %s, %S)", (int) adMode, (int) result, b(isFull), resultInfo);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onAdClick(JNIEnv *env, jclass cls, jstring userId, jstring adMode) {
    say(env, "libfungame: DiguoSta.onAdClick(%S, %S)", userId, adMode);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onAdShow(JNIEnv *env, jclass cls, jstring userId, jstring adMode) {
    say(env, "libfungame: DiguoSta.onAdShow(%S, %S)", userId, adMode);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onAdCompleted(JNIEnv *env, jclass cls, jstring userId, jstring adMode) {
    say(env, "libfungame: DiguoSta.onAdCompleted(%S, %S)", userId, adMode);
}
