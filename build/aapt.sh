#!/usr/bin/env bash
# Unpacks the AARs onto the class path and makes R for the app and for every AAR with resources,
# and the resource apk Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/aars target/classes target/test-classes target/generated-sources/r
for f in target/aar-files/*.aar; do
  d=target/aars/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    unzip -q -o "$f" -d "$d"
    out=target/classes; case "$d" in */monitor|*/espresso-idling-resource) out=target/test-classes;; esac
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/*'; done
  fi
done
# androidx.core 1.9 (ContextCompat.registerReceiver with export flags) declares android:lStar (API 31), which the
# API 29 framework-res lacks: the attribute is left out here and its index aliased to core's own lStar below.
sed -i '/name="android:lStar"/d' target/aars/core/res/values/values.xml
args=(-S src/main/res)
pkgs=()
for d in target/aars/*/; do
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
grep -rl 'ColorStateListItem_lStar' target/generated-sources/r | xargs sed -i \
  's/\(public static final int ColorStateListItem_lStar\) = \([0-9]*\);/&\n        public static final int ColorStateListItem_android_lStar = \2;/'
