#!/usr/bin/env bash
# Prepares Android bits for a plain Maven build (no Gradle, no Android SDK):
#  1. explodes every AAR dependency (lists written by maven-dependency-plugin build-classpath)
#  2. unpacks each AAR's classes.jar (+ libs/*.jar) into target/aar/classes (main AARs)
#     or target/aar/test-classes (test-only AARs); the pom puts these dirs on kotlinc's
#     -classpath and on surefire's additionalClasspathElements. (Not into target/classes:
#     kotlinc 1.7 cannot resolve nested library classes that sit in its own -d directory.)
#  3. runs Debian's aapt (v1) over app res + AAR res -> R.java for the app and every
#     library package that has resources, plus a resources .ap_ for Robolectric
#
# usage: android-res.sh <project basedir> <build dir> <app package>
set -euo pipefail

BASEDIR=$1
BUILD=$2
APP_PACKAGE=$3
AAPT=${AAPT:-/usr/bin/aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

MAIN_LIST=$BUILD/aar/main-aars.txt   # compile+runtime scope AARs
ALL_LIST=$BUILD/aar/all-aars.txt     # + test scope AARs
EXPLODED=$BUILD/aar/exploded
GEN=$BUILD/generated-sources/aapt
AP=$BUILD/app.ap_

MAIN_CLASSES=$BUILD/aar/classes
TEST_CLASSES=$BUILD/aar/test-classes
rm -rf "$MAIN_CLASSES" "$TEST_CLASSES"
mkdir -p "$EXPLODED" "$GEN" "$MAIN_CLASSES" "$TEST_CLASSES" "$BUILD/tmp"   # tmp = java.io.tmpdir of the test JVM

aar_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep -E '\.aar$' || true; }
mapfile -t MAIN_AARS < <(aar_list "$MAIN_LIST")
mapfile -t ALL_AARS < <(aar_list "$ALL_LIST")

is_main() { local a; for a in "${MAIN_AARS[@]}"; do [ "$a" = "$1" ] && return 0; done; return 1; }

RES_ARGS=()
PACKAGES=()
for aar in "${ALL_AARS[@]}"; do
  name=$(basename "$aar" .aar)
  dir=$EXPLODED/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt v1 does not know the AAPT2 shorthand <id name="x"/> (lifecycle 2.3, savedstate 1.1, ...)
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$dir/.done"
  fi
  if is_main "$aar"; then dest=$MAIN_CLASSES; else dest=$TEST_CLASSES; fi
  # classes.jar (+ libs/*.jar) -> class dir; drop the jars' manifests, keep META-INF/services etc.
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
  # resources: only main-scope AARs go into the app's resource table
  if is_main "$aar"; then
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
      RES_ARGS+=(-S "$dir/res")
    fi
    # every library whose R.txt is non-empty needs an R class in its own package
    if [ -s "$dir/R.txt" ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && PACKAGES+=("$pkg")
    fi
  fi
done

EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$AP"
