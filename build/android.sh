#!/usr/bin/env bash
# Unpacks the support AARs that Maven copied to target/aars: their code goes into target/classes
# (androidx.test's, which Robolectric needs at test time, into target/aar-test), and aapt compiles
# src/main/res with their resources into target/resources.ap_ and R. Robolectric finds that
# resource table through com/android/tools/test_config.properties on the test class path.
set -e
framework_res=$1
target=target
rm -rf "$target/aar" "$target/aar-test"
mkdir -p "$target/aar" "$target/aar-test" "$target/classes" "$target/generated-sources/r" \
    "$target/test-classes/com/android/tools"
resource_dirs=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    unzip -qo "$aar" -d "$dir"
    case "$name" in
        androidx.test.*) out="$target/aar-test" ;;
        *) out="$target/classes" ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    [ -d "$dir/res" ] && resource_dirs+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
    -S src/main/res "${resource_dirs[@]}" \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=android.imobie.com.imobieservice
PROPS
