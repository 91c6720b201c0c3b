#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes into target/classes, links the
# app's resources with theirs by Debian's aapt, compiles every R class, and tells Robolectric where the
# linked resources are (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/target"
app=$(cd ../../app/src/main && pwd)
rm -rf aar-x gen && mkdir -p aar-x gen classes/com/android/tools
res=() assets=() pkgs=()
for aar in aar/*.aar; do
  dir=aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
  done
  if [ -d "$dir/res" ]; then
    # aapt (v1) does not read aapt2's <id name="x"/> shorthand.
    { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g'
    res+=(-S "$dir/res")
  fi
  if [ -d "$dir/assets" ]; then assets+=(-A "$dir/assets"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$app/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$app/res" "${res[@]}" "${assets[@]}" \
  -J gen -F resources.ap_ --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
javac -nowarn -d classes $(find gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.prirara.mrasildelivery\n' \
  "$app/AndroidManifest.xml" "$PWD/resources.ap_" > classes/com/android/tools/test_config.properties
