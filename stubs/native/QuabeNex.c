/* Stand-in for QuabeNex's native (C++) library, which the Nitro runtime builds and links on Android.
 * It only answers the JVM's load with the JNI version, so that QuabeNexOnLoad can load it. */
#include <jni.h>

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
  return JNI_VERSION_1_6;
}
