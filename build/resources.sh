#!/usr/bin/env bash
# Run by pom.xml in generate-sources with the path of every AAR dependency: unpacks each AAR's
# classes into target/classes and makes the R classes of the app and of each library with aapt.
set -euo pipefail
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $fw ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip
fi
rm -rf target/aar target/r && mkdir -p target/aar target/r target/classes
res=() packages=com.karumi.dexter i=0
for aar in "$@"; do
  dir=target/aar/$((i++))  # numbered: two AARs share the name runtime-1.1.1.aar
  unzip -qo "$aar" -d $dir
  [ ! -f $dir/classes.jar ] || unzip -qo $dir/classes.jar -d target/classes -x 'META-INF/*'
  if [ -n "$(ls -A $dir/res 2>/dev/null)" ]; then
    res+=(-S $dir/res)
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $fw -J target/r -F target/resources.ap_ --extra-packages $packages
javac -nowarn -d target/classes $(find target/r -name '*.java')
