#!/bin/bash
# Run by Maven in generate-sources with every AAR dependency's path. Maven puts no AAR on a class
# path, so each AAR's classes.jar is unpacked into target/classes; Debian's aapt then links
# src/main/res with the AARs' res into R.java and a resource apk, and test_config.properties
# tells Robolectric where the manifest and that apk are.
set -e
cd "$(dirname "$0")/.."
base=$(pwd)
rm -rf target/aar target/generated-sources/r
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
res=()
packages=()
i=0
for aar in "$@"; do
    i=$((i + 1))
    dir=target/aar/$i
    mkdir -p $dir
    (cd $dir && jar xf "$aar")
    if [ -f $dir/classes.jar ]; then
        (cd target/classes && jar xf "$base/$dir/classes.jar")
    fi
    if [ -d $dir/res ]; then
        res+=(-S $dir/res)
        packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1))
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.apk
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/resources.apk
PROPS
