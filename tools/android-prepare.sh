#!/usr/bin/env bash
# Prepares an old-style (android.support) Android app for javac + Robolectric under Maven.
# Called by exec-maven-plugin at generate-sources, after maven-dependency-plugin has copied
# every AAR dependency to $BUILD/aar-files/main/ (main) and $BUILD/aar-files/test/ (test only).
#   1. copies the classes of every AAR (classes.jar + libs/*.jar) into target/classes (main AARs)
#      or target/test-classes (test AARs), so javac and surefire see them;
#   2. runs Debian's aapt over the app's res/ plus every AAR's res/, writing R.java for the app
#      package and every AAR package, and one resources .ap_ (with assets) for Robolectric;
#   3. writes com/android/tools/test_config.properties so Robolectric finds manifest + .ap_.
# Usage: android-prepare.sh BASEDIR BUILD_DIR APP_PACKAGE [MIN_SDK TARGET_SDK]
#   MIN_SDK/TARGET_SDK are put into the manifest as <uses-sdk> when it has none (Gradle-era
#   manifests keep them in build.gradle); Robolectric reads targetSdkVersion from the manifest.
# Needs bash, unzip, awk, sed and Debian's aapt + android-framework-res.
set -euo pipefail
BASE=$(cd "$1" && pwd); BUILD=$2; APP_PACKAGE=$3; MIN_SDK=${4:-}; TARGET_SDK=${5:-}
mkdir -p "$BUILD"; BUILD=$(cd "$BUILD" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
SRC_MANIFEST=$BASE/src/main/AndroidManifest.xml
MANIFEST=$BUILD/aapt/AndroidManifest.xml   # the app's manifest (+ <uses-sdk>), for aapt and Robolectric
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
GEN=$BUILD/generated-sources/r
AP=$BUILD/resources.ap_

[ -f "$SRC_MANIFEST" ] || { echo "android-prepare: no $SRC_MANIFEST" >&2; exit 1; }
if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-prepare: needs Debian's aapt and framework-res.apk:" >&2
  echo "  apt-get update && apt-get install -y aapt android-framework-res unzip" >&2
  exit 1
fi

# 0. unzip the .aar files that maven-dependency-plugin copied (only those that changed)
unpack_aars() {  # $1 = folder of .aar files, $2 = folder to unpack into (one sub-folder per AAR)
  local f d
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    d=$2/$(basename "$f" .aar)
    if [ ! -f "$d/.stamp" ] || [ "$f" -nt "$d/.stamp" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; touch "$d/.stamp"
    fi
  done
  return 0
}
unpack_aars "$BUILD/aar-files/main" "$BUILD/aars"
unpack_aars "$BUILD/aar-files/test" "$BUILD/test-aars"

# 1. AAR classes onto the class paths
copy_classes() {  # $1 = folder of unpacked AARs, $2 = class output folder
  local d j
  mkdir -p "$2"
  for d in "$1"/*/; do
    [ -d "$d" ] || continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
  return 0
}
copy_classes "$BUILD/aars" "$BUILD/classes"
copy_classes "$BUILD/test-aars" "$BUILD/test-classes"

# 2. aapt: app res first (it wins), then each AAR's res as overlay. aapt writes the app's R.java
#    and R.txt (all symbols, final ids); each AAR package gets an R.java holding just the symbols of
#    its own R.txt (as Gradle does), with the app's ids: 39 full copies of R would cost ~10 s of javac.
res_args=(); [ -d "$RES" ] && res_args=(-S "$RES")
for d in "$BUILD"/aars/*/; do
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then res_args+=(-S "${d}res"); fi
done
asset_args=(); [ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")
rm -rf "$GEN"; mkdir -p "$GEN" "$BUILD/aapt"
if [ -n "$MIN_SDK" ] && ! perl -0777 -pe 's/<!--.*?-->//gs' "$SRC_MANIFEST" | grep -q '<uses-sdk'; then
  sed '0,/<application/s##<uses-sdk android:minSdkVersion="'"$MIN_SDK"'" android:targetSdkVersion="'"${TARGET_SDK:-$MIN_SDK}"'" />\n    <application#' \
    "$SRC_MANIFEST" > "$MANIFEST"
else
  cp "$SRC_MANIFEST" "$MANIFEST"
fi
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" -J "$GEN" -F "$AP" --output-text-symbols "$BUILD/aapt" \
  --custom-package "$APP_PACKAGE"
SYMBOLS=$BUILD/aapt/R.txt

# package -> the R.txt files of the AARs that have it (two AARs may share one package)
declare -A wants=()
for d in "$BUILD"/aars/*/; do
  [ -f "${d}AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n1)
  { [ -z "$pkg" ] || [ "$pkg" = "$APP_PACKAGE" ]; } && continue
  if [ -s "${d}R.txt" ]; then wants[$pkg]="${wants[$pkg]:-} ${d}R.txt"
  elif [ ! -f "${d}R.txt" ] && [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then
    wants[$pkg]="${wants[$pkg]:-} ALL"   # old AAR without R.txt: give it every symbol
  fi
done
for pkg in "${!wants[@]}"; do
  files=(${wants[$pkg]}); all=0
  [[ " ${files[*]} " == *" ALL "* ]] && { all=1; files=(); }
  out=$GEN/${pkg//.//}/R.java; mkdir -p "$(dirname "$out")"
  cat "${files[@]}" /dev/null | awk -v pkg="$pkg" -v all="$all" '
    FILENAME == "-" { want[$2 " " $3] = 1; next }
    all || (($2 " " $3) in want) {
      v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      body[$2] = body[$2] "        public static final " $1 " " $3 " = " v ";\n"
      found[$2 " " $3] = 1
    }
    END {
      for (k in want) if (!(k in found)) { missing++; if (missing < 4) ex = ex " " k }
      if (missing) printf "android-prepare: WARNING %s: %d symbols of its R.txt not in the app R.txt:%s\n", pkg, missing, ex > "/dev/stderr"
      printf "package %s;\n\npublic final class R {\n", pkg
      for (c in body) printf "    public static final class %s {\n%s    }\n", c, body[c]
      print "}"
    }' - "$SYMBOLS" > "$out"
done

# 3. Robolectric's build-system config (read from the test class path)
cfg=$BUILD/generated-test-resources/robolectric/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$AP
android_custom_package=$APP_PACKAGE
PROPS
echo "android-prepare: R.java for $APP_PACKAGE + ${#wants[@]} AAR packages, resources in $AP"
