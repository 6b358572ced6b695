#!/bin/sh
# Android part of the Maven build (pom.xml runs it at generate-sources, from the project's root):
# unpacks the support-library AARs onto the class paths, makes R and the resource apk with
# Debian's aapt, and builds the native stand-ins of stubs/native with gcc.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/native

# AARs: classes.jar (and libs/*.jar) onto the class paths, res/ into aapt's input
RES="-S src/main/res"
PACKAGES=common
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    x=${aar%.aar}
    rm -rf $x; mkdir -p $x; unzip -qo $aar -d $x
    for jar in $x/classes.jar $x/libs/*.jar; do
      [ -f $jar ] && unzip -qqo $jar -d $out -x 'META-INF/*' >/dev/null 2>&1
    done
    [ $scope = main ] || continue
    [ -d $x/res ] && RES="$RES -S $x/res"
    if [ -s $x/R.txt ]; then
      PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $x/AndroidManifest.xml)"
    fi
  done
done

ASSETS=; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml $RES $ASSETS -I $FRAMEWORK \
  -J $T/generated-sources/r -F $T/resources.ap_ \
  --custom-package cn.com.braviria.smartcity --extra-packages "$PACKAGES"
# the app's own Manifest class is in src/main/java
rm -f $T/generated-sources/r/cn/com/braviria/smartcity/Manifest.java

# what Robolectric reads
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=cn.com.braviria.smartcity
PROPS

# native stand-ins: one lib<name>.so per stubs/native/<name>.c
JAVA_INC=$(dirname $(dirname $(readlink -f $(which javac))))/include
for c in stubs/native/*.c; do
  [ -f $c ] || continue
  gcc -shared -fPIC -O2 -I$JAVA_INC -I$JAVA_INC/linux -o $T/native/lib$(basename $c .c).so $c
done
