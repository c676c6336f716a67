#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes, res to aapt), makes R for the app,
# the SDK and each library package, packs the resources for Robolectric and writes its config.
set -e
TARGET="$1"
BASE="$(cd "$(dirname "$0")/.." && pwd)"
GEN="$TARGET/generated-sources/r"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$GEN" "$TARGET/classes" "$TARGET/robolectric-config/com/android/tools"
RES_ARGS=()
PACKAGES="com.fenvero.gnsmrzsdk"
for aar in "$TARGET"/aar/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$TARGET/classes"
  case "$(basename "$aar")" in androidx.*) continue ;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
    PACKAGES="$PACKAGES:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -J "$GEN" -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" -A "$BASE/src/main/assets" \
  --extra-packages "$PACKAGES" -I "$FRAMEWORK" -F "$TARGET/resources.ap_"
cat > "$TARGET/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$TARGET/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
PROPS
