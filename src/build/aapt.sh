#!/bin/bash
# Unpacks the support library AARs, puts their classes beside the app's, and compiles the app's
# and their resources into R classes and a resource table for Robolectric.
set -e
cd "$(dirname "$0")/../.."
t=${1:-target}
mkdir -p $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
t=$(cd "$t" && pwd)
res=(-S src/main/res); pk=()
for a in $t/aar/*.aar; do
  d=${a%.aar}; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*' || [ $? = 11 ]
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pk+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pk[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.renmetor.sportsauvergne
P
