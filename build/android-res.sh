#!/usr/bin/env bash
# Android resources + AAR classes for a plain Maven build (no Gradle, no Android SDK).
# Called by exec-maven-plugin in generate-sources:   android-res.sh <basedir> <build-dir>
# Input : <build-dir>/aars-main.txt, aars-test.txt  (':'-separated .aar paths, maven-dependency-plugin build-classpath)
#         src/main/AndroidManifest.xml, src/main/res, src/main/assets
# Output: <build-dir>/aars/<name>/                    unpacked AARs (res patched for legacy aapt)
#         <build-dir>/generated-sources/r/**/R.java   R for the app package and every library package
#         <build-dir>/resources.ap_                   compiled resources (+assets) for Robolectric
#         <build-dir>/classes/       <- classes.jar + libs/*.jar of every main AAR (on compile+test classpath)
#         <build-dir>/test-classes/  <- same for test-only AARs
# Needs: bash, unzip or the JDK's 'jar', Debian packages aapt + android-framework-res.
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

AARS=$OUT/aars
GEN=$OUT/generated-sources/r
rm -rf "$GEN" "$AARS" "$OUT/classes"
mkdir -p "$GEN" "$AARS" "$OUT/classes" "$OUT/test-classes"

# unzip is much faster than 'jar xf' (one JVM start per archive); fall back to the JDK's jar tool
if command -v unzip >/dev/null; then xzip() { unzip -qo "$1" -d "$2"; }; else xzip() { (cd "$2" && jar xf "$1"); }; fi

split() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t main_aars < <(split "$OUT/aars-main.txt")
mapfile -t test_aars < <(split "$OUT/aars-test.txt" | grep -vxF -f <(printf '%s\n' "${main_aars[@]}" "") || true)

# unpack one .aar (a zip: classes.jar, res/, AndroidManifest.xml, R.txt, assets/, libs/) and make its res/
# digestible for legacy aapt 10 (AARs are built for aapt2)
unpack() {
  local aar=$1 dir
  # <last group segment>__<artifact>-<version>, e.g. appcompat__appcompat-1.3.1
  dir=$AARS/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")__$(basename "${aar%.aar}")
  mkdir -p "$dir"
  xzip "$aar" "$dir"
  if [ -d "$dir/res" ]; then
    #  - <id name="x"/> -> <item type="id" name="x"/>               ("Found tag id where item is expected")
    #  - no format= on android: attrs in <declare-styleable>         ("Attribute "android:x" has already been defined")
    find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
    #  - "@id/x" forward references in layouts ("No resource found that matches the given name"): use "@+id/x"
    find "$dir/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
  fi
  echo "$dir"
}

# classes.jar + libs/*.jar of an unpacked AAR -> a classes directory
extract_classes() {
  local dir=$1 dest=$2 jar
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    xzip "$jar" "$dest"
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}

# the app's own library package talnolix.device gets its R too
res_args=() asset_args=() packages=(talnolix.device)
collect() {
  local dir=$1 pkg
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
  if [ -d "$dir/assets" ]; then asset_args+=(-A "$dir/assets"); fi
}

for aar in "${main_aars[@]}"; do
  dir=$(unpack "$aar"); collect "$dir"; extract_classes "$dir" "$OUT/classes"
done
for aar in "${test_aars[@]}"; do
  dir=$(unpack "$aar"); collect "$dir"; extract_classes "$dir" "$OUT/test-classes"
done

extra=$(IFS=:; echo "${packages[*]:-}")
[ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets" "${asset_args[@]}")

# app res first = highest priority; --auto-add-overlay lets later -S dirs add new resources
set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  ${extra:+--extra-packages "$extra"} \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
