/* Stand-in for libfungame: the printing helper shared by the natives (see fungame.h). */
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include "fungame.h"

void say(JNIEnv *env, const char *fmt, ...) {
    char line[4096];
    size_t n = 0;
    va_list args;
    va_start(args, fmt);
    for (const char *p = fmt; *p && n < sizeof(line) - 1; p++) {
        if (p[0] == '%' && p[1] == 'S') {
            jstring s = va_arg(args, jstring);
            const char *text = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
            n += snprintf(line + n, sizeof(line) - n, "%s", text ? text : "null");
            if (text) (*env)->ReleaseStringUTFChars(env, s, text);
            p++;
        } else if (p[0] == '%' && p[1] == 's') {
            n += snprintf(line + n, sizeof(line) - n, "%s", va_arg(args, const char *));
            p++;
        } else if (p[0] == '%' && p[1] == 'd') {
            n += snprintf(line + n, sizeof(line) - n, "%d", va_arg(args, int));
            p++;
        } else if (p[0] == '%' && p[1] == 'f') {
            n += snprintf(line + n, sizeof(line) - n, "%g", va_arg(args, double));
            p++;
        } else {
            line[n++] = *p;
        }
        if (n > sizeof(line) - 1) n = sizeof(line) - 1;
    }
    line[n] = 0;
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jclass stream = (*env)->GetObjectClass(env, out);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V"),
            (*env)->NewStringUTF(env, line));
}

void keep(JNIEnv *env, jstring s, char *buf, size_t size) {
    const char *text = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    snprintf(buf, size, "%s", text ? text : "");
    if (text) (*env)->ReleaseStringUTFChars(env, s, text);
}
