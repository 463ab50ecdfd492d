/*
 * Stand-in for the SDK's native control server (libdwbserver, behind NativeHelper). startServer
 * binds a real listening TCP socket on the given IP and returns its port; every other call prints
 * what it gets. Phones' messages are not parsed here: in runs and tests, the methods of the object
 * that registCallBack keeps are called from Java, as this server would call them.
 */
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include <unistd.h>
#include "say.h"

#define NATIVE(name) JNICALL Java_com_lorletec_tv_sdk_core_NativeHelper_##name

static int server_fd = -1;
static jobject callback;

JNIEXPORT void NATIVE(setServerInfo)(JNIEnv *env, jclass cls, jstring imei, jstring app_key, jstring brand,
        jstring model, jstring version, jstring app_secret, jstring mch_id, jstring mch_form_id, jstring app_name) {
    jstring all[] = {imei, app_key, brand, model, version, app_secret, mch_id, mch_form_id, app_name};
    const char *c[9];
    for (int i = 0; i < 9; i++) c[i] = STR(all[i]);
    say(env, "native setServerInfo imei=%s appKey=%s brand=%s model=%s version=%s mchId=%s mchFormId=%s appName=%s",
        c[0], c[1], c[2], c[3], c[4], c[6], c[7], c[8]);
    for (int i = 0; i < 9; i++) DONE(all[i], c[i]);
}

JNIEXPORT jint NATIVE(startServer)(JNIEnv *env, jclass cls, jstring ip) {
    const char *addr = STR(ip);
    struct sockaddr_in sa = {0};
    socklen_t len = sizeof sa;
    int port = -1;
    sa.sin_family = AF_INET;
    if (server_fd >= 0) close(server_fd);
    server_fd = socket(AF_INET, SOCK_STREAM, 0);
    if (inet_pton(AF_INET, addr, &sa.sin_addr) == 1 && bind(server_fd, (struct sockaddr *) &sa, sizeof sa) == 0
            && listen(server_fd, 8) == 0 && getsockname(server_fd, (struct sockaddr *) &sa, &len) == 0) {
        port = ntohs(sa.sin_port);
        say(env, "native control server listening on %s:%d", addr, port);
    } else {
        say(env, "native control server cannot listen on %s", addr);
    }
    DONE(ip, addr);
    return port;
}

JNIEXPORT void NATIVE(sendHostInfo)(JNIEnv *env, jclass cls, jlong total, jlong available, jstring resolution) {
    const char *res = STR(resolution);
    say(env, "native sendHostInfo total=%lld available=%lld screen=%s", (long long) total, (long long) available, res);
    DONE(resolution, res);
}

JNIEXPORT void NATIVE(paySuccessNotify)(JNIEnv *env, jclass cls, jstring order_id) {
    const char *id = STR(order_id);
    say(env, "native paySuccessNotify %s", id);
    DONE(order_id, id);
}

JNIEXPORT void NATIVE(operateType)(JNIEnv *env, jclass cls, jint type) {
    say(env, "native operateType %d", type);
}

JNIEXPORT void NATIVE(registCallBack)(JNIEnv *env, jobject self) {
    if (callback) (*env)->DeleteGlobalRef(env, callback);
    callback = (*env)->NewGlobalRef(env, self);
    say(env, "native registCallBack");
}
