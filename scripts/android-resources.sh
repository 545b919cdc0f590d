#!/usr/bin/env bash
# Makes R and the compiled resources with Debian's aapt, and puts the unpacked AARs' classes on
# the class paths. Called by Maven (pom.xml) with the app's AARs, the tests' AARs and the build
# folder.
set -euo pipefail
aars=$1 test_aars=$2 target=$3
cd "$(dirname "$0")/.."
for file in "$aars"/*.aar "$test_aars"/*.aar; do
    [ -f "$file" ] && rm -rf "${file%.aar}" && unzip -qo "$file" -d "${file%.aar}"
done
res=() packages=()
for aar in "$aars"/*/; do
    # aapt reads <item type="id"> but rejects the <id> tag that some AARs use.
    for values in "$aar"res/values*/*.xml; do
        [ -f "$values" ] && sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' "$values"
    done
    [ -d "$aar"res ] && res+=(-S "$aar"res)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)")
    [ -f "$aar"classes.jar ] && unzip -qo "$aar"classes.jar -d "$target/classes"
done
for aar in "$test_aars"/*/; do
    [ -f "$aar"classes.jar ] && unzip -qo "$aar"classes.jar -d "$target/test-classes"
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/twisterspinner.ap_"
