#!/usr/bin/env bash
# Developer aid: runs aapt over the app's resources and the AARs' into /tmp, to check resources compile.
set -eu
cd "$(dirname "$0")/.."
args=(-S src/main/res); pkgs=()
for d in target/aars/*/; do
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
out=/tmp/aapt-check-$$; mkdir -p $out
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out -F $out/r.ap_ && echo "aapt OK"
rm -rf $out
