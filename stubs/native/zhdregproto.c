/* Stand-in for the registration record library libzhdregproto.so (com.meldara.code.dev.ZHDRegister
 * read/write of the chip record). There is no chip here: read() returns no record, write() fails. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_meldara_code_dev_ZHDRegister_read(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jboolean JNICALL Java_com_meldara_code_dev_ZHDRegister_write(JNIEnv *env, jclass cls, jstring record)
{
    return JNI_FALSE;
}
