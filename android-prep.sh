#!/usr/bin/env bash
# Android steps of the Maven build (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aar, compiles the resources and R with Debian's aapt, writes Robolectric's test_config.properties
# and builds the native stand-ins in stubs/. Argument: the JDK home (for the JNI headers).
set -e
cd "$(dirname "$0")"
jdk="${1:-$JAVA_HOME}"
t=$PWD/target
mkdir -p "$t/aarx" "$t/classes" "$t/gen" "$t/test-classes/com/android/tools" "$t/native"
pkgs=""; sargs=""
for f in "$t"/aar/*.aar; do
  n=$(basename "$f" .aar); d=$t/aarx/$n
  mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && (cd "$t/classes" && unzip -q -o "$d/classes.jar")
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    sargs="$sargs -S $d/res"
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $sargs \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/gen" \
  --custom-package com.ralbenia.elcloud.as.data --extra-packages "${pkgs#:}" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ralbenia.elcloud.as.data
PROPS
if [ -d stubs/freerdp ]; then
  gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" -o "$t/native/libfreerdp-android2.so" \
    stubs/freerdp/*.c -lpthread
fi
