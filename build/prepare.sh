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

# Classes of sources that are excluded or gone must not linger: every build compiles afresh.
rm -rf "$target/classes" "$target/test-classes"

stage="$target/stage-src"
rm -rf "$stage"; mkdir -p "$stage"
cp -r src/main/java/. "$stage/"
# build-excludes.txt: one path (under src/main/java) a line, then its reason; '#' starts a comment
{ grep -v '^[[:space:]]*\(#\|$\)' build-excludes.txt || true; } | awk '{print $1}' | while IFS= read -r path; do
  rm -f "$stage/$path"
done

# The resources of the AARs join the app's, as an Android build merges them; aapt makes an R for each
# library package too (--extra-packages), with the ids of this one resource table. Old aapt can't read
# <id name=".."/> (rewritten as <item type="id">) nor android:lStar (API 31; dropped); Material Components' and ConstraintLayout's
# resources, which the app's code doesn't use, stay out (aapt can't read their macros and attrs).
libres=(); packages=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  case "$name" in material-1.*|constraintlayout-*) continue ;; esac
  dir="$target/aar-res/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -o -qq "$aar" "res/*" AndroidManifest.xml R.txt -d "$dir" 2>/dev/null || true
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
        -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' -e '/<attr name="android:lStar"\/>/d' {} +
      { grep -rl 'android:lStar=' "$dir/res" || true; } | xargs -r sed -i 's/ android:lStar="[^"]*"//g'
    fi
  fi
  [ -d "$dir/res" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] || continue
  libres+=(-S "$dir/res"); packages+=("$pkg")
done
# io.github.rosemoe.sora's R is in the tree (src/main/java/io/github/rosemoe/sora/R.java, ids kept as given)
extra=$(printf '%s\n' "${packages[@]}" | grep -vx 'io.github.rosemoe.sora' | sort -u | paste -sd: -)

rdir="$target/generated-sources/r"
rm -rf "$rdir"; mkdir -p "$rdir"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$rdir" -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" \
  ${extra:+--extra-packages "$extra"} "${assets[@]}" -I "$framework" -F "$target/resources.ap_"
python3 build/trim_r.py "$rdir" "$target/aar-res"

# Robolectric reads this to find the manifest, resources and assets of the app
cfg="$target/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.melrorio.xime
PROPS
