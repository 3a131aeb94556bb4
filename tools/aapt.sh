#!/usr/bin/env bash
# Run by exec-maven-plugin at generate-sources, in the project directory, right after
# maven-dependency-plugin has copied every AAR (transitive too) to target/aar/<scope>/.
#  1. each AAR is unzipped; its classes.jar is extracted into target/classes
#     (test-scope AARs such as androidx.test:monitor: into target/test-classes)
#  2. Debian's aapt compiles src/main/res + every AAR's res/ (+ src/main/assets) into target/app.ap_
#     and writes R.java for the app and for every library package (target/generated-sources/r)
#  3. Robolectric is told where they are: com/android/tools/test_config.properties
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "needs: apt-get install aapt android-framework-res" >&2; exit 1; }
T=$PWD/target
RES=() PKGS=()
for aar in "$T"/aar/*/*.aar; do
  d=${aar%.aar}
  case $aar in */aar/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt (v1) does not know the <id name=".."/> shorthand (lifecycle 2.3, savedstate 1.1 use it)
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
  -I $FW \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
PROPS
