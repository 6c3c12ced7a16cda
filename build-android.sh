#!/bin/sh
# Unpacks the support AARs onto the class paths and runs aapt: R for the app and the support
# packages, and the compiled resources that Robolectric loads.
set -e
target="$1"
cd "$(dirname "$0")"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar-res"
res="-S src/main/res"
packages=""
for aar in "$target"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    out="$target/aar-res/$name"
    rm -rf "$out"
    mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    if [ -f "$target/aars/main/$name.aar" ]; then classes="$target/classes"; else classes="$target/test-classes"; fi
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    [ -f "$target/aars/main/$name.aar" ] || continue
    [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ] && res="$res -S $out/res"
    if [ -s "$out/R.txt" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
        packages="$packages${packages:+:}$pkg"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    --extra-packages "$packages" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
