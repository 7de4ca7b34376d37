#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, merges their classes into target/aar-classes,
# and makes R with Debian's aapt: R.java for the app, com.dradevex.base and each library with
# resources, the app's resource apk, and the tests' resource apk (src/test/res overlaid first).
# Also makes the firmware server stand-in's key and the tests' trust store.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-unpacked $T/aar-classes $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/aar-classes $T/generated-sources/r
res_args=()
packages=com.dradevex.base
for aar in $T/aar/*.aar; do
  dir=$T/aar-unpacked/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/aar-classes
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK --extra-packages "$packages" -J $T/generated-sources/r -F $T/app.ap_
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/test/res -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK -F $T/test-app.ap_
if [ ! -f $T/firmware-server.p12 ]; then
  keytool -genkeypair -alias firmware -keyalg RSA -keysize 2048 -validity 3650 -dname CN=firmware.example \
    -ext SAN=dns:firmware.example -keystore $T/firmware-server.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
