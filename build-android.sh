#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that the dependency plugin copied to
# target/aar/{main,test} into the class folders, then makes R with Debian's aapt from the
# manifest, src/main/res and the support libraries' res (their R classes are needed at run time).
set -e
framework=$1
top=$(pwd)
res=()
packages=""
for scope in main test; do
  dest=$top/target/classes
  [ $scope = test ] && dest=$top/target/test-classes
  mkdir -p "$dest"
  for aar in "$top"/target/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    unpacked=$top/target/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$unpacked" && mkdir -p "$unpacked"
    (cd "$unpacked" && jar xf "$aar")
    for j in "$unpacked"/classes.jar "$unpacked"/libs/*.jar; do
      [ -e "$j" ] && (cd "$dest" && jar xf "$j")
    done
    if [ $scope = main ] && [ -d "$unpacked/res" ]; then
      res+=(-S "$unpacked/res")
      packages+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/AndroidManifest.xml"):
    fi
  done
done
rm -rf "$top"/target/classes/META-INF/MANIFEST.MF
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" --extra-packages "${packages%:}" \
  -J target/generated-sources/r -F target/resources.ap_
