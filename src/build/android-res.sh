#!/usr/bin/env bash
# Build step that Maven runs (antrun, generate-sources) after dependency:copy-dependencies has put
# the AAR dependencies in target/aar/main (the app's) and target/aar/test (those and Robolectric's).
# It unpacks each AAR, puts its classes on the class path (the app's in target/classes, the test
# ones in target/test-classes), and compiles src/main/res with the AARs' res through Debian's aapt
# into R.java for the app and each library package, and target/resources.ap_ for Robolectric.
set -eu
cd "$(dirname "$0")/../.."
x=target/aar-x
rm -rf "$x" target/generated-sources/r
mkdir -p "$x" target/classes target/test-classes target/generated-sources/r
res=()
pkgs=()
for aar in target/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    d="$x/$name"
    unzip -qo "$aar" -d "$d"
    out=target/test-classes
    [ -e "target/aar/main/$name.aar" ] && out=target/classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ "$out" = target/classes ] && [ -d "$d/res" ]; then
        # aapt v1 rejects a few newer forms of the AARs' resources: rewrite the unpacked copies.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J target/generated-sources/r -F target/resources.ap_
