/* Stand-in for libfungame: the natives of com.lanvavo.diguogameshow.DiguoSta that the Java code calls. */
#include "fungame.h"

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_uploadRemotePushToken(JNIEnv *env, jclass cls, jstring pushToken) {
    say(env, "libfungame: DiguoSta.uploadRemotePushToken(%S)", pushToken);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onAdShow(JNIEnv *env, jclass cls, jstring userId, jstring adMode) {
    say(env, "libfungame: DiguoSta.onAdShow(%S, %S)", userId, adMode);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onAdClick(JNIEnv *env, jclass cls, jstring userId, jstring adMode) {
    say(env, "libfungame: DiguoSta.onAdClick(%S, %S)", userId, adMode);
}

JNIEXPORT jboolean JNICALL Java_com_lanvavo_diguogameshow_DiguoSta_onBannerLoaded(JNIEnv *env, jclass cls, jstring adMode, jboolean isStrict, jstring errorInfo) {
    say(env, "libfungame: DiguoSta.onBannerLoaded(%S, %s, %S)", adMode, isStrict ? "true" : "false", errorInfo);
    return JNI_FALSE;
}
