#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, the test ones into
# target/test-classes) and makes R with Debian's aapt from src/main/res and the AARs' res folders.
# Usage: android-resources.sh <target dir> <extra R packages, colon-separated>
set -euo pipefail
target=$1
packages=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
for aar in "$target"/aar/*.aar "$target"/test-aar/*.aar; do
  [ -f "$aar" ] || continue
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  case "$aar" in
    "$target"/test-aar/*) out="$target/test-classes" ;;
    *) out="$target/classes"; [ -d "$dir/res" ] && res_args+=(-S "$dir/res") ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" \
  --extra-packages "$packages" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"
# The tree holds its own copy of the Manifest class aapt makes from the manifest's permissions.
for made in $(cd "$target/generated-sources/r" && find . -name Manifest.java); do
  [ -f "$root/src/main/java/$made" ] && rm "$target/generated-sources/r/$made"
done
exit 0
