#!/usr/bin/env bash
# Build step, run by Maven at generate-sources (see pom.xml). Unpacks the aars that Maven copied
# to target/aar, puts their classes into target/classes, and runs aapt over the app's and the
# aars' resources: R for the app and every library package, target/resources.ap_, and the
# test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
app_package=com.mp3.music.multimed.iafarshidapps.musicplayer
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

res_args=()
packages=com.dallavan.rate
for aar in "$t"/aar/*.aar; do
    dir=$t/aar-unpacked/$(basename "$aar" .aar)
    if [ ! -f "$dir.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        if [ -f "$dir/classes.jar" ]; then
            (cd "$t/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
        fi
        touch "$dir.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done

aapt package -f -m -M AndroidManifest.xml -S src/main/res "${res_args[@]}" --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$t/resources.ap_" -J "$t/generated-sources/r" --extra-packages "$packages"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$app_package
PROPS
