/*
 * Stand-in for the native H5 engine, libh5accelerator (outside this project; it is not rebuilt).
 * It holds every native method that the Java code calls. Each logs its name and arguments
 * through android.util.Log.i under the tag "h5accelerator", so a run or a test reads what reached
 * the engine; nativeInitCurrentRequestUrl answers with its url.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define PKG(cls, name) Java_com_ucweb_h5runtime_##cls##_##name

static void logLine(JNIEnv *env, const char *line) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "h5accelerator"),
                                (*env)->NewStringUTF(env, line));
}

/* Appends " text" to the line, with "null" for a null string. */
static void addString(JNIEnv *env, char *line, size_t size, jstring s) {
    const char *text = s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
    size_t used = strlen(line);
    snprintf(line + used, size - used, " %s", text);
    if (s) (*env)->ReleaseStringUTFChars(env, s, text);
}

/* Appends " [a,b,...]" for a pointer array, given as ints or floats. */
static void addInts(JNIEnv *env, char *line, size_t size, jintArray a) {
    jsize n = (*env)->GetArrayLength(env, a);
    jint *v = (*env)->GetIntArrayElements(env, a, NULL);
    for (jsize i = 0; i < n; i++) {
        size_t used = strlen(line);
        snprintf(line + used, size - used, "%s%d%s", i ? "," : " [", v[i], i == n - 1 ? "]" : "");
    }
    (*env)->ReleaseIntArrayElements(env, a, v, JNI_ABORT);
}

static void addFloats(JNIEnv *env, char *line, size_t size, jfloatArray a) {
    jsize n = (*env)->GetArrayLength(env, a);
    jfloat *v = (*env)->GetFloatArrayElements(env, a, NULL);
    for (jsize i = 0; i < n; i++) {
        size_t used = strlen(line);
        snprintf(line + used, size - used, "%s%.1f%s", i ? "," : " [", v[i], i == n - 1 ? "]" : "");
    }
    (*env)->ReleaseFloatArrayElements(env, a, v, JNI_ABORT);
}

static void logStrings(JNIEnv *env, const char *name, jstring a, jstring b) {
    char line[4096];
    snprintf(line, sizeof line, "%s", name);
    addString(env, line, sizeof line, a);
    if (b) addString(env, line, sizeof line, b);
    logLine(env, line);
}

static void logTouch(JNIEnv *env, const char *name, jint id, jfloat x, jfloat y) {
    char line[256];
    snprintf(line, sizeof line, "%s %d %.1f %.1f", name, id, x, y);
    logLine(env, line);
}

static void logTouches(JNIEnv *env, const char *name, jintArray ids, jfloatArray xs, jfloatArray ys) {
    char line[4096];
    snprintf(line, sizeof line, "%s", name);
    addInts(env, line, sizeof line, ids);
    addFloats(env, line, sizeof line, xs);
    addFloats(env, line, sizeof line, ys);
    logLine(env, line);
}

/* H5Renderer */
JNIEXPORT void JNICALL PKG(H5Renderer, nativeInit)(JNIEnv *env, jclass c, jint w, jint h, jstring url) {
    char line[4096];
    snprintf(line, sizeof line, "nativeInit %d %d", w, h);
    addString(env, line, sizeof line, url);
    logLine(env, line);
}
JNIEXPORT void JNICALL PKG(H5Renderer, nativeRender)(JNIEnv *env, jclass c) { logLine(env, "nativeRender"); }
JNIEXPORT void JNICALL PKG(H5Renderer, nativeOnMusicCompelete)(JNIEnv *env, jclass c, jstring path) {
    logStrings(env, "nativeOnMusicCompelete", path, NULL);
}
JNIEXPORT void JNICALL PKG(H5Renderer, nativeTouchesBegin)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) {
    logTouch(env, "nativeTouchesBegin", id, x, y);
}
JNIEXPORT void JNICALL PKG(H5Renderer, nativeTouchesEnd)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) {
    logTouch(env, "nativeTouchesEnd", id, x, y);
}
JNIEXPORT void JNICALL PKG(H5Renderer, nativeTouchesMove)(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) {
    logTouches(env, "nativeTouchesMove", ids, xs, ys);
}
JNIEXPORT void JNICALL PKG(H5Renderer, nativeTouchesCancel)(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) {
    logTouches(env, "nativeTouchesCancel", ids, xs, ys);
}
JNIEXPORT void JNICALL PKG(H5Renderer, nativeOnPause)(JNIEnv *env, jclass c) { logLine(env, "nativeOnPause"); }
JNIEXPORT void JNICALL PKG(H5Renderer, nativeOnResume)(JNIEnv *env, jclass c) { logLine(env, "nativeOnResume"); }
JNIEXPORT void JNICALL PKG(H5Renderer, nativeOnBackPressed)(JNIEnv *env, jclass c) { logLine(env, "nativeOnBackPressed"); }
JNIEXPORT void JNICALL PKG(H5Renderer, nativeOnEditTextFinished)(JNIEnv *env, jclass c, jstring text) {
    logStrings(env, "nativeOnEditTextFinished", text, NULL);
}
JNIEXPORT void JNICALL PKG(H5Renderer, nativeSelectListFinished)(JNIEnv *env, jclass c, jstring value) {
    logStrings(env, "nativeSelectListFinished", value, NULL);
}
JNIEXPORT void JNICALL PKG(H5Renderer, nativeOnCallJavaCallback)(JNIEnv *env, jclass c, jstring text, jint id) {
    char line[4096];
    snprintf(line, sizeof line, "nativeOnCallJavaCallback %d", id);
    addString(env, line, sizeof line, text);
    logLine(env, line);
}

