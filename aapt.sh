#!/bin/bash
# Unpacks the AARs that Maven copied into the build folder ($1) and makes R and the resource
# package (.ap_) with Debian's aapt; Robolectric reads them through test_config.properties.
set -e
cd "$(dirname "$0")"
T=${1:-target}
mkdir -p "$T/aar" "$T/aar-test" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
rm -rf "$T/aar-x"
res=()
pkgs=()
for a in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
    [ -f "$a" ] || continue
    name=$(basename "$a" .aar)
    out=classes
    if [ "$(dirname "$a")" = "$T/aar-test" ]; then
        [ -d "$T/aar-x/$name" ] && continue
        out=test-classes
    fi
    d="$T/aar-x/$name"
    mkdir -p "$d"
    unzip -qqo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d "$T/$out" -x 'META-INF/*'
    [ "$out" = classes ] || continue
    if [ -d "$d/res" ]; then
        # aapt v1 rejects the short <id name=".."/> form
        find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -f "$T"/aar/*.aar "$T"/aar-test/*.aar
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/app.ap_"
abs=$(cd "$T" && pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$abs/app.ap_
android_custom_package=com.renlenex.background.eraser
PROPS
