#!/bin/sh
# Unpacks the AAR libraries (classes into target/classes, resources for aapt) and runs Debian's
# aapt on the app's manifest, res/ and assets/, writing the R classes and target/resources.ap_.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r
RES_ARGS=""
PKGS="com.selrivio.sdk:com.selrivio.inappmarket:res:app.resource"
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $T/classes; fi
    v="$dir/res/values/values.xml"
    if [ -f "$v" ]; then
      # aapt 1 reads neither <id name=...>, android:lStar (API 31) nor formats on android: attrs
      sed -i -e 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' \
             -e '/android:lStar/d' \
             -e 's/<attr format="[^"]*" name="\(android:[^"]*\)"\/>/<attr name="\1"\/>/g' "$v"
    fi
  fi
  if [ -d "$dir/res" ]; then
    RES_ARGS="$RES_ARGS -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    PKGS="$PKGS:$pkg"
  fi
done
mkdir -p src/main/res src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES_ARGS \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/resources.ap_
