/* Stand-in for libfungame: the natives of the cross-promotion classes in com.lanvavo.diguogameshow. */
#include "fungame.h"

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_FGBannerShower_onClick(JNIEnv *env, jclass cls, jstring appPackage,
        jstring imageURL, jstring storeURL, jint tag, jstring name, jstring button) {
    say(env, "libfungame: FGBannerShower.onClick(%S, %S, %S, %d, %S, %S)", appPackage, imageURL, storeURL, (int) tag, name, button);
}
