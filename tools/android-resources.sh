#!/usr/bin/env bash
# Stands in for the Android build tools, run by Maven before compiling: unpacks the AARs that
# Maven copied into target/aar (their classes beside the app's, or for the tests in
# target/aar/test-classes, which surefire adds to the class path), then runs
# Debian's aapt to make R.java for the app and for each library package, and the resource
# package that Robolectric loads (named in com/android/tools/test_config.properties).
set -euo pipefail
target=$(realpath "$1")
framework=/usr/share/android-framework-res/framework-res.apk
res=(-S src/main/res)
packages=()

unpack() { # scope, classes folder
  for aar in "$target/aar/$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" "$2" && unzip -q -o "$aar" -d "$dir"
    unzip -q -o "$dir/classes.jar" -d "$2"
    # Classes shrunk for Android may lack the stack maps that the JVM's verifier wants from class
    # version 51 on (fab's do); as version 50 they are verified the older way.
    { unzip -Z1 "$dir/classes.jar" '*.class' 2>/dev/null || true; } | while read -r class; do
      if [ "$(od -An -tu1 -j7 -N1 "$2/$class")" -eq 51 ] && ! grep -q StackMapTable "$2/$class"; then
        printf '\x00\x32' | dd of="$2/$class" bs=1 seek=6 conv=notrunc status=none
      fi
    done
    if [ "$1" = compile ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
}
unpack compile "$target/classes"
unpack test "$target/aar/test-classes"

mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_resource_apk=$target/resources.ap_
android_custom_package=com.gallanix.gamecontrollerverifier
PROPS
