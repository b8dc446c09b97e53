#!/bin/bash
# Android resource step of the Maven build (no Gradle here): unpacks the AARs that Maven
# resolved, runs Debian's aapt over the app's res and the AARs' res (R classes and the
# resource apk), writes the Robolectric test config.
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${APP_PACKAGE:?}"
A="$TARGET/android"; GEN="$TARGET/generated-sources/android"
mkdir -p "$A/exploded" "$GEN" "$TARGET/classes" "$TARGET/test-classes/com/android/tools"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

split() { tr ':' '\n' < "$1" | sed '/^$/d'; }
split "$A/aars-main.txt" > "$A/aars-main.lst"
split "$A/aars-all.txt" > "$A/aars-all.lst"

RES_ARGS=(); ASSET_ARGS=(); PKGS=()
while read -r aar; do
  rel="${aar#*/repository/}"; name=$(dirname "$rel" | tr '/' '_')
  dir="$A/exploded/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; touch "$dir/.done"
  fi
  if grep -qxF "$aar" "$A/aars-main.lst"; then out="$TARGET/classes"; else out="$TARGET/test-classes"; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]   # 11: a jar with nothing but META-INF
  done
  # androidx.core (pulled in by WorkManager) holds support-compat 28's resources again under the same names: support-compat's serve both
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [[ "$name" != androidx_core_core_* ]]; then RES_ARGS+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ]; then ASSET_ARGS+=(-A "$dir/assets"); fi
  pkg=$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done < "$A/aars-all.lst"

EXTRA=$(printf '%s\n' ${R_PACKAGES//:/ } "${PKGS[@]}" | sort -u | paste -sd: -)
APP_ASSETS=(); [ -d "$BASEDIR/src/main/assets" ] && APP_ASSETS=(-A "$BASEDIR/src/main/assets")
rm -rf "$GEN"; mkdir -p "$GEN"
CMD=(aapt package -f -m --auto-add-overlay --no-version-vectors
  -M "$BASEDIR/src/main/AndroidManifest.xml" -I "$FRAMEWORK"
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK"
  -S "$BASEDIR/src/main/res" "${RES_ARGS[@]}" "${APP_ASSETS[@]}" "${ASSET_ARGS[@]}"
  --extra-packages "$EXTRA" -J "$GEN" -F "$A/resources.ap_")
echo "${CMD[@]}" > "$A/aapt-command.txt"
"${CMD[@]}"
# The app's own BuildConfig and Manifest classes are in src/main/java.
rm -f "$GEN/${APP_PACKAGE//.//}/Manifest.java" "$GEN/${APP_PACKAGE//.//}/BuildConfig.java"

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_merged_resources=$BASEDIR/src/main/res
android_merged_assets=$BASEDIR/src/main/assets
android_resource_apk=$A/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
