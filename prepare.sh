#!/bin/bash
# Unpacks the AAR libraries, puts their classes beside ours and links all resources with Debian's aapt.
# Run by Maven in generate-sources; $1 is the build directory.
set -e
T=${1:-$PWD/target}; rm -rf $T/aar-x $T/generated-sources/r; mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=""; P=""
for aar in $T/aar/*.aar; do
  n=$(basename $aar .aar); d=$T/aar-x/$n; mkdir -p $d; unzip -qo $aar -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages ${P#:} -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.sollaro.osmessenger
EOP
