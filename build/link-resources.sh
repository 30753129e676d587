#!/usr/bin/env bash
# Run by Maven (generate-sources) with the build directory. It unpacks the AARs that Maven copied
# into target/aar (main) and target/aar-test (tests only), puts their classes.jar contents on the
# class path (target/classes, target/test-classes), links the app's res/ with every AAR's res/
# through Debian's aapt against framework-res.apk into target/resources.ap_ and R.java for the app
# and each library package, and writes the properties file through which Robolectric reads them.
set -euo pipefail

target=$1
base=$(cd "$target/.." && pwd)
work=$target/aar-unpacked
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$work/ids/res/values"

unpack() { # aar file, class output directory
    local name dir
    name=$(basename "$1" .aar)
    dir=$work/$name
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$2"
        rm -rf "$2/META-INF"
    fi
}

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    unpack "$aar" "$target/classes"
    dir=$work/$(basename "$aar" .aar)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    [ -f "$dir/R.txt" ] && sed -n 's/^int id \([^ ]*\) .*/\1/p' "$dir/R.txt" >> "$work/ids.txt"
    if [ -d "$dir/res" ]; then
        # aapt v1 refuses <id name="x"/> and a format on a declare-styleable's android: attr.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
        res_args+=(-S "$dir/res")
    fi
done
for aar in "$target"/aar-test/*.aar; do
    [ -e "$target/aar/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

# Layouts of material use @id/x before any @+id/x: declare every id the AARs list.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    sort -u "$work/ids.txt" | sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > "$work/ids/res/values/aar_ids.xml"

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" -S "$work/ids/res" "${res_args[@]}" \
    -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$gen" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.evlanor.tool.morsegen
EOF
