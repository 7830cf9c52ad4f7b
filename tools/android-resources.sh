#!/usr/bin/env bash
# Build step run by Maven (antrun) with the path of every AAR the project resolved.
# Maven puts no AAR on a class path, so each AAR is unpacked into target/aar/, its classes go into
# target/classes, and Debian's aapt (v1) compiles the app's resources with the libraries' into
# target/resources.ap_ and writes R for com.bradazo.parent and for each library package.
# Robolectric finds the resources through com/android/tools/test_config.properties.
set -euo pipefail
base=$(pwd)
out=$base/target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_dirs=()
packages=()
for aar in "$@"; do
    dir=$out/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
    done
    # The support library's resources are older twins of androidx's (same names, other formats):
    # its R is made from the androidx ones.
    if [ -d "$dir/res" ] && [[ $aar != */com/android/support/* ]]; then
        # aapt v1 rejects a format on android: attributes in a declare-styleable and <id name=".."/>
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/(<attr name="android:[A-Za-z]+") format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" (name="android:[A-Za-z]+")/<attr \1/g' \
            -e 's/<id name="([^"]+)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' {} +
        res_dirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --custom-package com.bradazo.parent --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.bradazo.parent
PROPS
