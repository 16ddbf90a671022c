#!/usr/bin/env bash
# Makes R.java (the app's package, each AAR's package, and the packages listed in r-packages.txt)
# and packs the resources for Robolectric, with Debian's aapt against framework-res.apk.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd); top=$here/..; target=$1
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
res=(-S "$top/res"); pkgs=$(grep -v '^#' "$here/r-packages.txt" | tr '\n' ':')
for aar in "$top"/support/target/aar/*/; do
  if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
  pkgs+=$(grep -oE 'package="[^"]+"' "$aar/AndroidManifest.xml" | cut -d'"' -f2):
done
assets=(); if [ -d "$top/assets" ]; then assets=(-A "$top/assets"); fi
aapt package -f -m --auto-add-overlay -J "$gen" -M "$top/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs%:}" -F "$target/resources.ap_"
