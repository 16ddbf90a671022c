#!/usr/bin/env bash
# Unpacks what copy-dependencies left in TARGET/libs: each AAR into TARGET/aar/NAME (res/, manifest),
# the classes of every AAR and jar into TARGET/classes; an apklib into TARGET/aar/NAME (res/, manifest, src/).
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/aar"
for lib in "$target"/libs/*; do
  name=$(basename "$lib"); name=${name%.*}
  case "$lib" in
    *.aar)
      rm -rf "$target/aar/$name"; mkdir -p "$target/aar/$name"
      unzip -qo "$lib" -d "$target/aar/$name"
      for jar in "$target/aar/$name"/classes.jar "$target/aar/$name"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
      done ;;
    *.jar) unzip -qo "$lib" -d "$target/classes" ;;
    *.apklib)
      # sources and res: aapt reads res/ and the manifest's package, the app compiles src/
      rm -rf "$target/aar/$name"; mkdir -p "$target/aar/$name"
      unzip -qo "$lib" -d "$target/aar/$name" ;;
  esac
done
rm -rf "$target/classes/META-INF"
