#!/usr/bin/env bash
# Unpacks the aar packages that Maven copied into target/aar, then builds R and the resource
# package (target/resources.ap_) from the app's res and each aar's res with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
res=()
pkgs=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
    d="$T/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    case "$aar" in "$T"/aar/test/*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qo "$jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]   # 11: nothing but META-INF
    done
    if [ -f "$d/R.txt" ]; then
        [ -d "$d/res" ] && res+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -F "$T/resources.ap_"
