#!/bin/bash
# Does the Android steps Maven can't: unpacks the AARs that maven-dependency-plugin
# copied to target/aar/{main,all}, puts their classes.jar (+ libs/*.jar) into
# target/classes (test-only AARs into target/test-classes), compiles the app's and the
# AARs' res/ with Debian's aapt (v1) into R.java for the app and every library package
# plus target/resources.ap_, and writes Robolectric's com/android/tools/test_config.properties.
# usage: android-prep.sh <basedir> <build-dir> <app-package>
set -euo pipefail
BASE=$(readlink -f "$1"); T=$(readlink -f "$2"); PKG=$3
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || {
  echo "android-prep: needs Debian's aapt and $FW: apt-get install -y aapt android-framework-res" >&2; exit 1; }
MAN=$BASE/src/main/AndroidManifest.xml; RESDIR=$BASE/src/main/res; ASSETS=$BASE/src/main/assets
CONF=$T/test-classes/com/android/tools/test_config.properties
mkdir -p "$T/classes" "$T/test-classes"
ASSETARGS=(); [ -d "$ASSETS" ] && ASSETARGS=(-A "$ASSETS")

# skip when nothing changed since the last run (the AAR copies are re-made each build)
STATE=$( (cd "$T/aar" && find main all -name '*.aar' -printf '%p %s\n' | sort)
         find "$RESDIR" "$MAN" "$ASSETS" "$0" -printf '%p %T@\n' 2>/dev/null | sort; echo "$PKG" )
SUM=$(printf '%s' "$STATE" | sha1sum | cut -c1-40)
if [ -f "$T/android-prep.sum" ] && [ "$(cat "$T/android-prep.sum")" = "$SUM" ] \
   && [ -f "$T/resources.ap_" ] && [ -f "$CONF" ]; then echo "android-prep: up to date"; exit 0; fi
rm -f "$T/android-prep.sum"

X=$T/aar-x; rm -rf "$X" "$T/generated-sources/r"; mkdir -p "$X" "$T/generated-sources/r"
unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
unpack() { # <aar> <classes-dir>: AAR -> $X/<name>/, its jars -> classes-dir
  local n; n=$(basename "$1" .aar); mkdir -p "$X/$n"; unz "$1" "$X/$n"
  for j in "$X/$n/classes.jar" "$X/$n"/libs/*.jar; do [ -f "$j" ] && unz "$j" "$2"; done
  echo "$n"
}
MAIN=(); for f in "$T"/aar/main/*.aar; do MAIN+=("$(unpack "$f" "$T/classes")"); done
for f in "$T"/aar/all/*.aar; do
  [ -e "$T/aar/main/$(basename "$f")" ] || unpack "$f" "$T/test-classes" >/dev/null
done

# aapt v1 can't read some things aapt2-era AARs write; rewrite them in the unpacked copies:
#  <id name="x"/>                                  -> <item type="id" name="x"/>
#  <attr format="f" name="android:x"/> in a styleable (aapt v1: "already defined") -> no format
#  "@id/x" used before its "@+id/x" (aapt2 collects ids first, aapt v1 doesn't) -> "@+id/x"
find "$X" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
  s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
  s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;'
find "$X" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'

#  <dimen name="d">30%</dimen> (aapt v1: "Fraction types not allowed") -> <item type="dimen" format="fraction">
#  android: attrs newer than API 29 named in a styleable (core >= 1.7: android:lStar) -> app attr android_X
#    (same R.styleable field name, so library code links; the value is simply never set), defined in _compat/
aapt dump resources "$FW" | grep -o 'android:attr/[A-Za-z0-9_]*' | sed 's#.*/##' | sort -u > "$X/.fw-attrs"
mkdir -p "$X/_compat/res/values"
find "$X" -path '*/res/values*' -name '*.xml' -print0 | KNOWN="$X/.fw-attrs" COMPAT="$X/_compat/res/values/compat_attrs.xml" xargs -0 -r perl -e '
  open(my $k, "<", $ENV{KNOWN}) or die; my %k = map { chomp; ($_ => 1) } <$k>; my %new;
  for my $f (@ARGV) {
    local @ARGV = ($f); local $^I = "";
    while (<>) {
      s{<dimen\s+name="([^"]+)">\s*([-\d.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
      s{<attr\s+name="android:(\w+)"\s*/>}{ $k{$1} ? $& : do { $new{$1} = 1; qq{<attr name="android_$1"/>} } }ge;
      print;
    }
  }
  open(my $o, ">", $ENV{COMPAT}) or die;
  print $o qq{<?xml version="1.0" encoding="utf-8"?>\n<resources>\n};
  print $o qq{  <attr name="android_$_" format="float|integer|boolean|color|dimension|fraction|reference|string"/>\n} for sort keys %new;
  print $o "</resources>\n";'
#  res/*-v30 ... -v39 dirs: need framework attrs/colors newer than Debian's framework-res (API 29)
find "$X" -mindepth 3 -maxdepth 3 -type d -path '*/res/*' -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
#  <macro name="m">v</macro> + @macro/m (aapt2 only, material >= 1.7) -> v written in place
find "$X" -path '*/res/*' -name '*.xml' -print0 | xargs -0 -r perl -e '
  my %m; my @f = @ARGV;
  for my $f (@f) { open(my $h, "<", $f) or die; while (<$h>) { $m{$1} = $2 while m{<macro\s+name="([^"]+)">([^<]*)</macro>}g } }
  exit 0 unless %m;
  for (1..5) { s{\@macro/([\w.]+)}{$m{$1} // "\@macro/$1"}ge for values %m }
  for my $f (@f) {
    local @ARGV = ($f); local $^I = ""; 
    while (<>) { s{<macro\s+name="[^"]+">[^<]*</macro>}{}g; s{\@macro/([\w.]+)}{$m{$1} // die "macro $1"}ge; print }
  }'
# app res first (it wins over libraries), then each AAR's res; R.java for each library package
RES=(-S "$RESDIR" -S "$X/_compat/res"); LIBPKGS=()
for n in "${MAIN[@]}"; do
  d=$X/$n
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] && LIBPKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
EXTRA=$(printf '%s\n' "${LIBPKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MAN" -I "$FW" "${RES[@]}" "${ASSETARGS[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA" \
  --output-text-symbols "$T" -F "$T/resources.ap_"

mkdir -p "$(dirname "$CONF")"
# Robolectric 4.18.1 (DefaultManifestFactory) reads just these three; assets come from the apk (-A)
cat > "$CONF" <<EOP
android_merged_manifest=$MAN
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
EOP
echo "$SUM" > "$T/android-prep.sum"
echo "android-prep: ${#MAIN[@]} AARs unpacked, res compiled, R for $PKG + ${#LIBPKGS[@]} library packages"
