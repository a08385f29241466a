#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (run by maven-antrun-plugin in generate-sources):
# unpacks each AAR's classes into target/classes and has Debian's aapt write R.java for the app and
# for each AAR whose code reads its own R, and the resource apk that Robolectric reads.
set -euo pipefail
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
res_args=()
packages=()
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra"
