/* Stand-in for the 21-digit registration code decoder libzhdregen7.so
 * (com.meldara.code.dev.ZHDEncrypt7.decrypt21Code). It always refuses: the decoded text is empty. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_meldara_code_dev_ZHDEncrypt7_decrypt21Code(JNIEnv *env, jclass cls,
        jstring code, jstring serial)
{
    return (*env)->NewStringUTF(env, "");
}
