/* Stand-in for the game's native library cocos2dcpp (the engine and C++ game are not here):
 * SdkJni's four natives, each logging what it received through android.util.Log, tag "cocos2dcpp". */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *msg)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, msg));
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_SdkJni_didInit(JNIEnv *env, jclass cls)
{
    report(env, "didInit");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_SdkJni_didLogin(JNIEnv *env, jclass cls, jstring userID, jstring token)
{
    const char *u = (*env)->GetStringUTFChars(env, userID, NULL);
    const char *t = (*env)->GetStringUTFChars(env, token, NULL);
    char msg[512];
    snprintf(msg, sizeof msg, "didLogin %s %s", u, t);
    (*env)->ReleaseStringUTFChars(env, userID, u);
    (*env)->ReleaseStringUTFChars(env, token, t);
    report(env, msg);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_SdkJni_didPay(JNIEnv *env, jclass cls, jint type)
{
    char msg[32];
    snprintf(msg, sizeof msg, "didPay %d", (int) type);
    report(env, msg);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_SdkJni_didLogout(JNIEnv *env, jclass cls)
{
    report(env, "didLogout");
}
