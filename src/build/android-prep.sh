#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path, then runs Debian's aapt (R classes and the
# resource apk Robolectric reads) and aidl. Usage: android-prep.sh <basedir> <build dir> <classes dir>
set -euo pipefail
base=$1 build=$2 classes=$3
mkdir -p "$build/aar" "$classes" "$build/generated-sources/r" "$build/generated-sources/aidl"
res_args=(-S "$base/src/main/res")
packages=com.sina.licaishi.commonuilib
for f in "$build"/aar-files/*.aar; do
    name=$(basename "$f" .aar)
    dir="$build/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$f")
    fi
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$classes" && jar xf "$j")
    done
    if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
rm -f "$classes/META-INF/MANIFEST.MF"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" \
    --extra-packages "$packages" -J "$build/generated-sources/r" -F "$build/resources.ap_"
for a in $(find "$base/src/main/aidl" -name '*.aidl'); do
    aidl --lang=java -I "$base/src/main/aidl" -o "$build/generated-sources/aidl" "$a"
done
