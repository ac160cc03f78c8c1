#!/usr/bin/env bash
# Build step that pom.xml runs in generate-sources, after maven-dependency-plugin has copied the
# androidx libraries to target/libs/{main,test}. Maven puts no AAR on a class path, so this unpacks
# every library's classes into target/classes (test-only ones into target/test-classes), then has
# Debian's aapt make the libraries' R classes and the resource apk that Robolectric loads.
set -euo pipefail
shopt -s nullglob
target=$1
basedir=$2
res=()
packages=()
for scope in main test; do
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for lib in "$target/libs/$scope"/*; do
        jars=("$lib")
        if [ "${lib%.aar}" != "$lib" ]; then
            dir=$target/libs/unpacked/$(basename "$lib" .aar)
            mkdir -p "$dir"
            unzip -qo "$lib" -d "$dir"
            jars=("$dir"/classes.jar "$dir"/libs/*.jar)
            if [ "$scope" = main ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
                if [ -d "$dir/res" ]; then
                    # Debian's aapt (Android 10) reads neither <id name="x"/> nor android:lStar.
                    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g; s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
                    res+=(-S "$dir/res")
                fi
            fi
        fi
        for jar in "${jars[@]}"; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
        done
    done
done
gen=$target/generated-sources/aapt
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --non-constant-id -M "$basedir/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$basedir/src/main/res" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$gen" -F "$target/resources.ap_"
# The app's own R is the one in src/main/java, with the ids that src/main/res/values/public.xml keeps.
rm "$gen/com/example/tetriz/R.java"
