/*
 * Stand-in for the app's native library iocrash-lib (loaded by com.cc.vpn.jni.JniLibUtils). The
 * value the real library returns is unknown, so JniLibUtils.a(context) gets an empty string.
 * Built by the pom with the machine's gcc into target/native/libiocrash-lib.so.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_cc_vpn_jni_JniLibUtils_a(JNIEnv *env, jclass clazz, jobject context) {
    return (*env)->NewStringUTF(env, "");
}
