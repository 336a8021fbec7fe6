#!/usr/bin/env bash
# Prepares AAR dependencies for a plain-Maven Android build (no Gradle, no SDK).
# Called by exec-maven-plugin in phase generate-sources, after maven-dependency-plugin
# has copied every AAR file into $BUILD/aars/main/ (compile/runtime scope) and
# $BUILD/aars/test/ (test scope). Each is unzipped into $BUILD/aars/<scope>-x/<name>/.
#  1. puts each AAR's classes.jar (and libs/*.jar) onto the class path by unzipping it
#     into target/classes (main AARs) or target/test-classes (test-only AARs);
#  2. runs Debian's aapt once over the app's res + every AAR's res, which writes
#     R.java for the app package and every --extra-packages package, and the
#     compiled resource table + manifest (resources.ap_) that Robolectric loads.
set -euo pipefail
BASE=${1:?basedir}; BUILD=${2:?build dir}; APP_PKG_EXTRA=${3:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

shopt -s nullglob
GEN=$BUILD/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN" "$BUILD/classes" "$BUILD/test-classes" "$BUILD/android"

unzip_classes() { # $1 = jar, $2 = destination class dir (META-INF left out)
  local x=()
  if unzip -Z1 "$1" | grep -q '^META-INF/'; then x=(-x 'META-INF/*'); fi
  # exit 11 = nothing left to extract (support-v4 28's classes.jar holds only META-INF)
  unzip -qo "$1" "${x[@]}" -d "$2" || [ $? -eq 11 ]
}
extract_classes() { # $1 = unpacked aar dir, $2 = destination class dir
  local d=$1 dest=$2 j
  if [ -f "$d/classes.jar" ]; then unzip_classes "$d/classes.jar" "$dest"; fi
  for j in "$d"/libs/*.jar; do unzip_classes "$j" "$dest"; done
}

for scope in main test; do
  rm -rf "$BUILD/aars/$scope-x"
  for a in "$BUILD"/aars/$scope/*.aar; do
    n=$(basename "$a" .aar); mkdir -p "$BUILD/aars/$scope-x/$n"
    unzip -qo "$a" -d "$BUILD/aars/$scope-x/$n"
  done
done

res_args=(-S "$BASE/src/main/res")
pkgs=()
for d in "$BUILD"/aars/main-x/*/; do
  d=${d%/}
  extract_classes "$d" "$BUILD/classes"
  # firebase-messaging brings androidx.* AARs whose res repeat the support library's with other
  # attr formats (aapt: "already defined with incompatible format"): their res stay out; their R
  # classes still come from the one table, where the support library gives the same names
  case $(basename "$d") in androidx.*) ;; *)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi ;;
  esac
  # an R class for every library that has resources (its R.txt is non-empty):
  # AAR classes.jar files hold no R classes but their code reads <libpkg>.R
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for d in "$BUILD"/aars/test-x/*/; do extract_classes "${d%/}" "$BUILD/test-classes"; done

# extra R packages of the app itself (e.g. code that stood in a library module)
[ -n "$APP_PKG_EXTRA" ] && pkgs+=(${APP_PKG_EXTRA//:/ })
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$BUILD/android/resources.ap_"
