/* Stand-in for libfungame: the natives of the cross-promotion classes in com.lanvavo.diguogameshow. */
#include "fungame.h"

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_FGBannerShower_onClick(JNIEnv *env, jclass cls, jstring appPackage,
        jstring imageURL, jstring storeURL, jint tag, jstring name, jstring button) {
    say(env, "libfungame: FGBannerShower.onClick(%S, %S, %S, %d, %S, %S)", appPackage, imageURL, storeURL, (int) tag, name, button);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoGameShow_start(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoGameShow.start()");
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoGameShow_cacheInterstitial(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoGameShow.cacheInterstitial()");
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoGameShow_cacheAppConfig(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoGameShow.cacheAppConfig()");
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoGameShow_onPause(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoGameShow.onPause()");
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoGameShow_onResume(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoGameShow.onResume()");
}

JNIEXPORT jboolean JNICALL Java_com_lanvavo_diguogameshow_DiguoGameShow_hasInterstitial(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoGameShow.hasInterstitial()");
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoGameShow_showInterstitial(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoGameShow.showInterstitial()");
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoGameShow_onNativePresented(JNIEnv *env, jclass cls, jint tag,
        jstring appPackage, jstring storeURL, jstring token) {
    say(env, "libfungame: DiguoGameShow.onNativePresented(%d, %S, %S, %S)", (int) tag, appPackage, storeURL, token);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoGameShow_onNativeClicked(JNIEnv *env, jclass cls, jint tag,
        jstring appPackage, jstring storeURL, jstring token) {
    say(env, "libfungame: DiguoGameShow.onNativeClicked(%d, %S, %S, %S)", (int) tag, appPackage, storeURL, token);
}

JNIEXPORT jfloat JNICALL Java_com_lanvavo_diguogameshow_AppConfig_getHBannerShowTime(JNIEnv *env, jclass cls) {
    say(env, "libfungame: AppConfig.getHBannerShowTime()");
    return 0;
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_FGHelper_setDeviceIdEx(JNIEnv *env, jclass cls, jstring deviceId) {
    say(env, "libfungame: FGHelper.setDeviceIdEx(%S)", deviceId);
}

JNIEXPORT jobject JNICALL Java_com_lanvavo_diguogameshow_FGAppNativeItem_getItem(JNIEnv *env, jclass cls) {
    say(env, "libfungame: FGAppNativeItem.getItem()");
    return NULL;
}
