#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the AARs' classes on the class paths, builds the resource apk
# and the R classes with aapt, and compiles the native stand-in of QuabeNex for this machine.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p aar-res/values generated-sources/r native test-classes/com/android/tools
packages=()
rm -f ids
for aar in aars/*/*.aar; do
  out=classes; [[ $aar == aars/test/* ]] && out=test-classes
  rm -rf aar && mkdir aar && unzip -qo "$aar" -d aar
  [ ! -f aar/classes.jar ] || unzip -qo aar/classes.jar -d $out
  [ $out = classes ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/AndroidManifest.xml)")
  [ ! -f aar/R.txt ] || sed -n 's/^int id \([^ ]*\) .*/<item type="id" name="\1"\/>/p' aar/R.txt >> ids
done
(echo '<resources>'; sort -u ids; echo '</resources>') > aar-res/values/ids.xml
aapt package -f -M ../src/main/AndroidManifest.xml -S aar-res -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -m -J generated-sources/r -F app-res.apk
echo "android_resource_apk=$PWD/app-res.apk" > test-classes/com/android/tools/test_config.properties
gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" ../stubs/native/QuabeNex.c -o native/libQuabeNex.so
