/* Stand-in for libfungame: the natives of com.lanvavo.diguogameshow.DiguoUserTrack that the Java code calls. */
#include "fungame.h"

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoUserTrack_traceAdEcpm(JNIEnv *env, jclass cls, jstring action, jstring placementType, jstring placementTag, jstring platformName, jstring platformId, jint count) {
    say(env, "libfungame: DiguoUserTrack.traceAdEcpm(%S, %S, %S, %S, %S, %d)", action, placementType, placementTag, platformName, platformId, (int)count);
}
