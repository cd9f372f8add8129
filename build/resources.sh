#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path, and
# links src/main/res with their res through Debian's aapt into R classes and target/resources.ap_,
# which Robolectric loads (com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-unpacked $T/res-staged $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/res-staged/app $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
resargs=()
packages=()
for scope in main test; do
    out=$T/classes
    [ $scope = test ] && out=$T/test-classes
    for aar in $T/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir=$T/aar-unpacked/$name
        [ -d "$dir" ] && continue
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*'
        done
        if [ $scope = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt 1 cannot read <id name="x"/> in some values files
            find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
            resargs+=(-S "$dir/res")
        fi
        if [ $scope = main ]; then
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            [ -n "$pkg" ] && packages+=("$pkg")
        fi
    done
done
# aapt 1 rejects res/navigation: it is staged as res/xml, read in code as R.xml.*
cp -r src/main/res/. $T/res-staged/app/
if [ -d $T/res-staged/app/navigation ]; then
    mkdir -p $T/res-staged/app/xml
    mv $T/res-staged/app/navigation/* $T/res-staged/app/xml/
    rmdir $T/res-staged/app/navigation
fi
grep -rl '@navigation/' $T/res-staged/app | xargs -r sed -i 's#@navigation/#@xml/#g'
extra=$(IFS=:; echo "${packages[*]}")
if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
        -S $T/res-staged/app "${resargs[@]}" --extra-packages "$extra" \
        -J $T/generated-sources/r -F $T/resources.ap_ 2>$T/aapt.log; then
    cat $T/aapt.log >&2
    exit 1
fi
echo "android_resource_apk=$(pwd)/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
