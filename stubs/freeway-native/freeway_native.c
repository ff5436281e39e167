/*
 * Stand-in for the device's data-sponsorship layer of the Freeway SDK (the native library that
 * Session loads with System.loadLibrary("")). It implements every native method of Session,
 * EligibilityManager, StatsManager and DomainCacheManager: it keeps what the SDK hands it (log
 * level, sponsored IPs, verifier, mode, session, network state, proxy endpoints), prints it at the
 * DEBUG log level, and reports no traffic, since it sponsors and counts nothing.
 * Built by the pom with gcc as lib.so, in a folder on java.library.path.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define LOG_DEBUG 2 /* LogLevel.DEBUG.ordinal() */

static int log_level = 1;
static int sponsored_ip_count = 0;
static int sandbox_mode = 1;
static int session_active = 0;
static int service_running = 0;
static int network_type = -1;
static int network_roaming = 0;
static char api_ip[64];
static char csp_ip[64];
static char att_ip[64];

static void trace(const char *what, const char *detail) {
    if (log_level >= LOG_DEBUG) {
        fprintf(stderr, "freeway-native: %s %s\n", what, detail ? detail : "");
    }
}

static void copy_string(JNIEnv *env, jstring value, char *target, size_t size) {
    target[0] = '\0';
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        if (chars != NULL) {
            strncpy(target, chars, size - 1);
            target[size - 1] = '\0';
            (*env)->ReleaseStringUTFChars(env, value, chars);
        }
    }
}

static int enum_ordinal(JNIEnv *env, jobject value) {
    if (value == NULL) {
        return -1;
    }
    jclass cls = (*env)->GetObjectClass(env, value);
    jmethodID ordinal = (*env)->GetMethodID(env, cls, "ordinal", "()I");
    return ordinal == NULL ? -1 : (*env)->CallIntMethod(env, value, ordinal);
}

/* Session */

JNIEXPORT void JNICALL Java_com_meltario_freewaysdk_android_Session_nativeSetLogLevel(
        JNIEnv *env, jclass cls, jint level) {
    log_level = level;
    trace("log level set", NULL);
}

JNIEXPORT void JNICALL Java_com_meltario_freewaysdk_android_Session_nativeSetIps(
        JNIEnv *env, jclass cls, jobjectArray ips) {
    sponsored_ip_count = ips == NULL ? 0 : (*env)->GetArrayLength(env, ips);
    for (int i = 0; i < sponsored_ip_count; i++) {
        char ip[64];
        copy_string(env, (jstring) (*env)->GetObjectArrayElement(env, ips, i), ip, sizeof(ip));
        trace("sponsored ip", ip);
    }
}

/* EligibilityManager */

JNIEXPORT void JNICALL Java_com_meltario_freewaysdk_android_EligibilityManager_setCurrentVerifierNative(
        JNIEnv *env, jobject self, jobject operator) {
    char ordinal[16];
    snprintf(ordinal, sizeof(ordinal), "%d", enum_ordinal(env, operator));
    trace("verifier", ordinal);
}

JNIEXPORT void JNICALL Java_com_meltario_freewaysdk_android_EligibilityManager_setModeNative(
        JNIEnv *env, jobject self, jboolean sandbox) {
    sandbox_mode = sandbox;
    trace("mode", sandbox ? "sandbox" : "live");
}

JNIEXPORT void JNICALL Java_com_meltario_freewaysdk_android_EligibilityManager_nativeStartSponsoredSession(
        JNIEnv *env, jclass cls) {
    session_active = 1;
    trace("sponsored session started", NULL);
}

JNIEXPORT void JNICALL Java_com_meltario_freewaysdk_android_EligibilityManager_nativeStopSponsoredSession(
        JNIEnv *env, jclass cls, jboolean stopApps) {
    session_active = 0;
    trace("sponsored session stopped", stopApps ? "(apps stopped)" : NULL);
}

/* StatsManager */

JNIEXPORT void JNICALL Java_com_meltario_freewaysdk_android_StatsManager_collectNativeFeeds(
        JNIEnv *env, jobject self) {
    /* No traffic is counted here, so no feed is reported back through addFeed. */
    trace("stats collected", session_active ? "(session active, no traffic)" : "(no traffic)");
}

JNIEXPORT void JNICALL Java_com_meltario_freewaysdk_android_StatsManager_setNetworkStateNative(
        JNIEnv *env, jobject self, jobject type, jboolean roaming, jint operatorMcc, jint operatorMnc,
        jint roamingMcc, jint roamingMnc) {
    char detail[96];
    network_type = enum_ordinal(env, type);
    network_roaming = roaming;
    snprintf(detail, sizeof(detail), "type %d roaming %d operator %d/%d sim %d/%d", network_type,
             network_roaming, operatorMcc, operatorMnc, roamingMcc, roamingMnc);
    trace("network state", detail);
}

JNIEXPORT void JNICALL Java_com_meltario_freewaysdk_android_StatsManager_startServiceNative(
        JNIEnv *env, jobject self, jboolean subscribe) {
    service_running = 1;
    trace("stats service started", NULL);
}

JNIEXPORT void JNICALL Java_com_meltario_freewaysdk_android_StatsManager_stopServiceNative(
        JNIEnv *env, jobject self) {
    service_running = 0;
    trace("stats service stopped", NULL);
}

/* DomainCacheManager */

JNIEXPORT void JNICALL Java_com_meltario_freewaysdk_android_base_DomainCacheManager_nativeSetProxyEndPoint(
        JNIEnv *env, jobject self, jstring apiDomain, jstring apiIp, jstring cspDomain, jstring cspIp,
        jint cspPort, jstring attDomain, jstring attIp, jint attPort) {
    copy_string(env, apiIp, api_ip, sizeof(api_ip));
    copy_string(env, cspIp, csp_ip, sizeof(csp_ip));
    copy_string(env, attIp, att_ip, sizeof(att_ip));
    trace("api endpoint", api_ip);
}

JNIEXPORT void JNICALL Java_com_meltario_freewaysdk_android_base_DomainCacheManager_updateIP(
        JNIEnv *env, jobject self, jobject type, jstring ip) {
    switch (enum_ordinal(env, type)) {
        case 1: copy_string(env, ip, csp_ip, sizeof(csp_ip)); break; /* CSP */
        case 2: copy_string(env, ip, att_ip, sizeof(att_ip)); break; /* ATT */
        case 3: copy_string(env, ip, api_ip, sizeof(api_ip)); break; /* API */
        default: break;
    }
    trace("ip updated", NULL);
}
