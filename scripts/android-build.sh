#!/usr/bin/env bash
# Android's build steps that Maven has no plugin for, run by `mvn` (exec-maven-plugin): unpacks the
# AARs that Maven copied to target/aar, puts the classes of each and of the relocated Glide beside the app's, makes R for the app and
# each library with Debian's aapt, and writes the config through which Robolectric finds the app.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
classes=$target/classes
mkdir -p "$classes" "$target/generated-sources/r"

res_args=()
packages=()
for file in "$target"/aar/*.aar; do
    aar=${file%.aar}/
    rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
    done
    rm -rf "$classes/META-INF"
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
(cd "$classes" && jar xf "$target/glide-androidx.jar")
rm -rf "$classes/META-INF"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$target/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" --auto-add-overlay --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -A "$root/src/main/assets" \
    -F "$target/resources.ap_"

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.welvevan.cyprustimes
PROPS
