#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied on the class paths (test-only ones on the tests'),
# runs Debian's aapt over the app's and the libraries' resources to make every R and the resource
# apk, and writes the test_config.properties through which Robolectric finds the app.
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
pkgs=()
for aar in $t/aars/main/*.aar $t/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    out=$t/classes
    if [[ $aar == */test/* ]]; then
        [ -e $t/aars/main/$name.aar ] && continue
        out=$t/test-classes
    fi
    dir=$t/aar/$name
    mkdir -p $dir
    unzip -q -o "$aar" -d $dir
    for jar in $dir/classes.jar $dir/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $out
    done
    if [ $out == $t/classes ]; then
        [ -d $dir/res ] && res+=(-S $dir/res)
        pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -n 1))
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -A src/main/assets -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.zenvenor.flashalerts
END
