#!/usr/bin/env bash
# Usage: aapt.sh FRAMEWORK_RES_APK BUILD_DIR (the build directory, target/ by default: $t below).
# Unpacks each AAR that Maven copied to $t/aar-files into $t/aar/<name>/ and its classes (with its libs/)
# into $t/classes, so that they are on the compile and test class paths. Then builds the app's resource
# table with Debian's aapt: src/main/res with the res/ of every unpacked AAR, R classes for the app, the
# sale package and each AAR package, and the resource package that Robolectric reads through com/android/tools/test_config.properties.
set -e
top=$(cd "$(dirname "$0")/.." && pwd)
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
t=${2:-$top/target}
cd "$top"
mkdir -p $t/aar $t/classes
for f in "$t"/aar-files/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  [ -d "$d" ] && continue
  mkdir -p "$d" && (cd "$d" && jar xf "$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd $t/classes && jar xf "$j" && rm -rf META-INF)
  done
done
res=(-S src/main/res)
pkgs=com.dornemex.youshang.android.sale
for d in $t/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
mkdir -p $t/generated-sources/r $t/classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J $t/generated-sources/r --extra-packages "$pkgs" -F $t/resources.ap_
cat > $t/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.dornemex.youshang.android.scm
PROPS
