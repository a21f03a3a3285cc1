#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar, puts their classes into
# target/classes and runs aapt over the app's and their resources to make R and resources.ap_.
set -e
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/classes" "$t/res" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$t"/aar/*.aar; do
    x=$(basename "$aar" .aar)
    rm -rf "$t/aar/$x" "$t/res/$x"
    mkdir -p "$t/aar/$x"
    (cd "$t/aar/$x" && jar xf "$aar")
    [ -f "$t/aar/$x/classes.jar" ] && (cd "$t/classes" && jar xf "$t/aar/$x/classes.jar")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar/$x/AndroidManifest.xml" | head -1)")
    if [ -d "$t/aar/$x/res" ]; then
        cp -r "$t/aar/$x/res" "$t/res/$x"
        # Debian's aapt 1 knows no <id> tag
        find "$t/res/$x" -path '*/values*' -name '*.xml' -exec \
            sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$t/res/$x")
    fi
done
rm -rf "$t/classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.sydenex.cokestudiopk
EOF
