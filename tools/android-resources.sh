#!/usr/bin/env bash
# Unpacks the library aars that Maven copied to target/aar-files, puts their classes in the
# compile output, and makes R for the app and for every library package, with the resource apk
# that Robolectric reads, in one aapt call. Argument: Maven's target directory.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
args=(-S "$root/src/main/res")
packages=()
mkdir -p "$target/classes" "$target/generated-sources/r"
for file in "$target"/aar-files/*.aar; do
    aar="$target/aars/$(basename "$file" .aar)"
    if [ ! -d "$aar" ]; then
        mkdir -p "$aar"
        unzip -q -o "$file" -d "$aar"
        for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes"; fi
        done
    fi
    if [ -d "$aar/res" ]; then args+=(-S "$aar/res"); fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    if [ -n "$package" ]; then packages+=("$package"); fi
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${args[@]}" \
    -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/res.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
