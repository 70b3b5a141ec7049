#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (classes to target/classes, test-only ones to
# target/test-classes) and makes R for the app and each AAR with Debian's aapt.
set -e
cd "$(dirname "$0")/target"
res=() pkgs=()
for aar in aar/main/*.aar aar/test/*.aar; do
  name=$(basename "$aar" .aar) out=classes
  case $aar in aar/test/*) [ -e "aar/main/$name.aar" ] && continue; out=test-classes ;; esac
  rm -rf "aar/x/$name"; mkdir -p "aar/x/$name" "$out"
  unzip -qo "$aar" -d "aar/x/$name"
  [ -f "aar/x/$name/classes.jar" ] && unzip -qo "aar/x/$name/classes.jar" -d "$out" -x 'META-INF/*'
  for jar in "aar/x/$name"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'; done
  [ "$out" = classes ] || continue
  if [ -n "$(ls -A "aar/x/$name/res" 2>/dev/null)" ]; then
    grep -rl '<id name=' "aar/x/$name/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
    res+=(-S "aar/x/$name/res")
  fi
  [ -s "aar/x/$name/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/x/$name/AndroidManifest.xml")")
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J generated-sources/r -F resources.ap_
