/* Stand-in for the 24-digit registration code decoder libzhdregen.so
 * (com.meldara.code.dev.ZHDEncrypt.compute). It always refuses: the decoded text is empty. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_meldara_code_dev_ZHDEncrypt_compute(JNIEnv *env, jclass cls, jstring code)
{
    return (*env)->NewStringUTF(env, "");
}
