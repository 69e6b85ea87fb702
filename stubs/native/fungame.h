/*
 * Stand-in for libfungame, the game's native library (it talks to the maker's statistics and
 * cross-promotion servers, which can't be had here). Each native prints its call with its
 * arguments through System.out and answers from what it was given in the run, else a plain
 * default (false, 0, ""). The promo items come from a local feed file named by the Java system
 * property fungame.feed (see gameshow.c).
 */
#ifndef FUNGAME_H
#define FUNGAME_H

#include <jni.h>

/* Prints one line through the JVM's System.out: %S formats a jstring, %s a C string, %d an int, %f a double. */
void say(JNIEnv *env, const char *fmt, ...);

/* Copies a jstring into buf (at most size bytes, always terminated); null gives "". */
void keep(JNIEnv *env, jstring s, char *buf, size_t size);

#endif
