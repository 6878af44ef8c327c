#!/usr/bin/env bash
# Explodes the AARs that maven-dependency-plugin copied to target/aar (main) and
# target/aar-test (main + test), puts their classes on the class path
# (target/classes, or target/test-classes for test-only AARs) and runs aapt over
# the app's res plus every main AAR's res, generating R for all their packages.
# Usage: android-res.sh <project basedir> <project build dir>
set -euo pipefail
BASE=$1; OUT=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
EXP=$OUT/aar-exploded; GEN=$OUT/generated-sources/aapt
rm -rf "$EXP" "$GEN"; mkdir -p "$EXP/main" "$EXP/test" "$GEN" "$OUT/classes" "$OUT/test-classes"

classes_to() {  # <exploded aar dir> <dest dir>
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ ! -f "$j" ] || unzip -q -o "$j" -x 'META-INF/*' -d "$2"
  done
}

for aar in "$OUT"/aar-test/*.aar; do       # test-only AARs: classes only
  [ -f "$OUT/aar/$(basename "$aar")" ] && continue
  d=$EXP/test/$(basename "$aar" .aar); unzip -q -o "$aar" -d "$d"; classes_to "$d" "$OUT/test-classes"
done

S=(); PKGS=()
for aar in "$OUT"/aar/*.aar; do
  d=$EXP/main/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  classes_to "$d" "$OUT/classes"
  if [ -d "$d/res" ]; then
    # aapt 1 does not know the <id name="x"/> shorthand used by newer AARs
    { grep -rlZ '<id ' "$d/res" || true; } | xargs -0r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    S+=(-S "$d/res")
  fi
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# the app's own R classes under other package names that its code imports
PKGS+=(app.example.staff game.syronor.eula2)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
INC=(-I "$FW")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${S[@]}" \
  "${INC[@]}" -J "$GEN" --extra-packages "$EXTRA" -F "$OUT/resources.ap_" 2>&1 \
  | { grep -v 'ResTable_typeSpec entry count inconsistent\|is beyond type entryCount' || true; }
echo "aapt: ${#PKGS[@]} AARs, R for app + $EXTRA"
