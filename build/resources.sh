#!/usr/bin/env bash
# Android resource step, run by Maven (process-sources): unpacks the AARs that the dependency
# plugin copied to target/aar, puts their classes into target/classes, runs Debian's aapt over
# src/main/res and the AARs' res to make target/resources.ap_ and the R classes, compiles those,
# and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk

# Nothing changed since the last run: keep its output.
if [ -f "$target/resources.ap_" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml pom.xml build/resources.sh -newer "$target/resources.ap_" | head -1)" ]; then
    exit 0
fi

rm -rf "$target/aar-res" "$target/r-src"
mkdir -p "$target/aar-res" "$target/r-src" "$target/classes/com/android/tools"
res_args=()
packages=(app app.anagram app.anagram2 app.common)
for aar in "$target"/aar/*.aar; do
    dir=$target/aar-res/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && unzip -qo "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$target/classes" && unzip -qo "$dir/classes.jar")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    if [ -d "$dir/res" ]; then
        # Rewrites of what Debian's aapt (API 29) rejects in newer AAR resources.
        find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
            -e 's|(<attr name="android:[^"]*") format="[^"]*"|\1|g' -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
            -e 's|"@id/|"@+id/|g' \
            -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' \
            -e 's|android:lStar="[^"]*"||g' {} +
        res_args+=(-S "$dir/res")
    fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'com.cydaren.scrabblechecker' | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" -J "$target/r-src" --extra-packages "$extra" \
    -F "$target/resources.ap_"

find "$target/r-src" -name R.java > "$target/r-src/files.txt"
javac -nowarn -encoding UTF-8 -J-Xmx2g -d "$target/classes" @"$target/r-src/files.txt"

cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.cydaren.scrabblechecker
EOF
