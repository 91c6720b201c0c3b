#!/usr/bin/env bash
# Unpacks the AARs of target/aar, their classes into target/classes; links the app's resources with theirs
# (Debian's aapt), compiles every R class, and tells Robolectric where the result is.
set -euo pipefail
cd "$(dirname "$0")/target"
app=$(cd ../../app/src/main && pwd)
rm -rf aar-x gen && mkdir -p aar-x gen classes/com/android/tools
args=() packages=()
for aar in aar/*.aar; do
  dir=aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
  # aapt (v1) does not read aapt2's <id name="x"/> shorthand.
  if [ -d "$dir/res" ]; then
    find "$dir/res" -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    args+=(-S "$dir/res")
  fi
  if [ -d "$dir/assets" ]; then args+=(-A "$dir/assets"); fi
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$app/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$app/res" "${args[@]}" -J gen -F resources.ap_ --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
javac -nowarn -d classes $(find gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.prirara.mrasildelivery\n' \
  "$app/AndroidManifest.xml" "$PWD/resources.ap_" > classes/com/android/tools/test_config.properties
