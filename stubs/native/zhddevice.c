/* Stand-in for the device check library libzhddevice.so (com.meldara.code.dev.HdDevice).
 * There is no device here: checkZhdDevice reports none. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_meldara_code_dev_HdDevice_checkZhdDevice(JNIEnv *env, jclass cls)
{
    return 0;
}
