/* Stand-in for the device's GPS board library libzhdgpsdevice.so, which NativeLoader
 * (com.meldara.code.dev) loads first. No Java method binds to it; there is no board here. */
#include <jni.h>
