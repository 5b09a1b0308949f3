#!/bin/bash
# Android resource step of the Maven build; exec-maven-plugin runs it in generate-sources, after
# maven-dependency-plugin copied every AAR into target/aar/{compile,runtime,test}/. It
#  1. unpacks them to target/aar/x/<name>/ and puts the contents of their classes.jar (and libs/*.jar)
#     into target/classes (compile/runtime scope) or target/test-classes (test scope)
#  2. merges the libraries' <application> entries (providers ...) into the app manifest, and gives the
#     merged manifest the identity VpnBuildConfig records (package = APPLICATION_ID, VERSION_CODE,
#     VERSION_NAME), as Gradle's applicationId and defaultConfig do; the source manifest's package
#     stays the namespace R is written for
#  3. runs Debian's aapt on src/main/res plus every AAR's res/ (overlays), writes R for the app and,
#     with the same ids, for every library package, compiles R into target/classes, writes the resource APK
#  4. points Robolectric at manifest + APK: target/test-classes/com/android/tools/test_config.properties
# The app's code also imports R from com.cc.goo, the package of its ad module: R is written for it too.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APK=$T/android/resources.ap_
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
PKG=$(pkg_of src/main/AndroidManifest.xml)
BUILD_CONFIG=src/main/java/com/cc/vpn/VpnBuildConfig.java
build_config() { sed -n "s/.* $1 = \"\{0,1\}\([^\";]*\)\"\{0,1\};.*/\1/p" "$BUILD_CONFIG"; }
APP_ID=$(build_config APPLICATION_ID)

if [ -f "$APK" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml "$BUILD_CONFIG" "$T/aar" -newer "$APK" -print -quit)" ]; then
  echo "android-res: up to date"; exit 0
fi
rm -rf "$T/android" "$T/generated-sources/r" "$T/aar/x"
mkdir -p "$T/android" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools" "$T/aar/x"

# 1. unpack the AARs; their classes go where javac, kotlinc and surefire already look
main=()
for aar in "$T"/aar/{compile,runtime,test}/*.aar; do
  [ -f "$aar" ] || continue
  d=$T/aar/x/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  case $aar in */test/*) out=$T/test-classes ;; *) main+=("$d"); out=$T/classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
done

# aapt (v1) rejects what aapt2 allows: a format on a framework attr (<attr format="float" name="android:alpha"/>)
find "$T/aar/x" -path '*/res/values*/*.xml' -exec sed -i -E \
  's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g; s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +

# 2. manifest: app manifest + the <application> children of each library manifest
perl -e '
  my ($app, $ns, $pkg, $code, $name, @libs) = @ARGV; local $/;
  open my $f, "<", $app or die; my $m = <$f>; my $extra = "";
  for my $lib (@libs) {
    open my $g, "<", $lib or die; my $t = <$g>; $t =~ s/<!--.*?-->//gs;
    $extra .= $1 if $t =~ m{<application\b[^>]*>(.*?)</application>}s;
  }
  $m =~ s{</application>}{$extra</application>};
  $m =~ s{package="\Q$ns\E"}{package="$pkg" android:versionCode="$code" android:versionName="$name"};
  $m =~ s/\$\{applicationId\}/$pkg/g;
  print $m;' src/main/AndroidManifest.xml "$PKG" "$APP_ID" "$(build_config VERSION_CODE)" "$(build_config VERSION_NAME)" "${main[@]/%//AndroidManifest.xml}" > "$T/android/AndroidManifest.xml"

# 3. resources: the app's res first (wins), then each library's res as an overlay
res=(-S src/main/res); pkgs=()
for d in "${main[@]}"; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(pkg_of "$d/AndroidManifest.xml")")
done
extra=$(printf '%s\n' "${pkgs[@]}" com.cc.goo | sort -u | grep -vx "$PKG" | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --custom-package "$PKG" \
  -M "$T/android/AndroidManifest.xml" -I "$FRAMEWORK_RES" "${res[@]}" "${assets[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$APK"
find "$T/generated-sources/r" -name '*.java' > "$T/android/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 8 -d "$T/classes" "@$T/android/r-sources.txt"

# 4. Robolectric's build-system API (read from the test class path)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/android/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=$PKG
PROPS
echo "android-res: $APP_ID, R for $PKG and $(echo "$extra" | tr ':' '\n' | wc -l) library packages, $APK"
