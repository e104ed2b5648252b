#!/usr/bin/env bash
# Called by the Maven build (generate-sources): unpacks the jars of every AAR dependency,
# stages src/main/java less the files named in build-excludes.txt, and makes R and the
# resource package with aapt for the compile and for Robolectric.
set -euo pipefail
target=$1
framework=$2
cd "$(dirname "$0")/.."

mkdir -p "$target/aar-jars"
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir="$target/aar-jars/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -o -qq "$aar" "*.jar" -d "$dir" 2>/dev/null || true
  fi
done

stage="$target/stage-src"
rm -rf "$stage"; mkdir -p "$stage"
cp -r src/main/java/. "$stage/"
# build-excludes.txt: one path (under src/main/java) a line, then its reason; '#' starts a comment
{ grep -v '^[[:space:]]*\(#\|$\)' build-excludes.txt || true; } | awk '{print $1}' | while IFS= read -r path; do
  rm -f "$stage/$path"
done

rdir="$target/generated-sources/r"
rm -rf "$rdir"; mkdir -p "$rdir"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$rdir" -M src/main/AndroidManifest.xml -S src/main/res \
  "${assets[@]}" -I "$framework" -F "$target/resources.ap_"

# Robolectric reads this to find the manifest, resources and assets of the app
cfg="$target/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.melrorio.xime
PROPS
