#!/bin/sh
# Unzips the AARs onto the class path and makes R and the resource apk with Debian's aapt.
set -e
T="$1"; B="$(pwd)"
rm -rf "$T/aar-x" "$T/r"; mkdir -p "$T/aar-x" "$T/r" "$T/classes" "$T/test-classes/com/android/tools"
RES=""; PKGS=""
for a in "$T"/aar/*.aar; do
  n=$(basename "$a" .aar); d="$T/aar-x/$n"
  mkdir -p "$d"; unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes" -x "META-INF/*"; fi
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then RES="$RES -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  PKGS="$PKGS:$p"
done
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -0 mp3 -0 wav -J "$T/r" -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" --extra-packages "${PKGS#:}"
{ echo "android_resource_apk=$T/resources.ap_"; echo "android_merged_manifest=$B/src/main/AndroidManifest.xml"; echo "android_custom_package=com.velsavex.squarevideo"; [ -z "$ASSETS" ] || echo "android_merged_assets=$B/src/main/assets"; } > "$T/test-classes/com/android/tools/test_config.properties"
