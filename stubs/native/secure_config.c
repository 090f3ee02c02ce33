/* Stand-in for libsecure_config, which reads the app's secret configuration values
 * (com.example.app.security.SecureConfig; not served). The secrets are the app's own: this
 * stand-in has no decoder and no key and gives no value (an empty string) for any key.
 * native-libs: secure_config
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_example_app_security_SecureConfig_nativeGetValue(JNIEnv *env, jclass cls, jbyteArray fileData, jstring key) {
    return (*env)->NewStringUTF(env, "");
}
