#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that the dependency plugin copied into
# target/aar-main and target/aar-test, puts their classes where javac and the tests see them,
# then links R and target/resources.ap_ with Debian's aapt against framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
res=()
packages=""
for aar in target/aar-main/*.aar target/aar-test/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    classes=target/classes
    if [[ $aar == target/aar-test/* ]]; then
        [ -e "target/aar-main/$name.aar" ] && continue
        classes=target/test-classes
    fi
    dir=target/aar/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    mkdir -p "$classes"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    if [[ $classes == target/classes ]]; then
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" --extra-packages "${packages#:}" \
    -J target/generated-sources/r -F target/resources.ap_
