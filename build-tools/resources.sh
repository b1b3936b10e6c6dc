#!/bin/bash
# Makes R.java and the compiled resources with Debian's aapt, and puts the classes of the
# AAR dependencies on the compile class path (Maven does not unpack AARs by itself).
set -e
cd "$(dirname "$0")/.."
FRAMEWORK_RES="$1"
T="${2:-target}"
mkdir -p $T/classes $T/generated-sources/r $T/aar-res
extra_res=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" classes.jar -d "$T/aar-res/$name" 2>/dev/null && \
    unzip -qqo "$T/aar-res/$name/classes.jar" -d $T/classes
  if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
    unzip -qo "$aar" 'res/*' -d "$T/aar-res/$name"
    extra_res+=(-S "$T/aar-res/$name/res")
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages de.hdodenhof.circleimageview \
  -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${extra_res[@]}" \
  -I "$FRAMEWORK_RES" -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(realpath $T)/resources.ap_
android_custom_package=com.hs8090.ssm
PROPS
