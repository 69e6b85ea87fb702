/*
 * Stand-in for libfungame, the game's native library (it talks to the maker's statistics and
 * cross-promotion servers, which can't be had here). Each native prints its call with its
 * arguments through System.out and answers a plain default (false, 0, "").
 */
#ifndef FUNGAME_H
#define FUNGAME_H

#include <jni.h>

/* Prints one line through the JVM's System.out: %S formats a jstring, %s a C string, %d an int, %f a double. */
void say(JNIEnv *env, const char *fmt, ...);

#endif
