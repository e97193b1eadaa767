/*
 * Stand-in for the game's native library (libstoneage): the game core itself is not part of this
 * project. Every native method of GameRender, Http and MyService is here and does one thing:
 * it appends a line with the method's name and arguments to the file named by the environment
 * variable NATIVE_CALLS_LOG (default "native-calls.log"), where tests and runs can read it.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void record(const char *fmt, ...) {
    const char *path = getenv("NATIVE_CALLS_LOG");
    FILE *f = fopen(path ? path : "native-calls.log", "a");
    if (!f) return;
    va_list ap;
    va_start(ap, fmt);
    vfprintf(f, fmt, ap);
    va_end(ap);
    fputc('\n', f);
    fclose(f);
}

/* The string's UTF-8 text, or "null"; release with text_done. */
static const char *text(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void text_done(JNIEnv *env, jstring s, const char *c) {
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

static void record_string(JNIEnv *env, const char *name, jstring s) {
    const char *c = text(env, s);
    record("%s %s", name, c);
    text_done(env, s, c);
}

#define GAME(name) JNIEXPORT void JNICALL Java_com_quavarel_GameRender_##name

GAME(SetPath)(JNIEnv *env, jclass cls, jstring writePath, jstring publicPath, jstring apkPath,
              jstring callCode, jstring market) {
    jstring s[5] = {writePath, publicPath, apkPath, callCode, market};
    const char *c[5];
    for (int i = 0; i < 5; i++) c[i] = text(env, s[i]);
    record("SetPath %s %s %s %s %s", c[0], c[1], c[2], c[3], c[4]);
    for (int i = 0; i < 5; i++) text_done(env, s[i], c[i]);
}

GAME(nativeInit)(JNIEnv *env, jclass cls, jint w, jint h) { record("nativeInit %d %d", w, h); }
GAME(nativeResize)(JNIEnv *env, jclass cls, jint w, jint h) { record("nativeResize %d %d", w, h); }
GAME(nativeRender)(JNIEnv *env, jclass cls) { record("nativeRender"); }
GAME(nativeDone)(JNIEnv *env, jclass cls) { record("nativeDone"); }
GAME(nativeOnTouch)(JNIEnv *env, jclass cls, jint action, jint x, jint y) {
    record("nativeOnTouch %d %d %d", action, x, y);
}
GAME(nativeExit)(JNIEnv *env, jclass cls) { record("nativeExit"); }
GAME(nativeOnPause)(JNIEnv *env, jclass cls) { record("nativeOnPause"); }
GAME(nativeOnResume)(JNIEnv *env, jclass cls) { record("nativeOnResume"); }
GAME(nativeInputChanaged)(JNIEnv *env, jclass cls, jstring s) {
    record_string(env, "nativeInputChanaged", s);
}
GAME(OnAccelerometer)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z) {
    record("OnAccelerometer %g %g %g", x, y, z);
}
GAME(nativeOnGesture)(JNIEnv *env, jclass cls, jint t, jint size, jint start, jfloat cx) {
    record("nativeOnGesture %d %d %d %g", t, size, start, cx);
}

/* The body is written as text; no body is written as "null". */
JNIEXPORT void JNICALL Java_com_quavarel_Http_HttpEvent(JNIEnv *env, jclass cls, jint httpID,
                                                        jint eventID, jbyteArray data) {
    if (!data) {
        record("HttpEvent %d %d null", httpID, eventID);
        return;
    }
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    record("HttpEvent %d %d %.*s", httpID, eventID, (int) n, (const char *) b);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_service_MyService_readPropelling(JNIEnv *env, jclass cls, jstring s) {
    record_string(env, "readPropelling", s);
}

JNIEXPORT void JNICALL Java_service_MyService_setPushId(JNIEnv *env, jclass cls, jstring s) {
    record_string(env, "setPushId", s);
}
