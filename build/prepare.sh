#!/usr/bin/env bash
# Runs before compiling (Maven's generate-sources): unzips the AARs that copy-dependencies put in
# target/aars, links the app's and the libraries' resources with aapt into R and the resource apk that
# Robolectric reads, writes the library R classes, and lays out the sources that are built
# (src/main/java less the files named in build/excluded.txt).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. AARs: classes into target/classes (test AARs into target/test-classes); res kept for aapt.
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  mkdir -p $out
  for aar in $T/aars/$kind/*.aar; do
    d=$T/aar/$kind/$(basename "$aar" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d $out; fi
    done
    if [ -d "$d/res" ]; then python3 build/fix-res.py "$d/res"; fi
  done
  rm -f $out/META-INF/*.SF $out/META-INF/*.RSA $out/META-INF/*.DSA
done

# 2. aapt: the app's res first, then every AAR's res as overlays, in a fixed order.
R=$T/generated-sources/r
rm -rf $R; mkdir -p $R
res=(-S src/main/res)
for d in $(ls -d $T/aar/main/*/res | sort); do res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I $FRAMEWORK \
  -A src/main/assets -J $R -F $T/resources.ap_
APP=com.landeto.gdm.smartline
APP_R=$R/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' "$APP_R"
python3 build/fix-r.py "$APP_R"

# 3. R of each library package and of the app's other R packages: inner classes extend the app's.
types=$(grep -o 'public static class [a-z_]*' "$APP_R" | awk '{print $4}')
pkgs="com.landeto.gdm.resources authui"
for m in $T/aar/main/*/AndroidManifest.xml; do
  pkgs="$pkgs $(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)"
done
for p in $(echo $pkgs | tr ' ' '\n' | sort -u); do
  [ "$p" = $APP ] && continue
  mkdir -p $R/${p//.//}
  { echo "package $p;"; echo "public final class R {"
    for t in $types; do echo "  public static class $t extends $APP.R.$t {}"; done
    echo "}"; } > $R/${p//.//}/R.java
done

# 4. Where Robolectric finds the app.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP
PROPS

# 5. The sources that are built, with the stand-ins of stubs/ (see README).
rm -rf $T/src; cp -r src/main/java $T/src
if [ -d stubs ]; then cp -r stubs/. $T/src/; fi
sed '/^\s*\(#\|$\)/d' build/excluded.txt | while read -r f; do rm -f $T/src/$f; done
