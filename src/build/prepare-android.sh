#!/usr/bin/env bash
# Run by Maven (generate-sources): unzips each AAR's classes into target/classes, makes R and the
# resource apk with Debian's aapt, and writes the test config that Robolectric reads.
# Argument: the app's second R package.
set -euo pipefail
out=target
mkdir -p $out/classes $out/aar-x $out/generated-sources/r $out/test-classes/com/android/tools
for a in $out/aar/*.aar; do
  n=$(basename "$a" .aar)
  if [ ! -d $out/aar-x/$n ]; then
    unzip -qo "$a" -d $out/aar-x/$n
    if [ -f $out/aar-x/$n/classes.jar ]; then
      unzip -qo $out/aar-x/$n/classes.jar -d $out/classes -x META-INF/MANIFEST.MF
    fi
  fi
done
# Resources only of the AARs whose R the app uses (the support library, and Play services basement's,
# which FirebaseAnalytics reads); AndroidX res would clash.
res=()
pkgs=$1
for d in $out/aar-x/com.android.support* $out/aar-x/com.google.android.gms.play-services-basement; do
  if [ -d $d/res ]; then res+=(-S $d/res); fi
  if [ -f $d/R.txt ]; then
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  fi
done
if [ -d src/main/res ]; then res=(-S src/main/res "${res[@]}"); fi
if [ -d src/main/assets ]; then res+=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r \
  -F $out/resources.ap_ --extra-packages $pkgs
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.quameren.cm_app\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$out/resources.ap_" \
  > $out/test-classes/com/android/tools/test_config.properties
