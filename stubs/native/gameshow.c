/*
 * Stand-in for libfungame: the natives of the cross-promotion classes in com.lanvavo.diguogameshow,
 * and the engine's part. The promo items come from a local text file, the stand-in for the
 * cross-promotion server's feed, named by the Java system property fungame.feed: one promoted app
 * a line, tab-separated: tag, app package, store URL, name, button text, local image path (a
 * relative path is taken from the feed's folder). No property or an empty file: no items. The feed
 * is read at start, which hands its first item to the promo banner; a promo interstitial, once
 * cached, is shown by telling DiguoGameShow's delegate; the promo native ad asks for the current item.
 */
#include <stdlib.h>
#include <string.h>
#include "fungame.h"

#define MAX_ITEMS 64

struct item {
    char *line;         /* the feed's line, cut into the fields below */
    int tag;
    char *appPackage;
    char *storeURL;
    char *name;
    char *button;
    char *image;        /* the image file's path, taken from the feed's folder when relative */
};

static struct item sItems[MAX_ITEMS];
static int sCount;
static int sNext;       /* the current item: the one the promo interstitial and the native ad show next */
static int sReady;      /* a promo interstitial is cached */

/* Reads the feed that fungame.feed names, in place of the items read before. */
static void read_feed(JNIEnv *env) {
    for (int i = 0; i < sCount; i++) {
        free(sItems[i].line);
        free(sItems[i].image);
    }
    sCount = 0;
    sNext = 0;

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jstring value = (*env)->CallStaticObjectMethod(env, system,
            (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"),
            (*env)->NewStringUTF(env, "fungame.feed"));
    char path[1024];
    keep(env, value, path, sizeof(path));
    FILE *feed = path[0] ? fopen(path, "r") : NULL;
    if (!feed) return;
    const char *slash = strrchr(path, '/');
    int dir = slash ? (int) (slash - path + 1) : 0;

    char text[4096];
    while (sCount < MAX_ITEMS && fgets(text, sizeof(text), feed)) {
        text[strcspn(text, "\r\n")] = 0;
        struct item *item = &sItems[sCount];
        item->line = strdup(text);
        char *rest = item->line;
        char *field[6];
        int n = 0;
        while (n < 6 && rest) field[n++] = strsep(&rest, "\t");
        if (n < 6) {
            free(item->line);
            continue;
        }
        item->tag = atoi(field[0]);
        item->appPackage = field[1];
        item->storeURL = field[2];
        item->name = field[3];
        item->button = field[4];
        item->image = malloc(dir + strlen(field[5]) + 1);
        sprintf(item->image, "%.*s%s", field[5][0] && field[5][0] != '/' ? dir : 0, path, field[5]);
        sCount++;
    }
    fclose(feed);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_FGBannerShower_onClick(JNIEnv *env, jclass cls, jstring appPackage,
        jstring imageURL, jstring storeURL, jint tag, jstring name, jstring button) {
    say(env, "libfungame: FGBannerShower.onClick(%S, %S, %S, %d, %S, %S)", appPackage, imageURL, storeURL, (int) tag, name, button);
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoGameShow_start(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoGameShow.start()");
    read_feed(env);
    if (sCount == 0) return;

    struct item *item = &sItems[0];
    char url[4096];
    snprintf(url, sizeof(url), "file:%s", item->image);
    jclass shower = (*env)->FindClass(env, "com/lanvavo/diguogameshow/FGBannerShower");
    (*env)->CallStaticVoidMethod(env, shower, (*env)->GetStaticMethodID(env, shower, "setItem",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"),
            (*env)->NewStringUTF(env, item->appPackage), (*env)->NewStringUTF(env, url),
            (*env)->NewStringUTF(env, item->storeURL), (jint) item->tag, (*env)->NewStringUTF(env, item->image),
            (*env)->NewStringUTF(env, item->name), (*env)->NewStringUTF(env, item->button));
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoGameShow_cacheInterstitial(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoGameShow.cacheInterstitial()");
    sReady = sCount > 0;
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
    return sReady && sCount > 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_lanvavo_diguogameshow_DiguoGameShow_showInterstitial(JNIEnv *env, jclass cls) {
    say(env, "libfungame: DiguoGameShow.showInterstitial()");
    jobject delegate = (*env)->GetStaticObjectField(env, cls,
            (*env)->GetStaticFieldID(env, cls, "sDelegate", "Lcom/lanvavo/diguogameshow/DiguoGameShowDelegate;"));
    if (!sReady || sCount == 0 || !delegate) return;
    jclass type = (*env)->GetObjectClass(env, delegate);
    if (!(*env)->CallBooleanMethod(env, delegate, (*env)->GetMethodID(env, type, "shouldDisplayInterstitial", "()Z"))) return;

    /* The info as DiguoGameShow.info formats it; then the next item is the one cached. */
    struct item *item = &sItems[sNext];
    sNext = (sNext + 1) % sCount;
    jstring info = (*env)->CallStaticObjectMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "info",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;"),
            (jint) item->tag, (*env)->NewStringUTF(env, item->appPackage), (*env)->NewStringUTF(env, item->storeURL), NULL);
    if ((*env)->ExceptionCheck(env)) return;
    (*env)->CallVoidMethod(env, delegate, (*env)->GetMethodID(env, type, "didDisplayInterstitial", "(Ljava/lang/String;)V"), info);
    if ((*env)->ExceptionCheck(env)) return;
    (*env)->CallVoidMethod(env, delegate, (*env)->GetMethodID(env, type, "didCloseInterstitial", "()V"));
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

/* The engine's current item, as the native ad shows it; the feed gives no description. */
JNIEXPORT jobject JNICALL Java_com_lanvavo_diguogameshow_FGAppNativeItem_getItem(JNIEnv *env, jclass cls) {
    say(env, "libfungame: FGAppNativeItem.getItem()");
    if (sCount == 0) return NULL;

    struct item *item = &sItems[sNext];
    jobject result = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    const char *fields[][2] = {{"name", item->name}, {"button", item->button}, {"localImagePath", item->image},
            {"appPackage", item->appPackage}, {"storeURL", item->storeURL}};
    for (int i = 0; i < 5; i++) {
        (*env)->SetObjectField(env, result, (*env)->GetFieldID(env, cls, fields[i][0], "Ljava/lang/String;"),
                (*env)->NewStringUTF(env, fields[i][1]));
    }
    (*env)->SetIntField(env, result, (*env)->GetFieldID(env, cls, "tag", "I"), (jint) item->tag);
    return result;
}
