#!/bin/bash
# Build step (maven-antrun, process-resources): unpacks each AAR's classes into target/classes,
# packs the app's and the AARs' resources into target/res.apk for Robolectric with Debian's aapt,
# and compiles the AARs' generated R classes (the app's own R.java is given in src/main/java).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
if [[ -f $T/res.apk && -d $T/classes/androidx && -z $(find pom.xml src/main/res src/main/AndroidManifest.xml -newer $T/res.apk) ]]; then
  exit 0
fi
rm -rf $T/aar $T/r && mkdir -p $T/aar $T/r $T/classes
res=() pkgs=()
for aar in $(tr ':' ' ' < $T/aars.txt); do
  dir=$T/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" 'classes.jar' 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  [[ -f $dir/classes.jar ]] && unzip -q -o "$dir/classes.jar" -d $T/classes
  if [[ -d $dir/res ]]; then
    # This aapt reads neither <id name="x"/> nor the API 31 attribute android:lStar.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
    res+=(-S "$dir/res")
  fi
  if [[ -s $dir/R.txt ]]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/r --extra-packages "$extra" -F $T/res.apk
find $T/r -name R.java ! -path '*/com/daltadex/app/*' > $T/r/sources.txt
javac -nowarn -d $T/classes @$T/r/sources.txt
