#!/usr/bin/env bash
# Unpacks the AAR dependencies: their classes go into target/classes, their resources are
# linked with the app's by aapt, which writes R for every package and target/resources.ap_.
set -e
t=$1
S=(); P=(com.dalterex.app.core)
for a in "$t"/aar/*.aar; do
  d="$t/aar/$(basename "$a" .aar)"
  mkdir -p "$d" && (cd "$d" && jar xf "$a")
  [ -f "$d/classes.jar" ] && (mkdir -p "$t/classes" && cd "$t/classes" && jar xf "$d/classes.jar")
  [ -d "$d/res" ] && S+=(-S "$d/res")
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -F "$t/resources.ap_"
