#!/usr/bin/env bash
# Usage: scripts/prepare-robolectric.sh <project basedir> <project build directory>
# Builds the database asset from src/main/sql/belmeno.sql, runs aapt on the manifest, res/ and the
# assets into target/robolectric/resources.ap_ (what Robolectric reads), and extracts the aars' classes.
set -euo pipefail
BASE="${1:?basedir}"
TARGET="${2:?build directory}"
OUT="$TARGET/robolectric"
FW=/usr/share/android-framework-res/framework-res.apk

bash "$BASE/scripts/install-tools.sh"

rm -rf "$OUT"
mkdir -p "$OUT/aapt-r" "$OUT/assets"
sqlite3 "$OUT/assets/belmeno.sqlite" < "$BASE/src/main/sql/belmeno.sql"
# -J writes aapt's own R.java, which is not compiled: the committed com/pritetia/R.java is.
aapt package -f \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" \
  -A "$OUT/assets" \
  -I "$FW" \
  -J "$OUT/aapt-r" \
  -F "$OUT/resources.ap_"

JAR="${JAVA_HOME:+$JAVA_HOME/bin/}jar"
command -v "$JAR" >/dev/null 2>&1 || JAR=jar
for aar in "$TARGET"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d="${aar%.aar}"
  rm -rf "$d" && mkdir -p "$d"
  (cd "$d" && "$JAR" xf "$aar" classes.jar)
done
