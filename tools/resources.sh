#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, compiles the app's and the libraries' resources with Debian's
# aapt (R classes and resources.ap_) and writes Robolectric's test_config.properties.
set -euo pipefail
build=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
gen=$build/generated-sources/r
rm -rf "$build/aar" "$gen" && mkdir -p "$build/aar" "$gen" "$build/classes" "$build/test-aar-classes"
res_args=() packages=()
for aar in "$build"/aars/*.aar "$build"/aars-test/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  case "$aar" in */aars-test/*) [ -e "$build/aars/$name.aar" ] && continue; test=1 ;; *) test= ;; esac
  dir=$build/aar/$name
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    if [ -n "$test" ]; then unzip -qo "$dir/classes.jar" -d "$build/test-aar-classes"
    else unzip -qo "$dir/classes.jar" -d "$build/classes"; fi
  fi
  [ -n "$test" ] && continue
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
assets=; [ -d "$base/src/main/assets" ] && assets=$base/src/main/assets
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" ${assets:+-A "$assets"} -I "$framework" -J "$gen" ${extra:+--extra-packages "$extra"} \
  -F "$build/resources.ap_"
mkdir -p "$build/test-classes/com/android/tools"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<TXT
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=com.drateza.manga
TXT