/* jni.H5NativeApi */
JNIEXPORT void JNICALL PKG(jni_H5NativeApi, nativeSetPaths)(JNIEnv *env, jclass c, jstring paths) {
    logStrings(env, "nativeSetPaths", paths, NULL);
}
JNIEXPORT jstring JNICALL PKG(jni_H5NativeApi, nativeInitCurrentRequestUrl)(JNIEnv *env, jclass c, jstring url) {
    logStrings(env, "nativeInitCurrentRequestUrl", url, NULL);
    return url;
}
JNIEXPORT void JNICALL PKG(jni_H5NativeApi, nativeSetGlobalPath)(JNIEnv *env, jclass c, jstring online, jstring local) {
    logStrings(env, "nativeSetGlobalPath", online, local);
}
JNIEXPORT void JNICALL PKG(jni_H5NativeApi, nativeSetGameResPaths)(JNIEnv *env, jclass c, jstring local, jstring online) {
    logStrings(env, "nativeSetGameResPaths", local, online);
}

/* jni.H5RuntimeNativeApi */
JNIEXPORT void JNICALL PKG(jni_H5RuntimeNativeApi, nativeOnOpenBrowserCallback)(JNIEnv *env, jclass c) {
    logLine(env, "nativeOnOpenBrowserCallback");
}
JNIEXPORT void JNICALL PKG(jni_H5RuntimeNativeApi, nativeOnStartActivityCallback)(JNIEnv *env, jclass c, jstring url) {
    logStrings(env, "nativeOnStartActivityCallback", url, NULL);
}
JNIEXPORT void JNICALL PKG(jni_H5RuntimeNativeApi, nativeExit)(JNIEnv *env, jclass c) { logLine(env, "nativeExit"); }

/* jni.NetNativeApi */
JNIEXPORT void JNICALL PKG(jni_NetNativeApi, NetInit)(JNIEnv *env, jobject self, jstring osVer, jstring model, jstring version) {
    char line[4096];
    snprintf(line, sizeof line, "NetInit");
    addString(env, line, sizeof line, osVer);
    addString(env, line, sizeof line, model);
    addString(env, line, sizeof line, version);
    logLine(env, line);
}

/* font.H5Bitmap */
JNIEXPORT void JNICALL PKG(font_H5Bitmap, nativeInitBitmapDC)(JNIEnv *env, jclass c, jint w, jint h, jbyteArray pixels) {
    char line[256];
    snprintf(line, sizeof line, "nativeInitBitmapDC %d %d %d", w, h, (int) (*env)->GetArrayLength(env, pixels));
    logLine(env, line);
}

/* accelerometer.H5Accelerometer */
JNIEXPORT void JNICALL PKG(accelerometer_H5Accelerometer, onSensorChanged)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z, jlong t) {
    char line[256];
    snprintf(line, sizeof line, "onSensorChanged %.1f %.1f %.1f %lld", x, y, z, (long long) t);
    logLine(env, line);
}
