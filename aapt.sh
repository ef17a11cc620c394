#!/bin/bash
# Run by Maven at generate-sources, after dependency:copy-dependencies put every AAR in target/aar.
# Puts each AAR's classes into target/classes, then one aapt run over app + AAR res/ makes
# target/app.ap_ and R.java for the app and every AAR package.
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f $FW ] || { apt-get update -qq &&
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null; }
S=(-S src/main/res) P=()
for aar in target/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d target/classes; done
  [ -d "$d/res" ] && S+=(-S "$d/res")
  P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" -A src/main/assets \
  -I $FW -J target/generated-sources/r --custom-package com.braralor.meshlamp \
  --extra-packages "$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)" -F target/app.ap_
