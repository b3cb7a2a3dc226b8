#!/usr/bin/env bash
# The build's resource step (run by Maven in generate-sources): puts the unpacked AARs' classes on
# the class path, compiles src/main/res with the AARs' resources through Debian's aapt into the R
# classes and a resource package, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/res" "$T/generated-sources/r"
mkdir -p "$T/res" "$T/generated-sources/r" "$T/classes/com/android/tools"
res=() pkgs=()
for a in "$T"/aar/*.aar; do
  n=$(basename "$a" .aar) d=$T/aar/$n/
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
  done
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  pkgs+=("$p")
  # The support libraries' resources are AndroidX's under the same names: their code reads those.
  case $n in com.android.support.*|android.arch.*) continue ;; esac
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # Copies, edited where Debian's aapt reads the AARs' files differently; the AARs stay as they are.
  cp -r "$d/res" "$T/res/$n"
  find "$T/res/$n" -path '*/values*/*.xml' -exec perl -pi -e \
    's{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
     s{<attr\b[^>]*>}{my $t = $&; $t =~ s/\s+format="[^"]*"// if $t =~ /name="android:/; $t}ge' {} +
  find "$T/res/$n" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$T/res/$n")
done
# An R class for each library package whose code reads its own R; the sources hold the two others.
all=$(for j in "$T"/aar/*/classes.jar; do unzip -p "$j" 2>/dev/null; done | grep -ao '[a-z0-9/]*/R\$' | sort -u)
extra=$(for p in "${pkgs[@]}"; do
  case $p in androidx.swiperefreshlayout|androidx.lifecycle.runtime) continue ;; esac
  if grep -q "${p//.//}/R\\\$\$" <<<"$all"; then echo "$p"; fi
done | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -A src/main/assets -J "$T/generated-sources/r" --custom-package org.telegram.messenger \
  --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=org.telegram.messenger
PROPS
