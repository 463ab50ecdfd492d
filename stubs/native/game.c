/*
 * Stand-in for a C++ game (libgame) that implements CallBackOnNative: it prints each callback that
 * it gets from the SDK.
 */
#include "say.h"

#define NATIVE(name) JNICALL Java_com_lorletec_tv_sdk_callback_CallBackOnNative_##name

JNIEXPORT void NATIVE(OnKeyCode)(JNIEnv *env, jclass cls, jint code, jint action) {
    say(env, "game OnKeyCode %d %d", code, action);
}

JNIEXPORT void NATIVE(OnInputRequest)(JNIEnv *env, jclass cls, jstring msg, jstring data) {
    const char *m = STR(msg), *d = STR(data);
    say(env, "game OnInputRequest %s %s", m, d);
    DONE(msg, m);
    DONE(data, d);
}

JNIEXPORT void NATIVE(OnLogin)(JNIEnv *env, jclass cls, jstring token, jstring uuid) {
    const char *t = STR(token), *u = STR(uuid);
    say(env, "game OnLogin %s %s", t, u);
    DONE(token, t);
    DONE(uuid, u);
}

JNIEXPORT void NATIVE(OnLogout)(JNIEnv *env, jclass cls, jstring token) {
    const char *t = STR(token);
    say(env, "game OnLogout %s", t);
    DONE(token, t);
}

JNIEXPORT void NATIVE(OnPayResult)(JNIEnv *env, jclass cls, jstring user_id, jstring product_name, jint money,
        jint product_count, jint unit_price, jstring order_id, jstring callback, jstring custom, jint return_code,
        jstring msg) {
    jstring all[] = {user_id, product_name, order_id, callback, custom, msg};
    const char *c[6];
    for (int i = 0; i < 6; i++) c[i] = STR(all[i]);
    say(env, "game OnPayResult user=%s product=%s money=%d count=%d price=%d order=%s callback=%s custom=%s code=%d msg=%s",
        c[0], c[1], money, product_count, unit_price, c[2], c[3], c[4], return_code, c[5]);
    for (int i = 0; i < 6; i++) DONE(all[i], c[i]);
}

JNIEXPORT void NATIVE(OnConnect)(JNIEnv *env, jclass cls, jboolean connected) {
    say(env, "game OnConnect %s", connected ? "true" : "false");
}

JNIEXPORT void NATIVE(OnError)(JNIEnv *env, jclass cls, jstring error) {
    const char *e = STR(error);
    say(env, "game OnError %s", e);
    DONE(error, e);
}

JNIEXPORT void NATIVE(OnPostData)(JNIEnv *env, jclass cls, jstring info) {
    const char *i = STR(info);
    say(env, "game OnPostData %s", i);
    DONE(info, i);
}
