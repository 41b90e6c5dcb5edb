#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the Android libraries that
# maven-dependency-plugin copied to target/aars, puts their classes into target/classes (as an APK
# bundles them), and makes R and the resource table with Debian's aapt. Last, it writes the
# test_config.properties that tells Robolectric where the manifest and resources are.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for lib in "$aars"/*.aar "$aars"/*.jar; do
  name=$(basename "$lib")
  dir=$aars/${name%.*}
  if [ ! -e "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    if [[ $lib == *.aar ]]; then
      unzip -q -o "$lib" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
      # aapt 1 does not know <id name="..."/>; it wants <item type="id" name="..."/>.
      [ -f "$dir/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$dir/res/values/values.xml"
    else
      unzip -q -o "$lib" -d "$target/classes"
    fi
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.briviria.volumeman
PROPS
