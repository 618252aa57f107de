#!/usr/bin/env bash
# Build step run by Maven (generate-sources): picks the sources that join the build, unpacks the
# AARs (classes onto the class paths, res rewritten for Debian's aapt v1), links the resources
# with aapt into R classes and target/app.ap_, and writes Robolectric's test_config.properties.
# Usage: prepare-build.sh <framework-res.apk> "<excluded source paths, relative to src/main/java>"
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=$1
EXCLUDED=" $(echo ${2:-}) "

# 1. Sources: a tree of links to src/main/java, less the excluded files; Room's files for kapt.
rm -rf $T/src-main $T/src-kapt
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \)) | sed 's|^\./||' | while read -r f; do
  case "$EXCLUDED" in *" $f "*) continue ;; esac
  mkdir -p "$T/src-main/$(dirname "$f")"
  ln -s "$PWD/src/main/java/$f" "$T/src-main/$f"
done
mkdir -p $T/src-kapt/com/jalsavo/app/data
cp -r src/main/java/com/jalsavo/app/data/db $T/src-kapt/com/jalsavo/app/data/

# 2. AARs: classes.jar into the class paths, res copied for linking.
rm -rf $T/aars $T/aar-res
mkdir -p $T/aars $T/aar-res $T/classes $T/test-classes
unpack() { # <aar> <classes dir>
  local aar=$1 out=$2 name; name=$(basename "$aar" .aar)
  mkdir -p "$T/aars/$name"; unzip -q -o "$aar" -d "$T/aars/$name"
  for j in "$T/aars/$name/classes.jar" "$T/aars/$name"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$out"
  done
  rm -f "$out/META-INF/MANIFEST.MF"
}
for aar in $T/aar-files/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/test-aar-files/*.aar; do [ -f "$aar" ] && unpack "$aar" $T/test-classes; done

RES_ARGS=()
LIB_PACKAGES=()
for d in $T/aars/*/; do
  name=$(basename "$d")
  if [ -s "$d/R.txt" ]; then
    LIB_PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$d/res" ] || continue
  r=$T/aar-res/$name; cp -r "$d/res" "$r"
  # aapt v1 knows API 29 at most: drop the v30+ variants (the base variants serve).
  find "$r" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
  find "$r" -type f -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>}{<attr name="$1"/>}g;
    s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*/>}{<attr name="$1"/>}g;
    s{<attr\s+name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;
    s{<dimen\s+name="([^"]+)">\s*([0-9.]+%)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;'
  find "$r" -type f -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
  # material's <macro>s: inline their values, then drop them.
  macros=$(grep -rhoP '<macro name="[^"]+">[^<]*</macro>' "$r" || true)
  if [ -n "$macros" ]; then
    echo "$macros" | perl -ne 'print "$1\t$2\n" if /<macro name="([^"]+)">([^<]*)<\/macro>/' > $T/macros.tsv
    for pass in 1 2 3; do
      find "$r" -type f -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
        BEGIN { open(M, "<", "'$T'/macros.tsv"); while (<M>) { chomp; my ($k,$v)=split /\t/; $m{$k}=$v } }
        s{\@macro/([A-Za-z0-9_]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge;'
    done
    find "$r" -type f -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{<macro name="[^"]+">[^<]*</macro>}{}g'
  fi
  RES_ARGS+=(-S "$r")
done

# 3. aapt: the app's res first (it wins), then the libraries'.
mkdir -p $T/generated-sources/r
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/app.ap_
APP_R=$T/generated-sources/r/com/jalsavo/app/R.java
sed -i 's/public static final class /public static class /' "$APP_R"
# Each library package reads its own R: a thin subclass of the app's R per package.
classes=$(grep -o 'public static class [a-z_]*' "$APP_R" | awk '{print $4}')
for pkg in $(printf '%s\n' "${LIB_PACKAGES[@]}" | sort -u); do
  [ "$pkg" = com.jalsavo.app ] && continue
  dir=$T/generated-sources/r/${pkg//.//}; mkdir -p "$dir"
  { echo "package $pkg;"; echo "public final class R {"
    for c in $classes; do echo "  public static class $c extends com.jalsavo.app.R.$c {}"; done
    echo "}"; } > "$dir/R.java"
done

# 4. Robolectric reads the merged manifest and the linked resources in binary mode.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.jalsavo.app
PROPS
