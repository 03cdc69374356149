/*
 * Stand-in for the channel SDK's native loader, libqdsdk_loader, which stub.cn.qdazzle.sdk.Core
 * loads. The real loader prepares the SDK's classes inside the app's class loader; the channel SDK
 * stand-in in stubs/java needs no such step, so main does nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_stub_cn_qdazzle_sdk_Core_main(JNIEnv *env, jclass clazz, jobject context)
{
    (void) env;
    (void) clazz;
    (void) context;
}
