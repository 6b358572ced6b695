/*
 * Stand-in for the native library "monitor" (library.jni.Monitor.watch). The real one forks a
 * watcher process that restarts the named service ("package/class") after the app is killed;
 * there is no process to keep alive here, so watch only checks its arguments and reports that
 * the watch was taken on.
 */
#include <jni.h>
#include <string.h>

JNIEXPORT jboolean JNICALL Java_library_jni_Monitor_watch(JNIEnv *env, jclass cls,
        jstring data_dir, jstring service_name)
{
    if (!data_dir || !service_name) return JNI_FALSE;
    const char *name = (*env)->GetStringUTFChars(env, service_name, NULL);
    jboolean ok = strchr(name, '/') != NULL ? JNI_TRUE : JNI_FALSE;
    (*env)->ReleaseStringUTFChars(env, service_name, name);
    return ok;
}
