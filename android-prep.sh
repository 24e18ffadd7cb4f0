#!/bin/sh
# Android libraries and resources for a Maven-only build (no Gradle, no Android SDK).
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied
# every AAR dependency (test-scoped ones too) to <build dir>/aars/.
# usage: sh android-prep.sh <basedir> <build dir> <app package> <framework> <jar tool> <max res version>
#   <framework>: Debian's framework-res.apk (API 29)
set -eu
base=$1 out=$2 pkg=$3 fw=$4 jar=$5 maxres=$6
command -v aapt >/dev/null || { echo "android-prep: no aapt; apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "android-prep: no $fw; apt-get install -y android-framework-res" >&2; exit 1; }
unpack() { # <zip> <dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$jar" xf "$1"); fi
}
work=$out/aar classes=$out/classes r=$out/generated-sources/r
rm -rf "$work" "$r"; mkdir -p "$classes" "$r"
set --; pkgs=
for f in "$out"/aars/*.aar; do
  d=$work/$(basename "$f" .aar)
  unpack "$f" "$d"
  # AAR classes go into target/classes, which is on the compile and the test class path
  [ ! -f "$d/classes.jar" ] || unpack "$d/classes.jar" "$classes"
  # library code reads its own R (androidx.appcompat.R, ...): an R class for each AAR package
  # whose R.txt lists symbols (aapt1 writes every symbol into each R, so skip the empty ones)
  if [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs=$pkgs${pkgs:+:}$p
  fi
  [ -d "$d/res" ] || continue
  # rewrite what only aapt2 accepts into aapt1 syntax:
  #  <id name="x"/> (lifecycle 2.3+, savedstate 1.1+); <attr format=".." name="android:x"/>
  #  (constraintlayout 2.x); <dimen name="x">30%</dimen> (material 1.11)
  find "$d/res" -path '*/values*/*.xml' -exec sed -i \
    -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
    -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
    -e 's|<dimen name="\([^"]*\)">\([^<]*%\)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|g' {} +
  #  "@id/x" pointing forward to an id declared later in the same layout (material 1.3+)
  find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
  #  <macro> (material 1.6+): inline every @macro/x, then drop the definitions
  v=$d/res/values/values.xml
  if [ -f "$v" ] && grep -q '<macro ' "$v"; then
    sed -n 's|^ *<macro name="\([^"]*\)">\([^<]*\)</macro> *$|s;@macro/\1\\([<"]\\);\2\\1;g|p' "$v" > "$d/macros.sed"
    find "$d/res" -name '*.xml' -exec sed -i -f "$d/macros.sed" -e '/^ *<macro /d' {} +
  fi
  set -- "$@" -S "$d/res"
done
rm -rf "$out/aars" # copy-dependencies refills it on every build: a removed AAR cannot linger
aapt package -f -m --auto-add-overlay --max-res-version "$maxres" \
  -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  -S "$base/src/main/res" "$@" \
  --extra-packages "$pkgs" -J "$r" -F "$out/resources.ap_"
# Robolectric's DefaultManifestFactory reads this from the test class path
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$pkg
PROPS
