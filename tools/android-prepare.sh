#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, makes R and the resource table with
# Debian's aapt, writes Robolectric's test_config.properties, the stand-in's key pair, and
# compiles the stand-in server (stubs/). Argument: the build directory (target/).
set -euo pipefail
T=$1; B=$(dirname "$T")
cd "$B"
mkdir -p "$T/aar-classes" "$T/aar-res" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
S=(); P=()
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar)
  if [ ! -d "$T/aar-res/$n" ]; then
    mkdir -p "$T/aar-res/$n"
    unzip -qo "$a" -d "$T/aar-res/$n" classes.jar AndroidManifest.xml 'res/*' || true
    [ -f "$T/aar-res/$n/classes.jar" ] && unzip -qo "$T/aar-res/$n/classes.jar" -d "$T/aar-classes" -x 'META-INF/*'
  fi
  [ -d "$T/aar-res/$n/res" ] && S+=(-S "$T/aar-res/$n/res")
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar-res/$n/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${P[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" --extra-packages "$extra"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/resources.ap_" "$B/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"
[ -f "$T/stub.p12" ] || keytool -genkeypair -alias ipsrvc -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=travel-api.example \
  -ext SAN=dns:travel-api.example,dns:travel.example,dns:travel-api.company.example,dns:travel-api.corp.example,dns:localhost \
  -keystore "$T/stub.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
if ls stubs/src/ipsrvc/*.java >/dev/null 2>&1; then
  mkdir -p "$T/stub-classes"
  javac -nowarn -d "$T/stub-classes" -cp "$T/stub-lib/json-20240303.jar" stubs/src/ipsrvc/*.java
fi
