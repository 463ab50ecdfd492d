/* Shared by the native stand-ins: prints one line on Java's System.err, so a test runner keeps it. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...) {
    char line[2048];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject err = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

/* A Java string as UTF-8, released by the caller with DONE(). */
#define STR(s) ((s) ? (*env)->GetStringUTFChars(env, (s), 0) : "null")
#define DONE(s, c) do { if (s) (*env)->ReleaseStringUTFChars(env, (s), (c)); } while (0)
