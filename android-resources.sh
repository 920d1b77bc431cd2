#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars, puts their classes on the
# class path (target/classes, and target/test-classes for the test AARs) and makes R with aapt.
set -e
target="$1"
base="$(dirname "$0")"
res=()
packages=()
for kind in main test; do
  classes="$target/classes"
  [ "$kind" = test ] && classes="$target/test-classes"
  mkdir -p "$classes"
  for aar in "$target"/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qqo "$jar" -d "$classes" -x "META-INF/*"
    done
    if [ "$kind" = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
