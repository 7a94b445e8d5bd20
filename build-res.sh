# Unpacks the AAR/apklib dependencies and generates every R package from src/main/res with Debian's aapt.
set -e
t=target
mkdir -p $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=""; pk=""
for a in $t/aar/*.aar $t/aar/*.apklib; do
  [ -f "$a" ] || continue
  d=${a%.*}; rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  if [ -f $d/classes.jar ]; then
    if [ "$(basename $d)" = monitor ]; then dest=$t/test-classes; else dest=$t/classes; fi
    unzip -qo $d/classes.jar -d $dest -x 'META-INF/*' 2>/dev/null || true
  fi
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    res="$res -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); pk="$pk:$p"
  fi
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --custom-package com.syridex.english \
  --extra-packages "com.syridex.core:com.syridex.keep:com.syridex.picbook:com.syridex.songs:com.syridex.wordcard:com.syridex.phonics${pk}" \
  -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.syridex.english
P
