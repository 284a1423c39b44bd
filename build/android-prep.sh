#!/bin/bash
# Called by maven-antrun-plugin in generate-sources (after dependency:copy-dependencies copied the AARs).
#  1. unpacks every AAR in $AAR_FILES into $AAR_DIR/<groupId>.<artifactId>-<version>/
#     and extracts its classes.jar (+ libs/*.jar) into $CLASSES_DIR (target/classes), which is on
#     the compile class path of kotlinc and javac and on the Surefire test class path;
#  2. runs Debian's aapt (v1) over src/main/res plus every AAR's res/, generating R.java for the
#     app package, every AAR package and the extra project packages, and the binary resource apk;
#  3. writes Robolectric's com/android/tools/test_config.properties into $TEST_CLASSES_DIR.
# Needs: bash, unzip, aapt, android-framework-res (apt-get install aapt android-framework-res unzip).
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}" "${AAR_FILES:?}" "${AAR_DIR:?}"
: "${R_DIR:?}" "${FRAMEWORK_RES:?}" "${APP_PACKAGE:?}"
EXTRA_PACKAGES="${EXTRA_PACKAGES:-}"
VERSION_CODE="${VERSION_CODE:-}"; VERSION_NAME="${VERSION_NAME:-}"   # what Gradle's defaultConfig would merge in
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
shopt -s nullglob

# ---- 1. AARs -------------------------------------------------------------------------------
rm -rf "$AAR_DIR"; mkdir -p "$AAR_DIR" "$CLASSES_DIR"
for aar in "$AAR_FILES"/*.aar; do
  name=$(basename "$aar" .aar)
  dest="$AAR_DIR/$name"
  mkdir -p "$dest"
  unzip -qq -o "$aar" -d "$dest"
  rm -rf "$dest/jni"                       # native .so files are of no use on the JVM
  for jar in "$dest/classes.jar" "$dest"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$CLASSES_DIR"
  done
  # AAR values were written by AGP/aapt2; rewrite the two constructs aapt v1 rejects:
  #  <id name="x"/>                          -> <item type="id" name="x"/>   ("Found tag id where item is expected")
  #  <attr format="..." name="android:foo"/> -> <attr name="android:foo"/>   ("Attribute android:foo has already been defined")
  for xml in "$dest"/res/values*/*.xml; do
    perl -0pi -e 's#<id\s+name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
                  s#<id\s+name="([^"]+)"\s*>\s*</id>#<item type="id" name="$1"/>#g;
                  s#<attr\s+format="[^"]*"\s+name="(android:[^"]+)"#<attr name="$1"#g;
                  s#<attr\s+name="(android:[^"]+)"\s+format="[^"]*"#<attr name="$1"#g' "$xml"
  done
done

rm -rf "$CLASSES_DIR/META-INF/versions" "$CLASSES_DIR/META-INF/MANIFEST.MF" "$CLASSES_DIR/module-info.class"

# ---- 2. aapt --------------------------------------------------------------------------------
res_args=(-S "$BASEDIR/src/main/res")
asset_args=()
[ -d "$BASEDIR/src/main/assets" ] && asset_args+=(-A "$BASEDIR/src/main/assets")
pkgs=()
[ -n "$EXTRA_PACKAGES" ] && IFS=':,' read -r -a pkgs <<< "$EXTRA_PACKAGES"
for d in "$AAR_DIR"/*/; do
  d="${d%/}"
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && pkgs+=("$p")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then asset_args+=(-A "$d/assets"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v -x -F "$APP_PACKAGE" | sort -u | paste -sd: -)

rm -rf "$R_DIR"; mkdir -p "$R_DIR"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$R_DIR" -F "$TARGET/resources.ap_" \
  ${extra:+--extra-packages "$extra"} \
  ${VERSION_CODE:+--version-code "$VERSION_CODE"} ${VERSION_NAME:+--version-name "$VERSION_NAME"}

# ---- 3. Robolectric config (binary resources) -----------------------------------------------
cfg="$TEST_CLASSES_DIR/com/android/tools"
mkdir -p "$cfg"
{
  echo "android_resource_apk=$TARGET/resources.ap_"
  echo "android_merged_manifest=$MANIFEST"
  echo "android_custom_package=$APP_PACKAGE"
  [ -d "$BASEDIR/src/main/assets" ] && echo "android_merged_assets=$BASEDIR/src/main/assets"
} > "$cfg/test_config.properties"
echo "android-prep: $(ls "$AAR_FILES"/*.aar | wc -l) AARs, $(( ${#res_args[@]} / 2 )) res dirs, R packages: $APP_PACKAGE:$extra"
