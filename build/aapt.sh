#!/usr/bin/env bash
# Unpacks the AndroidX/Firebase AARs onto the class paths and runs Debian's aapt once: it generates R (the app's
# and each library's) and packs the binary resource apk that Robolectric reads.
set -euo pipefail
target="$1"; base="$(cd "$(dirname "$0")/.." && pwd)"
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "aapt and android-framework-res are needed (apt-get install aapt android-framework-res)" >&2; exit 1; }
gen="$target/generated-sources/r"; ex="$target/aar/x"
# Up to date: nothing in the manifest, res or AARs is newer than the packed apk.
if [ -f "$target/resources.ap_" ] && [ -z "$(find "$base/src/main/AndroidManifest.xml" "$base/src/main/res" "$target/aar/main" \
    -newer "$target/resources.ap_" -print -quit)" ]; then exit 0; fi
rm -rf "$gen" "$ex"; mkdir -p "$gen" "$ex" "$target/classes" "$target/test-classes"
res=(); pkgs=()
for scope in main test; do
  out="$target/classes"; [ "$scope" = test ] && out="$target/test-classes"
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d="$ex/$(basename "$aar" .aar)"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi; done
    if [ "$scope" = main ]; then
      if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
      if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I "$fw" -J "$gen" ${extra:+--extra-packages "$extra"} -F "$target/resources.ap_"
